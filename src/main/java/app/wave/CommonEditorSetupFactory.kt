/*
 * Builds the CommonEditorSetup configuration for the common editor from account data, draft note
 * fields, template options and real-time editing parameters. createNoteSetup is the main path. It
 * derives note settings from the draft when one is given and picks a payment type from the account
 * manager's restriction state. It then chooses the CE or PESO app from the premium flag and calls
 * the private helpers for user settings, real-time settings, app name and manager path.
 * createTestSetup repeats the account-level steps with fixed values and leaves note, template and
 * real-time connection settings null. The object keeps no mutable state; the three command arrays
 * are only read.
 */
package app.wave

import app.account.AccountLevel
import android.text.TextUtils
import com.evernote.Evernote
import com.evernote.AppPrefs
import com.evernote.AppPrefs.USE_COMMON_EDITOR_MUTATION_OBSERVER
import com.evernote.android.ce.binding.CeApp
import com.evernote.android.ce.javascript.initializers.CommonEditorEnvironment
import com.evernote.android.ce.javascript.initializers.CommonEditorImageConfig
import com.evernote.android.ce.javascript.initializers.CommonEditorNoteSettings
import com.evernote.android.ce.javascript.initializers.CommonEditorRealTimeEditSettings
import com.evernote.android.ce.javascript.initializers.CommonEditorSetup
import com.evernote.android.ce.javascript.initializers.CommonEditorTemplateSettings
import com.evernote.android.ce.javascript.initializers.CommonEditorUserSettings
import com.evernote.android.ce.javascript.initializers.RealTimeConfig
import com.evernote.android.ce.javascript.initializers.SnapVersion
import com.evernote.client.Account
import com.evernote.client.EvernoteService
import com.evernote.note.composer.draft.DraftMeta
import com.evernote.note.composer.richtext.javascript.CeCommand.Command as CeCommand
import com.evernote.ui.helper.NetworkUtils
import com.evernote.util.Global
import com.google.gson.JsonObject
import com.obnevio.utils.currentThemeName
import com.obnevio.utils.isDarkMode
import app.prefs.resolveLocale
import app.remoteconfig.ConfigManager
import app.note.ProfileInfo
import app.note.ServiceLevel

/**
 * Stateless factory; each public call reads the current account manager, preferences and remote
 * config afresh, so results reflect those values at call time.
 */
object CommonEditorSetupFactory {
    //监听选区跟状态相关的类型
    private val trackStateTypes = arrayOf(
        CeCommand.BOLD,
        CeCommand.ITALIC,
        CeCommand.UNDERLINE,
        CeCommand.HIGHLIGHT,
        CeCommand.SUPERSCRIPT,
        CeCommand.SUBSCRIPT,
        CeCommand.STRIKETHROUGH,
        CeCommand.CODE,
        CeCommand.INSERT_ORDERED_LIST,
        CeCommand.INSERT_UNORDERED_LIST,
        CeCommand.INSERT_TODO,
        CeCommand.SUPERSCRIPT,
        CeCommand.SUBSCRIPT,
        CeCommand.JUSTIFY_LEFT,
        CeCommand.JUSTIFY_RIGHT,
        CeCommand.JUSTIFY_CENTER,
        CeCommand.JUSTIFY_CENTER,
        CeCommand.CODE_BLOCK,
        CeCommand.MATH_BLOCK,
        CeCommand.BLOCK_QUOTE,
        CeCommand.CALL_OUT,
        CeCommand.MERGE_CELLS
    )

    //监听选区跟值相关的类型
    private val trackValueTypes = arrayOf(
        CeCommand.ANNOTATE,
        CeCommand.FONT_NAME,
        CeCommand.FONT_SIZE,
        CeCommand.FORE_COLOR,
        CeCommand.INSERT_UNORDERED_LIST,
        CeCommand.HIGHLIGHT,
        CeCommand.LINE_HEIGHT
    )

