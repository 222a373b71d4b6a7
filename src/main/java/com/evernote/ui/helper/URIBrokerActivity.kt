/*
 * Routes each incoming intent to one target screen and then closes the broker. onCreate reads the
 * intent once and picks a branch by its action. Intents with any other action are handled by
 * testing the data URI against an ordered chain of scheme and link checks, and the first check
 * that matches wins. Note links go through startNoteActivity. It either starts the note screen at
 * once or, when no app activity is visible and the pin lock is off, shows a progress dialog and
 * runs findNoteAndOpen on a worker thread. That thread picks an account, may sync, posts the
 * launch to the main looper and finishes the broker itself. DeepLinkScreen maps tier links to
 * carousel screens by prefix match.
 */
package com.evernote.ui.helper

import android.app.ProgressDialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import deeplink2.BootstrapDeeplinkHandler
import com.evernote.Evernote
import com.evernote.billing.BillingUtil
import com.evernote.client.Account
import com.evernote.client.AccountUtils
import com.evernote.client.SyncService
import com.evernote.client.tracker.AnalyticsTracker
import com.evernote.constants.AppUrls
import com.evernote.messages.promo.ChurnReductionProducer
import com.evernote.messaging.MessageThreadActivity
import com.evernote.messaging.notesoverview.SharedWithMeActivity
import com.evernote.publicinterface.ProviderUris
import com.evernote.publicinterface.PublicNoteUrl
import com.evernote.ui.ContractNoUiActivity
import com.evernote.ui.ENActivity
import com.evernote.ui.EvernoteNotePickerActivity
import com.evernote.ui.TierCarouselActivity
import com.evernote.ui.WebActivity
import com.evernote.ui.note.SharedTemplateData
import com.evernote.ui.pinlock.PinLockHelper
import com.evernote.util.ActivityHelper
import com.evernote.util.DiagnosticsReport
import com.evernote.util.ErrorReporter
import com.evernote.util.FeatureFlags
import com.evernote.util.Global
import com.evernote.util.IntentRedirector
import com.evernote.util.SessionTracker
import com.evernote.util.ToastUtils
import com.obnevio.lightnote.R
import com.obnevio.lightnote.ui.MemoMainActivity
import com.obnevio.ssologin.YxSsoLoginActivity
import com.obnevio.subapp.SubAppRouter
import app.remoteconfig.ConfigManager
import deeplink.DeepLinkHelper
import ext.com.evernote.ui.helper.WorkspaceLinkHandler
import intents.NoteListIntents
import com.obnevio.mine.activity.MineMessageActivity
import space.link.LinkUtils
import space.link.SpaceLinkConverter
import app.log.AppLogger
import app.draft.NoteIntent
import app.scheme.SchemeHandler
import app.note.ServiceLevel
import splash.SplashController
import java.util.Locale
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.internal.functions.Functions
import io.reactivex.internal.operators.single.SingleFromCallable
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers

/**
 * Receives external intents and deep links and hands each of them on to the activity that handles it.
 */
