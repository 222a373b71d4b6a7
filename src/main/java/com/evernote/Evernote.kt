/*
 * Sets up the process-wide Application object. onCreate stores the static context and instance,
 * builds the dependency graph, seeds unset preferences and runs the setup that needs no consent.
 * The heavier work in performStartup runs only once the privacy policy is agreed, either from
 * onCreate or later through onPrivacyAgreed. performStartup records version upgrades, then starts
 * two background threads with fixed sleeps and posts a main-thread task two seconds later. The
 * companion object holds static state shared across the app, such as deep-link, notification and
 * crash times, the SVG crash count and the paused and active flags, which onAppForeground,
 * onAppBackground and other callers update.
 */
package com.evernote

import android.app.ActivityManager
import android.app.Application
import android.content.ComponentCallbacks2
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteDatabaseLockedException
import android.database.sqlite.SQLiteStatement
import android.os.Build
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import androidx.annotation.NonNull
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import androidx.multidex.MultiDex
import bootstrap.Bootstrapper
import app.breadcrumb.BreadcrumbStore
import app.context.sendEvernoteBroadcast
import buildinfo.BuildInfo
import cache.ThumbnailCache
import com.evernote.android.collect.CollectComponent
import com.evernote.android.job.JobApi
import com.evernote.android.job.JobConfig
import com.evernote.android.job.JobManager
import com.evernote.android.multishotcamera.magic.state.AutoCaptureCapable
import com.evernote.android.permission.PermissionManager
import com.evernote.android.state.StateSaver
import com.evernote.client.Account
import com.evernote.client.AccountInitializer
import com.evernote.client.ClientHelper
import com.evernote.client.ReminderService
import com.evernote.client.gtm.GtmManager
import com.evernote.client.tracker.PermissionTracker
import com.evernote.client.tracker.AnalyticsTracker
import com.evernote.messages.CardManager
import com.evernote.messages.EvernoteWebSocketService
import com.evernote.messages.PopupProducer
import com.evernote.provider.DatabaseHelper
import com.evernote.provider.ProviderCacheUtils
import com.evernote.ui.LGSmartBulletinWidget
import com.evernote.ui.helper.BootstrapManager
import com.evernote.ui.helper.SyncStatus
import com.evernote.ui.workspace.detail.WorkspaceDetailRepository
import com.evernote.util.AppComponents
import com.evernote.util.AppUpdateUtils
import com.evernote.util.AppUpgrader
import com.evernote.util.CardScanLauncher
import com.evernote.util.ChinaNetworkUtil
import com.evernote.util.ErrorReporter
import com.evernote.util.FileUtils
import com.evernote.util.NotificationUtil
import com.evernote.util.NotificationsHeaderProvider
import com.evernote.util.PreloadHelper
import com.evernote.util.PreloadUtil
import com.evernote.util.StartupHelper
import com.evernote.util.SvgImageCache
import com.evernote.util.DateTimeUtils
import com.evernote.util.WidgetTracker
import com.evernote.widget.WidgetBitmapCache
import com.huawei.hms.aaid.init.AutoInitHelper
import com.tencent.android.tpush.XGPushConfig
import com.xiaojinzi.component.Component
import com.xiaojinzi.component.Config
import com.obnevio.di.appModule
import com.obnevio.lightnote.R
import com.obnevio.lightnote.appwidget.MemoAppWidgetService
import com.obnevio.lightnote.membership.LightUserInfoManager
import com.obnevio.lightnote.repository.MemoSyncService
import com.obnevio.lightnote.util.LightNoteTracker
import com.obnevio.lightnote.util.MemoAccountUtil
import com.obnevio.privacy.PrivacyManager
import com.obnevio.privacy.YXURLStreamHandlerFactory
import com.obnevio.subapp.SubAppRouter
import com.obnevio.subapp.model.SubAppInfo
import com.obnevio.utils.applyDefaultNightMode
import database.DatabaseLocation
import app.util.AppUtils
import di.ComponentHolder
import gateway.Gateway
import gateway.GatewayConfig
import gatewayandroid.AndroidContextProvider
import header.HeaderProvider
import app.network.timeout.ErrorLogger
import initializers.AppInit
import koin.AndroidKoinLogger
import app.di.KoinStarter
import leaks.LeakWatcher
import app.log.AppLogger
import org.koin.core.logger.Level
import navigation.ActivityNavigator
import org.koin.android.ext.koin.androidContext
import org.koin.core.KoinApplication
import app.push.AppStoreHelper
import app.push.PushHelper
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.internal.functions.Functions
import setup.SetupTask
import startup.BackgroundInitializer
import app.provider.uri.SdCardManager
import storage.ThumbnailStore
import java.io.File
import java.io.IOException
import java.net.URI
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID
import java.util.concurrent.TimeUnit
import app.remoteconfig.ConfigManager
import com.evernote.util.ActivityLifecycleTracker
import app.http.callback.ResponseCallback
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.common.GoogleApiAvailabilityLight
import io.reactivex.exceptions.OnErrorNotImplementedException
import io.reactivex.exceptions.UndeliverableException

/**
 * The Application class: provides context-related information to other classes and handles application startup.
 */
