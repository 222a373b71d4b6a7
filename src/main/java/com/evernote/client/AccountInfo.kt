/*
 * Keeps one signed-in user's account settings in six SharedPreferences files: a main file named
 * after the user id, plus five files named after accountType for sync state, shared sync data,
 * upsell data, counts and UI settings. The constructor checks the id, opens the files, moves older
 * keys out of the main file once, and registers itself on every file. Changes from any file, plus
 * a synthetic indexing event, go on to the listeners in a set. Getters read with fixed defaults,
 * and tier checks build on getServiceLevel. Most setters stage writes on one shared editor, which
 * reaches disk only when its apply flag is true or applyEdits runs.
 */
package com.evernote.client

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.text.TextUtils
import android.util.Pair
import androidx.annotation.WorkerThread
import androidx.lifecycle.LiveData
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.log.AppLogger
import app.breadcrumb.ActionLog
import android.util.Base64
import com.evernote.AppPreferences
import com.evernote.Evernote
import com.evernote.billing.InternalSKUs
import com.evernote.client.tracker.AnalyticsTracker
import com.evernote.messages.EvernoteGCM
import com.evernote.provider.ProviderCacheUtils
import com.evernote.provider.ProviderQuery
import converter.CursorConverter
import com.evernote.ui.helper.BootstrapManager
import com.evernote.ui.helper.NetworkUtils
import com.evernote.ui.helper.SyncStatus
import com.evernote.util.AuthStateUtil
import com.evernote.util.CollectionUtils
import com.evernote.util.ErrorReporter
import com.evernote.util.Global
import com.obnevio.lightnote.R
import com.obnevio.lightnote.membership.MemberLevel
import com.obnevio.lightnote.membership.PaymentMode
import com.obnevio.lightnote.membership.PresentSource
import com.obnevio.lightnote.membership.PurchaseType
import com.obnevio.utils.SharedPreferenceIntLiveData
import pay.PayType
import sku.SkuUtil
import app.account.AccountLevel
import app.note.BusinessInfo
import app.note.ProfileInfo
import app.note.ServiceLevel
import java.io.UnsupportedEncodingException
import java.util.Date

/**
 * Requires a positive user id, which the base class also receives. Implements the change listener
 * so it can relay each file's changes to its own listeners.
 */