class URIBrokerActivity : ENActivity() {
    /**
     * The branches below are exclusive. The action is tested first, and only actions that match
     * none of them fall into the data-URI chain, where later checks are never reached once one
     * matches. skipFinishInit becomes true only when startNoteActivity handed the launch to its
     * worker thread, which then finishes the activity itself.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        var skipFinishInit = false
        val i = intent
        LOG.logDebug("URI broker invoked:" + DiagnosticsReport.intentToString(i), null)

        // The remote value decides whether the broker shows its own loading layout while it
        // routes. With the default of true the layout is set; otherwise the activity runs without
        // any content view.
        val isDeeplinSplashWanted = ConfigManager.getInstance().getValue("deeplink_loading", true)
        if (isDeeplinSplashWanted) {
            LOG.logInfo("URIBrokerActivity visible = true", null)
            setContentView(R.layout.activity_uribroker)
        } else {
            LOG.logInfo("URIBrokerActivity visible = false", null)
        }
        // Analytics are reported only on a fresh start, so a recreation with saved state does not
        // count the same link twice. An intent without data reports nothing.
        if (savedInstanceState == null && i != null) {
            val uri = i.data
            if (uri != null) {
                AnalyticsTracker.onDeepLinkOpened(uri.toString())
            }
        }

        if (i != null) {
            LOG.logDebug("Uri data = intent.getData(); is " + i.data, null)
            val action = i.action
            if ("com.obnevio.action.VIEW_NOTE_TABLET" == action) {
                val internalIntent = Intent(i)
                // The copy keeps the original action, data and extras and only retargets the
                // component to the note screen class.
                internalIntent.setClass(this, NoteListIntents.noteActivityClass())
                // startNoteActivity returns false when it handed the work to a worker thread. The
                // inversion keeps finish() from running here before that thread is done.
                skipFinishInit = !startNoteActivity(internalIntent)
            } else if ("com.obnevio.action.VIEW_NOTELIST" == action || "com.obnevio.action.VIEW_NOTELIST_TABLET" == action) {
                if (!IntentRedirector.redirectIfNeeded(i, this)) {
                    val newIntent = Intent(i)
                    newIntent.setClass(this, MemoMainActivity::class.java)
                    // CLEAR_TOP brings a running main activity instance to the front instead of
                    // stacking a second one over it.
                    newIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    newIntent.putExtra("CLOSE_DRAWER_IMMEDIATE", true)

                    // A missing extra reads as 0, and so does an explicit 0, so either way the
                    // list opens on fragment 2100. A caller's non-zero id, such as 75, is kept.
                    if (newIntent.getIntExtra("FRAGMENT_ID", 0) == 0) {
                        newIntent.putExtra("FRAGMENT_ID", 2100)
                    }
                    // q resolves the account id the list opens in. An explicit EXTRA_ACCOUNT_ID
                    // wins. A linked-notebook filter (FILTER_BY 2) with a non-empty LINKED_NB
                    // looks the account up on the io scheduler. Any other case, including an empty
                    // LINKED_NB, uses the signed-in user's id.
                    val q = if (i.hasExtra("EXTRA_ACCOUNT_ID")) {
                        Single.just(i.getIntExtra("EXTRA_ACCOUNT_ID", 0))
                    } else if (i.getIntExtra("FILTER_BY", -1) == 2 && i.hasExtra("LINKED_NB")) {
                        val linkedNbId = i.getStringExtra("LINKED_NB")
                        if (!TextUtils.isEmpty(linkedNbId)) {
                            val notebookLookup = LinkedNotebookAccountLookup(this, linkedNbId)
                            // RxJavaPlugins.onAssembly applies any installed assembly hooks to the
                            // hand-built SingleFromCallable, as the Single factory methods do.
                            RxJavaPlugins.onAssembly(SingleFromCallable(notebookLookup)).subscribeOn(Schedulers.io())
                        } else {
                            Single.just(AccountUtils.getSignedUserId(Global.accountManager().account))
                        }
                    } else {
                        Single.just(AccountUtils.getSignedUserId(Global.accountManager().account))
                    }
                    // The id is delivered on the main thread to OpenMainForAccount together with
                    // the prepared intent. An error goes to RxJava's missing-error handler rather
                    // than to a local callback.
                    q.observeOn(AndroidSchedulers.mainThread()).subscribe(OpenMainForAccount(this, newIntent), Functions.ON_ERROR_MISSING)
                }
            } else if ("com.obnevio.action.NOTE_PICKER" == action) {
                // setFlags replaces all flags copied from the incoming intent with FORWARD_RESULT.
                // Whatever the picker returns therefore goes to the activity that started this
                // broker, which finishes right after.
                val pickerIntent = Intent(i).setClass(this, EvernoteNotePickerActivity::class.java)
                        .setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT)
                pickerIntent.putExtra("IS_PICKER_MODE", true)
                startActivity(pickerIntent)
            } else if ("com.obnevio.action.VIEW_MESSAGE_NOTES_OVERVIEW" == action) {
                if (!IntentRedirector.redirectIfNeeded(i, this)) {
                    startActivity(Intent(i).setClass(this, SharedWithMeActivity::class.java))
                }
            } else if ("com.obnevio.action.VIEW_MESSAGE_HOME" == action) {
                if (!IntentRedirector.redirectIfNeeded(i, this)) {
                    // Message home is the main activity opened on fragment 3750.
                    startActivity(Intent(i).setClass(this, MemoMainActivity::class.java)
                            .putExtra("FRAGMENT_ID", 3750))
                }
            } else if ("com.obnevio.action.VIEW_MESSAGE_THREAD" == action) {
                // Message Deep Link
                if (!IntentRedirector.redirectIfNeeded(i, this)) {
                    val hostAccount = Global.accountManager().account
                    val msgIntentAcct = Global.accountManager().getAccountFromIntent(i)
                    val msgThreadIntent = Intent(i)
                    msgThreadIntent.putExtra("FRAGMENT_ID", 3750)
                    // A thread whose intent names no account, or names the signed-in user, opens
                    // in the personal message screen. An intent naming another user's account
                    // opens the standalone thread activity instead. Both carry fragment 3750.
                    if (msgIntentAcct == null || msgIntentAcct.userId == hostAccount.userId) {
                        msgThreadIntent.setClass(this, MineMessageActivity::class.java)
                    } else {
                        msgThreadIntent.setClass(this, MessageThreadActivity::class.java)
                    }
                    startActivity(msgThreadIntent)
                }
            } else if ("com.obnevio.action.SSO_LOGIN" == action) {
                // Only the extras are copied, not the action or the data.
                val loginIntent = Intent(this, YxSsoLoginActivity::class.java)
                loginIntent.putExtras(i)
                // NEW_TASK together with EXCLUDE_FROM_RECENTS starts login in its own task, which
                // stays out of the recents list.
                loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
                startActivity(loginIntent)
            } else {
                val currentAccount = account
                val currentLightAccount = AccountUtils.findRestrictedAccount()
                // Space-link calls use the restricted account when one exists and has the
                // workspace feature enabled, and the current account otherwise. The converter
                // built from it is used again by the app-link branch further down.
                val apiAccount = if (currentLightAccount != null && Global.features().isFeatureEnabledFor(FeatureFlags.Feature.WORKSPACES, currentLightAccount)) currentLightAccount else currentAccount
                val converter = SpaceLinkConverter(apiAccount)
                val uri = i.data
                if (uri != null) {
                    val schemeHandler = SchemeHandler.getOrCreateInstance()
                    val schemeUrl = uri.toString()
                    val schemeTag = schemeHandler.loggerTag
                    // isSupportLightNoteJumpDetail is decided below. The isLoggable guard writes
                    // the URL only when the scheme handler's tag allows info level.
                    if (Log.isLoggable(schemeTag, Log.INFO)) {
                        Log.i(schemeTag, "isSupportLightNoteJumpDetail the scheme url is: $schemeUrl")
                    }
                    // For any non-empty URL, an account without full access gets the toast and
                    // false here. Only a full account is tested for the note-detail prefix. An
                    // empty URL gives false with no toast.
                    val isSupportLightNoteJumpDetail = if (!TextUtils.isEmpty(schemeUrl)) {
                        if (!Global.accountManager().account.info().isFullAccount()) {
                            ToastUtils.showToast(R.string.dialog_en_account_message_cospace_toast)
                            false
                        } else {
                            schemeUrl.startsWith("yxlightnote://openNoteDetail")
                        }
                    } else {
                        false
                    }
                    if (isSupportLightNoteJumpDetail) {
                        val jumpHandler = SchemeHandler.getOrCreateInstance()
                        if (uri.toString().startsWith("yxlightnote://openNoteDetail")) {
                            val detailUrl = uri.toString()
                            val detailAccount = Global.accountManager().account
                            val context = Evernote.getAppContext()
                            // The detail URL must also be a known deep link and must resolve to an
                            // intent; otherwise this branch starts nothing.
                            if (DeepLinkHelper.isKnownDeepLink(detailUrl)) {
                                val detailIntent = DeepLinkHelper.getIntentForDeepLink(detailAccount, context, detailUrl)
                                if (detailIntent != null) {
                                    // The application context is not an activity, so it needs
                                    // NEW_TASK to start one.
                                    detailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                    // runCatching turns a launch failure, such as a missing target
                                    // activity, into an info log instead of a crash. The broker
                                    // still finishes afterwards.
                                    val error = runCatching { context.startActivity(detailIntent) }.exceptionOrNull()
                                    if (error != null) {
                                        val jumpTag = jumpHandler.loggerTag
                                        if (Log.isLoggable(jumpTag, Log.INFO)) {
                                            Log.i(jumpTag, "startJumpLightNoteDetailScheme \u6253\u5f00\u5931\u8d25 $error")
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        val loginUrl = uri.toString()
                        val loginTag = SchemeHandler.getOrCreateInstance().loggerTag
                        if (Log.isLoggable(loginTag, Log.INFO)) {
                            Log.i(loginTag, "the scheme url is: $loginUrl")
                        }
                        // The same full-account test runs again for the light-login check. For a
                        // full account, a match on any of the three join or apply prefixes sends
                        // the URL to the scheme handler.
                        val isSupportSchemeHandleLightLogin = if (!TextUtils.isEmpty(loginUrl)) {
                            if (!Global.accountManager().account.info().isFullAccount()) {
                                ToastUtils.showToast(R.string.dialog_en_account_message_cospace_toast)
                                false
                            } else {
                                loginUrl.startsWith("yxbj://profile/joinGroup")
                                        || loginUrl.startsWith("yinxiangbiji://cospace/join")
                                        || loginUrl.startsWith("yinxiangbiji://cospace/apply")
                            }
                        } else {
                            false
                        }
                        if (isSupportSchemeHandleLightLogin) {
                            SchemeHandler.getOrCreateInstance().handleLightLoginScheme(uri.toString())
                        } else {
                            val notifyUrl = uri.toString()
                            // Push notification detail links are recognised by their fixed prefix
                            // and are passed to the scheme handler as the parsed Uri.
                            val isSupportNotifyDetail = !TextUtils.isEmpty(notifyUrl)
                                    && notifyUrl.startsWith("xg_lightnote://com.xg.push/notify_detail")
                            if (isSupportNotifyDetail) {
                                SchemeHandler.getOrCreateInstance().handleNotifyDetail(uri)
                            } else {
                                // routeSubApp returns true when a sub-app took the link, and that
                                // ends the chain here.
                                val isSubApp = SubAppRouter.routeSubApp(uri)
                                if (!isSubApp) {
                                    val bootstrapUrl = uri.toString()
                                    val isBootstrapDeepLink = !TextUtils.isEmpty(bootstrapUrl)
                                            && bootstrapUrl.startsWith("yxlightnote://openWithBoots7rap")
                                    // A link with the bootstrap prefix goes to the bootstrap
                                    // handler, and this branch starts no activity itself.
                                    if (isBootstrapDeepLink) {
                                        BootstrapDeeplinkHandler.handleDeeplinkAfterLogout(uri)
                                    } else {
                                        val uriStr = uri.toString()
                                        val emailVerificationUrl = AppUrls.EMAIL_VERIFICATION_URL
                                        val verificationHost = Uri.parse(emailVerificationUrl).host
                                        // A link counts as email verification only when all of
                                        // these hold: its text contains EmailVerification.action,
                                        // its scheme is http or https in any case, and its host
                                        // equals, ignoring case, the non-empty host parsed from
                                        // AppUrls.EMAIL_VERIFICATION_URL. A matching path on any
                                        // other host falls through to the later checks.
                                        val contains = uriStr.contains("EmailVerification.action")
                                                && (uri.scheme.equals("https", true) || uri.scheme.equals("http", true))
                                                && !TextUtils.isEmpty(verificationHost)
                                                && verificationHost.equals(uri.host, true)
                                        if (contains) {
                                            // The verification page opens in WebActivity under a
                                            // dummy action and is fitted to the view.
                                            val wrapIntent = WebActivity.createUrlIntent(this, uri)
                                            wrapIntent.setAction("com.obnevio.action.DUMMY_ACTION")
                                            wrapIntent.putExtra("EXTRA_FIT_WEB_PAGE_TO_VIEW", true)
                                            startActivity(wrapIntent)
                                            Evernote.onDeepLink(account)
                                        } else {
                                            val feStr = "evernote://business/tsp-setup-complete"
                                            // The business setup marker is matched anywhere in the
                                            // URI text, not only as a prefix.
                                            if (uri.toString().contains(feStr)) {
                                                BillingUtil.startActivityOnBusinessSetupSuccess(this)
                                                Evernote.onDeepLink(account)
                                            } else if (!uri.toString()
                                                            .startsWith(ProviderUris.appSchemeUri.toString())
                                                    && !uri.toString().startsWith(ProviderUris.appSchemeUriAlias.toString())
                                                    || LinkUtils.isAppLink(uri) || converter.isSpaceUri(uri)) {
                                                // Because && binds tighter than ||, this branch is
                                                // entered when the URI is in neither the app scheme
                                                // nor its alias, or is an app link, or is a space
                                                // URI. Inside the branch only ACTION_VIEW is
                                                // handled; any other action starts nothing.
                                                if (Intent.ACTION_VIEW == action) {
                                                    var data: Uri = uri
                                                    val notesLink = uri.toString()
                                                    // An app link is rewritten to its web form for the
                                                    // signed-in account and written back to the intent,
                                                    // so the copies made below carry it. A null result
                                                    // keeps the original. notesLink keeps the original
                                                    // text for the later steps.
                                                    if (LinkUtils.isAppLink(data)) {
                                                        val webLink = LinkUtils.toWebLink(Global.accountManager().account, notesLink)
                                                        if (webLink != null) {
                                                            data = Uri.parse(webLink)
                                                            i.data = data
                                                        }
                                                    }
                                                    // handle workspace deep link
                                                    if (converter.isSpaceUri(data)) {
                                                        // blockingGet waits on this thread until the
                                                        // converter's Single emits the web link for the
                                                        // original link text. An error from the Single is
                                                        // rethrown here.
                                                        data = Uri.parse(converter.nativeToWebLink(notesLink).blockingGet())
                                                        i.data = data
                                                    }
                                                    // The tests below run in order on the possibly
                                                    // rewritten data: public note URL, then web or
                                                    // native note link, then the four-part notebook
                                                    // link, then the workspace web link. If none
                                                    // matches, nothing is started.
                                                    if (PublicNoteUrl.isValidUri(data)) {
                                                        val noteIntent = Intent(i)
                                                        val templateData =
                                                                SharedTemplateData.fromUri(Uri.parse(notesLink))
                                                        // Template detection parses the original link text,
                                                        // not the rewritten data. A shared template gets the
                                                        // current account put in the intent plus the
                                                        // IS_TEMPLATES flag. findNoteAndOpen reads that flag
                                                        // to keep this account rather than switching to a
                                                        // local version.
                                                        if (templateData.isSharedTemplate) {
                                                            Global.accountManager()
                                                                    .putAccountInIntent(noteIntent, account)
                                                            noteIntent.putExtra(
                                                                    "URIBrokerActivity_IS_TEMPLATES",
                                                                    true
                                                            )
                                                        }
                                                        noteIntent.setClass(
                                                                this,
                                                                NoteListIntents.noteActivityClass()
                                                        )
                                                        skipFinishInit = !startNoteActivity(noteIntent)
                                                    } else if (LinkUtils.isWebNoteLink(data) || LinkUtils.isNoteLink(
                                                                    data
                                                            )
                                                    ) {
                                                        val link = Intent(i)
                                                        // Note links go to ContractNoUiActivity under the
                                                        // OPEN_NOTE_LINK action. They still pass through
                                                        // startNoteActivity, so the account can be resolved
                                                        // first when the app is not visible.
                                                        link.setAction("com.obnevio.action.OPEN_NOTE_LINK")
                                                        link.setClass(
                                                                this,
                                                                ContractNoUiActivity::class.java
                                                        )
                                                        skipFinishInit = !startNoteActivity(link)
                                                    } else if (notesLink.matches(
                                                                    "([^\\/]+)\\/([^\\/]+)\\/([^\\/]+)\\/([^\\/]+)".toRegex()
                                                            )
                                                    ) {
                                                        // notebook short link made of four path parts
                                                        val intent =
                                                                Intent("ACTION_LINK_NOTEBOOK").setData(i.data)
                                                                        .setClass(
                                                                                this, MemoMainActivity::class.java
                                                                        )
                                                        intent.putExtra(
                                                                "FRAGMENT_ID",
                                                                75
                                                        )
                                                        startActivity(intent)
                                                    } else if (converter.matchesWebLink(data)) {
                                                        // Workspace web links are handed over together with
                                                        // the intent, whose data may already have been
                                                        // rewritten above.
                                                        WorkspaceLinkHandler.handle(this, i)
                                                    }
                                                }
                                            } else {
                                                // Here the URI is in the app's own scheme and is
                                                // neither an app link nor a space URI. The flag
                                                // records whether the app itself sent the URI, and
                                                // below it decides whether the tier screen opens
                                                // directly or is wrapped in the main activity.
                                                val launchedFromEvernote =
                                                        i.getBooleanExtra("EXTRA_LAUNCHED_FROM_EVERNOTE", false)
                                                val WebIntent: Intent? =
                                                        if (TextUtils.isEmpty(uri.host)) {
                                                            // A URI without a host yields no screen intent. That
                                                            // sends it to the known-deep-link or main-activity
                                                            // fallback below.
                                                            LOG.logWarn("handleDeepLinkUri - uri is empty; returning null", null)
                                                            null
                                                        } else
                                                            DeepLinkScreen.fromUri(uri)?.let { deepLinkScreen ->
                                                                // Check if an offer code has been passed through
                                                                val offerCodeParamKey =
                                                                        uri.queryParameterNames.firstOrNull { value ->
                                                                            value.equals(
                                                                                    "offercode",
                                                                                    true
                                                                            )
                                                                        }
                                                                // The query key is matched ignoring case, so
                                                                // OfferCode=X and offercode=X both give X. The first
                                                                // such key in queryParameterNames is the one used.
                                                                val offerCode = offerCodeParamKey?.let { key ->
                                                                    uri.getQueryParameter(key)
                                                                }
                                                                // A missing or empty offer code is reported but does
                                                                // not stop anything: the carousel intent is still
                                                                // built with that value.
                                                                if (TextUtils.isEmpty(offerCode)) {
                                                                    LOG.logWarn("handleDeepLinkUri - offercode is null", null)
                                                                    // If the offercode is null, log it
                                                                    ErrorReporter.report(Throwable("Offer code is null: $uri"))
                                                                }
                                                                // Without full account access the Premium screen replaces the Pro screen
                                                                val transformedDeepLinkScreen =
                                                                        if (!account.info().isFullAccount() && deepLinkScreen == DeepLinkScreen.PRO_SCREEN) {
                                                                            // For example, a professional-tier link from an
                                                                            // account without full access opens the premium
                                                                            // carousel. Plus and premium links are unchanged.
                                                                            DeepLinkScreen.PREMIUM_SCREEN
                                                                        } else {
                                                                            deepLinkScreen
                                                                        }
                                                                // Each screen maps to the tier carousel for the
                                                                // default account at its own service level, with the
                                                                // offer code passed along. The boolean argument is
                                                                // true for all three screens.
                                                                val screenIntent = when (transformedDeepLinkScreen) {
                                                                    DeepLinkScreen.PLUS_SCREEN -> TierCarouselActivity.createIntent(
                                                                            Global.defaultAccount(),
                                                                            this,
                                                                            true,
                                                                            ServiceLevel.PLUS,
                                                                            offerCode
                                                                    )
                                                                    DeepLinkScreen.PREMIUM_SCREEN -> TierCarouselActivity.createIntent(
                                                                            Global.defaultAccount(),
                                                                            this,
                                                                            true,
                                                                            ServiceLevel.PREMIUM,
                                                                            offerCode
                                                                    )
                                                                    DeepLinkScreen.PRO_SCREEN -> TierCarouselActivity.createIntent(
                                                                            Global.defaultAccount(),
                                                                            this,
                                                                            true,
                                                                            ServiceLevel.PRO,
                                                                            offerCode
                                                                    )
                                                                    else -> {
                                                                        LOG.logWarn("handleDeepLinkUri - no valid case found; returning null", null)
                                                                        null
                                                                    }
                                                                }
                                                                // If we're launched from Evernote, open the screen intent as is.
                                                                // Otherwise store the screen intent as a preserved intent and open Home
                                                                if (launchedFromEvernote) {
                                                                    // A direct launch copies the screen intent.
                                                                    // Otherwise the main activity starts, with the
                                                                    // screen intent kept under EXTRA_PRESERVED_INTENT.
                                                                    Intent(screenIntent)
                                                                } else {
                                                                    Intent("com.obnevio.action.DUMMY_ACTION")
                                                                            .setClass(
                                                                                    this,
                                                                                    MemoMainActivity::class.java
                                                                            )
                                                                            .apply {
                                                                                if (screenIntent != null) {
                                                                                    putExtra(
                                                                                            "EXTRA_PRESERVED_INTENT",
                                                                                            screenIntent
                                                                                    )
                                                                                }
                                                                            }
                                                                }
                                                            }
                                                                    ?: run {
                                                                        LOG.logWarn("handleDeepLinkUri - DeepLink.fromUri() returned null; returning null", null)
                                                                        null
                                                                    }
                                                // This path needs three things: the link matched no
                                                // tier screen, DeepLinkHelper knows it, and the
                                                // account is signed in. The app's launcher entry
                                                // starts first, except for discovery note detail
                                                // links. The resolved deep-link intent is then
                                                // handed to NoOpObserver, which is posted 500 ms
                                                // later on this thread's looper.
                                                if (WebIntent == null && DeepLinkHelper.isKnownDeepLink(uri.toString()) && Global.accountManager().account.isSignedIn) {
                                                    SplashController.debug = true
                                                    if (!uri.toString()
                                                                    .startsWith("obnevio://openDiscoveryNoteDetail")
                                                    ) {
                                                        val launch =
                                                                packageManager.getLaunchIntentForPackage(Evernote.getAppContext().packageName)

                                                        startActivity(launch)
                                                    }
                                                    val launchIntent = DeepLinkHelper.getIntentForDeepLink(
                                                            Global.accountManager().account, this, uri.toString()
                                                    )
                                                    Handler().postDelayed(NoOpObserver(this, launchIntent), 500L)
                                                } else {
                                                    // finalIntent is the main activity when no screen
                                                    // intent was built. It is null when
                                                    // LaunchChecks.canLaunch rejects the screen intent,
                                                    // and the screen intent otherwise. A null result
                                                    // starts nothing but still reports the deep link.
                                                    val finalIntent =
                                                            if (WebIntent == null)
                                                                Intent("com.obnevio.action.DUMMY_ACTION")
                                                                        .setClass(
                                                                                this,
                                                                                MemoMainActivity::class.java
                                                                        )
                                                            else if (!LaunchChecks.canLaunch(this, 0, false, WebIntent)) {
                                                                Evernote.onDeepLink(account)
                                                                null
                                                            } else
                                                                WebIntent

                                                    if (finalIntent != null) {
                                                        // Intents that the app itself did not send are
                                                        // marked as coming from a deep link for the
                                                        // receiving activity.
                                                        if (!launchedFromEvernote) {
                                                            finalIntent.putExtra(
                                                                    "EXTRA_LAUNCHED_FROM_DEEP_LINK",
                                                                    true
                                                            )
                                                        }
                                                        startActivity(finalIntent)
                                                        Evernote.onDeepLink(account)
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Finishing is left to the worker thread when startNoteActivity deferred the note launch.
        // Every other path finishes here, including paths that started nothing.
        if (!skipFinishInit) {
            finish()
        }
        // The app-level onDeepLink hook runs here on every path, in addition to any call made
        // earlier in the chain.
        Evernote.onDeepLink(account)

        //Dont show Churn Reduction layer if a user gets in through deep link
        ChurnReductionProducer.dontShowChurnReductionForThisSession(true)
    }

    override fun onResume() {
        super.onResume()
        // Each resume records a session for the current account.
        SessionTracker.getInstance().track(account)
    }

    /**
     * Starts the note activity right away when the app is visible or the pin lock is enabled;
     * otherwise finds the right account on a worker thread first.
     *
     * @return true if the note activity was started right away
     */
    fun startNoteActivity(intent: Intent): Boolean {
        LOG.logDebug("startNoteActivity entered: ", null)
        // When any app activity is visible, or the pin lock is enabled, the intent is started as
        // is, with no account lookup and no sync.
        if (!ActivityHelper.getVisibleActivities().isEmpty() || PinLockHelper.isFeatureEnabled()) {
            LOG.logDebug("application is visible or pinlock is enabled. Just start note activity", null)
            startActivity(intent)
            return true
        } else {
            LOG.logDebug("application is not visible, checking if sync and/or account change is needed ...", null)
            // The dialog cannot be cancelled by touch or by back, so it stays up until the worker
            // thread ends.
            val dialog = ProgressDialog(this@URIBrokerActivity)
            dialog.setMessage(getString(R.string.syncing))
            dialog.setCanceledOnTouchOutside(false)
            dialog.setCancelable(false)
            dialog.isIndeterminate = true

            // show progress dialog
            dialog.show()

            // create and launch worker thread
            object : Thread() {
                // The finally block makes the dialog dismiss and the activity finish even if
                // findNoteAndOpen throws or returns early. The dismiss is skipped once mbIsExited
                // is set.
                override fun run() {
                    try {
                        findNoteAndOpen(intent)
                    } finally {
                        if (!mbIsExited) {
                            dialog.dismiss()
                        }
                        finish()
                    }
                }
            }.start()
            // false tells onCreate not to finish, because the thread above does that.
            return false
        }
    }

