/*
 * Holds one user's account state: its info, its two databases and many helpers, each built on
 * first read through a create method a subclass may override. A subclass must supply the info, the
 * database helper, the light note database and the preferences. Both databases are created under
 * databaseLock and only while mActive is true. invalidate clears that flag under the same lock, so
 * no new database opens afterwards. clearDatabaseHelper drops the cached helper so the next read
 * rebuilds it. Two accounts are equal when their class, user id and legacy business flag match.
 */
package com.evernote.client

import app.account.AccountLevel
import android.content.SharedPreferences
import android.database.sqlite.SQLiteOpenHelper
import com.evernote.note.NoteOperations
import android.text.TextUtils
import com.evernote.android.room.LightNoteDatabase
import com.evernote.billing.BillingUtil
import com.evernote.database.dao.UsnStateDao
import com.evernote.database.dao.UsnStateDaoImpl
import com.evernote.database.dao.WorkspaceDao
import com.evernote.database.dao.WorkspaceDaoImpl
import com.evernote.messaging.MessageThreadQueries
import com.evernote.messaging.MessageUtil
import com.evernote.messaging.MessagingHelper
import com.evernote.provider.NoteFileHelper
import com.evernote.provider.NotebookProvider
import com.evernote.provider.QueryHelper
import com.evernote.provider.SearchHelper
import com.evernote.provider.TagUtil
import com.evernote.ui.avatar.AvatarImageFetcher
import com.evernote.ui.helper.UiHelper
import com.evernote.util.Global
import com.evernote.util.RemoteHelper
import com.evernote.util.RemoteProvider
import com.evernote.util.ShortcutHost
import common.Environment
import cookie.CookieHelper
import app.note.ServiceLevel
import notelock.NoteLockStore
import notelock.NoteLockUpdater
import settings.Settings
import helpers.NoteSync
import helpers.SyncHelper
import uri.Timer
import service.ServiceInfo
import java.io.IOException

abstract class Account(val userId: Int, private val mLegacyBusinessContext: Boolean, @Volatile private var mActive: Boolean) {
    /**
     * Built once, on the first read, by createInfo; info() and accountInfo return this same
     * object, and most members below read it.
     */
    open val info: AppAccountInfo by lazy { createInfo() }

    /** The form most Kotlin callers read it in. */
    fun info(): AppAccountInfo = info

    /** The form Java callers read it in (getAccountInfo). */
    val accountInfo: AppAccountInfo get() = info

    /**
     * A null service or web prefix URL is passed on as an empty string.
     */
    private val web: ServiceInfo by lazy { AppServiceInfo(info.getServiceUrl() ?: "", info.getWebPrefixUrl() ?: "") }

    val settings: Settings by lazy { createSettings() }

    /** Where the app runs, as its component gives it. */
    val environment: Environment get() = Global.component().getEnvironment()

    /**
     * Kept apart from timer: each is its own lazy field, filled by createSyncHelper and
     * createTimer respectively.
     */
    private val sync: Timer by lazy { createSyncHelper() }

    val noteProvider: QueryHelper by lazy { createNoteProvider() }

    val notebookProvider: SearchHelper by lazy { createNotebookProvider() }

    val timer: Timer by lazy { createTimer() }

    val fileHelper: NoteFileHelper by lazy { createFileHelper() }

    val resourceDownloader: ResourceDownloader by lazy { ResourceDownloader(this) }

    private val cache: NoteLockStore by lazy { createCacheHelper() }

    val uiHelper: UiHelper by lazy { createUiHelper() }

    val providerHelper: NotebookProvider by lazy { NotebookProvider.forAccount(this) }

    val workspaceProvider: TagUtil by lazy { TagUtil.forAccount(this) }

    private val _noteSync: NoteSync by lazy { createNoteSync() }

    private val _messageUtil: MessageUtil by lazy { MessageUtil.forAccount(this) }

    val preferenceHelper: AccountPreferences by lazy { createPreferenceHelper() }

    val storage: ShortcutHost by lazy { createStorage() }

    val session: NoteShareClient by lazy { createSession() }

    private val mMessaging: MessagingHelper by lazy { createMessagingHelper() }

    val messagingQueries: MessageThreadQueries by lazy { MessageThreadQueries() }

    val billingUtil: BillingUtil by lazy { createBillingUtil() }

    val remoteHelper: RemoteHelper by lazy { createRemoteHelper() }

    val cookieHelper: CookieHelper by lazy { createCookieHelper() }

    /**
     * Unlike the lazy members, shareHelper and textHelper are built as soon as the account is
     * constructed.
     */
    val shareHelper = ShareHelper()

    val textHelper = TextHelper()