    //监听选区跟功能是否可开启的类型
    private val trackEnabledTypes = arrayOf(
        CeCommand.ANNOTATE,
        CeCommand.HEADING,
        CeCommand.UNDO,
        CeCommand.REDO,
        CeCommand.INSERT_TODO,
        CeCommand.INSERT_UNORDERED_LIST,
        CeCommand.INSERT_ORDERED_LIST,
        CeCommand.INDENT,
        CeCommand.OUTDENT,
        CeCommand.INSERT_HORIZONTAL_RULE,
        CeCommand.CODE_BLOCK,
        CeCommand.MATH_BLOCK,
        CeCommand.BLOCK_QUOTE,
        CeCommand.CALL_OUT,
        CeCommand.CREATE_LINK,
        CeCommand.MERGE_CELLS
    )

    /**
     * Packages the real-time edit options; the mutation observer preference and the three command
     * arrays are read and converted with CeCommand.toCommandList on every call, so a changed
     * preference affects the next setup built.
     */
    private fun createRealTimeSettings(
        authToken: String?,
        reference: JsonObject?,
        isTemplateManager: Boolean,
        isNewLoad: Boolean,
        isShared: Boolean,
        templateId: String?
    ): CommonEditorRealTimeEditSettings {
        val imageConfig = CommonEditorImageConfig()
        val disMutationObserve = USE_COMMON_EDITOR_MUTATION_OBSERVER.value
        val trackEnabledTypeList = CeCommand.toCommandList(trackEnabledTypes)
        val trackStateTypeList = CeCommand.toCommandList(trackStateTypes)
        val trackValueTypeList = CeCommand.toCommandList(trackValueTypes)
        // Either flag makes the session collaborative, e.g. a shared note that is not newly loaded
        // still gets isCollaborative = true.
        val isCollaborative = isNewLoad || isShared

        // The editor language comes from the resolved locale of the app configuration; if
        // resolving throws or gives null, "zh_CN" is sent instead.
        val lang = runCatching {  resolveLocale(Evernote.getEvernoteApplicationContext().resources.configuration, null, 1).language }.getOrNull() ?: "zh_CN"
        return CommonEditorRealTimeEditSettings(
            realTimeToken = authToken,
            beanParam = reference,
            isCollaborative = isCollaborative,
            imageConfig = imageConfig,
            isTemplateManager = isTemplateManager,
            trackValueTypes = trackValueTypeList,
            trackStateTypes = trackStateTypeList,
            trackEnabledTypes = trackEnabledTypeList,
            disMutationObserve = disMutationObserve,
            lang = lang,
            loadingPickerInitView = null,
            templateId = templateId,
        )
    }

    private fun createUserSettings(
        account: Account,
        nextPaymentType: String?,
        shardId: String?
    ): CommonEditorUserSettings {
        // paid is true only when the account is both a business user and restricted; only then are
        // the admin flag, business token and vault user ID filled in, otherwise they stay false,
        // "" and null.
        val paid: Boolean = (account.info().isBusinessUser && account.isRestricted())
        var bussinessUserId: Int? = null
        var isBussinessAdmin = false
        var bussinessCookie = ""
        if (paid) {
            isBussinessAdmin = account.info().businessRole == ProfileInfo.ADMIN.value
            // A missing business session or token yields an empty cookie rather than null.
            bussinessCookie = EvernoteService.getSessionForAccount(account).businessSession?.authenticationToken
                ?: ""
            bussinessUserId = account.info().bizVaultUserId
        }
         // Arguments are positional, so their order must match the CommonEditorUserSettings
         // constructor; the last two flags are both true for any service level above BASIC.
         return CommonEditorUserSettings(
             account.info().displayName,
             account.info().accountType,
             account.info().authToken,
             bussinessCookie,
             nextPaymentType,
             shardId,
             account.info().serviceHost,
             bussinessUserId,
             isBussinessAdmin,
             account.info().isPremiumOrHigher,
             account.info().isBusinessUser,
             "",
             account.info().serviceLevel > ServiceLevel.BASIC,
             account.info().serviceLevel > ServiceLevel.BASIC,
        )
    }

    /**
     * PESO gets the two-segment path, every other app the three-segment path beginning with "ce".
     */
    private fun getTemplateManagerPath(appName: CeApp): List<String> {
        return when (appName) {
            CeApp.PESO -> arrayListOf("templatemanager", "peso")
            else -> arrayListOf("ce", "templatemanager", "uno")
        }
    }