    /**
     * Find the best account to open the note with and
     * open the note in that account
     *
     * @param i intent containing the note guid in its extras or its deep link data
     */
    private fun findNoteAndOpen(i: Intent) {
        //try to find note's guid both from internal extras and deep link (data)
        var noteGuid = NoteIntent.from(i).getGuid()
        // The guid from the extras wins. A note link in the data is parsed with the current
        // account only when the extras held no guid.
        if (noteGuid == null) {
            val uri = i.data
            if (LinkUtils.isNoteLink(uri)) {
                val linkInfo = LinkUtils.parseNoteLink(account, uri)
                if (linkInfo != null) {
                    noteGuid = linkInfo.guid
                }
            }
        }
        // With no guid the user sees a toast and no activity starts. The caller's finally block
        // still finishes the broker.
        if (noteGuid == null) {
            ToastUtils.showToast(R.string.note_not_found)
            return
        }
        // The loop runs at most twice. An account named in the intent is tried first. Otherwise
        // findBestAccount picks one, blocking this worker thread and falling back to the current
        // account on error.
        var bestAccount: Account? = Global.accountManager().getAccountFromIntent(i)
        var numTries = 0
        while (true) {
            if (bestAccount == null) {
                bestAccount = NotePermissionHelper.findBestAccount(
                                noteGuid, account)
                        .onErrorReturnItem(account)
                        .blockingGet()
            }
            // When the note type is still unknown on the first try, we do a sync and try again.
            var syncNeeded = false
            try {
                // Business notes move to the restricted account when one exists and skip the
                // personal check. An unknown type on the first pass asks for a sync. On the second
                // pass it is only logged and then treated like any other type.
                val noteType = bestAccount!!.uiHelper.getNoteType(noteGuid)
                LOG.logDebug("startNoteActivity()::noteType=" + noteType.name, null)
                var checkPersonalAccount = true
                when (noteType) {
                    NoteListCache.NoteListType.BUSINESS -> {
                        checkPersonalAccount = false
                        val tsp = AccountUtils.getRestrictedVersion(bestAccount)
                        if (tsp != null) {
                            bestAccount = tsp
                        }
                    }
                    NoteListCache.NoteListType.UNKNOWN -> if (numTries == 0) {
                        checkPersonalAccount = false
                        syncNeeded = true
                    } else {
                        LOG.logWarn("Note type still unknown... Let's resign ourselves to fate", null)
                    }
                    else -> {
                    }
                }
                // For every other type, a non-template note moves to the local account version
                // when one exists. Templates stay on the account that onCreate put into the
                // intent.
                if (checkPersonalAccount) {
                    val isTemplate = i.getBooleanExtra(
                            "URIBrokerActivity_IS_TEMPLATES", false)
                    if (!isTemplate) {
                        val premium = AccountUtils.getLocalVersion(bestAccount)
                        if (premium != null) {
                            bestAccount = premium
                        }
                    }
                }
            } catch (e: Exception) {
                // If the type lookup throws, the account chosen so far is kept and no sync is
                // started.
                LOG.logError("Couldn't get note type", e)
            }

            if (syncNeeded) {
                // Clearing the account makes the next pass ask findBestAccount again after the
                // sync. Trace: on the first pass UNKNOWN sets syncNeeded and the account becomes
                // null. Since numTries 0 < 1, numTries becomes 1 and the loop repeats. That second
                // pass checks the type once more and then breaks.
                bestAccount = null
                try {
                    LOG.logWarn("Best account not found... Let's try to sync", null)
                    // the reason names the class of the worker thread running this lookup
                    SyncService.startSyncService(SyncService.SyncOptions(false, SyncService.SyncType.FOREGROUND),
                            "auto sync after failing to find note type for note " + Thread.currentThread().javaClass.name)
                    // waitForSync blocks the worker thread until the sync it started ends. A
                    // failure is only logged, and the retry still happens.
                    SyncService.waitForSync()
                    LOG.logWarn("Sync done!", null)
                } catch (te: Exception) {
                    LOG.logError("Couldn't get note type", te)
                }
            }
            // Only a cleared account on the first pass loops again, so a second unknown type
            // cannot start another sync.
            if (bestAccount == null && numTries < 1) {
                numTries++
                continue
            }
            break
        }
        // The switch happens on the worker thread before the launch is posted, so the main
        // activity starts under the chosen account.
        if (account != bestAccount) {
            LOG.logDebug("Best account for the note is different from current account. Switching...", null)
            Global.accountManager().switchAccount(bestAccount)
        }
        // The note intent carries the chosen account and is kept inside a main-activity intent
        // under EXTRA_PRESERVED_INTENT. The main activity therefore starts first and receives the
        // note intent as its preserved extra.
        Global.accountManager().putAccountInIntent(i, bestAccount)

        val dummyIntent = Global.accountManager().putAccountInIntent(
                Intent("com.obnevio.action.DUMMY_ACTION")
                        .setClass(this, MemoMainActivity::class.java)
                        .putExtra("EXTRA_PRESERVED_INTENT", i),
                bestAccount)

        // Post to the "Main" Android Looper because we're not on an activity thread anymore!
        Handler(Looper.getMainLooper()).post {
            LOG.logDebug("...starting main and then opening the note", null)
            startActivity(dummyIntent)
        }
    }

