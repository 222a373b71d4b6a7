/*
 * Supplies app-wide services as a singleton Global, where most locate methods hand back one shared
 * instance. init must run first: it builds the purchase client, the foreground sync scheduler and
 * the service binder, whose lateinit fields throw UninitializedPropertyAccessException if read
 * earlier. Other services are created on first request, either through lazy delegates or through
 * double-checked locking on this object. releaseType and visibilityTracker are set from outside
 * through JvmField properties. reloadHttpClient drops the HTTP client so that the next request
 * builds a new one.
 */
package com.evernote.util

import com.google.android.gms.analytics.GoogleAnalytics
import android.content.Context
import android.content.SharedPreferences
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import billing.InAppBillingService
import collect.CollectAvailableHelper
import collect.CollectHelperImpl
import com.evernote.AppComponent
import com.evernote.AppPreferences
import com.evernote.Evernote
import com.evernote.ServiceBinder
import com.evernote.android.collect.CollectComponent
import com.evernote.billing.ENPurchaseServiceClient
import com.evernote.client.SyncScheduler
import com.evernote.client.gtm.TestGroupResolver
import com.evernote.client.gtm.TestId
import com.evernote.clipper.BackgroundWebClipper
import com.evernote.preferences.PreferenceHelper
import com.evernote.preferences.PreferenceHelperHolder
import com.obnevio.clipper.WebClipController
import component.ComponentRegistry
import app.gate.HttpClient
import app.random.ThreadLocalRandomProvider
import app.process.ProcessKillable
import app.process.ProcessKiller
import app.provider.ReleaseChannel
import buildinfo.BuildInfo
import app.provider.uri.SdCardManager
import visibility.VisibilityHolder

object ServiceLocatorImpl : Global() {

    /**
     * Guarded by the synchronized init, so a repeated call returns without rebuilding anything.
     */
    private var inited: Boolean = false

    internal lateinit var purchaseServiceClient : ENPurchaseServiceClient
    private lateinit var foregroundSyncManager : SyncScheduler
    @Volatile
    private var httpClient : HttpClient? = null

    private var webClipper : BackgroundWebClipper? = null
    private var webClipController: WebClipController? = null

    @Synchronized
    override fun init() {
        if (inited) {
            return
        }

        val context = Evernote.getEvernoteApplicationContext()
        // Passes this locator to injectSyncHelper on the AppComponent from the registry, before
        // any of the fields below exist.
        ComponentRegistry.INSTANCE.obtain(context,
                AppComponent::class.java).injectSyncHelper(this)

        purchaseServiceClient = ENPurchaseServiceClient()
        // The scheduler is given a task scheduler bound to the main looper, plus the application
        // context and a thread-local random provider.
        foregroundSyncManager = SyncScheduler(DefaultTaskScheduler(Looper.getMainLooper()),
            context, ObjectUtil(), ThreadLocalRandomProvider())

        serviceBinder = binder.ServiceBinderImpl()

        // Set last, so a throw above leaves the flag false and a later call retries from the
        // start.
        inited = true
    }

    internal lateinit var serviceBinder : ServiceBinder

    /**
     * Read only when collectAvailableHelper is first built, so it must be set before then; later
     * changes never reach that helper.
     */
    @JvmField
    internal var releaseType: ReleaseChannel? = null

    override fun locateReleaseProperties(): BuildInfo {
        return BuildInfo.getInstance(Evernote.getEvernoteApplicationContext())
    }

    /**
     * The lazy delegate builds the helper once, in its default synchronized mode, from the account
     * manager, the collect test group, the clock, the collect manager, the test preferences and
     * releaseType.
     */
    private val collectAvailableHelper : CollectAvailableHelper by lazy {CollectHelperImpl(
        Global.accountManager(),
        TestGroupResolver(TestId.COLLECT_TEST),
        Global.clock(),
        CollectComponent.getInstance(Evernote.getEvernoteApplicationContext()).collectManager(),
        Global.prefs().test(),
        releaseType) }

    override fun locateCollectAvailableHelper() : CollectAvailableHelper? {
        return collectAvailableHelper
    }

    /**
     * Stays null until assigned from outside; locateVisibilityTracker returns whatever is set.
     */
    @JvmField
    internal var visibilityTracker : VisibilityHolder? = null

    override fun locateVisibilityTracker() : VisibilityHolder? {
        return visibilityTracker
    }

    override fun locateForegroundSyncManager() : SyncScheduler {
        return foregroundSyncManager
    }

    override fun locateENPurchaseServiceClient() : ENPurchaseServiceClient {
        return purchaseServiceClient
    }

    override fun locateGoogleInAppBillingService(binder: IBinder): InAppBillingService? {
        // Wraps the binder through the generated Stub on each call, with nothing cached.
        return InAppBillingService.Stub.asInterface(binder)
    }

    override fun locateServiceBinder(): ServiceBinder {
        return serviceBinder;
    }

    override fun locateWebClipper(): BackgroundWebClipper? {
        // Checks, then locks on this object and checks again, so concurrent first calls create
        // only one clipper.
        if (null == webClipper) {
            synchronized(this) {
                if (null == webClipper) {
                    webClipper = BackgroundWebClipper(
                        Evernote.getEvernoteApplicationContext(),
                        Handler(Looper.getMainLooper())
                    )
                }
            }
        }
        return webClipper
    }

    override fun locateWebClipController(): WebClipController? {
        if (null == webClipController) {
            synchronized(this) {
                if (null == webClipController) {
                    webClipController = WebClipController(
                        Evernote.getEvernoteApplicationContext(),
                        Handler(Looper.getMainLooper())
                    )
                }
            }
        }
        return webClipController
    }

    override fun locateGoogleAnalytics(context: Context): GoogleAnalytics {
        return GoogleAnalytics.getInstance(context)
    }

    override fun locateHttpClient(): HttpClient? {
        // The volatile field is read once into a local, so a reloadHttpClient between the check
        // and the return cannot turn the result into null.
        var client = httpClient
        if (null == client) {
            synchronized(this) {
                // Re-read under the lock: if another thread built the client in the meantime, that
                // client is reused instead of creating a second HttpClient.
                client = httpClient
                if (null == client) {
                    client = HttpClient()
                    httpClient = client
                }
            }
        }
        return client
    }

    fun reloadHttpClient() {
        // Existing holders keep the old client; the next locateHttpClient builds a fresh one.
        httpClient = null
    }

    override fun locatePreferences(): SharedPreferences {
        return AppPreferences.defaultPreferences()
    }

    override fun locatePreferencesHelper(): PreferenceHelper {
        return PreferenceHelperHolder.DEFAULT
    }

    override fun locateSDCardManager(context: Context): SdCardManager {
        return SdCardManager.getInstance(context)
    }

    override fun locateTestPreferences(): SharedPreferences {
        return AppPreferences.testPreferences()
    }

    override fun locateSplitTesting(): com.evernote.client.gtm.SplitTesting {
        return com.evernote.client.gtm.SplitTesting.getInstance()
    }

    override fun locateEvernoteProcess(): ProcessKillable {
        return evernoteProcess
    }

    /**
     * Lazy, so the ProcessKiller is created on the first locateEvernoteProcess call, even though
     * the property is declared after that method.
     */
    private val evernoteProcess : ProcessKillable by lazy {
        ProcessKiller()
    }
}