    /**
     * CE is sent under the name "uno"; every other app uses its own id.
     */
    private fun getAppName(appName: CeApp): String {
        return when (appName) {
            CeApp.CE -> "uno"
            else -> appName.id
        }
    }

    /**
     * Assembles the full editor setup for one note; the caller's ceApp only sets the template
     * manager flag, while the app that is reported is chosen from the account's premium status.
     */
    fun createNoteSetup(
        withoutToken: Boolean,
        isNewLoad: Boolean,
        isGestureDraw: Boolean,
        account: Account,
        noteGuid: String?,
        notebookGuid: String?,
        isNewNote: Boolean,
        noteShardId: String?,
        draftNoteEditor: DraftMeta?,
        enableInsertTemplate: Boolean,
        tmplateGuid: String?,
        useBusinessLevel: Boolean,
        isPresentation: Boolean,
        authToken: String?,
        userId: String?,
        appId: String?,
        notebookId: String?,
        ceApp: CeApp,
        showPaywall: Boolean,
        isShared: Boolean,
        reference: JsonObject?,
        realTimeTemplateId: String?,
        snapVersion: String?,
        isDebug: Boolean,
    ): CommonEditorSetup {
        // Without a draft only isNewNote is set; with one, null text fields become empty strings
        // so the editor gets no null for them.
        val noteSettings = if(draftNoteEditor == null) {
            CommonEditorNoteSettings(
                isNewNote = isNewNote
            )
        } else {
            val title = draftNoteEditor.title.nullToEmpty()
            val author = draftNoteEditor.author.nullToEmpty()
            CommonEditorNoteSettings(
                username = title,
                accountType = author,
                content = draftNoteEditor.content.nullToEmpty(),
                composerType = notebookGuid,
                contentClass = draftNoteEditor.contentClass.toString(),
                guid = noteGuid,
                location = draftNoteEditor.location.nullToEmpty(),
                isNewNote = isNewNote
            )
        }

        val userInfo = account.info()

        // Defaults to the account's own type and is replaced only in the business-level case
        // below.
        var nextPaymentType = account.accountType.toStringValue()
        if (useBusinessLevel) {
            val currentAccount = Global.accountManager().account
            // Only level 1 (the current account itself is restricted) switches to the business type
            val accountLevel = when {
                currentAccount.isRestricted() -> 1
                Global.accountManager().accounts.any { it.isRestricted() } -> 2
                Global.accountManager().account.info().isPremiumOrHigher -> 3
                else -> 4
            }
            // The when checks run in order, so a restricted current account yields 1 even if
            // others are restricted too; e.g. an unrestricted current account with another
            // restricted account gives 2 and the payment type stays unchanged.
            if (accountLevel == 1) {
                nextPaymentType = AccountLevel.BUSINESS.toStringValue()
            }
        }

        val userSettings = createUserSettings(
            account,
            nextPaymentType = nextPaymentType,
            shardId = noteShardId
        )

        // Remote config flag, true when the key is absent.
        val enableTemplatePaywall = ConfigManager.getInstance().getValue("template_enable_paywall", true)
        val templateSetting = CommonEditorTemplateSettings(
            enableInsertTemplate = enableInsertTemplate,
            noteGuid = tmplateGuid,
            showPaywall = showPaywall,
            enablePaywall = enableTemplatePaywall
        )

        // Premium or higher accounts switch to PESO, which changes both the app name and the
        // manager path built below.
        var app = CeApp.CE
        if (userInfo.isPremiumOrHigher) {
            app = CeApp.PESO
        }

        val feature = if (isNewNote) {
            account.info().serviceLevel.value
        } else {
            draftNoteEditor?.noteServiceLevel?.takeIf { it != 0 } ?: ServiceLevel.PRO.value
        }

        // Joins the account type and client ID with a colon, e.g. type T and client ID C give
        // "T:C"; it is passed as the environment locale.
        val versionInfo = account.info().accountType.toString() + ":" + NetworkUtils.getClientId()

        val appName = getAppName(app)

        // withoutToken replaces the token with an empty string; the template manager flag is true
        // only when ceApp is TEMPLATE_MANAGER, and isNewNote is passed in the new-load position,
        // so a new note counts as collaborative.
        val realTimeSetting = createRealTimeSettings(
            if (withoutToken) "" else authToken,
            reference,
            ceApp == CeApp.TEMPLATE_MANAGER,
            isNewNote,
            isShared,
            realTimeTemplateId
        )

        val path = getTemplateManagerPath(app)

        val endpoint = account.info().serviceHost
        val url = "wss://${if (TextUtils.isEmpty(endpoint)) "app.notes.example" else endpoint}/third/rte/ws"
        val snapVersionRev = SnapVersion(snapVersion, "")
        // The second flag is true when either withoutToken or isNewLoad is set; the snap version
        // is wrapped with an empty second field.
        val realTimeConfig = RealTimeConfig(isNewLoad, withoutToken || isNewLoad, url, userId, appId, notebookId, snapVersionRev)
        val environment = CommonEditorEnvironment(locale = versionInfo)


        // appName carries the raw id of app while commonEditorAppName carries the mapped name, so
        // for CE the two differ ("uno" versus CE.id); disableRetryAjax follows isGestureDraw.
        return CommonEditorSetup(
            disableRetryAjax = isGestureDraw,
            realTimeEdit = realTimeSetting,
            environment = environment,
            templateSettings = templateSetting,
            userSettings = userSettings,
            noteSettings = noteSettings,
            isPPTMode = isPresentation,
            commonEditorAppName = appName,
            extraManagerPaths = path,
            appName = app.id,
            useDebug = isDebug,
            realTimeConfig = realTimeConfig,
            theme = currentThemeName()
        )
    }