    val avatarFetcher: AvatarImageFetcher by lazy { createAvatarFetcher() }

    val workspaceDao: WorkspaceDao by lazy { createWorkspaceDao() }

    val noteDao: UsnStateDao by lazy { createNoteDao() }

    /**
     * Null until the first databaseHelper read, and null again after clearDatabaseHelper.
     */
    @Volatile
    private var dbHelper: SQLiteOpenHelper? = null
    @Volatile
    private var lightNoteDatabase: LightNoteDatabase? = null

    /**
     * Guards creation of both databases, the mActive change in invalidate and the reset in
     * clearDatabaseHelper; getLock hands it to other code.
     */
    private val databaseLock = Object()

    val webHelper: ServiceInfo
        get() = web

    /**
     * PLUS_MINUS counts as BASIC. The when has no else branch, so any new ServiceLevel value needs
     * its own branch here for this to compile.
     */
    open val accountType: AccountLevel get() = when (info.getServiceLevel()) {
        ServiceLevel.BASIC, ServiceLevel.PLUS_MINUS -> AccountLevel.BASIC
        ServiceLevel.PLUS -> AccountLevel.PLUS
        ServiceLevel.PREMIUM -> AccountLevel.PREMIUM
        ServiceLevel.BUSINESS -> AccountLevel.BUSINESS
        ServiceLevel.PRO -> AccountLevel.PRO
    }

    /**
     * Throws IllegalStateException only when the token is null; an empty token is returned as is.
     */
    open val authToken: String
        get() = info.getAuthToken() ?: throw IllegalStateException("Authentication token is not available")

    val databaseHelper: SQLiteOpenHelper
        @Throws(IOException::class) get() {
        // Double-checked locking. dbHelper is @Volatile, so a read outside the lock sees a
        // fully built helper. The second check stops two threads from each creating one.
        var helper = dbHelper
        if (helper == null) {
            synchronized(databaseLock) {
                helper = dbHelper
                if (helper == null) {
                    // The check is inside databaseLock, which invalidate also takes, so no helper
                    // is created once invalidate has returned. A helper made earlier is still
                    // returned afterwards, since this check runs only when none is cached.
                    if (!this.mActive) {
                        throw IOException("Cannot open a new database after an account has been invalidated.")
                    }

                    helper = createDatabaseHelper()
                    dbHelper = helper
                }
            }
        }

        // helper is non-null here: it was either found cached or just created under the lock.
        return helper!!
    }

    @Throws(IOException::class)
    protected abstract fun createDatabaseHelper(): SQLiteOpenHelper

    fun getSyncHelper(): Timer = sync

    @Throws(IOException::class)
    fun getLightNoteDatabase(): LightNoteDatabase {
        // Same double-checked creation as databaseHelper, but it reads the volatile field directly
        // instead of through a local copy.
        if (lightNoteDatabase == null) {
            synchronized(databaseLock) {
                if (lightNoteDatabase == null) {
                    if (!this.mActive) {
                        throw IOException("Cannot open a new database after an account has been invalidated.")
                    }

                    lightNoteDatabase = createLightNoteDatabase()
                }
            }
        }

        // clearDatabaseHelper resets only dbHelper, so once built this database stays cached for
        // the life of the account, even after invalidate.
        return lightNoteDatabase!!
    }

    /**
     * getCacheHelper and getNoteLockManager return the same lazily built object.
     */
    fun getCacheHelper(): NoteLockStore = cache

    fun getNoteLockManager(): NoteLockStore = cache

    /**
     * Unlike the lazy members, noteLockUpdater and noteOperations build a new object on every
     * call.
     */
    fun noteLockUpdater(): NoteLockUpdater = NoteLockUpdater(this)

    fun getNoteSync(): NoteSync = _noteSync

    fun noteOperations(): NoteOperations = NoteOperations(this)

    protected open fun createPreferenceHelper(): AccountPreferences = AccountPreferences(this)

    protected open fun createAvatarFetcher(): AvatarImageFetcher = AvatarImageFetcher.forAccount(this)

    protected open fun createBillingUtil(): BillingUtil = BillingUtil.create(this)

    protected abstract fun createInfo(): AppAccountInfo

    protected open fun createCookieHelper(): CookieHelper = CookieHelper.forAccount(this)

    protected open fun createSyncHelper(): Timer = Timer.create(this, Global.clock())

    protected open fun createFileHelper(): NoteFileHelper = NoteFileHelper.forAccount(this)

    protected open fun createMessagingHelper(): MessagingHelper = MessagingHelper.forAccount(this)

    @Throws(IOException::class)
    protected abstract fun createLightNoteDatabase(): LightNoteDatabase

