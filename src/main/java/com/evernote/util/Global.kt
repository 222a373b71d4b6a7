/*
 * Gives app code one static entry point to shared services. Companion accessors either read the
 * application's Dagger component, reached through Evernote.getInstance(), or call a locate method
 * on the object that get() returns. That object is ServiceLocatorImpl, and get() runs its init()
 * on every call. Several accessors are second names for others. Those that apply !! to a nullable
 * locator, or to the Evernote instance, throw when the value is missing instead of passing null
 * on.
 */
package com.evernote.util

import com.google.android.gms.analytics.GoogleAnalytics
import android.content.Context
import android.content.SharedPreferences
import android.os.IBinder
import app.gate.OkHttpClients
import app.process.ProcessKillable
import app.provider.uri.SdCardManager
import billing.InAppBillingService
import collect.CollectAvailableHelper
import com.evernote.AppComponent
import com.evernote.Evernote
import com.evernote.ServiceBinder
import com.evernote.billing.ENPurchaseServiceClient
import com.evernote.client.Account
import com.evernote.client.AccountManager
import com.evernote.client.SyncEvent
import com.evernote.client.SyncScheduler
import com.evernote.client.SyncService
import com.evernote.client.gtm.SplitTesting
import com.evernote.client.tracker.Tracker
import com.evernote.clipper.BackgroundWebClipper
import com.evernote.preferences.PreferenceHelper
import com.obnevio.clipper.WebClipController
import app.gate.HttpClient
import okhttp3.OkHttpClient
import buildinfo.BuildInfo
import util.system.Clock
import util.system.WallClock
import visibility.VisibilityHolder

/**
 * Process-wide service locator. The static accessors reach the one implementation,
 * [ServiceLocatorImpl], set up on first use, and the application's Dagger component.
 */
abstract class Global {

    /**
     * get() runs this before every return, so it is reached many times and has to cope with
     * repeated calls.
     */
    abstract fun init()

    abstract fun locateReleaseProperties(): BuildInfo

    /**
     * May return null; collectAvailableHelper() below throws in that case.
     */
    abstract fun locateCollectAvailableHelper(): CollectAvailableHelper?

    abstract fun locateVisibilityTracker(): VisibilityHolder?

    abstract fun locateForegroundSyncManager(): SyncScheduler

    abstract fun locateENPurchaseServiceClient(): ENPurchaseServiceClient

    /**
     * Built from the binder of a bound billing connection; the result may be null.
     */
    abstract fun locateGoogleInAppBillingService(binder: IBinder): InAppBillingService?

    abstract fun locateServiceBinder(): ServiceBinder

    abstract fun locateWebClipper(): BackgroundWebClipper?

    abstract fun locateWebClipController(): WebClipController?

    abstract fun locateGoogleAnalytics(context: Context): GoogleAnalytics

    abstract fun locateHttpClient(): HttpClient?

    abstract fun locatePreferences(): SharedPreferences

    abstract fun locatePreferencesHelper(): PreferenceHelper

    /**
     * Takes a context on each call, so sdCardManager() needs one from its caller.
     */
    abstract fun locateSDCardManager(context: Context): SdCardManager

    abstract fun locateTestPreferences(): SharedPreferences

    abstract fun locateSplitTesting(): SplitTesting

    abstract fun locateEvernoteProcess(): ProcessKillable

    /** Tells the app's screens about syncs started outside the sync service. */
    object SyncEvents {
        /**
         * Reads the account when called, so the event names whoever is signed in at that moment;
         * accountManager() throws if the application object does not exist yet.
         */
        fun notifySyncStarted() = SyncService.postSyncEvent(SyncEvent.SyncStarted(accountManager().getAccount()))
    }

    companion object {
        /**
         * ServiceLocatorImpl is itself a Global, so the object comes back unchanged after init().
         */
        @JvmStatic
        fun get(): Global = ServiceLocatorImpl.also { it.init() }

        /**
         * !! throws when Evernote.getInstance() is null, so every accessor here that is based on
         * the component needs the application object to exist.
         */
        @JvmStatic
        fun component(): AppComponent = Evernote.getInstance()!!.component

        @JvmStatic
        fun accountManager(): AccountManager = component().getAccountManager()

        /**
         * Same result as accountManager(); both names go down one path.
         */
        @JvmStatic
        fun getAccountManager(): AccountManager = accountManager()

        @JvmStatic
        fun defaultAccount(): Account = accountManager().getAccount()

        @JvmStatic
        fun features(): FeatureAvailability = component().getFeatureAvailability()

        @JvmStatic
        fun getFeatures(): FeatureAvailability = features()

        /** The component's storage paths, a StoragePaths built by StoragePathsFactory. */
        @JvmStatic
        fun file(): StoragePaths = component().getStorage()

        @JvmStatic
        fun getFileManager(): StoragePaths = file()

        /**
         * Throws if the locator returns null rather than passing null on.
         */
        @JvmStatic
        fun visibility(): VisibilityHolder = get().locateVisibilityTracker()!!

        @JvmStatic
        fun tracker(): Tracker = component().getTracker()

        /** The shared client that [HttpClient] wraps (same settings, so the same cached instance). */
        @JvmStatic
        fun httpClient(): OkHttpClient = OkHttpClients.getClient(false, true, true, 20, 0, 0)

        /**
         * Always the WallClock object; neither the component nor the locator is asked.
         */
        @JvmStatic
        fun clock(): Clock = WallClock

        /**
         * Goes through get(), so the locator's init() runs first.
         */
        @JvmStatic
        fun prefs(): PreferenceHelper = get().locatePreferencesHelper()

        @JvmStatic
        fun evernoteProcess(): ProcessKillable = get().locateEvernoteProcess()

        @JvmStatic
        fun cookieUtil(): CookieUtil = CookieUtil

        /**
         * Throws when locateWebClipController() returns null.
         */
        @JvmStatic
        fun webClipController(): WebClipController = get().locateWebClipController()!!

        @JvmStatic
        fun syncEventSender(): SyncEvents = SyncEvents

        @JvmStatic
        fun sdCardManager(context: Context): SdCardManager = get().locateSDCardManager(context)

        @JvmStatic
        fun purchaseClient(): ENPurchaseServiceClient = get().locateENPurchaseServiceClient()

        @JvmStatic
        fun foregroundSync(): SyncScheduler = get().locateForegroundSyncManager()

        /**
         * Throws when the locator returns null, which its declared type allows.
         */
        @JvmStatic
        fun collectAvailableHelper(): CollectAvailableHelper = get().locateCollectAvailableHelper()!!
    }
}