internal open class AccountInfo internal constructor(context: Context, userId: Int) : AppAccountInfo(userId),
        SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Holds the username as last read or set. While the stored value is null, getUsername reads
     * the file again on every call.
     */
    private var cachedUsername: String? = null
    /**
     * Set only by setSearchIndexingInProgress and never persisted, so every new instance starts at
     * false.
     */
    private var searchIndexingInProgress: Boolean = false
    /**
     * Built lazily from syncStatePrefs by getSyncStatus and replaced by setSyncStatus. Values
     * written to syncStatePrefs by any other route do not refresh it.
     */
    private var cachedSyncStatus: SyncStatus? = null
    /**
     * Extra key/value pairs that getInfoPairs appends after its fixed entries, in HashMap
     * iteration order.
     */
    private val extras = HashMap<String, String>()
    /**
     * Outside listeners. Every access locks on the set itself, and onSharedPreferenceChanged
     * iterates the set under that same lock.
     */
    private val listeners: MutableSet<SharedPreferences.OnSharedPreferenceChangeListener> = HashSet()
    private val prefs: SharedPreferences
    /**
     * One long-lived InfoEditor over prefs that most setters share. Edits staged with apply=false
     * stay pending on it until any later apply on this editor, even one made by an unrelated
     * setter.
     */
    private val editor: SharedPreferences.Editor
    private val syncStatePrefs: SharedPreferences
    /**
     * Long-lived editor used only by setSyncStatus.
     */
    private val syncStateEditor: SharedPreferences.Editor
    private val commonSyncPrefs: SharedPreferences
    private val upsellPrefs: SharedPreferences
    private val countsPrefs: SharedPreferences
    private val uiSettingsPrefs: SharedPreferences

    init {
        app.text.TrackingTextHelper.logDebugWithInt("creating new AccountInfo()::userId:", userId, LOG, null)
        // Ids of zero and below throw before any file is opened, so no preference file is created
        // for them.
        if (userId <= 0) {
            throw IllegalArgumentException("user id cannot be 0")
        }
        // The main file is keyed by user id, while the split files below use prefFileName, which
        // is keyed by accountType.
        prefs = context.getSharedPreferences("$userId.pref", Context.MODE_PRIVATE)
        // Wrapping the editor sends every apply made through it to InfoEditor.apply, including the
        // loginDate write further down.
        editor = InfoEditor(prefs.edit())
        syncStatePrefs = context.getSharedPreferences(prefFileName("sync_state"), Context.MODE_PRIVATE)
        syncStateEditor = syncStatePrefs.edit()
        commonSyncPrefs = context.getSharedPreferences(prefFileName("common_sync"), Context.MODE_PRIVATE)
        upsellPrefs = context.getSharedPreferences(prefFileName("upsell"), Context.MODE_PRIVATE)
        countsPrefs = context.getSharedPreferences(prefFileName("counts"), Context.MODE_PRIVATE)
        uiSettingsPrefs = context.getSharedPreferences(prefFileName("ui_settings"), Context.MODE_PRIVATE)
        // One-time move of keys from the main file into the split preference files
        if (prefs.getInt("PrefVersion", 0) != 1) {
            // Removals from the main file are gathered here and applied last. Each destination
            // editor is applied first, so a key is already in its new file before it leaves the
            // old one.
            val versionEditor = prefs.edit()
            // A null or empty map means there is nothing to move. The else branch then writes only
            // the version marker.
            val all = prefs.all
            if (all != null && all.size != 0) {
                val syncStateMigration = syncStatePrefs.edit()
                for (pref in AppAccountInfo.syncStatusKeys) {
                    // migratePref returns true only when the key existed in the main file, so
                    // absent keys are neither copied nor removed.
                    if (migratePref(prefs, syncStateMigration, pref)) {
                        versionEditor.remove(pref.key)
                    }
                }
                syncStateMigration.apply()
                val upsellMigration = upsellPrefs.edit()
                for (pref in AppAccountInfo.desktopUpsellKeys) {
                    if (migratePref(prefs, upsellMigration, pref)) {
                        versionEditor.remove(pref.key)
                    }
                }
                upsellMigration.apply()
                val countsMigration = countsPrefs.edit()
                for (pref in AppAccountInfo.noteCountKeys) {
                    if (migratePref(prefs, countsMigration, pref)) {
                        versionEditor.remove(pref.key)
                    }
                }
                countsMigration.apply()
                val commonSyncMigration = commonSyncPrefs.edit()
                for (pref in AppAccountInfo.searchKeys) {
                    if (migratePref(prefs, commonSyncMigration, pref)) {
                        versionEditor.remove(pref.key)
                    }
                }
                commonSyncMigration.apply()
                val uiSettingsMigration = uiSettingsPrefs.edit()
                for (pref in AppAccountInfo.homeKeys) {
                    if (migratePref(prefs, uiSettingsMigration, pref)) {
                        versionEditor.remove(pref.key)
                    }
                }
                uiSettingsMigration.apply()
                // An account with no recorded login date gets the current time here, in the same
                // apply as the version marker.
                if (prefs.getLong("loginDate", 0L) == 0L) {
                    versionEditor.putLong("loginDate", System.currentTimeMillis())
                }
                // Version 1 marks the migration as done, and the check above skips this whole
                // block on later starts.
                versionEditor.putInt("PrefVersion", 1)
                versionEditor.apply()
            } else {
                versionEditor.putInt("PrefVersion", 1).apply()
            }
        }
        // apply updates the in-memory map at once, so a date written by the migration is already
        // visible here. This branch runs when the file was empty, or was already at version 1 with
        // no date.
        if (prefs.getLong("loginDate", 0L) == 0L) {
            editor.putLong("loginDate", System.currentTimeMillis())
            editor.apply()
        }
        // Registering on all six files lets onSharedPreferenceChanged see every change made
        // through any of them.
        prefs.registerOnSharedPreferenceChangeListener(this)
        syncStatePrefs.registerOnSharedPreferenceChangeListener(this)
        commonSyncPrefs.registerOnSharedPreferenceChangeListener(this)
        upsellPrefs.registerOnSharedPreferenceChangeListener(this)
        countsPrefs.registerOnSharedPreferenceChangeListener(this)
        uiSettingsPrefs.registerOnSharedPreferenceChangeListener(this)
    }

    /**
     * Copies one key to the target editor, using the getter for its declared type. The fallback
     * defaults are never used because contains is checked first. Returns true when the key
     * existed, which tells the caller to remove it from the source.
     */
    private fun migratePref(preferences: SharedPreferences, editor: SharedPreferences.Editor, pref: AppPreferences.PrefKey): Boolean {
        if (!preferences.contains(pref.key)) {
            return false
        }
        when (pref.type) {
            AppPreferences.PrefKey.Type.BOOLEAN -> {
                val key = pref.key
                editor.putBoolean(key, preferences.getBoolean(key, false))
            }
            AppPreferences.PrefKey.Type.INT -> {
                val key = pref.key
                editor.putInt(key, preferences.getInt(key, 0))
            }
            AppPreferences.PrefKey.Type.LONG -> {
                val key = pref.key
                editor.putLong(key, preferences.getLong(key, 0L))
            }
            AppPreferences.PrefKey.Type.FLOAT -> {
                val key = pref.key
                editor.putFloat(key, preferences.getFloat(key, 0f))
            }
            AppPreferences.PrefKey.Type.STRING -> {
                val key = pref.key
                editor.putString(key, preferences.getString(key, null))
            }
            else -> {
            }
        }
        return true
    }

    /**
     * Builds a split file name from accountType and a suffix. For example, the suffix counts gives
     * accountType followed by _counts.pref.
     */
    private fun prefFileName(key: String): String {
        return "${accountType}_$key.pref"
    }

    /**
     * Reads a stored integer and maps it through ServiceLevel.findByValue. An empty key or an
     * integer with no match yields BASIC, and only the no-match case is reported to ErrorReporter.
     * A missing key reads BASIC's value, so it also yields BASIC, without a report.
     */
    private fun getServiceLevelPref(key: String): ServiceLevel {
        if (TextUtils.isEmpty(key)) {
            LOG.logWarn("getServiceLevelPref - key is empty; returning ServiceLevel.BASIC", null)
            return ServiceLevel.BASIC
        }
        val prefs = this.prefs
        val basic = ServiceLevel.BASIC
        val level: ServiceLevel? = ServiceLevel.findByValue(prefs.getInt(key, basic.value))
        if (level != null) {
            return level
        }
        LOG.logWarn("getServiceLevelPref - found a null service level; logging exception and returning ServiceLevel.BASIC", null)
        ErrorReporter.report(Throwable("getServiceLevelPref - for key = $key found null ServiceLevel"))
        return basic
    }

    /**
     * A stored BUSINESS_ID of 0 means no business, so even a businessId argument of 0 returns
     * false.
     */
    override fun isUserBusinessId(businessId: Int): Boolean {
        val userBusinessId = prefs.getInt("BUSINESS_ID", 0)
        LOG.logDebug("isUserBusinessId()::businessId=$businessId::userBusinessId=$userBusinessId", null)
        if (userBusinessId == 0) {
            return false
        }
        return userBusinessId == businessId
    }

    override fun setEnableTwitterSharing(enabled: Boolean, apply: Boolean) {
        editor.putBoolean("BootstrapTwitterEnabled", enabled)
        if (apply) editor.apply()
    }

    /**
     * An unset value reads as Long.MAX_VALUE, so any size comparison against it passes.
     */
    override fun getNoteSizeMax(): Long {
        return prefs.getLong("NOTE_SIZE_MAX", Long.MAX_VALUE)
    }

    override fun isBusinessUser(): Boolean {
        return getServiceLevel() == ServiceLevel.BUSINESS
    }

    /**
     * Storing a null signature removes the key, since putString with null acts as remove in
     * SharedPreferences.
     */
    override fun setDownloadSig(sig: String?) {
        editor.putString("DOWNLOAD_SIG", sig)
        editor.apply()
    }

    override fun getBusinessRole(): Int {
        return prefs.getInt("BUSINESS_ROLE", ProfileInfo.NORMAL.value)
    }

    override fun getNoteStoreUrl(): String? {
        return prefs.getString("AcctInfoNoteStoreUrl", null)
    }

    /**
     * True for a business user or member, or at PRO level. PREMIUM or PLUS alone does not qualify.
     */
    fun isBusinessOrPro(): Boolean {
        return isBusinessUserOrMember() || isPro()
    }

    override fun setDownloadSigSaveTime(timestamp: Long) {
        editor.putLong("DOWNLOAD_SIG_SAVE_TIME", timestamp)
        editor.apply()
    }

    override fun setEnableSingleNoteSharing(enabled: Boolean, apply: Boolean) {
        editor.putBoolean("BootstrapNoteSharingEnabled", enabled)
        if (apply) editor.apply()
    }

    override fun getUserStoreUrl(): String? {
        return prefs.getString("AcctInfoUserStoreUrl", null)
    }

    override fun getBizUploadedSize(): Long {
        return prefs.getLong("BIZ_UPLOADED_SIZE", 0L)
    }

    /**
     * Returns -1 when the count was never stored, which sets it apart from a real count of zero.
     * The other counts in countsPrefs use the same default.
     */
    override fun getLinkedNotebookCount(): Int {
        return countsPrefs.getInt("NUMBER_OF_LINKED_NOTEBOOKS", -1)
    }

    /**
     * True for an account with a business id above 0 whose own service level is not BUSINESS.
     */
    override fun isBusinessMemberOnly(): Boolean {
        return !isBusinessUser() && getBusinessId() > 0
    }

    fun setEmailVerified(emailVerified: Boolean) {
        setEmailVerified(emailVerified, true)
    }

    override fun setEnableSharedNotebooks(enabled: Boolean, apply: Boolean) {
        editor.putBoolean("BootstrapNotebookSharingEnabled", enabled)
        if (apply) editor.apply()
    }

    fun setUploadPercent(percent: Int) {
        setUploadPercent(percent, true)
    }

    override fun getBusinessUserEmail(): String? {
        return prefs.getString("BUSINESS_USER_EMAIL", null)
    }

    override fun getUserWebSocketUrl(): String? {
        return prefs.getString("AcctInfoWebSocketUrl", null)
    }

    override fun isPlus(): Boolean {
        return getServiceLevel() == ServiceLevel.PLUS
    }

    /**
     * Marking the email unverified also resets last_email_confirm to 0, which getLastEmailConfirm
     * tells apart from its -1 for never stored.
     */
    fun setEmailVerified(emailVerified: Boolean, apply: Boolean) {
        editor.putBoolean("email_verified", emailVerified)
        if (!emailVerified) {
            editor.putLong("last_email_confirm", 0L)
        }
        if (apply) editor.apply()
    }

    /**
     * Keeps at most one of three threshold flags, chosen by strict greater-than. For example, 96
     * sets upload_over_95, 80 sets upload_over_75, 51 sets upload_over_50, and 50 or less clears
     * all three. Synchronized so two callers of this method cannot interleave their puts and
     * removes on the shared editor.
     */
    @Synchronized
    fun setUploadPercent(percent: Int, apply: Boolean) {
        val editor: SharedPreferences.Editor = this.editor
        if (percent > 95) {
            editor.putBoolean("upload_over_95", true)
            editor.remove("upload_over_50").remove("upload_over_75")
        } else if (percent > 75) {
            editor.putBoolean("upload_over_75", true)
            editor.remove("upload_over_50").remove("upload_over_95")
        } else if (percent > 50) {
            editor.putBoolean("upload_over_50", true)
            editor.remove("upload_over_75").remove("upload_over_95")
        } else {
            editor.remove("upload_over_95").remove("upload_over_50").remove("upload_over_75")
        }
        if (apply) this.editor.apply()
    }

    override fun getBizVaultUserId(): Int {
        return prefs.getInt("BIZ_VAULT_USER_ID", 0)
    }

    override fun getNotebookCount(): Int {
        return countsPrefs.getInt("NUMBER_OF_NOTEBOOKS", -1)
    }

    /**
     * Caches the first non-null read, and setUsername keeps the cache in step. After that, writes
     * made to the file by other routes are not seen here.
     */
    override fun getUsername(): String? {
        if (cachedUsername == null) {
            cachedUsername = prefs.getString("username", null)
            val log = LOG
            app.text.IntTextHelper.appendIntAndLogDebug(StringBuilder("getUsername()::").append(cachedUsername).append(" / "),
                    accountType, log, null)
        }
        return cachedUsername
    }

    /**
     * True at PLUS level, or for anything isPremiumOrHigher accepts.
     */
    override fun isPlusOrHigher(): Boolean {
        return isPlus() || isPremiumOrHigher()
    }

    override fun setNoteStoreUrl(url: String?, apply: Boolean) {
        editor.putString("AcctInfoNoteStoreUrl", url)
        if (apply) editor.apply()
    }

    override fun getNoteCount(): Int {
        return countsPrefs.getInt("NUMBER_OF_NOTES", -1)
    }

    override fun getUtilityUrl(): String? {
        return prefs.getString("AcctInfoUtilityApiUrl", null)
    }

    override fun isPremium(): Boolean {
        return getServiceLevel() == ServiceLevel.PREMIUM
    }

    override fun setNumberOfShortcuts(numberOfShortcuts: Int) {
        countsPrefs.edit().putInt("NUMBER_OF_SHORTCUTS", numberOfShortcuts).apply()
    }

    override fun setAddedShortcut() {
        prefs.edit().putBoolean("ADDED_SHORTCUT", true).apply()
    }

    override fun getNumberOfShortcuts(): Int {
        return countsPrefs.getInt("NUMBER_OF_SHORTCUTS", -1)
    }

    override fun getWebPrefixUrl(): String? {
        return prefs.getString("AcctInfoWebPrefixUrl", null)
    }

    /**
     * True at PREMIUM, PRO or BUSINESS level, or for any account with a business id above 0.
     */
    override fun isPremiumOrHigher(): Boolean {
        return isPremium() || isBusinessUserOrMember() || isPro()
    }

    override fun setAccountEmailDomain(gateway: String?, apply: Boolean) {
        editor.putString("BootstrapEmailGateway", gateway)
        if (apply) editor.apply()
    }

    override fun getBootstrapWebUiUrl(): String? {
        return prefs.getString("BootstrapWebUiUrl", null)
    }

    override fun isPro(): Boolean {
        return getServiceLevel() == ServiceLevel.PRO
    }

    override fun setEmail(email: String?, apply: Boolean) {
        editor.putString("email", email)
        if (apply) editor.apply()
    }

    override fun getCommunicationEngineUrl(): String? {
        return prefs.getString("AcctInfoCommEngineUrl", null)
    }

    fun getOneClickSetPasswordUrl(): String? {
        return prefs.getString("ONE_CLICK_SET_PASSWORD_URL", null)
    }

    override fun getWorkspaceDashboardUrl(): String? {
        return prefs.getString("WORKSPACE_DASHBOARD_URL", null)
    }

    /**
     * Turns the SKU into an internal name, then compares it with the current level. Known internal
     * SKUs pass unchanged, dashed ones get underscores (premium-1year becomes premium_1year), and
     * the rest go through the billing lookup; a null result returns false. PREMIUM matches the two
     * premium SKUs, or any SKU for a business user or member. PLUS matches the two plus SKUs, and
     * every other level returns false.
     */
    override fun matchesUserServiceLevel(sku: String?): Boolean {
        if (sku == null) {
            LOG.logDebug("matchesUserServiceLevel: SKU is null! This should not happen", null)
        }
        val internalSku: String?
        if (CollectionUtils.contains(sku, InternalSKUs.ALL_SKUS)) {
            internalSku = sku
        } else if (SkuUtil.isDashedSku(sku)) {
            internalSku = sku!!.replace("-", "_")
        } else {
            internalSku = account.billingUtil.getInternalSku(sku)
        }
        if (internalSku == null) {
            return false
        }
        LOG.logDebug("Account already upgraded to serviceLevel:" + getServiceLevel() + " sku:" + sku, null)
        return when (getServiceLevel()) {
            ServiceLevel.PREMIUM -> "premium_1mon" == internalSku || "premium_1year" == internalSku || isBusinessUserOrMember()
            ServiceLevel.PLUS -> "plus_1mon" == internalSku || "plus_1year" == internalSku
            else -> false
        }
    }

    override fun isPremiumAmazonRecurring(): Boolean {
        return prefs.getBoolean("premium_amazon_recurring", false)
    }

    /**
     * Writes whatever is pending on the shared editor, including edits from setters called with
     * apply=false and from setters that never apply.
     */
    override fun applyEdits() {
        editor.apply()
    }

    override fun setEnableFacebookSharing(enabled: Boolean, apply: Boolean) {
        editor.putBoolean("BootstrapFacebookEnabled", enabled)
        if (apply) editor.apply()
    }

    /**
     * Stages the value on the shared editor without applying it. The value reaches the file only
     * through a later apply, such as applyEdits.
     */
    override fun setPaymentMode(mode: Int) {
        editor.putInt("LIGHT_PAYMENT_MODE", mode)
    }

    override fun getCurrentSku(): String? {
        return prefs.getString("current_sku", null)
    }

    fun isBusinessSsoDone(): Boolean {
        return isBusinessUserOrMember() && prefs.getBoolean("BUSINESS_ENABLE_SSO_DONE", false)
    }

    /**
     * Adding a listener that is already present has no effect.
     */
    override fun registerListener(listener: SharedPreferences.OnSharedPreferenceChangeListener) {
        synchronized(listeners) {
            if (!listeners.contains(listener)) {
                listeners.add(listener)
            }
        }
    }

    /**
     * Uses a fresh editor and applies at once, so edits pending on the shared editor are left
     * untouched.
     */
    override fun setFlag(flag: AppAccountInfo.BackgroundTask) {
        prefs.edit().putBoolean(flag.prefString, true).apply()
    }

    override fun isBusinessSsoNeeded(): Boolean {
        return isBusinessUserOrMember() && prefs.getBoolean("BUSINESS_SSO_NEEDED", false)
    }

    override fun setPhotoLastUpdated(photoLastUpdated: Long, apply: Boolean) {
        editor.putLong("photo_last_updated", photoLastUpdated)
        if (apply) editor.apply()
    }

    /**
     * Falls back to USER_NOTEBOOK when DEFAULT_BUSINESS_NB is absent, and returns null when both
     * are absent.
     */
    override fun getDefaultBusinessNb(): String? {
        val prefs = this.prefs
        return prefs.getString("DEFAULT_BUSINESS_NB", prefs.getString("USER_NOTEBOOK", null))
    }

    override fun getPaymentMode(): Int {
        return prefs.getInt("LIGHT_PAYMENT_MODE", PaymentMode.NONE_PAYMENT.value)
    }

    /**
     * Compares the bootstrap profile name with a fixed profile string, ignoring case. A null name
     * gives false.
     */
    override fun isChinaAccount(): Boolean {
        return "Evernote-China".equals(getBootstrapProfileName(), ignoreCase = true)
    }

    override fun setAvatarUrl(photoUrl: String?) {
        editor.putString("photo_url", photoUrl)
        editor.apply()
    }

    fun setAuthFailureMsg(msg: String?) {
        prefs.edit().putString("AUTH_FAILURE_MSG", msg).apply()
    }

    override fun setAvatarUrl(photoUrl: String?, apply: Boolean) {
        editor.putString("photo_url", photoUrl)
        if (apply) editor.apply()
    }

    override fun getDefaultNotebookGuid(): String? {
        return prefs.getString("default_notebook", null)
    }

    override fun getPeanutsLevel(): ServiceLevel {
        return getServiceLevelPref("member_peanuts_level")
    }

    /**
     * Needs both the DB_CREATED flag and a recorded database path.
     */
    override fun isDbCreated(): Boolean {
        return prefs.getBoolean("DB_CREATED", false) && getLastDbFilePath() != null
    }

    fun setAuthToken(authToken: String?) {
        setAuthToken(authToken, true)
    }

    override fun setEnableGiftSubscriptions(enabled: Boolean, apply: Boolean) {
        editor.putBoolean("BootstrapGiftSubscriptionsEnabled", enabled)
        if (apply) editor.apply()
    }

    override fun setPreferencesUsn(usn: Int) {
        editor.putInt("PREFERENCES_USN", usn)
        editor.apply()
    }

    override fun getPhotoLastUpdated(): Long {
        return prefs.getLong("photo_last_updated", 0L)
    }

    /**
     * Transforms the token with the current username, Base64-encodes the bytes and stores them; a
     * null token stores null, which removes the key. getAuthToken runs the same transform with the
     * username current at read time, so the username must be in place before a token is stored.
     * Outside the profile that isChinaProfile reports, an empty or changed token resets push
     * registration, and a non-empty token clears the stored failure message.
     */
    override fun setAuthToken(authToken: String?, apply: Boolean) {
        LOG.logDebug("setAuthToken()::" + authToken?.length, null)
        val username = getUsername()
        // Read before the new value is written, so the comparison below sees the previous token.
        val oldToken = getAuthToken()
        val transformed: ByteArray? = if (authToken != null) AppPreferences.transform(authToken, username) else null
        val encryptedAuthToken: String? = if (transformed != null) Base64.encodeToString(transformed, Base64.DEFAULT) else null
        editor.putString("encrypted_authtoken", encryptedAuthToken)
        if (apply) editor.apply()
        if (!BootstrapManager.getInstance().isChinaProfile()) {
            if (TextUtils.isEmpty(authToken)) {
                EvernoteGCM.getInstance().resetRegistration(account)
            } else {
                if (!TextUtils.equals(oldToken, authToken)) {
                    EvernoteGCM.getInstance().resetRegistration(account)
                }
                setAuthFailureMsg(null)
            }
        }
        if (TextUtils.isEmpty(authToken)) {
            AuthStateUtil.notifyTokenCleared("AccountInfo/setAuthToken", false)
        }
    }

    fun setPreferencesUsn(usn: Int, apply: Boolean) {
        editor.putInt("PREFERENCES_USN", usn)
        if (apply) editor.apply()
    }

    override fun getAvatarUrl(): String? {
        return prefs.getString("photo_url", null)
    }

    fun setHasWorkChats(hasWorkChats: Boolean) {
        editor.putBoolean("has_work_chats", hasWorkChats)
        editor.apply()
    }

    fun clearOneClickPasswordIfUnset(isPasswordSet: Boolean) {
        clearOneClickPasswordIfUnset(isPasswordSet, true)
    }

    /**
     * Falls back to the email when the display name is null or empty, and to an empty string when
     * both are missing.
     */
    override fun getDisplayName(): String {
        val displayName = prefs.getString("displayusername", null)
        return (if (TextUtils.isEmpty(displayName)) getEmail() else displayName) ?: ""
    }

    fun getPreferencesUsn(): Int {
        return prefs.getInt("PREFERENCES_USN", -1)
    }

    override fun setBootstrapProfileUpdateVersion(version: Int, apply: Boolean) {
        editor.putInt("BootstrapProfileUpdateVersion", version)
        if (apply) editor.apply()
    }

    fun setHasWorkChats(hasWorkChats: Boolean, apply: Boolean) {
        editor.putBoolean("has_work_chats", hasWorkChats)
        if (apply) editor.apply()
    }

    /**
     * Removes the one-click URL only when no password is set and a URL exists. Once the URL is
     * gone, hasPassword reports true.
     */
    fun clearOneClickPasswordIfUnset(isPasswordSet: Boolean, apply: Boolean) {
        if (!isPasswordSet && getOneClickSetPasswordUrl() != null) {
            editor.remove("ONE_CLICK_SET_PASSWORD_URL")
            if (apply) editor.apply()
        }
    }

    override fun getDownloadSig(): String? {
        return prefs.getString("DOWNLOAD_SIG", null)
    }

    override fun getPreferences(): SharedPreferences {
        return prefs
    }

    override fun setBootstrapProfileName(name: String?, apply: Boolean) {
        editor.putString("BootstrapProfileName", name)
        if (apply) editor.apply()
    }

    override fun setShortcutsLastLocalUpdatedTime(time: Long) {
        editor.putLong("SHORTCUTS_LAST_LOCAL_UPDATED_TIME", time)
        editor.apply()
    }

    override fun getDownloadSigSaveTime(): Long {
        return prefs.getLong("DOWNLOAD_SIG_SAVE_TIME", 0L)
    }

    /**
     * Defaults to an empty string, not null, when unset. getIncentiveName does the same.
     */
    override fun getCommerceService(): String? {
        return prefs.getString("commerce_service", "")
    }

    override fun setBootstrapServerUrl(url: String?, port: Int, apply: Boolean) {
        editor.putString("BootstrapServerUrl", url)
        editor.putInt("BootstrapServerPort", port)
        if (apply) editor.apply()
    }

    fun setShortcutsLastLocalUpdatedTime(time: Long, apply: Boolean) {
        editor.putLong("SHORTCUTS_LAST_LOCAL_UPDATED_TIME", time)
        if (apply) editor.apply()
    }

    fun getLastEmailConfirm(): Long {
        return prefs.getLong("last_email_confirm", -1L)
    }

    override fun getAccountExpiredTime(): Long {
        return prefs.getLong("account_expired_time", -1L)
    }

    override fun isPremiumGroupMember(): Boolean {
        return prefs.getBoolean("premium_group_member", false)
    }

    fun setPremiumDates(start: Long, stop: Long) {
        setPremiumDates(start, stop, true)
    }

    /**
     * Uses the stored gateway when there is one. Otherwise it derives a gateway from the service
     * URL: a staging URL gives the staging host, and a www URL gives the m. host. Any other
     * service URL, or none, leaves null.
     */
    fun getBootstrapEmailGateway(): String? {
        var bootstrapEmailGateway = prefs.getString("BootstrapEmailGateway", null)
        if (bootstrapEmailGateway == null) {
            val serviceUrl = getServiceUrl()
            if (serviceUrl != null) {
                if (serviceUrl.contains("stage.notes.example")) {
                    bootstrapEmailGateway = "stage.notes.example"
                } else if (serviceUrl.contains("www.notes.example")) {
                    bootstrapEmailGateway = "m.notes.example"
                }
            }
        }
        return bootstrapEmailGateway
    }

    override fun isPremiumGroupOwner(): Boolean {
        return prefs.getBoolean("premium_group_owner", false)
    }

    fun setBusinessId(businessId: Int) {
        editor.putInt("BUSINESS_ID", businessId)
        editor.apply()
    }

    override fun setDbCreated(hasDb: Boolean) {
        editor.putBoolean("DB_CREATED", hasDb)
        editor.apply()
    }

    /**
     * A value of -1 for either date leaves that stored date unchanged. For example, (-1, stop)
     * writes only premium_stop.
     */
    fun setPremiumDates(start: Long, stop: Long, apply: Boolean) {
        if (start != -1L) {
            editor.putLong("premium_start", start)
        }
        if (stop != -1L) {
            editor.putLong("premium_stop", stop)
        }
        if (apply) editor.apply()
    }

    override fun setUserStoreUrl(url: String?) {
        editor.putString("AcctInfoUserStoreUrl", url)
        editor.apply()
    }

    override fun setBusinessId(businessId: Int, apply: Boolean) {
        editor.putInt("BUSINESS_ID", businessId)
        if (apply) editor.apply()
    }

    override fun setBusinessName(businessName: String?, apply: Boolean) {
        editor.putString("BUSINESS_NAME", businessName)
        if (apply) editor.apply()
    }

    fun setDbCreated(hasDb: Boolean, apply: Boolean) {
        editor.putBoolean("DB_CREATED", hasDb)
        if (apply) editor.apply()
    }

    override fun setUserStoreUrl(url: String?, apply: Boolean) {
        editor.putString("AcctInfoUserStoreUrl", url)
        if (apply) editor.apply()
    }

    override fun getPresentSource(): Int {
        return prefs.getInt("light_present_source", PresentSource.DEFAULT_PRESENT_SOURCE.value)
    }

    /**
     * Compares light_service_level with MemberLevel.PLUS.value. getMemoLevel and the membership
     * LiveData read the same key.
     */
    override fun isLightMember(): Boolean {
        return prefs.getInt("light_service_level", MemberLevel.BASIC.value) == MemberLevel.PLUS.value
    }

    /**
     * Staged only, like setPaymentMode. The value reaches the file with the next apply on the
     * shared editor.
     */
    override fun setPresentSource(presentSource: Int) {
        editor.putInt("light_present_source", presentSource)
    }

    fun setTimezone(timezone: String?) {
        editor.putString("timezone", timezone)
        editor.apply()
    }

    override fun isReminderEmailDigestsEnabled(): Boolean {
        return prefs.getBoolean("reminder_email_digests", false)
    }

    /**
     * Decodes the stored Base64 text back into the raw secret bytes. A missing value returns null.
     */
    override fun getGcmSharedSecret(): ByteArray? {
        val secret = prefs.getString("GCM_SHARED_SECRET", null) ?: return null
        val bytes = secret.toByteArray()
        return Base64.decode(bytes, 0, bytes.size, 2)
    }

    override fun getPreviousServiceLevel(): ServiceLevel {
        return getServiceLevelPref("previous_service_level")
    }

    override fun hasDisplayName(): Boolean {
        return prefs.getString("displayusername", null) != null
    }

    fun setTimezone(timezone: String?, apply: Boolean) {
        editor.putString("timezone", timezone)
        if (apply) editor.apply()
    }

    /**
     * Builds a fixed-order list of bootstrap and URL settings, which toString prints, then appends
     * extras. The sharing, gift and sponsored flags report true when unset, as their getters do.
     */
    override fun getInfoPairs(): List<Pair<String, String?>> {
        val list = ArrayList<Pair<String, String?>>()
        list.add(Pair.create("BootstrapProfileName", getBootstrapProfileName()))
        list.add(Pair.create("BootstrapProfileUpdateVersion",
                Integer.toString(prefs.getInt("BootstrapProfileUpdateVersion", 0))))
        list.add(Pair.create("BootstrapServerUrl", getBootstrapServerUrl()))
        list.add(Pair.create("BootstrapServerPort", Integer.toString(prefs.getInt("BootstrapServerPort", 0))))
        list.add(Pair.create("BootstrapServiceHost", getServiceHost()))
        list.add(Pair.create("BootstrapServiceUrl", getServiceUrl()))
        list.add(Pair.create("AcctInfoNoteStoreUrl", getNoteStoreUrl()))
        list.add(Pair.create("AcctInfoUserStoreUrl", getUserStoreUrl()))
        list.add(Pair.create("AcctInfoUtilityApiUrl", prefs.getString("AcctInfoUtilityApiUrl", null)))
        list.add(Pair.create("AcctInfoWebPrefixUrl", getWebPrefixUrl()))
        list.add(Pair.create("BootstrapSupportUrl", getBootstrapSupportUrl()))
        list.add(Pair.create("BootstrapMarketingUrl", getBootstrapMarketingUrl()))
        list.add(Pair.create("BootstrapEmailGateway", getBootstrapEmailGateway()))
        list.add(Pair.create("BootstrapFacebookEnabled",
                java.lang.Boolean.toString(prefs.getBoolean("BootstrapFacebookEnabled", true))))
        list.add(Pair.create("BootstrapTwitterEnabled",
                java.lang.Boolean.toString(prefs.getBoolean("BootstrapTwitterEnabled", true))))
        list.add(Pair.create("BootstrapNoteSharingEnabled", java.lang.Boolean.toString(isBootstrapNoteSharingEnabled())))
        list.add(Pair.create("BootstrapNotebookSharingEnabled", java.lang.Boolean.toString(isBootstrapNotebookSharingEnabled())))
        list.add(Pair.create("BootstrapGiftSubscriptionsEnabled",
                java.lang.Boolean.toString(prefs.getBoolean("BootstrapGiftSubscriptionsEnabled", true))))
        list.add(Pair.create("BootstrapSponsoredAccountsEnabled",
                java.lang.Boolean.toString(prefs.getBoolean("BootstrapSponsoredAccountsEnabled", true))))
        for (key in extras.keys) {
            list.add(Pair.create(key, extras[key]))
        }
        return list
    }

    fun isBootstrapNoteSharingEnabled(): Boolean {
        return prefs.getBoolean("BootstrapNoteSharingEnabled", true)
    }

    override fun setUserWebSocketUrl(url: String?, apply: Boolean) {
        editor.putString("AcctInfoWebSocketUrl", url)
        if (apply) editor.apply()
    }

    /**
     * && binds tighter than ||, so BUSINESS level always passes. Otherwise the account needs a
     * business id above 0 and CAN_ACCESS_BUSINESS, which counts as true when unset.
     */
    override fun canAccessBusiness(): Boolean {
        return isBusinessUser() || isBusinessUserOrMember() && prefs.getBoolean("CAN_ACCESS_BUSINESS", true)
    }

    fun hasWorkChats(): Boolean {
        return prefs.getBoolean("has_work_chats", false)
    }

    override fun getPurchaseType(): Int {
        return prefs.getInt("light_service_level", PurchaseType.NO_PURCHASE.value)
    }

    override fun isBootstrapNotebookSharingEnabled(): Boolean {
        return prefs.getBoolean("BootstrapNotebookSharingEnabled", true)
    }

    /**
     * Writes light_purchase_type and only stages it. The value reaches the file with a later apply
     * on the shared editor.
     */
    override fun setPurchaseType(type: Int) {
        editor.putInt("light_purchase_type", type)
    }

    /**
     * Updates the cache before staging the write, so getUsername returns the new name at once,
     * even when apply is false.
     */
    override fun setUsername(username: String?, apply: Boolean) {
        cachedUsername = username
        val log = LOG
        app.text.IntTextHelper.appendIntAndLogDebug(StringBuilder("setUsername(): ").append(username).append(" / "),
                accountType, log, null)
        editor.putString("username", username)
        if (apply) editor.apply()
    }

    /**
     * For accounts that isChinaAccount accepts, any one of the three purchase flags is enough.
     * Otherwise the flag must match the current level: a PLUS user with can_purchase_plus set
     * passes, while a BASIC, PRO or BUSINESS user always fails here.
     */
    override fun canPurchaseAny(): Boolean {
        if (isChinaAccount()) {
            return canPurchasePro() || canPurchasePremium() || canPurchasePlus()
        }
        return isPremium() && canPurchasePremium() || isPlus() && canPurchasePlus()
    }

    override fun getIncentiveName(): String? {
        return prefs.getString("incentive_name", "")
    }

    override fun getResourceSizeMax(): Long {
        return prefs.getLong("RESOURCE_SIZE_MAX", Long.MAX_VALUE)
    }

    override fun setSearchIndexed(indexed: Boolean) {
        commonSyncPrefs.edit().putBoolean("SEARCH_INDEXED", indexed).apply()
    }

    override fun setLastUsnChange(timestamp: Long) {
        app.text.AppStringHelper.putLongPref(prefs, "LAST_USN_CHANGE", timestamp)
    }

    fun canPurchasePlus(): Boolean {
        return prefs.getBoolean("can_purchase_plus", false)
    }

    override fun setCanPurchasePlus(canPurchase: Boolean, apply: Boolean) {
        editor.putBoolean("can_purchase_plus", canPurchase)
        if (apply) editor.apply()
    }

    override fun getServiceHost(): String? {
        return prefs.getString("BootstrapServiceHost", null)
    }

    /**
     * Sets only an in-memory field, then fires onSharedPreferenceChanged with commonSyncPrefs and
     * a key that is never written. Listeners hear of the change without any file being touched.
     */
    override fun setSearchIndexingInProgress(inProgress: Boolean) {
        searchIndexingInProgress = inProgress
        onSharedPreferenceChanged(commonSyncPrefs, "SEARCH_INDEXING_IN_PROGRESS")
    }

    /**
     * Joins the guids with commas and appends them to the stored list. For example, a stored list
     * a plus the call (b, c) stores a,b,c. Nothing is written when no guids are passed, and
     * duplicates are not filtered out.
     */
    override fun addDismissedNbReminderDialogs(vararg notebookGuids: String?) {
        val builder = StringBuilder()
        val length = notebookGuids.size
        for (i in 0 until length) {
            if (i > 0) {
                builder.append(",")
            }
            builder.append(notebookGuids[i])
        }
        val added = builder.toString()
        if (!TextUtils.isEmpty(added)) {
            val existing = upsellPrefs.getString("DISMISSED_NB_REMINDER_DIALOGS_LIST", "")
            val combined = if (!TextUtils.isEmpty(existing)) "$existing,$added" else added
            upsellPrefs.edit().putString("DISMISSED_NB_REMINDER_DIALOGS_LIST", combined).apply()
        }
    }

    override fun setUtilityUrl(url: String?) {
        editor.putString("AcctInfoUtilityApiUrl", url)
        editor.apply()
    }

    override fun canPurchasePremium(): Boolean {
        return prefs.getBoolean("can_purchase_premium", false)
    }

    override fun setCanPurchasePremium(canPurchase: Boolean, apply: Boolean) {
        editor.putBoolean("can_purchase_premium", canPurchase)
        if (apply) editor.apply()
    }

    /**
     * The tier checks, such as isPremium, isPlus and isPro, all derive from this value.
     */
    override fun getServiceLevel(): ServiceLevel {
        return getServiceLevelPref("SERVICE_LEVEL")
    }

    override fun setUtilityUrl(url: String?, apply: Boolean) {
        editor.putString("AcctInfoUtilityApiUrl", url)
        if (apply) editor.apply()
    }

    fun canPurchasePro(): Boolean {
        return prefs.getBoolean("can_purchase_pro", false)
    }

    override fun setCanPurchasePro(canPurchase: Boolean, apply: Boolean) {
        editor.putBoolean("can_purchase_pro", canPurchase)
        if (apply) editor.apply()
    }

    override fun getLastDbFilePath(): String? {
        return prefs.getString("LAST_DB_FILEPATH", null)
    }

    /**
     * BASIC, PLUS and PRO each map to their own color resource. Every other level, PREMIUM and
     * BUSINESS included, gets the last one.
     */
    override fun getServiceLevelColor(): Int {
        val level = getServiceLevel()
        if (level == ServiceLevel.BASIC) {
            return R.color.basic_tier_gray
        }
        if (level == ServiceLevel.PLUS) {
            return R.color.plus_tier_blue
        }
        if (level == ServiceLevel.PRO) {
            return R.color.premium_tier_green
        }
        return R.color.pro_tier_ship_gray
    }

    fun hasOneClickPassword(): Boolean {
        return prefs.contains("ONE_CLICK_SET_PASSWORD_URL")
    }

    override fun setServiceHost(host: String?, apply: Boolean) {
        editor.putString("BootstrapServiceHost", host)
        if (apply) editor.apply()
    }

    override fun setWebPrefixUrl(url: String?, apply: Boolean) {
        editor.putString("AcctInfoWebPrefixUrl", url)
        if (apply) editor.apply()
    }

    override fun getLastPurchaseCompleted(): Long {
        return prefs.getLong("last_purchase_completed", 0L)
    }

    /**
     * Levels with no key of their own, BUSINESS among them, use upgrade_basic.
     */
    override fun getUpgradeKey(): String {
        return when (getServiceLevel()) {
            ServiceLevel.PRO -> "upgrade_pro"
            ServiceLevel.PREMIUM -> "upgrade_premium"
            ServiceLevel.PLUS -> "upgrade_plus"
            else -> "upgrade_basic"
        }
    }

    @Deprecated("")
    override fun isPayingUser(): Boolean {
        val account = account
        return account.accountType != AccountLevel.BASIC
    }

    override fun setServiceLevel(serviceLevel: ServiceLevel, apply: Boolean) {
        editor.putInt("SERVICE_LEVEL", serviceLevel.value)
        if (apply) editor.apply()
    }

    override fun setWebUiUrl(url: String?, apply: Boolean) {
        editor.putString("BootstrapWebUiUrl", url)
        if (apply) editor.apply()
    }

    override fun getServiceUrl(): String? {
        return prefs.getString("BootstrapServiceUrl", null)
    }

    override fun isPremiumPaypalRecurring(): Boolean {
        return prefs.getBoolean("premium_paypal_recurring", false)
    }

    override fun setLastDbFilePath(path: String?) {
        setLastDbFilePath(path, true)
    }

    override fun setServiceUrl(url: String?, apply: Boolean) {
        editor.putString("BootstrapServiceUrl", url)
        if (apply) editor.apply()
    }

    override fun setWorkspaceDashboardUrl(url: String?, apply: Boolean) {
        editor.putString("WORKSPACE_DASHBOARD_URL", url)
        if (apply) editor.apply()
    }

    fun getSetupInProgress(): Long {
        return prefs.getLong("SETUP_IN_PROGRESS", 0L)
    }

    /**
     * True when the subscription is recurring and its status is neither CANCELLATION_PENDING nor
     * CANCELED. A missing status reads as empty and counts as active.
     */
    override fun isPremiumActive(): Boolean {
        return isPremiumRecurring() && "CANCELLATION_PENDING" != prefs.getString("premium_status", "")
                && "CANCELED" != prefs.getString("premium_status", "")
    }

    /**
     * Records a short stack trace in both the debug log and the action log on every call, then
     * stages the path.
     */
    fun setLastDbFilePath(path: String?, apply: Boolean) {
        LOG.logDebug("setLastDBFilePath $path " + ErrorReporter.shortStackTrace(8), null)
        ActionLog.logError("setLastDBFilePath " + path + " " + ErrorReporter.stackTraceForLog(6, true))
        editor.putString("LAST_DB_FILEPATH", path)
        if (apply) editor.apply()
    }

    /**
     * Stores the current time in milliseconds as the marker. Passing false removes it, after which
     * getSetupInProgress reads 0.
     */
    fun setSetupInProgress(inProgress: Boolean) {
        if (inProgress) {
            prefs.edit().putLong("SETUP_IN_PROGRESS", Date().time).apply()
        } else {
            prefs.edit().remove("SETUP_IN_PROGRESS").apply()
        }
    }

    override fun getPayType(): PayType {
        return PayType.getByValue(prefs.getInt("SP_KEY_LIGHT_NOTE_LAST_PAY_TYPE", PayType.ALIPAY_APP_RECURRING.payType()))
    }

    override fun getShardId(): String? {
        return prefs.getString("shardid", null)
    }

    /**
     * Only true is stored; false removes the key instead.
     */
    fun setSetupResult(setupResult: Boolean) {
        if (setupResult) {
            prefs.edit().putBoolean("SETUP_RESULT", true).apply()
        } else {
            prefs.edit().remove("SETUP_RESULT").apply()
        }
    }

    override fun isAutoRenew(): Boolean {
        return prefs.getBoolean("SP_KEY_LIGHT_NOTE_SUBSCRIPTION_RECURRING", false)
    }

    override fun getSubscriptionExpirationDate(): Long {
        return prefs.getLong("SUBSCRIPTION_EXPIRATION_DATE", -1L)
    }

    override fun isSearchIndexed(): Boolean {
        return commonSyncPrefs.getBoolean("SEARCH_INDEXED", false)
    }

    override fun setLastPurchaseCompleted(timestamp: Long) {
        editor.putLong("last_purchase_completed", timestamp)
        editor.apply()
    }

    override fun setShardId(shardId: String?, apply: Boolean) {
        editor.putString("shardid", shardId)
        if (apply) editor.apply()
    }

    /**
     * A null listener is ignored, and any exception raised during removal is swallowed.
     */
    override fun unregisterListener(listener: SharedPreferences.OnSharedPreferenceChangeListener?) {
        if (listener == null) {
            return
        }
        try {
            synchronized(listeners) {
                listeners.remove(listener)
            }
        } catch (ex: Exception) {
        }
    }

    /**
     * After this call, getPreferencesUsn reads -1 again.
     */
    override fun clearSyncMarkers() {
        editor.remove("PREFERENCES_USN").remove("SHORTCUTS_LAST_LOCAL_UPDATED_TIME").apply()
    }

    override fun getMemoLevel(): Int {
        return prefs.getInt("light_service_level", MemberLevel.BASIC.value)
    }

    fun setLastPurchaseCompleted(timestamp: Long, apply: Boolean) {
        editor.putLong("last_purchase_completed", timestamp)
        if (apply) editor.apply()
    }

    override fun setShareLongImageClicked() {
        prefs.edit().putBoolean("SHARE_LONG_IMAGE_CLICKED", true).apply()
    }

    /**
     * Returns a new LiveData over light_service_level on each call, defaulting to
     * MemberLevel.BASIC.value.
     */
    override fun getMembershipLevelLiveData(): LiveData<Int> {
        return SharedPreferenceIntLiveData(prefs, "light_service_level", MemberLevel.BASIC.value)
    }

    /**
     * Defaults to PURCHASE's name. setBusinessInfo stores a constant's name, so the value
     * round-trips through valueOf.
     */
    override fun getBusinessInfo(): BusinessInfo {
        return BusinessInfo.valueOf(prefs.getString("super_vip_channel", BusinessInfo.PURCHASE.name)!!)
    }

    override fun setCardscanUrl(url: String?, apply: Boolean) {
        editor.putString("BootstrapCardscanUrl", url)
        if (apply) editor.apply()
    }

    override fun setLastSeenUpdateCount(updateCount: Int, apply: Boolean) {
        editor.putInt("LAST_SEEN_UPDATE_COUNT", updateCount)
        if (apply) editor.apply()
    }

    override fun getAiLevel(): ServiceLevel {
        return getServiceLevelPref("member_ai_level")
    }

    /**
     * Must run off the main thread. Returns -1 unless LAST_SEEN_UPDATE_COUNT is stored and
     * BusinessUsnStore.getUsn has reached it. In that case it sums notebook sizes in the account
     * database, falling back to SyncState.currentStorageUsed when the query gives -1. For example,
     * a stored 40 with a USN of 42 gives the sum, and a USN of 39 gives -1.
     */
    @WorkerThread
    @Throws(Exception::class)
    override fun getStorageUsed(): Long {
        NetworkUtils.checkNotMainThread()
        val lastSeenUpdateCount = prefs.getInt("LAST_SEEN_UPDATE_COUNT", -1)
        if (lastSeenUpdateCount != -1 && BusinessUsnStore.getUsn(account) >= lastSeenUpdateCount) {
            val longValue = (ProviderQuery.from("notebooks").select("SUM(size)") as ProviderQuery.Builder)
                    .execute(account.databaseHelper.writableDatabase)
                    .convert(CursorConverter.LONG).orElse(-1L) as Long
            return if (longValue == -1L) prefs.getLong("SyncState.currentStorageUsed", -1L) else longValue
        }
        return -1L
    }

    override fun getBootstrapSupportUrl(): String? {
        return prefs.getString("BootstrapSupportUrl", "https://help.notes.example")
    }

    /**
     * Applies the shared editor, so it also writes any edits that other setters left pending.
     * setSpaceUsed behaves the same way.
     */
    override fun setSpaceTotal(spaceTotal: Long) {
        editor.putLong("light_space_total", spaceTotal).apply()
    }

    /**
     * Runs for changes in any of the six files and also for the synthetic
     * SEARCH_INDEXING_IN_PROGRESS event. Listeners are called while holding the same lock used by
     * addListener and removeListener, so the set cannot change during the loop. Only note and
     * notebook counts go to AnalyticsTracker.
     */
    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences, key: String?) {
        // Listeners must not call registerListener or unregisterListener from their callback. The
        // lock is reentrant, so the set would change while this loop iterates it.
        synchronized(listeners) {
            for (listener in listeners) {
                listener.onSharedPreferenceChanged(sharedPreferences, key)
            }
            if ("NUMBER_OF_NOTES" == key || "NUMBER_OF_NOTEBOOKS" == key) {
                AnalyticsTracker.onCountsChanged()
            }
        }
    }

    /**
     * Builds the cache from syncStatePrefs with double-checked locking. Progress defaults to -1,
     * status to 2, the message to empty and the notebook to null. lowMemory is true only when
     * SYNC_STATUS_FLAGS is 1.
     */
    override fun getSyncStatus(): SyncStatus {
        if (cachedSyncStatus == null) {
            synchronized(this) {
                if (cachedSyncStatus == null) {
                    cachedSyncStatus = SyncStatus(
                            account,
                            syncStatePrefs.getInt("SYNC_STATUS_PROGRESS", -1),
                            syncStatePrefs.getInt("SYNC_STATUSE", 2),
                            syncStatePrefs.getInt("SYNC_STATUS_FLAGS", 0) == 1,
                            syncStatePrefs.getString("SYNC_STATUS_MSG", ""),
                            syncStatePrefs.getString("SYNC_STATUS_NOTEBOOK", null)
                    )
                }
            }
        }
        return cachedSyncStatus!!
    }

    override fun isShareLongImageClicked(): Boolean {
        return prefs.getBoolean("SHARE_LONG_IMAGE_CLICKED", false)
    }

    override fun setCommunicationEngineUrl(url: String?, apply: Boolean) {
        editor.putString("AcctInfoCommEngineUrl", url)
        if (apply) editor.apply()
    }

    override fun setSpaceUsed(spaceUsed: Long) {
        editor.putLong("light_space_used", spaceUsed).apply()
    }

    override fun getAccountCreatedDate(): Long {
        return prefs.getLong("account_created_date", -1L)
    }

    override fun getLocalDefaultNotebook(): String? {
        return prefs.getString("local_default_notebook", null)
    }

    override fun getUploadLimitEnd(): Long {
        return prefs.getLong("upload_limit_end", 0L)
    }

    override fun setUploadLimitEnd(uploadLimitEnd: Long, apply: Boolean) {
        editor.putLong("upload_limit_end", uploadLimitEnd)
        if (apply) editor.apply()
    }

    override fun setEnableSponsoredAccounts(enabled: Boolean, apply: Boolean) {
        editor.putBoolean("BootstrapSponsoredAccountsEnabled", enabled)
        if (apply) editor.apply()
    }

    override fun getLoginDate(): Long {
        return prefs.getLong("loginDate", 0L)
    }

    override fun getUploadLimit(): Long {
        return prefs.getLong("upload_limit", 0L)
    }

    override fun setUploadLimit(uploadLimit: Long, apply: Boolean) {
        editor.putLong("upload_limit", uploadLimit)
        if (apply) editor.apply()
    }

    override fun isSubscriptionCancellationPending(): Boolean {
        return prefs.getBoolean("SUBSCRIPTION_CANCELLATION_PENDING", false)
    }

    override fun setAutoRenew(recurring: Boolean) {
        editor.putBoolean("SP_KEY_LIGHT_NOTE_SUBSCRIPTION_RECURRING", recurring).apply()
    }

    /**
     * Reverses setAuthToken: it Base64-decodes the stored text, reads the bytes as UTF-8, and runs
     * AppPreferences.transform with the current username. A missing value, a decoding exception or
     * an empty transform result each yield null. Only lengths are logged, never token contents.
     */
    override fun getAuthToken(): String? {
        val username = getUsername()
        val builder = StringBuilder("getAuthToken()")
        var decodedAuthToken: String?
        try {
            val encryptedAuthToken = prefs.getString("encrypted_authtoken", null)
            builder.append("::authToken:")
            builder.append(encryptedAuthToken?.length)
            if (encryptedAuthToken != null) {
                val bytes = encryptedAuthToken.toByteArray()
                decodedAuthToken = String(Base64.decode(bytes, 0, bytes.size, 0), charset("UTF-8"))
            } else {
                decodedAuthToken = null
            }
        } catch (e: Exception) {
            val log = LOG
            android.support.v4.media.a_2.appendThrowableAndLogError(e, StringBuilder("getAuthToken()::"), log, e)
            decodedAuthToken = null
        }
        builder.append("::decodedAuthtoken:")
        builder.append(decodedAuthToken?.length)
        val decryptedAuthToken: String?
        if (decodedAuthToken != null) {
            val authTokenRaw: ByteArray? = AppPreferences.transform(decodedAuthToken, username)
            builder.append("::decryptedAuthToken:")
            builder.append(authTokenRaw?.size)
            decryptedAuthToken = if (authTokenRaw != null && authTokenRaw.size > 0) String(authTokenRaw) else null
        } else {
            decryptedAuthToken = null
        }
        LOG.logDebug(builder.toString(), null)
        return decryptedAuthToken
    }

    override fun getUploaded(): Long {
        return commonSyncPrefs.getLong("uploaded", 0L)
    }

    override fun setUploaded(uploaded: Long) {
        commonSyncPrefs.edit().putLong("uploaded", uploaded).apply()
    }

    override fun setMemoLevel(level: Int) {
        editor.putInt("light_service_level", level).apply()
    }

    override fun getAvailablePoints(): Int {
        return prefs.getInt("available_points", 0)
    }

    /**
     * An empty stored value falls back to the default. getBootstrapSupportUrl, by contrast,
     * returns an empty stored value as it is.
     */
    override fun getBootstrapMarketingUrl(): String {
        val bootstrapMarketingUrl = prefs.getString("BootstrapMarketingUrl", "https://notes.example")
        return if (!TextUtils.isEmpty(bootstrapMarketingUrl)) bootstrapMarketingUrl!! else "https://notes.example"
    }

    override fun isPremiumPending(): Boolean {
        return prefs.getBoolean("premium_pending", false)
    }

    /**
     * Prints one indented name=value line per info pair between braces, using the platform line
     * separator.
     */
    override fun toString(): String {
        val builder = StringBuilder()
        val property = System.getProperty("line.separator")
        builder.append("AccountInfo {")
        builder.append(property)
        for (pair in getInfoPairs()) {
            builder.append("  ")
            builder.append(pair.first)
            builder.append("=")
            builder.append(pair.second)
            builder.append(property)
        }
        return builder.append("}").toString()
    }

    override fun getBootstrapProfileUpdateVersion(): Int {
        return prefs.getInt("BootstrapProfileUpdateVersion", 0)
    }

    override fun getEmail(): String? {
        return prefs.getString("email", null)
    }

    override fun isPremiumRecurring(): Boolean {
        return prefs.getBoolean("premium_recurring", false)
    }

    override fun setDefaultNotebookGuid(nb: String?) {
        editor.putString("default_notebook", nb)
        editor.apply()
    }

    override fun getBootstrapProfileName(): String? {
        return prefs.getString("BootstrapProfileName", null)
    }

    override fun getMessageStoreUrl(): String? {
        return prefs.getString("AcctInfoMessageStoreUrl", null)
    }

    override fun isSuperVip(): Boolean {
        return prefs.getBoolean("is_super_vip", false)
    }

    override fun setMarketingUrl(url: String?, apply: Boolean) {
        editor.putString("BootstrapMarketingUrl", url)
        if (apply) editor.apply()
    }

    override fun setBusinessInfo(channel: BusinessInfo?) {
        if (channel == null) {
            return
        }
        editor.putString("super_vip_channel", channel.name).apply()
    }

    override fun setSupportUrl(url: String?, apply: Boolean) {
        editor.putString("BootstrapSupportUrl", url)
        if (apply) editor.apply()
    }

    override fun getBootstrapServerUrl(): String? {
        return prefs.getString("BootstrapServerUrl", null)
    }

    override fun setMessageStoreUrl(url: String?, apply: Boolean) {
        editor.putString("AcctInfoMessageStoreUrl", url)
        if (apply) editor.apply()
    }

    /**
     * An empty message keeps the previous one. After a status with the message Syncing, a new
     * status with an empty message is stored with Syncing. The cache is replaced before the write,
     * so getSyncStatus sees the new status at once.
     */
    override fun setSyncStatus(status: SyncStatus) {
        var newStatus = status
        if (TextUtils.isEmpty(newStatus.statusMsg)) {
            newStatus = SyncStatus(newStatus.account, newStatus.progress, newStatus.status, newStatus.lowMemory,
                    getSyncStatus().statusMsg, newStatus.notebookName)
        }
        cachedSyncStatus = newStatus
        syncStateEditor.putString("SYNC_STATUS_MSG", newStatus.statusMsg)
        syncStateEditor.putInt("SYNC_STATUS_PROGRESS", newStatus.progress)
        syncStateEditor.putInt("SYNC_STATUSE", newStatus.status)
        syncStateEditor.putString("SYNC_STATUS_NOTEBOOK", newStatus.notebookName)
        syncStateEditor.putInt("SYNC_STATUS_FLAGS", if (newStatus.lowMemory) 1 else 0)
        syncStateEditor.apply()
    }

    override fun getBusinessId(): Int {
        return prefs.getInt("BUSINESS_ID", 0)
    }

    override fun getPremiumExpiration(): Long {
        return prefs.getLong("premium_expiration", 0L)
    }

    override fun getUserBoundMobile(): String? {
        return prefs.getString("USER_BINDED_MOBILE", null)
    }

    /**
     * For accounts that isChinaAccount accepts, only a business user or member, or PRO level, is
     * excluded. For all others, PREMIUM or higher is excluded.
     */
    override fun isUpsellEligible(): Boolean {
        if (isChinaAccount()) {
            return !isBusinessOrPro()
        }
        return !isPremiumOrHigher()
    }

    /**
     * Staged only. It persists with the next apply on the shared editor.
     */
    override fun setNpd(npd: Long) {
        editor.putLong("NPD", npd)
    }

    override fun getBusinessName(): String? {
        return prefs.getString("BUSINESS_NAME", null)
    }

    override fun getNextPaymentDueOfSuperVip(): Long {
        return prefs.getLong("next_payment_due_of_super_vip", 0L)
    }

    /**
     * True at BUSINESS level, or with any business id above 0.
     */
    override fun isBusinessUserOrMember(): Boolean {
        return isBusinessUser() || getBusinessId() > 0
    }

    override fun setDisplayName(name: String?) {
        editor.putString("displayusername", name)
        editor.apply()
    }

    override fun setPremiumExpiration(value: Long, apply: Boolean) {
        editor.putLong("premium_expiration", value)
        if (apply) editor.apply()
    }

    override fun getBusinessAuthToken(): String? = prefs.getString("business_auth_token", null)

    override fun getSyncKey(): String? = accountType.toString()

    override fun getRestrictedSyncKey(): String? = accountType.toString() + "_restricted"

    override fun isPrivileged(): Boolean = prefs.getInt("privalege", 0) > 0

    /**
     * Requires a business level or id, plus a non-empty default business notebook, which may come
     * from the USER_NOTEBOOK fallback.
     */
    override fun isDefaultBusiness(): Boolean = isBusinessUserOrMember() && !TextUtils.isEmpty(getDefaultBusinessNb())

    /** An account of this service: signing in here gives it the profile of the service it signed in at. */
    override fun isEvernoteAccount(): Boolean = !TextUtils.isEmpty(getBootstrapProfileName())

    override fun hasEmail(): Boolean = !TextUtils.isEmpty(getEmail())

    /**
     * True whenever no one-click password URL is stored.
     */
    override fun hasPassword(): Boolean = !hasOneClickPassword()

    /**
     * An upload limit of 0 or less means there is no quota. For example, a limit of 100 with 100
     * uploaded counts as reached.
     */
    override fun isQuotaReached(): Boolean = getUploadLimit() > 0 && getUploaded() >= getUploadLimit()

    override fun getLastSyncTime(): Long = prefs.getLong("last_sync_time", 0L)

    override fun setLastSyncTime(time: Long) {
        prefs.edit().putLong("last_sync_time", time).apply()
    }

    override fun isPaymentRestricted(): Boolean = !canPurchaseAny()

    override fun isEligibleForNewTiers(): Boolean = prefs.getBoolean("eligible_for_new_tiers", true)

    override fun usesNewTierCarousel(): Boolean = prefs.getBoolean("uses_new_tier_carousel", true)

    override fun usesPaywallDialog(): Boolean = prefs.getBoolean("uses_paywall_dialog", true)

    override fun isPromoAccount(): Boolean = prefs.getBoolean("promo_account", false)

    override fun getMobileBindUrl(): String? = prefs.getString("mobile_bind_url", null)

    override fun isWechatBound(): Boolean = prefs.getBoolean("wechat_bound", false)

    override fun hasAiPack(): Boolean = prefs.getBoolean("has_ai_pack", false)

    override fun isAiEnabled(): Boolean = prefs.getBoolean("ai_enabled", true)

    /**
     * Limited exactly when the AI level is BASIC, which includes a missing or unmatched stored
     * value.
     */
    override fun isDeepSearchLimited(): Boolean = getAiLevel() == ServiceLevel.BASIC

    override fun isFeatureRestricted(): Boolean = isBusinessMemberOnly()

    override fun hasPdfAnnotation(): Boolean = isPremiumOrHigher()

    override fun isOcrSupported(): Boolean = isPremiumOrHigher()

    override fun hasOfflineNotebooks(): Boolean = isPlusOrHigher()

    override fun getExpandedStacks(): String? = prefs.getString("expanded_stacks", null)

    override fun setExpandedStacks(stacks: String?) {
        prefs.edit().putString("expanded_stacks", stacks).apply()
    }

    /**
     * A stored empty support URL turns help off. An unset URL reads the default and keeps help on.
     */
    override fun isHelpEnabled(): Boolean = !TextUtils.isEmpty(getBootstrapSupportUrl())

    override fun isMarketingEnabled(): Boolean = prefs.getBoolean("marketing_enabled", true)

    override fun getLocale(): String? = prefs.getString("locale", null)

    override fun setBusinessPreferences(preferences: String?) {
        prefs.edit().putString("business_preferences", preferences).apply()
    }

    override fun isUpgradeTaskDone(): Boolean = prefs.getBoolean("upgrade_task_done", false)

    override fun setUpgradeTaskDone(done: Boolean) {
        prefs.edit().putBoolean("upgrade_task_done", done).apply()
    }

    override fun isLegacyFlagSet(): Boolean = prefs.getBoolean("legacy_flag", false)

    override fun setLegacyFlag(set: Boolean) {
        prefs.edit().putBoolean("legacy_flag", set).apply()
    }

    override fun setSnippetsMigrated(migrated: Boolean) {
        prefs.edit().putBoolean("snippets_migrated", migrated).apply()
    }

    /**
     * Only clears the in-progress marker; it records no setup result.
     */
    override fun markMinimalSetupComplete() {
        setSetupInProgress(false)
    }

    /**
     * Records a successful setup result and leaves SETUP_IN_PROGRESS as it is.
     */
    override fun markSetupComplete() {
        setSetupResult(true)
    }

    /**
     * Removals are staged on the shared editor and take effect only with a later apply.
     */
    override fun removeReminderSubscriptions(vararg keys: String?) {
        keys.forEach { editor.remove(it) }
    }

    /**
     * Decodes the token on every call, so each check costs a full getAuthToken.
     */
    override fun isLoggedIn(): Boolean = !TextUtils.isEmpty(getAuthToken())

    override fun isFullAccount(): Boolean = !isBusinessMemberOnly()

    override fun isDataAgreed(): Boolean = prefs.getBoolean("data_agreed", true)

    override fun isUpsellHidden(): Boolean = !isUpsellEligible()

    override fun isUsageHidden(): Boolean = isBusinessUser()

    override fun isPromoCheckDisabled(): Boolean = !isMarketingEnabled()

    override fun isPromoBlocked(): Boolean = isBusinessUser()

    override fun isPointsOnly(): Boolean = isChinaAccount() && !canPurchaseAny()

    override fun shouldUseExternalPayment(): Boolean = isChinaAccount()

    override fun isCustomService(): Boolean = !TextUtils.isEmpty(getBootstrapServerUrl())

    override fun showsAlternateLogo(): Boolean = isChinaAccount()

    override fun isCoSpaceEnabled(): Boolean = isBusinessUserOrMember()

    override fun isBobEnabled(): Boolean = isBusinessSsoDone()

    override fun isPinLockEnabled(): Boolean = prefs.getBoolean("pin_lock_enabled", false)

    override fun isUnavailable(): Boolean = !isLoggedIn()

    /**
     * Uses the gateway fallback, so a staging or www service URL counts as set even when no
     * gateway is stored.
     */
    override fun isBusinessDomainSet(): Boolean = !TextUtils.isEmpty(getBootstrapEmailGateway())

    override fun hasFeature(): Boolean = isPremiumOrHigher()

    override fun isUploadPaused(): Boolean = prefs.getBoolean("upload_paused", false)

    /**
     * Appends /shard/, the shard id, /nl/, accountType, the guid and a trailing slash to the
     * service URL.
     */
    override fun getNoteUrl(guid: String?): String? = getServiceUrl() + "/shard/" + getShardId() + "/nl/" + accountType + "/" + guid + "/"

    override fun getLightUserInfo(): String? = prefs.getString("light_user_info", null)

    override fun getLightUserInfoSyncTime(): Long = prefs.getLong("light_user_info_sync_time", 0L)

    override fun setLightUserInfo(json: String?) {
        editor.putString("light_user_info", json).apply()
    }

    override fun setLightUserInfoSyncTime(time: Long) {
        editor.putLong("light_user_info_sync_time", time).apply()
    }

    override fun getSyncMode(): Int = if (isBusinessUser()) 2 else 1

    /**
     * Joins the channels with commas. A null list stores null, which removes the key.
     */
    override fun setLoginChannels(channels: List<String>?) {
        editor.putString("login_channels", channels?.joinToString(",")).apply()
    }

    override fun isPersonalDefault(): Boolean = !isDefaultBusiness()

    /**
     * Edits of the main preference file. Once the account is bound, apply() commits them through
     * AccountPrefsCommitter, so an account that is no longer active keeps its stored values.
     */
    inner class InfoEditor(private val delegate: SharedPreferences.Editor) : SharedPreferences.Editor by delegate {
        override fun apply() {
            val bound: Account? = account
            if (bound == null) delegate.apply() else AccountPrefsCommitter(this, bound, delegate).run()
        }
    }

    companion object {
        /**
         * Logger shared by every instance.
         */
        @JvmField
        val LOG: AppLogger = AppLogger(AccountInfo::class.java.simpleName, null)
    }
}