    protected abstract fun createPreferences(): SharedPreferences

    protected open fun createCacheHelper(): NoteLockStore = NoteLockStore.forAccount(this)

    protected open fun createNoteDao(): UsnStateDao = UsnStateDaoImpl(this)

    protected open fun createWorkspaceDao(): WorkspaceDao = WorkspaceDaoImpl(this)

    protected open fun createUiHelper(): UiHelper = UiHelper.Factory.create(this)

    protected open fun createNoteProvider(): QueryHelper = QueryHelper.forAccount(this)

    protected open fun createSettings(): Settings = Settings.getInstance()

    protected open fun createNotebookProvider(): SearchHelper = SearchHelper.forAccount(this)

    protected open fun createRemoteHelper(): RemoteHelper = RemoteHelper(RemoteProvider(this))

    protected open fun createNoteSync(): NoteSync = NoteSync.forAccount(this)

    protected open fun createStorage(): ShortcutHost = ShortcutHost.forAccount(this)

    protected open fun createSession(): NoteShareClient = NoteShareClient.forAccount(this)

    protected open fun createTimer(): Timer = Timer.create(this, Global.clock())

    fun getLock(): Any {
        return this.databaseLock
    }

    /**
     * Takes databaseLock, the lock database creation uses. The next getDatabaseHelper call builds a fresh
     * helper if the account is still active.
     */
    @Synchronized
    fun clearDatabaseHelper() {
        // Holds the instance monitor from @Synchronized as well as databaseLock; the database
        // getters wait only on databaseLock.
        synchronized(databaseLock) { this.dbHelper = null }
    }

    fun getMessaging(): MessagingHelper {
        return this.mMessaging
    }

    override fun toString(): String {
        // Reads info, so calling toString runs createInfo if info has not been built yet.
        val sb = StringBuilder("Account{mUserId=").append(this.userId).append(", username=").append(this.info.getUsername())
        sb.append(", class=").append(this.javaClass.simpleName)
        sb.append(", mLegacyBusinessContext=").append(this.mLegacyBusinessContext)
        sb.append('}')
        return sb.toString()
    }

    open fun invalidate() {
        // Only clears the flag: databases already open stay cached, and their getters keep
        // returning them.
        synchronized(databaseLock) { mActive = false }
    }

    open fun isRestricted(): Boolean {
        val info = this.info

        info.apply {
            // Restricted when the user is business-member-only, or when the account has the legacy
            // business context and the user is a business user. This return leaves isRestricted
            // itself, not just the apply block.
            return isBusinessMemberOnly() || (mLegacyBusinessContext && isBusinessUser())
        }
    }

    override fun equals(obj: Any?): Boolean {
        if (this === obj) {
            return true
        } else if (obj != null && this.javaClass == obj.javaClass) {
            // The class check above guarantees this cast succeeds. Equality then needs the same
            // legacy business flag and the same user id.
            val that = obj as Account
            if (this.mLegacyBusinessContext != that.mLegacyBusinessContext) {
                return false
            } else {
                return this.userId == that.userId
            }
        } else {
            return false
        }
    }

    val isBusiness: Boolean
        get() = info.isBusinessUser()

    /**
     * The exact inverse of isRestricted.
     */
    val isLocal: Boolean
        get() = !this.isRestricted()

    val isSignedIn: Boolean
        get() {
            val info = this.info

            // Signed in needs an active account, a username and at least one of the two auth
            // tokens. TextUtils.isEmpty treats null as empty, so null and "" fail alike.
            return if (mActive && !TextUtils.isEmpty(info.getUsername())) {
                !TextUtils.isEmpty(info.getAuthToken()) || !TextUtils.isEmpty(info.getBusinessAuthToken())
            } else {
                false
            }
        }

    open val isActive: Boolean
        get() = mActive

    /** Whether the account is signed in, as callers that ask if it is logged in read it. */
    fun isLoggedIn(): Boolean = isSignedIn

    /** The account's notes are to come anew from the service: its sync markers are cleared and a sync is requested. */
    fun requestResync() {
        // Markers are cleared first, so the sync requested on the next line finds them already
        // cleared.
        info.clearSyncMarkers()
        SyncService.requestSync(SyncService.SyncOptions(this, false, SyncService.SyncType.BY_APP_IMP, false), "resync")
    }

    fun getMessageUtil(): MessageUtil {
        return this._messageUtil
    }

    /**
     * Matches equals by mixing the same two fields. For example, user 7 gives 7*31+1 = 218 with
     * the legacy flag and 217 without it.
     */
    override fun hashCode(): Int =
        this.userId * 31 + (if (this.mLegacyBusinessContext) 1 else 0)
}