    /**
     * Builds a setup with the same account-level check as createNoteSetup but always applied, a
     * fixed CE app and the CE debug preference as disableRetryAjax; note, template and real-time
     * connection settings are null.
     */
    fun createTestSetup(
        account: Account,
        noteShardId: String?,
        token: String?,
        isShared: Boolean,
        noteGuid: String?,
        isDebug: Boolean
    ): CommonEditorSetup {
        val accountType = account.accountType.toStringValue()

        val currentAccount = Global.accountManager().account
        // Only level 1 (the current account itself is restricted) switches to the business type
        val accountLevel = when {
            currentAccount.isRestricted() -> 1
            Global.accountManager().accounts.any { it.isRestricted() } -> 2
            Global.accountManager().account.info().isPremiumOrHigher -> 3
            else -> 4
        }

        val userSettings = createUserSettings(
            account,
            nextPaymentType = if (accountLevel == 1) AccountLevel.BUSINESS.toStringValue() else accountType,
            shardId = noteShardId
        )

        val versionInfo = account.info().accountType.toString() + ":" + NetworkUtils.getClientId()

        val app = CeApp.CE

        val ceDebug = AppPrefs.Test.CE_DEBUG.value


        val serviceLevel = ServiceLevel.PRO.value

        // Real-time settings get no reference, no template manager flag and no new-load flag, so
        // collaboration depends on isShared alone; the note GUID is passed as the template ID.
        val realTimeSetting = createRealTimeSettings(
            token, null,
            false,
            false,
            isShared,
            noteGuid
        )
        val isPresentation = isDarkMode()


        val path = getTemplateManagerPath(app)

        val environment = CommonEditorEnvironment(
            locale = versionInfo
        )

        return CommonEditorSetup(
            disableRetryAjax = ceDebug,
            realTimeEdit = realTimeSetting,
            environment = environment,
            templateSettings = null,
            userSettings = userSettings,
            noteSettings = null,
            isPPTMode = isPresentation,
            commonEditorAppName = getAppName(app),
            extraManagerPaths = path,
            appName = app.id,
            useDebug = isDebug,
            realTimeConfig = null,
            theme = currentThemeName()
        )
    }

    /**
     * Returns the receiver, or "" when it is null.
     */
    private fun String?.nullToEmpty() = if (this == null) "" else this


}