open class Evernote : Application(), ActivityNavigator.Provider, HeaderProvider.Listener,
    ActivityLifecycleTracker.Listener, ComponentHolder<AppComponent>, ViewModelStoreOwner {
    /**
     * Runs once per process on the main thread. The static context and instance are set first so
     * that the component injection and Koin start that follow can reach them. Preference seeding
     * comes before super.onCreate, and performStartup runs at the end only when the privacy policy
     * is already agreed.
     */
    override fun onCreate() {
        appContext = applicationContext
        instance = this
        // Reading the lazy holder here builds the Dagger graph on first use; later reads of
        // component return this same graph.
        this.componentHolder2.value.injectEvernoteApp(this)

        // Koin setup
        val androidLoggerLevel = Level.INFO
        // Koin is started with the Android context, an INFO-level logger and the single appModule,
        // so dependencies declared there can be resolved from this point on.
        val koinApplication = KoinApplication.init()
        koinApplication.androidContext(this)
        koinApplication.logger(AndroidKoinLogger(androidLoggerLevel))
        koinApplication.modules(appModule)
        KoinStarter.start(koinApplication)
        // The app's data folder, which getLogDir() and the users' folders stand in, is set before anything reads it.
        AppComponents.file().prepareAccountDir(true, AppComponents.accountManager().getAccount())

        // Until the privacy policy is agreed to, URL connections go through the privacy handler factory.
        if (!AppComponents.accountManager().isLoggedIn() && !PrivacyManager.isPrivacyAgreed()) {
            // The JVM accepts a URL stream handler factory only once per process and throws an
            // Error on a second call. The factory set here stays in place for the life of the
            // process, even after the policy is agreed.
            URL.setURLStreamHandlerFactory(YXURLStreamHandlerFactory())
        }

        // Build properties come from the raw build_prop resource and are loaded before
        // performStartup reads BuildInfo.
        BuildInfo.loadProperties(R.raw.build_prop)

        // Initialize preferences that have no stored value yet.
        val preferences = AppPreferences.getDefaultPreferences()
        // The regular preference list is copied into a new ArrayList so that test-only preferences
        // can be appended without changing AppPrefs.PREFS itself.
        val arrayList = ArrayList(AppPrefs.PREFS)
        if (AppComponents.features().isTestBuild()) {
            // On test builds each unset test preference is first reset to its default, and then
            // the test preferences join the loop below.
            for (appPref in AppPrefs.TEST_PREFS) {
                if (!appPref.isSet()) {
                    appPref.reset()
                }
            }
            arrayList.addAll(AppPrefs.TEST_PREFS)
        }
        // Only preferences with no stored value are touched. Three of them get special seeding,
        // and any other unset preference is left as it is.
        for (appPref in arrayList) {
            if (appPref.isSet()) {
                continue
            }
            if (appPref === AppPrefs.LAST_VERSION_INSTALL_TIME) {
                val lastVersionInstallTime = AppPrefs.LAST_VERSION_INSTALL_TIME
                // The install time is copied from the raw LAST_VERSION_INSTALL_TIME key, which
                // performStartup writes on install and upgrade. When that key is absent, the
                // preference's own default is used.
                val installTime = preferences.getLong(
                    "LAST_VERSION_INSTALL_TIME", lastVersionInstallTime.getDefault() as Long
                )
                lastVersionInstallTime.set(installTime)
                if (AppComponents.features().isTestBuild()) {
                    AppPrefs.LOGGER.logDebug(
                        "init - initialized install time with " +
                            SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Date(installTime)),
                        null
                    )
                }
            } else if (appPref === AppPrefs.RESET_ON_START) {
                appPref.reset()
            } else if (appPref === AppPrefs.Test.TEST_FLAG) {
                // The test flag is seeded from the feature set only while it has no stored value;
                // on later starts the stored value is kept.
                AppPrefs.Test.TEST_FLAG.set(AppComponents.features().isTestFlagEnabled())
            }
        }

        // The night mode is applied here, before any activity of this process is created.
        applyDefaultNightMode()

        super.onCreate()

        // The component's tracker registers itself for the activities' lifecycle on creation.
        component.getVisibilityTracker()

        // Traceur logging is turned on only when the test preference asks for it.
        if (AppPrefs.Test.RX_TRACEUR_ENABLED.get()) {
            com.tspoon.traceur.Traceur.enableLogging()
        }

        if (AppPrefs.Test.LEAK_CANARY_ENABLED.get()) {
            // The watcher is kept in an instance field so that initLeakWatch can reach it through
            // the application context.
            this.leakWatcher = LeakWatcher.INSTANCE
            LOG.logDebug("Installing LeakCanary...", null)
        }

        // If the "crash on start" test option is set, intentionally crash the app.
        val crashOnStart = AppPrefs.Test.CRASH_ON_START
        if (crashOnStart.get()) {
            // Reset it first, otherwise the app would crash on every start.
            crashOnStart.set(false)
            // The throw happens on the main thread two seconds after onCreate, which ends the
            // process with an uncaught exception.
            Handler(Looper.getMainLooper()).postDelayed({
                throw RuntimeException("Crashing for testing")
            }, 2000L)
        }

        PermissionManager.init(this)
        AppInit.setup(this)
        // Only debug and beta builds install this global RxJava error handler; other builds keep
        // RxJava's default handling.
        if (AppComponents.features().isDebugBuild() || AppComponents.features().isBetaBuild()) {
            // Handle exceptions for RxJava.
            RxJavaPlugins.setErrorHandler { error ->
                val throwable = error as Throwable
                // OnErrorNotImplementedException and UndeliverableException are reported quietly;
                // any other error goes through the regular report.
                if (throwable !is OnErrorNotImplementedException && throwable !is UndeliverableException) {
                    ErrorReporter.report(throwable)
                } else {
                    ErrorReporter.reportQuietly(throwable)
                }
            }
        }
        StateSaver.setEnabledForAllActivitiesAndSupportFragments(this, true)
        // The component router is set up with the repeat-route check interceptor on, a 1000 ms
        // check window, and modules registered automatically.
        Component.init(
            false,
            Config.with(this)
                .useRouteRepeatCheckInterceptor(true)
                .routeRepeatCheckDuration(1000L)
                .tipWhenUseApplication(true)
                .optimizeInit(true)
                .autoRegisterModule(true)
                .build()
        )
        // Checks that no module declares duplicate routes, services or interceptors.
        Component.check()
        // Both checks read the current agreement. When it is missing, startup waits for
        // onPrivacyAgreed and no launch event is tracked.
        if (PrivacyManager.isPrivacyAgreed()) {
            performStartup()
        }
        if (PrivacyManager.isPrivacyAgreed()) {
            LightNoteTracker.track {
                setCategory("app_launch")
                setAction("launch")
            }
        }
    }

    /**
     * Each raw script is written to the base directory under its file name, and any older copy is
     * deleted first. A failure on one script is logged and the loop moves on, so one unreadable
     * resource does not stop the other copy.
     */
    private fun copyRawScripts() {
        for (script in rawScripts) {
            try {
                // The path is built by plain concatenation. For example, base directory B and the
                // name .note_script.js give B/.note_script.js.
                val scriptFile = File(AppComponents.file().getBaseDir() + "/" + script.fileName)
                if (scriptFile.exists()) {
                    scriptFile.delete()
                }
                FileUtils.copy(
                    applicationContext.resources.openRawResource(script.resId), scriptFile
                )
            } catch (e: Exception) {
                LOG.logError("Cannot generate files, error=", e)
            }
        }
    }

    /**
     * Assigned only near the end of performStartup, so reading it before startup has run throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var appViewModelStore: ViewModelStore

    @NonNull
    override fun getViewModelStore(): ViewModelStore = appViewModelStore

    private var leakWatcher: LeakWatcher? = null

    /**
     * Not assigned in this class. It has to be set before the second background thread of
     * performStartup calls start on it.
     */
    lateinit var bootstrapper: Bootstrapper

    lateinit var workspaceState: WorkspaceDetailRepository

    /**
     * Set true at the end of performStartup and false in every onAppBackground. The first
     * background after startup uses it to skip the update check once.
     */
    private var started = false

    /**
     * Cached results of two intent lookups: 0 means not checked yet, 1 means unsupported and 2
     * means supported.
     */
    private var taskifySupport = 0

    /**
     * Uses the same three states as taskifySupport, for the print intent.
     */
    private var motoPrintSupport = 0

    /**
     * A new CardScanLauncher is returned on each call, so callers share no navigator state.
     */
    override fun getNavigator(): ActivityNavigator {
        return CardScanLauncher()
    }

    /**
     * The push SDKs' automatic start is switched off before the base context is attached, and
     * performStartup switches it back on only when push is enabled. MultiDex.install runs after
     * super.attachBaseContext, because it needs the attached context, and before onCreate, so
     * classes in secondary dex files can load.
     */
    override fun attachBaseContext(base: Context?) {
        AutoInitHelper.setAutoInitEnabled(base, false)
        // Do not auto init push sdk, depending on user privacy agreement.
        XGPushConfig.setAutoInit(false)
        super.attachBaseContext(base)
        MultiDex.install(this)
    }

    override fun getHeaderProvider(): HeaderProvider {
        return NotificationsHeaderProvider()
    }

    /**
     * The platform's database list is extended with one path per account database. For example,
     * two platform databases and three accounts give five entries, with the platform ones first.
     * If the account lookup throws, only the platform list is returned.
     */
    override fun databaseList(): Array<String> {
        val appDbs = super.databaseList()

        try {
            val accountManager = AppComponents.accountManager()

            //get each account
            val accountList = accountManager.getAccounts(true)
            // The new array is sized from the account count, so the loop below fills every slot
            // after the platform entries.
            val accountListSize = accountList.size

            //initialize new list to be combination of all dbs
            val newList = arrayOfNulls<String>(appDbs.size + accountListSize)

            //add app db's to new list
            System.arraycopy(appDbs, 0, newList, 0, appDbs.size)

            //add all the individual account db's to the new list
            var i = appDbs.size
            for (account: Account in accountList) {
                val dbPath = DatabaseHelper.getDBFilePath(this, account.info)
                newList[i] = File(dbPath).toString()
                i++
            }

            // The cast is unchecked, but every slot was filled above, so no null remains in the
            // returned array.
            @Suppress("UNCHECKED_CAST")
            return newList as Array<String>
        } catch (exception: Exception) {
            LOG.logError("Couldn't get the user db", exception)
        }

        return appDbs
    }

    private var initialized = false

    /**
     * Lazy, so the graph is built on first access, which is the injection call at the start of
     * onCreate, once the application object exists.
     */
    private val componentHolder2: Lazy<AppComponent> = lazy {
        val appComponent: AppComponent = DaggerAppComponent.builder().setApplication(this@Evernote).build()
        appComponent
    }

    override val component: AppComponent
        get() = componentHolder2.value

    /** The user agreed to the privacy policy: the startup that onCreate held back runs now. */
    fun onPrivacyAgreed() {
        // The initialized flag inside performStartup keeps its one-time part from running again if
        // startup already ran.
        performStartup()
    }

    /**
     * Startup that needs the privacy agreement. Forked processes stop at once. The push, gateway
     * and counter-request steps run on every call, while everything after the initialized check
     * runs once per process. That part records the version, turns on tracking, launches two
     * background threads and posts widget work to the main thread.
     */
    fun performStartup() {
        if (ErrorReporter.getProcessInfo().forked) {
            LOG.logDebug("Forked process, stop application initialization", null)
            return
        }
        // Push auto-init, switched off in attachBaseContext, is turned back on here only when the
        // push preference is on.
        if (AppPrefs.PUSH_ENABLED.get()) {
            AutoInitHelper.setAutoInitEnabled(this, true)
            AutoInitHelper.doAutoInit(this)
            XGPushConfig.setAutoInit(true)
            XGPushConfig.enableAutoStart(this, true)
        }
        val ctx = applicationContext
        BuildInfo.init(ctx, null)
        val infoBuilder = GatewayConfig.Builder()
        infoBuilder.setDebug(true)
        infoBuilder.setLogEnabled(true)
        infoBuilder.setTrackEnabled(true)
        infoBuilder.setContextProvider(AndroidContextProvider(ctx))
        // The gateway is configured with debug, logging and tracking turned on and an Android
        // context provider.
        Gateway.init(infoBuilder.build())

        // A request to the liked-counter endpoint is queued with the current account's auth token.
        // The response body is ignored, and only a failure is logged.
        val serviceUrl = AppComponents.accountManager().getAccount().info.getServiceUrl()
        val request = ErrorLogger.getInstance().get()
        request.addHeader("auth", AppComponents.accountManager().getAccount().info.getAuthToken())
        request.setUrl(serviceUrl + "/third/discovery/client/restful/public/blog-user/new-liked-counter-on-user-blog-note")
        request.enqueue(object : ResponseCallback() {
            override fun onSuccess(status: Int, body: String) {}
            override fun onFailure(status: Int, error: String) = LOG.logWarn("new-liked-counter request failed: $status $error", null)
        })
        // Everything below runs once per process, even when performStartup is called again, for
        // instance from onPrivacyAgreed.
        if (initialized) {
            LOG.logDebug("Ths library been initialized, stop application initialization", null)
            return
        }
        initialized = true
        val jobLogger = AppJobCreator.Logger()
        // Adding the logger is synchronized on the JobConfig class.
        synchronized(JobConfig::class.java) {
            JobConfig.addLogger(jobLogger)
        }
        JobConfig.setLogcatEnabled(true)
        // The JobConfig settings are applied before JobManager.create, which then gets
        // AppJobCreator added for scheduled jobs.
        JobConfig.setApiEnabled(JobApi.GCM, false)
        JobManager.create(this).addJobCreator(AppJobCreator())
        PermissionManager.getInstance().addListener(PermissionTracker())
        SetupTask.run()
        CollectComponent.init(this)
        // Startup leaves the app unpaused; setPaused changes this later.
        sPaused = false
        val preferences = AppPreferences.getPreferences(this)
        AppPrefs.UPGRADE_PREFS.update()

        // Record the installed version and detect upgrades.
        val defaultPrefs = AppPreferences.getPreferences(this)
        LOG.logDebug(
            "VERSION_CODE: 1656 BUILD_TYPE: " + BuildInfo.getInstance(this).getValue(BuildInfo.Key.BUILD_TYPE),
            null
        )
        // Version tracking against the hard-coded code 1656. A stored version_code of 1600 becomes
        // 1656, prev_version_code is set to 1600, the install time is refreshed and isUpgrade is
        // true. With no version_code stored, as on a fresh install, 1656 and the install time are
        // written but isUpgrade stays false. A stored 1656 changes nothing.
        val editor = defaultPrefs.edit()
        val hasVersionCode = defaultPrefs.contains("version_code")
        var prefsChanged: Boolean
        val isUpgrade: Boolean
        if (hasVersionCode) {
            val previousVersionCode = defaultPrefs.getInt("version_code", -1)
            if (1656 != previousVersionCode) {
                editor.putInt("version_code", 1656)
                // A stored -1 still counts as an upgrade, but no new prev_version_code is written
                // for it.
                if (previousVersionCode != -1) {
                    editor.putInt("prev_version_code", previousVersionCode)
                }
                editor.putLong("LAST_VERSION_INSTALL_TIME", System.currentTimeMillis())
                LOG.logDebug("UPGRADE_FROM: $previousVersionCode", null)
                prefsChanged = true
            } else {
                prefsChanged = false
            }
            isUpgrade = prefsChanged
        } else {
            editor.putInt("version_code", 1656)
            editor.putLong("LAST_VERSION_INSTALL_TIME", System.currentTimeMillis())
            prefsChanged = true
            isUpgrade = false
        }
        // A feature discovery version below 2, including one that was never stored, is raised to 2
        // and the viewed flag is cleared.
        if (2 > defaultPrefs.getInt("feature_discovery_version", 0)) {
            editor.putInt("feature_discovery_version", 2).putBoolean("feature_discovery_viewed", false)
            prefsChanged = true
        }
        // The editor is applied only when something changed. The prev_version_code read further
        // down depends on this write.
        if (prefsChanged) {
            editor.apply()
        }
        // needsMigration is true only for debug or beta builds. Other builds switch tracking on
        // just below.
        needsMigration = BuildInfo.getInstance(getAppContext()).isDebug() || BuildInfo.getInstance(getAppContext()).isBeta()
        ErrorReporter.init()
        if (!needsMigration) {
            AppPrefs.Test.TRACKING_ENABLED.set(true)
            AnalyticsTracker.setEnabled(true)
        }
        // The GTM refresh is told whether this start is an upgrade, as computed above.
        GtmManager.getInstance().refresh(isUpgrade)
        // First background thread: a weekly Play services availability check, the new-note
        // notification setup and the auto-capture init.
        Thread(Runnable {
            val context = this@Evernote

            // check if Google Play services are available, at most once a week
            val lastAvailabilityCheck = AppPrefs.LAST_GPS_CHECK_TIME
            // The check is due when the last one is at least seven days old. The new time is
            // recorded before checking, so a failing check is not retried before next week.
            if (lastAvailabilityCheck.get() <= System.currentTimeMillis() - TimeUnit.DAYS.toMillis(7L)) {
                lastAvailabilityCheck.set(System.currentTimeMillis())
                val resultCode = GoogleApiAvailability.getInstance()
                    .isGooglePlayServicesAvailable(context, GoogleApiAvailabilityLight.GOOGLE_PLAY_SERVICES_VERSION_CODE)
                // Only a failing result is asked whether the user can resolve it; a success is
                // labeled with resolvable false.
                val resolvable = if (resultCode != 0) {
                    GoogleApiAvailability.getInstance().isUserResolvableError(resultCode)
                } else {
                    false
                }
                // The label joins the result with its resolvability. For example, result 2 that
                // the user can resolve gives service_version_update_required_true, and an unlisted
                // result 7 that cannot be resolved gives unknown_7_false.
                val label = when (resultCode) {
                    0 -> "success"
                    1 -> "service_missing_$resolvable"
                    2 -> "service_version_update_required_$resolvable"
                    3 -> "service_disabled_$resolvable"
                    9 -> "service_invalid_$resolvable"
                    18 -> "service_updating_$resolvable"
                    else -> "unknown_" + resultCode + "_" + resolvable
                }
                AnalyticsTracker.trackEvent("internal_android", "GooglePlayServices_available", label, null)
            }
            val preloadFlag = AppPrefs.PRELOAD_FLAG
            if (!preloadFlag.get()) {
                preloadFlag.set(false)
            }
            // A failure here is only logged, so AutoCaptureCapable.init still runs.
            try {
                NotificationUtil.enableNewNoteNotificationIfRequired(appContext)
            } catch (e: Exception) {
                LOG.logError("exception on call enableNewNoteNotificationIfRequired():", e)
            }
            AutoCaptureCapable.init()
        }).start()
        val newUserOnboard = AppPrefs.NEW_USER_ONBOARD
        // MaterialSyncer receives the current onboarding value first and then every later change;
        // the subscription is not disposed here.
        newUserOnboard.observe().startWith(
            newUserOnboard.get()
        ).subscribe(
            MaterialSyncer(this), Functions.ON_ERROR_MISSING, Functions.EMPTY_ACTION, Functions.emptyConsumer()
        )
        val defaultPrefsContainsNonAppData = AppPreferences.getPreferences(this).all.size > 0
        val defaultPrefsContainsVersionCode =
            defaultPrefsContainsNonAppData && AppPreferences.getPreferences(this).contains("version_code")
        if (AppComponents.features().isLoggingEnabled()) {
            LOG.logDebug(
                "onCreate(): bHadNonEmptyPreferences = $defaultPrefsContainsNonAppData; bHadVersionInPreferences = $defaultPrefsContainsVersionCode",
                null
            )
        }
        val svgCrashCount = AppPrefs.SVG_CRASH_COUNT
        crashCount = svgCrashCount.get()
        // Preferences that hold data, or a logged-in user, without a version_code are treated as a
        // migration from a state that never stored a version.
        val isMigrating = !defaultPrefsContainsVersionCode &&
            (defaultPrefsContainsNonAppData || AppComponents.accountManager().isLoggedIn())
        // On an upgrade or a migration, AppUpgrader gets the old version code, or -1 for a
        // migration, and the SVG crash count is reduced. A count of 3 or more becomes 2, and
        // anything lower becomes 0; for example, 5 becomes 2 and 1 becomes 0. The crash markers
        // are then cleared.
        if (isUpgrade || isMigrating) {
            val fromVersionCode = if (isUpgrade) preferences.getInt("prev_version_code", 0) else -1
            AppUpgrader.onAppUpgrade(fromVersionCode, 1656)
            svgCrashCount.set(if (hasTooManyCrashes()) 2 else 0)
            SvgImageCache.clearCrashMarkers(appContext)
        }
        // A crash marker left during SVG rendering is reported once as a unique event, cleared and
        // counted. For example, a count of 2 becomes 3, which makes hasTooManyCrashes true.
        if (SvgImageCache.hasCrashedDuringSvg(appContext)) {
            LOG.logDebug("It would seem that the app crashed while getting an SVG, reporting unique GA", null)
            AnalyticsTracker.trackUniqueEvent(AppPreferences.getDefaultPreferences(), "internal_android", "crash", "complex_SVG")
            SvgImageCache.clearCrashMarkers(appContext)
            svgCrashCount.set(++crashCount)
        }
        LOG.logDebug("SVG crash count:$crashCount", null)

        // Second background thread. It resets sync status, starts the bootstrapper, then spaces
        // out later work with sleeps of 1, 4 and 20 seconds. Reminder startup and the APP_STARTED
        // broadcast therefore come about 25 seconds after startup, plus the time the work itself
        // takes.
        Thread(Runnable {
            var isPayingUserLoggedIn = false
            for (account: Account in AppComponents.accountManager().getAccounts()) {
                // Collects whether any account belongs to a paying user, used only for the log
                // line below. An account whose sync status value is 0 gets a new SyncStatus
                // object.
                isPayingUserLoggedIn = isPayingUserLoggedIn or account.info.isPayingUser()
                if (account.info.getSyncStatus().status == 0) {
                    account.info.setSyncStatus(SyncStatus(account, -1, 3, false, null, null))
                }
            }
            LOG.logDebug("onCreate - isPayingUserLoggedIn = $isPayingUserLoggedIn", null)
            bootstrapper.start(getAppContext())
            try {
                Thread.sleep(1000L)
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }
            BreadcrumbStore.init(appContext)

            try {
                Thread.sleep(4000L)
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }
            this@Evernote.startBackgroundWork()
            val manufacturer = Build.MANUFACTURER
            LOG.logDebug("Manufacturer: $manufacturer", null)
            // On devices whose manufacturer is not the one checked, ignoring case, the widget
            // component is disabled. The values 2 and 1 are PackageManager's disabled state and
            // its DONT_KILL_APP flag, so the app keeps running.
            if (!"LGE".equals(manufacturer, ignoreCase = true)) {
                try {
                    appContext!!.packageManager.setComponentEnabledSetting(
                        ComponentName(
                            "com.obnevio",
                            LGSmartBulletinWidget::class.java.name
                        ),
                        2,
                        1
                    )
                } catch (e: Exception) {
                    LOG.logError("Error trying to disable LG widget", e)
                }
            }
            try {
                Thread.sleep(20000L)
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }

            try {
                // Only a logged-in user gets the reminder run, the widget tracking and the
                // APP_STARTED broadcast. Any exception here is logged, and ClientHelper's startup
                // tasks still run after it.
                if (AppComponents.accountManager().isLoggedIn()) {
                    val intent = Intent()
                    intent.putExtra("REMINDER_RUN_IF_FIRST_TIME", true)
                    ReminderService.enqueue(intent)
                    LOG.logDebug("App:started ReminderService", null)
                    LOG.logDebug("com.obnevio.action.APP_STARTED broadcast sent", null)
                    WidgetTracker.trackNoWidgetInstalled(appContext)
                    this@Evernote.sendEvernoteBroadcast(
                        Intent("com.obnevio.action.APP_STARTED")
                    )
                }
            } catch (e: Exception) {
                LOG.logError("exception:", e)
            }
            ClientHelper.runStartupTasks()
        }).start()
        // The saved remote config is loaded first, and then a refresh is forced.
        ConfigManager.getInstance().loadSavedConfigs()
        ConfigManager.getInstance().forceRefresh()
        PreloadHelper.getInstance().init(applicationContext)
        // Marks the first start, so onAppBackground skips its update check once.
        this.started = true
        AppUpdateUtils.start(this)

        // The channel falls back to No_Channel when BuildInfo has none.
        channelId = BuildInfo.getInstance(applicationContext).getChannel() ?: "No_Channel"
        LOG.logDebug("yx_channel channel = $channelId", null)
        // get the current application process name by pid
        val packageName = AppStoreHelper.packageName
        // The current process name is found by matching this pid among the running app processes.
        // It stays null when the lookup throws or finds no match, and then push is not registered.
        var processName: String? = null
        try {
            val pid = android.os.Process.myPid()
            val mActivityManager: ActivityManager? =
                (getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager?)

            if (mActivityManager != null) {
                val mRunnningProccess = mActivityManager.runningAppProcesses
                if (mRunnningProccess != null && mRunnningProccess.size > 0) {
                    for (amProcess: ActivityManager.RunningAppProcessInfo in mRunnningProccess) {
                        if (amProcess.pid == pid) {
                            processName = amProcess.processName
                            break
                        }
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Push registers only in the process whose name equals the package name, so the app's
        // other processes skip it. It also requires that PushHelper has not disabled push and that
        // the push preference is on.
        if (packageName == processName && !PushHelper.isPushDisabled() && AppPrefs.PUSH_ENABLED.get()) {
            PushHelper.registerPush()
            AnalyticsTracker.trackEvent("push_notification", "push", "push_notification_token", null)
        }
        if (AppPrefs.PUSH_ENABLED.get()) {
            // Whether the push SDK may pull up other apps comes from remote config, with false as
            // the default.
            XGPushConfig.enablePullUpOtherApp(
                appContext,
                ConfigManager.getInstance().getValue("xg_push_enable_pull_up_other_app", false)
            )
        }
        // ViewModelStore shared across the app
        appViewModelStore = ViewModelStore()

        SubAppRouter.registerPaywallRoute(SubAppInfo.EVER_TASK.source)
        SubAppRouter.registerPaywallRoute(SubAppInfo.VOICE_NOTE.source)
        // Two seconds later, on the main thread, the widget service gets a forced UI update when a
        // widget is on the home screen. A logged-in user gets the first-run action, and anyone
        // else gets the logout action. The user profile is pulled in either case.
        Handler(Looper.getMainLooper()).postDelayed({
            AppUtils.logInfo("MemoAppWidgetService_ startServiceIfNeed")
            if (MemoAppWidgetService.isWidgetExistOnTheDesktop()) {
                if (AppComponents.accountManager().isLoggedIn()) {
                    AppUtils.logInfo("MemoAppWidgetService_: Launching MemoAppWidgetService")
                    val intent = Intent("app_widget_run_if_first_time")
                    intent.putExtra("key_force_update_ui", true)
                    MemoAppWidgetService.enqueueWork(intent)
                    AppUtils.logInfo("MemoAppWidgetService_: Launched MemoAppWidgetService")
                } else {
                    AppUtils.logInfo("MemoAppWidgetService_: Not logged in")
                    val intent = Intent("action_user_log_out")
                    intent.putExtra("key_force_update_ui", true)
                    MemoAppWidgetService.enqueueWork(intent)
                }
            }
            MemoAccountUtil.pullUserProfile()
        }, 2000L)
    }

    //initialization that is pushed off until later
    protected fun startBackgroundWork() {
        // Called from the second background thread of performStartup. For a logged-in user each
        // account is refreshed and initialized, and then the scripts are copied. Any Throwable,
        // including Errors, is logged and swallowed, so the calling thread goes on.
        try {
            StartupHelper.onStartup(this.applicationContext)
            if (AppComponents.accountManager().isLoggedIn()) {
                for (account: Account in AppComponents.accountManager().getAccounts()) {
                    // With sync false, refreshAccount schedules nothing, so only
                    // AccountInitializer does work for each account.
                    refreshAccount(account, false)
                    AccountInitializer.initialize(account)
                }
                this.copyRawScripts()
            }
            BackgroundInitializer.start()
        } catch (e: Throwable) {
            LOG.logError(e, null)
        }
    }

    /**
     * Synchronized, so concurrent callers trigger at most one lookup. The result stays cached in
     * motoPrintSupport for the life of the process.
     */
    @Synchronized
    fun isMotoPrintSupported(): Boolean {
        if (motoPrintSupport == 0) {
            val printIntent = Intent("com.directoffice.android.intent.action.PRINT")
            printIntent.setType("application/skia-metafile")
            var address1: URI? = null
            try {
                address1 = URI("")
            } catch (ignored: Exception) {
            }

            printIntent.putExtra(Intent.EXTRA_STREAM, address1)
            val resolvedIntent = printIntent.resolveActivity(packageManager)
            LOG.logDebug("isMotoPrintSupported() - $resolvedIntent", null)
            // Set to 2 when some activity handles the print intent and to 1 otherwise; after that
            // the intent is not resolved again.
            motoPrintSupport = if (resolvedIntent != null) 2 else 1
        }
        return motoPrintSupport == 2
    }

    @Synchronized
    fun isTaskifySupported(): Boolean {
        // The taskify intent is resolved only on the first call, under this object's lock; later
        // calls read the cached state.
        if (taskifySupport == 0) {
            val resolvedIntent = Intent("com.motorola.blur.tasks.ACTION_NEW_TASKIFY").resolveActivity(packageManager)
            taskifySupport = if (resolvedIntent != null) 2 else 1
        }
        return taskifySupport == 2
    }

    override fun onTerminate() {
        LOG.logDebug("App::onTerminate()", null)
        super.onTerminate()
    }

    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        // Only TRIM_MEMORY_UI_HIDDEN, sent when the app's UI leaves the screen, clears the
        // thumbnail, widget bitmap and SVG bitmap caches. Other trim levels leave the caches in
        // place.
        if (level == ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) {
            ThumbnailCache.getInstance().clear()
            WidgetBitmapCache.getCache().evictAll()
            SvgImageCache.clearBitmapCache()
        }
    }

    // provides a way to create an SDCard database
    override fun openOrCreateDatabase(
        filename: String?,
        mode: Int,
        factory: SQLiteDatabase.CursorFactory?
    ): SQLiteDatabase? {
        // Lock on an application-level object so that DB access is synchronized across all object instances
        synchronized(dbLock) {
            var evernoteSDcardPath: String
            try {
                // The root directory comes from the file component, or from the external storage
                // path when that lookup throws.
                evernoteSDcardPath = AppComponents.file().getRootDir()
            } catch (e: Exception) {
                evernoteSDcardPath = Environment.getExternalStorageDirectory().path
            }
            LOG.logInfo(
                "+++++++++openOrCreateDatabase()::start" + filename + "\n::evernoteSDcardPath=" + evernoteSDcardPath,
                null
            )
            // Empty names and paths outside the root directory get the platform's default
            // behavior. For example, with root R, the path R/acct/user.db is handled here, while a
            // bare name like notes.db is not.
            if (TextUtils.isEmpty(filename) || !filename!!.startsWith(evernoteSDcardPath)) {
                return super.openOrCreateDatabase(filename, mode, factory)
            }
            // A database on external storage while the SD card is unmounted yields null, so
            // callers must handle a null database.
            if (DatabaseLocation.isOnExternalStorage(applicationContext, filename) && !SdCardManager.isSdCardMounted(
                    this
                )
            ) {
                return null
            }
            // The part before the last separator is the folder, and it is created together with
            // its parents. For R/acct/user.db that folder is R/acct.
            val dbFullName = filename.substring(0, filename.lastIndexOf(File.separatorChar))
            File(dbFullName).mkdirs()
            // The throw always happens, so the catch block always runs and the database is opened
            // there.
            try {
                // thrown only to log the stack trace of the DB creation
                throw IOException()
            } catch (e: Exception) {
                LOG.logInfo("openOrCreateDatabase: DB creation stack trace", e)
                // Opened at the full path and created if it is missing.
                val db = SQLiteDatabase.openDatabase(
                    filename,
                    factory,
                    SQLiteDatabase.CREATE_IF_NECESSARY
                )

                var syncStatement: SQLiteStatement? = null
                val synchronous: Long
                try {
                    syncStatement = db.compileStatement("PRAGMA synchronous")
                    synchronous = syncStatement.simpleQueryForLong()
                } finally {
                    syncStatement?.close()
                }
                LOG.logDebug("Synchronous=" + synchronous + "+++++++++++++++", null)

                var journalStatement: SQLiteStatement? = null
                var journalMode: String
                try {
                    journalStatement = db.compileStatement("PRAGMA journal_mode")
                    journalMode = journalStatement.simpleQueryForString()
                } catch (locked: SQLiteDatabaseLockedException) {
                    journalMode = ""
                } finally {
                    journalStatement?.close()
                }
                LOG.logDebug("Journal=" + journalMode + "+++++++++++++++", null)
                return db
            }
        }
    }

    override fun onAppBackground() {
        // The update check is skipped the first time the app goes to background after
        // performStartup, because started is still true then; every later background runs it.
        if (!this.started) {
            AppUpdateUtils.check(this)
        }
        this.started = false
        sActive = false

        // Shut down the web socket service
        val intent = Intent(
            getAppContext(), EvernoteWebSocketService::class.java
        )
        // The web socket service is stopped and then refreshed for the current accounts; a refresh
        // failure is only logged.
        getAppContext()!!.stopService(intent)
        try {
            EvernoteWebSocketService.refresh(
                appContext,
                AppComponents.accountManager().getAccounts()
            )
        } catch (ex: Exception) {
            LOG.logWarn("Error refreshing WebSocketService", ex)
        }
        ConfigManager.getInstance().refresh()
        // Outside a forked process, memo sync runs while the app is in the background, and user
        // info is fetched.
        if (!ErrorReporter.getProcessInfo().forked) {
            MemoSyncService.startService()
            LightUserInfoManager.fetch()
        }
    }

    override fun onAppForeground() {
        sActive = true
        // The memo sync service started in onAppBackground is stopped when the app returns to the
        // foreground.
        MemoSyncService.stopService()
        if (PrivacyManager.isPrivacyAgreed()) {
            LightNoteTracker.track {
                setCategory("app_close")
                setAction("close")
            }
        }
    }

    /**
     * Pairs a raw resource id with the file name that copyRawScripts writes it under.
     */
    class RawScript(
        @JvmField var resId: Int,
        @JvmField var fileName: String
    )

    companion object {
        /**
         * Set in onCreate. Until then it is null, so getEvernoteApplication throws a
         * NullPointerException before onCreate.
         */
        private var instance: Evernote? = null

        private var appContext: Context? = null

        /**
         * Written by markReady and read by isReady, both synchronized methods of the companion.
         */
        private var ready = false

        private val LOG: AppLogger = AppLogger("Evernote", null)

        @JvmField
        var channelId: String? = null
        private var needsMigration = false
        private var lastNotificationTime: Long = 0
        private var sActive = true
        private var sPaused = false
        /**
         * -2 means the value has not been read yet; -1, which is also the default read from
         * preferences, means no crash is recorded.
         */
        private var lastCrashTime: Long = -2 // read from preferences on first use
        /**
         * A process-wide lock, so database opening through openOrCreateDatabase is serialized
         * across all callers.
         */
        private val dbLock: Any = Any()

        /**
         * The SVG crash count, loaded in performStartup and compared against 3 in
         * hasTooManyCrashes.
         */
        @JvmField
        var crashCount = 0

        @JvmField
        var flagEnabled = false

        /**
         * -1 means no deep link has happened yet, which makes wasRecentlyDeepLinked return false.
         */
        private var lastDeepLinkTime: Long = -1

        @JvmField
        val rawScripts: Array<RawScript> = arrayOf(
            RawScript(R.raw.js_note_script, ".note_script.js"),
            RawScript(R.raw.js_edit_note_script, ".edit_note_script.js")
        )

        @JvmStatic
        fun refreshAccount(
            info: Account?,
            sync: Boolean
        ) {
            // A full refresh is scheduled only when an account is given and sync is true;
            // otherwise nothing happens.
            if (info != null && sync) {
                scheduleRefresh(info, true, true, true, true, true, true)
            }
        }

        @JvmStatic
        fun scheduleRefresh(
            account: Account?,
            syncNotes: Boolean,
            syncNotebooks: Boolean,
            syncTags: Boolean,
            syncLinked: Boolean,
            syncSettings: Boolean,
            syncWidgets: Boolean
        ) {
            Thread(Runnable {
            }).start()
        }

        @JvmStatic
        fun recordLaunchTime(context: Context?) {
            // The launch time is written on a new thread, so the caller does not wait for the
            // preference write.
            Thread(Runnable {
                AppPreferences.getPreferences(context).edit()
                    .putLong("last_launch_time", System.currentTimeMillis())
                    .apply()
            }).start()
        }

        // returns if a deep link occurred in the last 10 minutes
        @JvmStatic
        fun wasRecentlyDeepLinked(): Boolean {
            val deepLinkTime = lastDeepLinkTime
            // 600000 ms is ten minutes, and a negative time, as before any deep link, gives false.
            return deepLinkTime >= 0L && !DateTimeUtils.hasElapsed(deepLinkTime, 600000L)
        }

        // returns if a notification has occurred in the last 10 minutes
        @JvmStatic
        fun wasRecentlyNotified(): Boolean {
            val notificationTime = lastNotificationTime
            // Uses the same ten-minute window, measured from the last notification tap.
            return notificationTime >= 0L && !DateTimeUtils.hasElapsed(notificationTime, 600000L)
        }

        @JvmStatic
        fun initLeakWatch(
            context: Context?,
            `object`: Any?
        ) {
            if (!AppPrefs.Test.LEAK_CANARY_ENABLED.get()) {
                return
            }
            if (context != null && context.applicationContext != null && `object` != null) {
                val watcher = (context.applicationContext as Evernote).leakWatcher
            }
        }

        @JvmStatic
        fun generateUuid(): String {
            return UUID.randomUUID().toString()
        }

        /**
         * Returns the singleton instance of the Application object.
         */
        @JvmStatic
        fun getInstance(): Evernote? {
            return instance
        }

        /**
         * Returns the application context, for static functions which can't get hold of the Application context.
         */
        @JvmStatic
        fun getAppContext(): Context {
            // Throws a NullPointerException when called before onCreate or after
            // setAppContext(null).
            return appContext!!
        }

        /**
         * The application context, for callers that run only once the application is created.
         */
        @JvmStatic
        fun getEvernoteApplicationContext(): Context = appContext!!

        /**
         * The Application object, for callers that run only once the application is created.
         */
        @JvmStatic
        fun getEvernoteApplication(): Evernote = instance!!

        @JvmStatic
        fun wasRecentCrash(withinMs: Long): Boolean {
            // The stored crash time is read from preferences on the first call only and cached, so
            // later preference writes are not seen. A stored -1 always gives false.
            if (lastCrashTime == -2L) {
                lastCrashTime = AppPreferences.getLong("LAST_CRASH_TIME", -1L)
            }
            val crashTime = lastCrashTime
            return crashTime != -1L && !DateTimeUtils.hasElapsed(crashTime, withinMs)
        }

        @JvmStatic
        fun hasTooManyCrashes(): Boolean {
            // Three or more SVG crashes count as too many. On an upgrade, performStartup lowers
            // such a count to 2.
            return crashCount >= 3
        }

        @JvmStatic
        @Synchronized
        fun isReady(): Boolean {
            return ready
        }

        @JvmStatic
        fun isActive(): Boolean {
            return sActive
        }

        @JvmStatic
        @get:Synchronized
        val isPaused: Boolean
            get() = sPaused

        @JvmStatic
        fun checkFeatureFlag(): Boolean {
            // On test builds a stored preload override wins. Otherwise PreloadUtil is initialized
            // and the preload state is read from it.
            if (AppComponents.features().isTestBuild()) {
                val preloadOverride = AppPrefs.Test.PRELOAD_OVERRIDE
                if (preloadOverride.isSet()) {
                    return preloadOverride.get()
                }
            }
            PreloadUtil.init(appContext)
            return PreloadUtil.isPreloaded(false)
        }

        @JvmStatic
        fun needsMigrationCheck(): Boolean {
            return needsMigration
        }

        @JvmStatic
        @Synchronized
        fun markReady() {
            ready = true
        }

        /** Flags read by callers at run time; none is set in this app. */
        @JvmField
        var runtimeFlags = 0

        /** For classes loaded early: makes sure the application context is there. */
        @JvmStatic
        fun ensureInitialized() {
            // Calling getAppContext makes this throw when the context is not set yet.
            getAppContext()
        }

        @JvmStatic
        fun runInactiveTasks() {
            try {
                // Work runs on a new thread. For each account, thumbnails are compacted and old
                // temp files are cleaned. A compaction failure is logged and that account's
                // cleanup still runs. A failure in the cleanup or in the account lookup ends the
                // loop and is logged by the outer catch.
                Thread(Runnable {
                    try {
                        for (account in AppComponents.accountManager().getAccounts()) {
                            try {
                                LOG.logDebug("runInactiveTasks:trying to compact thumbnails", null)
                                val t1 = System.nanoTime()
                                ThumbnailStore.compact(account)
                                LOG.logDebug(
                                    "runInactiveTasks:done compacting thumbnails time = " + (System.nanoTime() - t1) / 1000000L,
                                    null
                                )
                            } catch (t: Throwable) {
                                LOG.logError("runInactiveTasks", t)
                            }
                            ProviderCacheUtils.cleanOldTempFiles(account)
                        }
                    } catch (t: Throwable) {
                        LOG.logError("runInactiveTasks :: failed to clean temp files", t)
                    }
                }).start()
            } catch (t: Throwable) {
                LOG.logError("runInactiveTasks", t)
            }
        }

        @JvmStatic
        fun onDeepLink(account: Account?) {
            LOG.logDebug("App was deep-linked.", null)
            // The recorded time drives wasRecentlyDeepLinked, and the card manager then gets the
            // deep-link trigger for the given account.
            lastDeepLinkTime = System.currentTimeMillis()
            CardManager.getInstance().handleTrigger(
                appContext,
                account,
                PopupProducer.Trigger.FROM_DEEP_LINK
            )
        }

        @JvmStatic
        fun setAppContext(context: Context?) {
            // Replaces the context that getAppContext returns; null is accepted, and getAppContext
            // then throws.
            appContext = context
        }

        @JvmStatic
        @Synchronized
        fun setPaused(paused: Boolean) {
            sPaused = paused
        }

        @JvmStatic
        fun onNotificationTapped(account: Account?) {
            LOG.logDebug("Notifications tapped.", null)
            // The recorded time drives wasRecentlyNotified, and the card manager then gets the
            // notifications trigger.
            lastNotificationTime = System.currentTimeMillis()
            CardManager.getInstance()
                .handleTrigger(appContext, account, PopupProducer.Trigger.FROM_NOTIFICATIONS)
        }

        @JvmStatic
        val isChinaBuild: Boolean
            get() {
                // A selected bootstrap profile decides by its name. With no profile selected, the
                // device locale decides, which requires appContext to be set.
                val profile = BootstrapManager.getInstance().getSelectedBootstrapProfile()
                val context = appContext
                return if (profile != null) {
                    "Evernote-China" == profile.name
                } else {
                    ChinaNetworkUtil.isChineseLocale(context!!.resources.configuration.locale)
                }
            }
    }

}