    /**
     * Each screen holds one lowercase link prefix. mHasMultiple is always false, so canHandle is a
     * plain prefix test on mLink.
     */
    private enum class DeepLinkScreen(private val mLink: String?) {
        PLUS_SCREEN("evernote://show-tiers/plus"),
        PREMIUM_SCREEN("evernote://show-tiers/premium"),
        PRO_SCREEN("evernote://show-tiers/professional");

        private val mLinks: Array<String>? = null
        private val mHasMultiple = false

        /**
         * A null mLink never matches.
         */
        fun canHandle(uri: String): Boolean {
            return if (mLink == null) {
                false
            } else if (!mHasMultiple) {
                uri.startsWith(mLink)
            } else {
                for (l in mLinks!!) {
                    if (uri.startsWith(l)) {
                        return true
                    }
                }
                false
            }
        }

        companion object {
            /**
             * fromUri lowercases the whole URI with Locale.US, so a link typed in any case can
             * match these lowercase prefixes. The fixed locale also keeps rules such as the
             * Turkish dotless i from changing the text. Screens are tried in declaration order and
             * the first prefix match wins. A null Uri, or a URI with no match, gives null.
             */
            fun fromUri(uri: Uri?): DeepLinkScreen? {
                if (uri == null) return null
                val link = uri.toString().lowercase(Locale.US)
                for (screen in values()) {
                    if (screen.canHandle(link)) {
                        return screen
                    }
                }
                return null
            }
        }
    }

    companion object {
        /**
         * One logger, tagged with this class, is shared by all instances.
         */
        private val LOG = AppLogger.forClass(URIBrokerActivity::class.java)
    }
}
