/*
 * Builds the application's object graph by hand in the style of a Dagger component.
 * AppComponentBuilder supplies the Application, and the constructor wires a chain of providers,
 * most wrapped in DoubleCheck so each object is created on its first get() and then reused. Inject
 * methods push those objects into activities, fragments, content providers and helpers, while
 * getter methods hand them out directly. Per-account objects live in AccountComponentImpl, made
 * through newAccountComponentBuilder; its scoped providers cache once per account component and
 * reach the app-wide providers through this@AppComponentImpl. Screen-level subcomponents nested
 * inside it build view-model factories from builders that must be given their activity or fragment
 * before build().
 */
package com.evernote

import app.account.AccountRegistry
import account.AccountRegistryFactory
import app.account.resolve.AccountResolver
import accountresolve.AccountResolverFactory
import android.app.Application
import android.hardware.biometrics.BiometricPrompt
import android.os.CancellationSignal
import androidx.core.hardware.fingerprint.FingerprintManagerCompat
import appstate.AppStateManager
import appstate.AppStateManagerFactory
import appstate.StateFileMapFactory
import appstate.StateStorage
import appstate.StateStorageFactory
import app.provider.ReleaseChannel
import buildinfo.ReleaseChannelFactory
import cesettings.CeSettings
import cesettings.CeSettingsFactory
import com.evernote.android.account.AccountAppStartedReceiver
import com.evernote.android.arch.appstart.ProcessDetector
import com.evernote.android.arch.appstart.ProcessDetectorFactory
import com.evernote.android.arch.appstart.ProcessProvider
import com.evernote.android.arch.appstart.ProcessType
import com.evernote.android.arch.appstart.VersionCodeTracker
import com.evernote.android.arch.appstart.VersionCodeTrackerFactory
import com.evernote.android.arch.mvvm.dagger.ViewModelFactory
import com.evernote.android.arch.rx.scheduler.BackgroundSchedulerFactory
import com.evernote.android.arch.rx.scheduler.MainSchedulerFactory
import com.evernote.android.ce.event.CeJavascriptEventParser
import com.evernote.android.ce.event.CeJavascriptEventParserFactory
import com.evernote.android.ce.formdialogrequest.FormDialogRequestActivity
import com.evernote.android.ce.formdialogrequest.FormDialogRequestArgsFactory
import com.evernote.android.ce.formdialogrequest.FormDialogRequestComponent
import com.evernote.android.ce.formdialogrequest.FormDialogRequestViewModel
import com.evernote.android.ce.formdialogrequest.FormDialogRequestViewModelFactory
import com.evernote.android.ce.formdialogrequest.FormDialogResultHandler
import com.evernote.android.ce.webview.WebViewConfig
import com.evernote.android.ce.webview.BasicWebViewFactory
import com.evernote.android.ce.webview.JsWebView
import com.evernote.android.ce.webview.JsWebViewFactory
import com.evernote.android.multishotcamera.magic.MagicCameraActivityComponent
import com.evernote.android.multishotcamera.magic.MagicGalleryActivity
import com.evernote.android.multishotcamera.magic.MagicGalleryActivity_MembersInjector
import com.evernote.android.permission.sharing.SharingContentProvider
import com.evernote.android.plurals.PluralFormatter
import com.evernote.android.plurals.PluralFormatterFactory
import com.evernote.android.ui.pinlock.biometrics.AuthTimeoutTrackerFactory
import com.evernote.android.ui.pinlock.biometrics.Authenticators
import com.evernote.android.ui.pinlock.biometrics.BiometricPromptBackendFactory
import com.evernote.android.ui.pinlock.biometrics.BiometricsAuthenticator
import com.evernote.android.ui.pinlock.biometrics.BiometricsAuthenticatorFactory
import com.evernote.android.ui.pinlock.biometrics.FingerprintBackendFactory
import com.evernote.ui.pinlock.biometrics.PinLockFingerprintEnabledValue
import com.evernote.client.Account
import com.evernote.client.AccountComponent
import com.evernote.client.AccountManager
import com.evernote.client.AccountManagerFactory
import com.evernote.client.EdamStoreProvider
import com.evernote.client.FileHelperProvider
import com.evernote.client.MessageUtilProvider
import com.evernote.client.SyncController
import com.evernote.client.SyncEventBus
import com.evernote.client.SyncControllerImplFactory
import com.evernote.client.WorkspaceDaoProvider
import com.evernote.client.tracker.Tracker
import com.evernote.client.tracker.TrackerImpl
import com.evernote.client.tracker.TrackerImplFactory
import com.evernote.messages.EvernoteGCM
import com.evernote.messages.EvernoteGCMFactory
import com.evernote.messages.InterstitialActivity
import com.evernote.messages.InterstitialComponent
import com.evernote.messages.OfferCodeProvider
import com.evernote.messages.card.HvaCarouselPageComponent
import com.evernote.messages.card.HvaCarouselPageFragment
import com.evernote.messages.card.HvaCarouselPageHelperFactory
import com.evernote.messages.freetrial.FreeTrialInterstitialViewModel
import com.evernote.messaging.ClaimContactUriBrokerActivity
import com.evernote.messaging.ClaimContactUriBrokerActivityInjector
import com.evernote.messaging.MessagingHelper
import com.evernote.messaging.MessagingHelperFactory
import com.evernote.messaging.notesoverview.NotesOverviewSettings
import com.evernote.messaging.notesoverview.NotesOverviewSettingsFactory
import com.evernote.messaging.notesoverview.SharedWithMeComponent
import com.evernote.messaging.notesoverview.SharedWithMeFragment
import com.evernote.messaging.notesoverview.SharedWithMeRepository
import com.evernote.messaging.notesoverview.SharedWithMeRepositoryFactory
import com.evernote.messaging.notesoverview.SharedWithMeViewModel
import com.evernote.messaging.notesoverview.SharedWithMeViewModelFactory
import com.evernote.messaging.notesoverview.filter.SharedWithMeFilterFragment
import com.evernote.messaging.notesoverview.filter.SharedWithMeFilterViewModel
import com.evernote.note.composer.richtext.RichTextComposerCe
import com.evernote.note.composer.richtext.RichTextComposerCeInjector
import com.evernote.note.composer.richtext.javascript.CeWebView
import com.evernote.preferences.PreferenceHelper
import com.evernote.preferences.SharedPrefsCleaner
import com.evernote.preferences.SharedPrefsCleanerFactory
import com.evernote.provider.ThirdPartyIntegrationProvider
import com.evernote.sync.SyncEngine
import com.evernote.sync.SyncEngineFactory
import com.evernote.ui.HomeActivity
import com.evernote.ui.NoteListFragment
import com.evernote.ui.NoteListFragmentInjector
import com.evernote.ui.SplitTestPreferenceActivity
import com.evernote.ui.landing.LandingActivity
import com.evernote.ui.landing.LandingActivityMembersInjector
import com.evernote.ui.notebook.NotebookFragment
import com.evernote.ui.notebook.NotebookFragmentInjector
import com.evernote.ui.pinlock.PinLockActivity
import com.evernote.ui.pinlock.PinLockActivity_FingerprintFragment_MembersInjector
import com.evernote.ui.pinlock.PinLockActivity_MembersInjector
import com.evernote.ui.pinlock.biometrics.BiometricsPreferenceModule_ProvidePinLockFingerprintEnabledValueFactory
import com.evernote.ui.securitypreference.SecurityPreferenceFragment
import com.evernote.ui.tiers.interstitial.NoTierInterstitialViewModel
import com.evernote.ui.workspace.detail.WorkspaceDetailArgsFactory
import com.evernote.ui.workspace.detail.WorkspaceDetailComponent
import com.evernote.ui.workspace.detail.WorkspaceDetailFragment
import com.evernote.ui.workspace.detail.WorkspaceDetailRepository
import com.evernote.ui.workspace.detail.WorkspaceDetailRepositoryFactory
import com.evernote.ui.workspace.detail.WorkspaceDetailViewModel
import com.evernote.ui.workspace.detail.WorkspaceDetailViewModelFactory
import com.evernote.util.AccountPrefs
import com.evernote.util.AccountPrefsFactory
import com.evernote.util.CardImageLoaderFactory
import com.evernote.util.FeatureAvailability
import com.evernote.util.FeatureAvailabilityFactory
import com.evernote.util.FeatureFlags
import com.evernote.util.FeatureFlagsFactory
import com.evernote.util.ServiceLocatorImpl
import com.evernote.util.StoragePaths
import com.evernote.util.StoragePathsFactory
import com.evernote.util.TrackingConfigFactory
import com.evernote.util.VisibilityTrackerFactory
import com.evernote.util.crash.CrashHandler
import com.evernote.util.crash.CrashHandlerInjector
import com.google.common.collect.ImmutableMap
import com.squareup.moshi.Moshi
import com.obnevio.lightnote.editor.MemoEditorComposer
import common.DefaultEnvironment
import common.DispatcherFactory
import common.Environment
import common.MimeTypeFinderFactory
import common.ResolverFactory
import context.ApplicationContextFactory
import bootstrap.Bootstrapper
import crash.CrashReporterFactory
import app.editor.EditorManager
import app.template.endpoint.TemplateEndpoints
import endpoint.TemplateEndpointsProviderFactory
import app.sharing.SharingIntentHelper
import filesharing.FileSharingAppAdapter
import filesharing.FileSharingAppAdapterFactory
import filesharing.FileSharingFactory
import freetrial.FreeTrialInterstitialViewModelFactory
import java.io.File
import java.util.Objects
import json.JsonFactory
import logging.LogConfigFactory
import logging.Logger
import logging.LoggerFactory
import network.NetworkInfo
import network.NetworkInfoFactory
import app.pinlock.AuthTimeoutTracker
import com.evernote.util.ReleaseStateHelper
import sharedfilter.SharedWithMeFilterComponent
import messaging.filter.SharedWithMeFilterViewModelFactory
import tiers.NoTierInterstitialViewModelFactory
import visibility.VisibilityHolder
import workspace.WorkspaceDataStore
import workspace.WorkspaceDataStoreFactory
import dagger.internal.DoubleCheck
import dagger.internal.InstanceFactory
import io.reactivex.android.schedulers.AndroidSchedulers
import javax.inject.Provider
import logs.LogFileStore

/**
 * The constructor is private, so instances come only from AppComponentBuilder.build(), which
 * checks that builder.application is set before init reads it.
 */
class AppComponentImpl private constructor(builder: AppComponentBuilder) : AppComponent {
    /**
     * Wraps the given Application as a Provider so factories can depend on it like any other
     * binding; every get() returns that same object.
     */
    private val applicationProvider: Provider<Application>
    /**
     * Scoped ProcessDetector built from the application context; one detector serves
     * appStartRegistry, the version-code tracker and getProcessType.
     */
    private val appStartInitializerProvider: Provider<ProcessDetector>
    /**
     * Held as a plain ProcessProvider, not wrapped in DoubleCheck; it is passed to the
     * version-code tracker and state storage factories.
     */
    private val appStartRegistry: ProcessProvider
    private val appStartListenerProvider: Provider<VersionCodeTracker>
    private val pluralsProvider: Provider<PluralFormatter>
    private val sessionHolderProvider: Provider<AccountRegistry>
    private val sessionProvider: Provider<AccountResolver>
    private val preferencesProvider: Provider<SharedPrefsCleaner>
    /**
     * Scoped map from ProcessType to File, built from the application; the same map instance goes
     * to both the state storage and the app state manager.
     */
    private val localeMapProvider: Provider<Map<ProcessType, File>>
    private val storageProvider: Provider<StateStorage>
    private val appStateProvider: Provider<AppStateManager>
    private val messagingProvider: Provider<MessagingHelper>
    /**
     * The raw Application, kept alongside applicationProvider for code that calls constructors or
     * newInstance directly instead of going through factories.
     */
    private val application: Application
    private val biometricsCryptoProvider: Provider<Authenticators.Backend<BiometricPrompt.CryptoObject, CancellationSignal>>
    private val fingerprintCryptoProvider: Provider<Authenticators.Backend<FingerprintManagerCompat.CryptoObject, androidx.core.os.CancellationSignal>>
    private val fingerprintEnabledProvider: Provider<PinLockFingerprintEnabledValue>
    /**
     * Unlike its neighbours this authenticator factory is not wrapped in DoubleCheck, so this
     * component adds no caching to it. It is a dependency of both the auth-timeout tracker and the
     * feature flags factories.
     */
    private val biometricsModule: BiometricsAuthenticatorFactory
    private val fingerprintSubjectProvider: Provider<AuthTimeoutTracker>
    private val networkInfoProvider: Provider<NetworkInfo>
    private val crashReporterProvider: Provider<Bootstrapper>
    /**
     * Supplies StoragePaths from StoragePathsFactory's shared instance; account components also
     * reach it for the store provider behind their sync engine.
     */
    private val schedulerProvider: Provider<StoragePaths>
    /**
     * Supplies FeatureAvailability; the account manager and the workspace detail repository take
     * it, and getFeatureAvailability returns it.
     */
    private val clockProvider: Provider<FeatureAvailability>
    private val accountManagerProvider: Provider<AccountManager>
    /**
     * Scoped FileSharingAppAdapter built on the account manager; the file sharing helper and,
     * through a Lazy, SharingContentProvider share it.
     */
    private val syncProvider: Provider<FileSharingAppAdapter>
    private val richTextProvider: Provider<CeSettings>
    /**
     * Typed as Provider<out WebViewConfig> so the scoped BasicWebViewFactory can be handed to
     * JsWebViewFactory wherever a WebViewConfig provider is expected.
     */
    private val webViewFactoryProvider: Provider<out WebViewConfig>
    private val webViewHelperProvider: Provider<JsWebView>
    /**
     * Scoped Moshi instance; its only consumer in this component is the JavaScript event parser
     * factory.
     */
    private val eventParserProvider: Provider<Moshi>
    private val userProvider: Provider<VisibilityHolder>
    private val loggingProvider: Provider<Logger>
    /**
     * Supplies FeatureFlags, built from the application, the scoped logger and the unscoped
     * biometrics authenticator factory.
     */
    private val workspaceRepoProvider: Provider<FeatureFlags>
    private val workspaceDetailProvider: Provider<WorkspaceDetailRepository>
    private val fileSharingProvider: Provider<SharingIntentHelper>
    private val trackerProvider: Provider<TrackerImpl>
    /**
     * Supplies the SyncEventBus; getNoteStore returns it typed as SyncController, and workspace
     * detail view models take it as a dependency.
     */
    private val noteStoreProvider: Provider<SyncEventBus>
    private val releaseTypeProvider: Provider<ReleaseChannel>
    private val gcmProvider: Provider<EvernoteGCM>
    private val javascriptParserProvider: Provider<CeJavascriptEventParser>
    /**
     * App-wide NotesOverviewSettings. Inside AccountComponentImpl a field of the same name shadows
     * it, so account code must qualify it with this@AppComponentImpl to reach this one.
     */
    private val notesOverviewProvider: Provider<NotesOverviewSettings>

    /**
     * Statements run in dependency order: each factory receives providers assigned above it, and
     * Kotlin rejects reading a val before its assignment, so moving a line above its dependencies
     * stops compilation. DoubleCheck wrapping only records the factory; nothing is constructed
     * until a first get().
     */
    init {
        // builder.application is known to be set here because AppComponentBuilder.build() checks
        // isInitialized before calling this constructor.
        applicationProvider = InstanceFactory.create(builder.application)
        appStartInitializerProvider = DoubleCheck.provider(ProcessDetectorFactory(ApplicationContextFactory(applicationProvider)))
        appStartRegistry = ProcessProvider(appStartInitializerProvider)
        // The version-code tracker reads the process through appStartRegistry, so it shares the
        // single scoped ProcessDetector with getProcessType.
        appStartListenerProvider = DoubleCheck.provider(VersionCodeTrackerFactory(applicationProvider, appStartRegistry))
        pluralsProvider = DoubleCheck.provider(PluralFormatterFactory(applicationProvider))
        // Scoped AccountRegistry; the account resolver, the shared-prefs cleaner and the account
        // manager all receive this one instance, and getPreferences returns it.
        sessionHolderProvider = DoubleCheck.provider(AccountRegistryFactory.create())
        sessionProvider = DoubleCheck.provider(AccountResolverFactory(sessionHolderProvider))
        preferencesProvider =
            DoubleCheck.provider(SharedPrefsCleanerFactory(applicationProvider, sessionHolderProvider))
        localeMapProvider = DoubleCheck.provider(StateFileMapFactory(applicationProvider))
        storageProvider = DoubleCheck.provider(StateStorageFactory(appStartRegistry, localeMapProvider))
        // ReleaseStateHelper is constructed once here and wrapped as a constant instance, so the
        // app state manager always gets that same object rather than a new one per get().
        appStateProvider =
            DoubleCheck.provider(AppStateManagerFactory(
                applicationProvider,
                storageProvider,
                InstanceFactory.create(ReleaseStateHelper()),
                localeMapProvider,
                BackgroundSchedulerFactory.create()
            ))
        messagingProvider = DoubleCheck.provider(MessagingHelperFactory(applicationProvider))
        // Assigned from the builder directly; createBiometricsAuthenticator and
        // createSmartNoteHelper pass it to code that takes an Application rather than a Provider.
        application = builder.application

        /** Biometrics **/
        biometricsCryptoProvider = DoubleCheck.provider(BiometricPromptBackendFactory.create())
        // Both the BiometricPrompt backend and the FingerprintManagerCompat backend are scoped, so
        // every authenticator made by createBiometricsAuthenticator shares the same two backend
        // objects. Their CancellationSignal types come from android.os and androidx.core.os
        // respectively.
        fingerprintCryptoProvider = DoubleCheck.provider(FingerprintBackendFactory.create())
        // The fingerprint-enabled preference value is scoped as well, so its factory runs at most
        // once per component.
        fingerprintEnabledProvider = DoubleCheck.provider(BiometricsPreferenceModule_ProvidePinLockFingerprintEnabledValueFactory.create())
        biometricsModule = BiometricsAuthenticatorFactory(applicationProvider, biometricsCryptoProvider, fingerprintCryptoProvider, fingerprintEnabledProvider)
        // The tracker depends on the unscoped authenticator factory but is itself scoped, so every
        // fingerprint fragment receives the same tracker.
        fingerprintSubjectProvider = DoubleCheck.provider(AuthTimeoutTrackerFactory(biometricsModule))

        networkInfoProvider = DoubleCheck.provider(NetworkInfoFactory.create())
        crashReporterProvider = DoubleCheck.provider(CrashReporterFactory.create())
        schedulerProvider = DoubleCheck.provider(StoragePathsFactory.getInstance())
        clockProvider = DoubleCheck.provider(FeatureAvailabilityFactory.create())
        // The account manager needs messaging, network info, the account registry, the
        // bootstrapper, storage paths and feature availability, so a first get() here creates each
        // of them that does not yet exist.
        accountManagerProvider = DoubleCheck.provider(AccountManagerFactory(
            applicationProvider,
            messagingProvider, networkInfoProvider, sessionHolderProvider,
            crashReporterProvider, schedulerProvider, clockProvider))
        // Scoped on top of the scoped account manager; asking for the adapter first forces the
        // whole account manager chain to be built.
        syncProvider = DoubleCheck.provider(FileSharingAppAdapterFactory(accountManagerProvider))
        richTextProvider = DoubleCheck.provider(CeSettingsFactory(applicationProvider))
        webViewFactoryProvider = DoubleCheck.provider(BasicWebViewFactory(applicationProvider, MainSchedulerFactory.create()))
        // Receives the scoped web view config and its own main scheduler factory. The resulting
        // JsWebView is shared by CeWebView injection, getWebViewHelper and every EditorManager
        // built by createSmartNoteHelper.
        webViewHelperProvider = DoubleCheck.provider(JsWebViewFactory(
            applicationProvider, webViewFactoryProvider, MainSchedulerFactory.create()))
        eventParserProvider = DoubleCheck.provider(JsonFactory.create())
        userProvider = DoubleCheck.provider(VisibilityTrackerFactory(applicationProvider))
        // The scoped Logger made here is then passed to the feature flags factory.
        loggingProvider = DoubleCheck.provider(LoggerFactory(LogConfigFactory.create()))
        workspaceRepoProvider = DoubleCheck.provider(FeatureFlagsFactory(applicationProvider, loggingProvider, biometricsModule))
        // Pulls together the account manager, feature availability, feature flags, a dispatcher
        // and a resolver. injectEvernoteApp asks for this repository, so injecting the application
        // object builds this whole chain.
        workspaceDetailProvider = DoubleCheck.provider(
            WorkspaceDetailRepositoryFactory(
                accountManagerProvider,
                clockProvider,
                DispatcherFactory.create(),
                ResolverFactory.create(),
                workspaceRepoProvider
            )
        )
        // Takes the scoped FileSharingAppAdapter, so this helper and SharingContentProvider work
        // with the same adapter instance.
        fileSharingProvider = DoubleCheck.provider(FileSharingFactory(
            applicationProvider,
            ResolverFactory.create(),
            MimeTypeFinderFactory.create(), syncProvider
        ))
        // Scoped TrackerImpl, exposed through getTracker as Tracker; the account-level
        // interstitial, shared-with-me and carousel subcomponents also read this provider
        // directly.
        trackerProvider = DoubleCheck.provider(TrackerImplFactory(TrackingConfigFactory.create(), DispatcherFactory.create()))
        noteStoreProvider = DoubleCheck.provider(SyncControllerImplFactory.create())
        releaseTypeProvider = DoubleCheck.provider(ReleaseChannelFactory(applicationProvider))
        gcmProvider = DoubleCheck.provider(EvernoteGCMFactory.create())
        // The parser is built on the scoped Moshi instance; rich-text composer injection reads it
        // from the account component.
        javascriptParserProvider = DoubleCheck.provider(CeJavascriptEventParserFactory(eventParserProvider))

        // Scoped settings object; SharedWithMeSubcomponentImpl reads it through an explicit outer
        // qualifier.
        notesOverviewProvider = DoubleCheck.provider(NotesOverviewSettingsFactory.create())
    }

    /**
     * Plurals and release type are the scoped singletons set through the landing activity's member
     * injector, while the authenticator comes from createBiometricsAuthenticator on each call.
     */
    override fun inject(activity: PinLockActivity) {
        LandingActivityMembersInjector.injectMPlurr(activity, pluralsProvider.get())
        LandingActivityMembersInjector.injectMReleaseType(activity, releaseTypeProvider.get())
        PinLockActivity_MembersInjector.injectMBiometricsAuthenticator(activity, createBiometricsAuthenticator())
    }

    /**
     * The fragment gets the scoped auth-timeout tracker, so injections into different fragment
     * instances share one tracker.
     */
    override fun inject(fragment: PinLockActivity.FingerprintFragment) {
        PinLockActivity_FingerprintFragment_MembersInjector.injectMFingerprintSubjectHolder(fragment, fingerprintSubjectProvider.get())
    }

    /**
     * Calls BiometricsAuthenticatorFactory.newInstance directly on every call instead of going
     * through biometricsModule, and this component does not cache the result. The three inputs
     * after the application are scoped, so every call passes the same backends and the same
     * preference value.
     */
    private fun createBiometricsAuthenticator(): BiometricsAuthenticator {
        return BiometricsAuthenticatorFactory.newInstance(
            application,
            biometricsCryptoProvider.get(),
            fingerprintCryptoProvider.get(),
            fingerprintEnabledProvider.get()
        )
    }

    override fun injectNotebookFragment(fragment: NotebookFragment) {
        NotebookFragmentInjector.injectPlurals(fragment, pluralsProvider.get())
    }

    /**
     * Set by direct property assignment, using the same creation path as the pin lock activity's
     * authenticator.
     */
    override fun injectSecurityFragment(fragment: SecurityPreferenceFragment) {
        fragment.biometricsAuthenticator = createBiometricsAuthenticator()
    }

    override fun injectSplitTestActivity(activity: SplitTestPreferenceActivity) {
    }

    override fun injectHomeActivity(activity: HomeActivity) {
    }

    /**
     * The parameter is nullable but is asserted with !!, so a null activity throws
     * NullPointerException before injectHomeActivity runs.
     */
    override fun visit(activity: HomeActivity?) = injectHomeActivity(activity!!)

    /**
     * Forwards to injectNotebookFragment, so both entry points set the same plurals formatter.
     */
    override fun visit(activity: NotebookFragment) = injectNotebookFragment(activity)

    /**
     * Same two injections as the first half of inject(PinLockActivity), without the authenticator.
     */
    override fun injectLandingActivity(target: LandingActivity) {
        LandingActivityMembersInjector.injectMPlurr(target, pluralsProvider.get())
        LandingActivityMembersInjector.injectMReleaseType(target, releaseTypeProvider.get())
    }

    override fun injectNoteListFragment(fragment: NoteListFragment) {
        NoteListFragmentInjector.injectPluralsHelper(fragment, pluralsProvider.get())
    }

    /**
     * Sets the visibility tracker and release type on the service locator through
     * ReleaseStateHelper's static setters; both values are scoped singletons.
     */
    override fun injectSyncHelper(helper: ServiceLocatorImpl) {
        ReleaseStateHelper.setVisibilityTracker(helper, userProvider.get())
        ReleaseStateHelper.setReleaseType(helper, releaseTypeProvider.get())
    }

    /**
     * A null web view throws NullPointerException at the !! assertion; otherwise its dispatcher
     * becomes the shared JsWebView.
     */
    override fun injectCeWebView(ceWebView: CeWebView?) {
        ceWebView!!.dispatcher = webViewHelperProvider.get()
    }

    override fun injectInto(webView: CeWebView) = injectCeWebView(webView)

    /**
     * Both fields get Lazy wrappers, so nothing is created at injection time. The MIME type finder
     * Lazy wraps a factory made right here, so each injection resolves its own finder; the adapter
     * Lazy wraps the scoped syncProvider and resolves to the adapter used everywhere else.
     */
    override fun injectSharingProvider(sharingContentProvider: SharingContentProvider) {
        sharingContentProvider.mimeTypeFinder = DoubleCheck.lazy(MimeTypeFinderFactory.create())
        sharingContentProvider.fileSharingAppAdapter = DoubleCheck.lazy(syncProvider)
    }

    /**
     * Resolving the app state manager here creates state storage, the state file map and the
     * process detector if they do not exist yet.
     */
    override fun injectCrashHandler(crashHandler: CrashHandler) {
        CrashHandlerInjector.injectPreferences(crashHandler, preferencesProvider.get())
        CrashHandlerInjector.injectAppState(crashHandler, appStateProvider.get())
    }

    /**
     * apply sets both properties on the same target. Reading workspaceDetailProvider triggers that
     * repository's full dependency chain, described at its assignment in init.
     */
    override fun injectEvernoteApp(target: Evernote) {
        target.apply {
            bootstrapper = crashReporterProvider.get()
            workspaceState = workspaceDetailProvider.get()
        }
    }

    override fun injectClaimContactActivity(target: ClaimContactUriBrokerActivity) {
        ClaimContactUriBrokerActivityInjector.injectMessagingHelper(target, messagingProvider.get())
    }

    /**
     * Returns the scoped AppStateManager, the same instance CrashHandler receives.
     */
    override fun getPinLockSession(): AppStateManager = appStateProvider.get()

    override fun getTracker(): Tracker = trackerProvider.get()

    override fun getPluralsProvider(): PluralFormatter = pluralsProvider.get()

    /**
     * The receiver gets the scoped AccountResolver, which is itself built on the shared
     * AccountRegistry.
     */
    override fun inject(receiver: AccountAppStartedReceiver) {
        receiver.accountInterceptor = sessionProvider.get()
    }

    override fun getFileSharing(): SharingIntentHelper = fileSharingProvider.get()

    /** The app's log files are kept in the logs folder of its files. */
    override fun logFileStore(): LogFileStore = LogFileStore(File(applicationProvider.get().filesDir, "logs"))

    /**
     * Returns the scoped version-code tracker, the same instance on every call.
     */
    override fun getAppStartInitializer(): VersionCodeTracker = appStartListenerProvider.get()

    override fun getPreferences(): AccountRegistry { return sessionHolderProvider.get() }

    override fun getAccountManager(): AccountManager = accountManagerProvider.get()

    /**
     * Returns the SyncEventBus from noteStoreProvider viewed as a SyncController.
     */
    override fun getNoteStore(): SyncController { return noteStoreProvider.get() }

    /**
     * Comes from the shared DefaultEnvironment.INSTANCE object rather than from any provider in
     * this graph.
     */
    override fun getEnvironment(): Environment = DefaultEnvironment.INSTANCE

    override fun getReleaseChannel(): ReleaseChannel = releaseTypeProvider.get()

    /**
     * The scoped ProcessDetector reaches resolveProcess as a Lazy, so it is created only when the
     * Lazy is read; because the provider is already scoped, the Lazy resolves to the same detector
     * appStartRegistry uses.
     */
    override fun getProcessType(): ProcessType = ProcessProvider.resolveProcess(DoubleCheck.lazy(appStartInitializerProvider))

    override fun getVisibilityTracker(): VisibilityHolder = userProvider.get()

    override fun getFeatureFlags(): FeatureFlags = workspaceRepoProvider.get()

    override fun getFeatureAvailability(): FeatureAvailability = clockProvider.get()

    /**
     * Each call makes a new camera component; it holds no state of its own and reads the outer
     * scoped providers.
     */
    override fun plusMagicCameraActivityComponent(): MagicCameraActivityComponent = MagicCameraActivityComponentImpl()

    /**
     * Builds a new EditorManager with a new EditorCallback on every call, while the JsWebView and
     * release channel are the shared scoped instances; the rich-text and memo composers each get
     * their own manager this way.
     */
    override fun createSmartNoteHelper(): EditorManager {
        return EditorManager(
            application,
            webViewHelperProvider.get(),
            releaseTypeProvider.get(),
            EditorCallback()
        )
    }

    override fun getWebViewHelper(): JsWebView = webViewHelperProvider.get()

    override fun getGcm(): EvernoteGCM = gcmProvider.get()

    /**
     * Each call gives a fresh builder; setAccount must be called before build().
     */
    override fun newAccountComponentBuilder(): AccountComponent.Builder {
        return AccountComponentBuilder()
    }

    /**
     * Returns the StoragePaths held in schedulerProvider.
     */
    override fun getStorage(): StoragePaths = schedulerProvider.get()

    /**
     * Returns the same scoped repository that injectEvernoteApp sets as workspaceState.
     */
    override fun getWorkspaceDetailComponent(): WorkspaceDetailRepository = workspaceDetailProvider.get()


    /**
     * Builder for per-account graphs; being inner, it can hand the built component access to this
     * AppComponentImpl's providers.
     */
    private inner class AccountComponentBuilder : AccountComponent.Builder {
        // lateinit so build() can detect with isInitialized whether setAccount ran.
        lateinit var account: Account

        override fun setAccount(account: Account): AccountComponent.Builder {
            // requireNonNull throws NullPointerException on a null account; returning this allows
            // call chaining.
            this.account = Objects.requireNonNull(account)
            return this
        }

        // Throws IllegalStateException naming Account's canonical class when setAccount was never
        // called; otherwise passes itself to the component constructor, which reads the account
        // from it.
        override fun build(): AccountComponent {
            if (!::account.isInitialized) {
                throw IllegalStateException("${Account::class.java.canonicalName} must be set")
            }

            return AccountComponentImpl(this)
        }
    }

    /**
     * Per-account graph. Scoped providers here cache once per AccountComponentImpl, so two
     * components each build their own AccountPrefs, sync engine, workspace data store and
     * shared-with-me repository, even for the same account, while app-wide objects are reached
     * through the outer instance.
     */
    private inner class AccountComponentImpl(builder: AccountComponentBuilder) : AccountComponent {

        private val accountProvider: Provider<Account>
        /**
         * Scoped AccountPrefs built from the account and a PreferenceHelper constructed once in
         * init and wrapped as a constant.
         */
        private val dbHelperProvider: Provider<AccountPrefs>
        /**
         * Holds this account's TemplateEndpoints; inside this class and its inner classes it
         * shadows the outer field of the same name.
         */
        private val notesOverviewProvider: Provider<TemplateEndpoints>
        /**
         * Scoped SyncEngine built from a store provider that combines this account with the outer
         * StoragePaths provider, plus a background scheduler.
         */
        private val syncEngineProvider: Provider<SyncEngine>
        private val workspaceHolder: Provider<WorkspaceDataStore>
        private val notesOverviewHolder: Provider<SharedWithMeRepository>

        /**
         * The account itself, kept for direct access to its database helper.
         */
        private val account: Account
        /**
         * These three are plain providers over the account, not scoped: the file helper one is
         * used lazily by third-party provider injection, the workspace DAO one by workspace detail
         * view models, and the message util one by the shared-with-me repository and filter view
         * model.
         */
        private val syncComponentHolder: FileHelperProvider
        private val sharedWithMeHolder: WorkspaceDaoProvider
        private val accountSessionHolder: MessageUtilProvider

        /**
         * Order matters as in the outer init: notesOverviewHolder needs accountSessionHolder, so
         * it is assigned after it.
         */
        init {
            accountProvider = InstanceFactory.create(builder.account)
            dbHelperProvider = DoubleCheck.provider(AccountPrefsFactory(accountProvider, InstanceFactory.create(PreferenceHelper())))
            this.account = builder.account
            this.syncComponentHolder = FileHelperProvider(accountProvider)

            this.notesOverviewProvider = DoubleCheck.provider(TemplateEndpointsProviderFactory(accountProvider))

            this.syncEngineProvider = DoubleCheck.provider(SyncEngineFactory(
                EdamStoreProvider(
                    accountProvider,
                    this@AppComponentImpl.schedulerProvider
                ),
                accountProvider,
                BackgroundSchedulerFactory.create()
            ))

            this.sharedWithMeHolder = WorkspaceDaoProvider(accountProvider)
            this.workspaceHolder = DoubleCheck.provider(WorkspaceDataStoreFactory(accountProvider))
            this.accountSessionHolder = MessageUtilProvider(accountProvider)
            // Combines the outer application provider with this account's MessageUtilProvider;
            // every SharedWithMe view model made from this account component shares the resulting
            // repository.
            this.notesOverviewHolder =
                DoubleCheck.provider(SharedWithMeRepositoryFactory(this@AppComponentImpl.applicationProvider, accountSessionHolder))
        }

        override fun getEndpoints(): TemplateEndpoints {
            return this.notesOverviewProvider.get();
        }

        override fun injectThirdPartyProvider(thirdPartyIntegrationProvider: ThirdPartyIntegrationProvider) {
            // The writable database is fetched at injection time, while the file helper is wrapped
            // in a Lazy and is made only when first read.
            account.databaseHelper.writableDatabase.also { thirdPartyIntegrationProvider.database = it }
            thirdPartyIntegrationProvider.fileHelper = DoubleCheck.lazy(syncComponentHolder)
        }

        override fun injectRichTextComposer(richTextComposer: RichTextComposerCe) {
            // Unqualified, notesOverviewProvider is this account's TemplateEndpoints, not
            // the outer NotesOverviewSettings provider.
            RichTextComposerCeInjector.injectEndpoints(richTextComposer, notesOverviewProvider.get())
            // The event parser is the app-wide scoped instance, and createSmartNoteHelper on the
            // next line gives this composer its own EditorManager.
            RichTextComposerCeInjector.injectEventParser(richTextComposer, this@AppComponentImpl.javascriptParserProvider.get())
            RichTextComposerCeInjector.injectEditorManager(richTextComposer, createSmartNoteHelper())
        }

        /**
         * Repeated calls on one account component return the same engine, since the provider is
         * scoped to this component.
         */
        override fun getSyncEngine(): SyncEngine = syncEngineProvider.get()

        /**
         * Each of these factory methods returns a fresh builder or component; builders must be
         * given their activity or fragment before build().
         */
        override fun newFormDialogBuilder(): FormDialogRequestComponent.Builder = FormDialogRequestSubcomponentBuilder()

        override fun newHvaCarouselBuilder(): HvaCarouselPageComponent = HvaCarouselSubcomponentImpl()

        override fun newWorkspaceDetailBuilder(): WorkspaceDetailComponent.Builder = WorkspaceDetailSubcomponentBuilder()

        /**
         * Builds a new WorkspaceDetailComponent on each call, so each fragment injection gets its
         * own scoped view-model provider tied to that fragment's args.
         */
        override fun injectWorkspaceDetailFragment(workspaceDetailFragment: WorkspaceDetailFragment) =
            newWorkspaceDetailBuilder().setWorkspaceDetailFragment(workspaceDetailFragment).build()
                .injectWorkspaceDetailFragment(workspaceDetailFragment)

        override fun newSharedWithMeBuilder(): SharedWithMeComponent.Builder = SharedWithMeSubcomponentBuilder()

        override fun inject(composer: MemoEditorComposer) {
            // Each composer gets a new EditorManager from the outer createSmartNoteHelper.
            composer.mEditorManager = createSmartNoteHelper()
            Objects.requireNonNull(composer)
        }

        override fun filterBuilder(): SharedWithMeFilterComponent.Builder = SharedWithMeFilterSubcomponentBuilder()

        override fun newBuilder(): InterstitialComponent.Builder = InterstitialSubcomponentBuilder()

        /**
         * Its view-model provider is scoped to this subcomponent instance, so each built component
         * yields its own filter view model provider.
         */
        private  inner class SharedWithMeFilterSubcomponentImpl :
            SharedWithMeFilterComponent {
            private val viewModel: Provider<SharedWithMeFilterViewModel>

            init {
                viewModel =
                    DoubleCheck.provider(SharedWithMeFilterViewModelFactory(accountSessionHolder))
            }

            // ViewModelFactory gets a one-entry map from the filter view model class to its
            // provider; the scheduler is the Android main-thread scheduler.
            override fun inject(fragment: SharedWithMeFilterFragment) {
                fragment.viewModelFactory = ViewModelFactory(
                    ImmutableMap.of(SharedWithMeFilterViewModel::class.java, viewModel)
                )
                fragment.scheduler = AndroidSchedulers.mainThread()
            }
        }

        private inner class SharedWithMeFilterSubcomponentBuilder : SharedWithMeFilterComponent.Builder {

            private lateinit var sharedWithMeFilterFragment: SharedWithMeFilterFragment

            override fun setFragment(fragment: SharedWithMeFilterFragment): SharedWithMeFilterComponent.Builder {
                sharedWithMeFilterFragment = fragment
                return this
            }

            /**
             * Throws IllegalStateException if setFragment was not called; the built component
             * takes nothing from the builder.
             */
            override fun build(): SharedWithMeFilterComponent {
                if (!::sharedWithMeFilterFragment.isInitialized) {
                    throw IllegalStateException("${SharedWithMeFilterFragment::class.java.canonicalName} must be set")
                }
                return SharedWithMeFilterSubcomponentImpl()
            }
        }

        private  inner class SharedWithMeSubcomponentImpl : SharedWithMeComponent {

            /**
             * Combines this account's repository with the app-wide tracker and the outer
             * NotesOverviewSettings; the explicit this@AppComponentImpl qualifier is needed
             * because the unqualified name resolves to this account's TemplateEndpoints.
             */
            private val viewModel: Provider<SharedWithMeViewModel> =
                DoubleCheck.provider(
                    SharedWithMeViewModelFactory(
                        notesOverviewHolder,
                        this@AppComponentImpl.trackerProvider,
                        this@AppComponentImpl.notesOverviewProvider,
                        BackgroundSchedulerFactory.create()
                    )
                )

            /**
             * Same shape as the filter injection: a one-entry factory map and the main-thread
             * scheduler.
             */
            override fun inject(fragment: SharedWithMeFragment) {
                fragment.viewModelFactory = ViewModelFactory(
                    ImmutableMap.of(SharedWithMeViewModel::class.java, viewModel)
                )
                fragment.scheduler = AndroidSchedulers.mainThread()
            }
        }

        private inner class SharedWithMeSubcomponentBuilder : SharedWithMeComponent.Builder {

            private lateinit var fragment: SharedWithMeFragment

            override fun setFragment(fragment: SharedWithMeFragment): SharedWithMeComponent.Builder {
                this.fragment = fragment
                return this
            }

            /**
             * Throws IllegalStateException if setFragment was not called.
             */
            override fun build(): SharedWithMeComponent {
                if (!::fragment.isInitialized) {
                    throw java.lang.IllegalStateException("${SharedWithMeFragment::class.java.canonicalName} must be set")
                }
                return SharedWithMeSubcomponentImpl()
            }
        }

        /**
         * The fragment given to the builder is wrapped as a constant provider and turned into
         * view-model args, so the view model reads its arguments from that fragment.
         */
        private  inner class WorkspaceDetailSubcomponentImpl(builder: WorkspaceDetailSubcomponentBuilder) :
            WorkspaceDetailComponent {
            private val workspaceDetailFragment: Provider<WorkspaceDetailFragment> =
                InstanceFactory.create(builder.workspaceDetailFragment)

            /**
             * Scoped per subcomponent; mixes account-level providers (workspace DAO, account,
             * workspace data store) with the app-wide SyncEventBus.
             */
            private val viewModelProvider: Provider<WorkspaceDetailViewModel> = DoubleCheck.provider(
                WorkspaceDetailViewModelFactory(
                    sharedWithMeHolder,
                    accountProvider,
                    this@AppComponentImpl.noteStoreProvider,
                    WorkspaceDetailArgsFactory(workspaceDetailFragment),
                    workspaceHolder
                )
            )

            /**
             * Only the factory map is set; whatever fragment is passed here, the view-model args
             * come from the fragment given to the builder.
             */
            override fun injectWorkspaceDetailFragment(workspaceDetailFragment: WorkspaceDetailFragment) {
                workspaceDetailFragment.viewModelFactory = ViewModelFactory(
                    ImmutableMap.of(WorkspaceDetailViewModel::class.java, viewModelProvider)
                )
            }

            /**
             * Returns a new builder rather than reusing this component, so a nested request starts
             * an independent workspace detail graph.
             */
            override fun newWorkspaceDetailBuilder(): WorkspaceDetailComponent.Builder = WorkspaceDetailSubcomponentBuilder()
        }

        private  inner class WorkspaceDetailSubcomponentBuilder : WorkspaceDetailComponent.Builder {

            lateinit var workspaceDetailFragment: WorkspaceDetailFragment

            override fun setWorkspaceDetailFragment(workspaceDetailFragment: WorkspaceDetailFragment): WorkspaceDetailComponent.Builder {
                // requireNonNull rejects a null fragment with NullPointerException.
                this.workspaceDetailFragment = Objects.requireNonNull(workspaceDetailFragment)
                return this
            }

            /**
             * Throws IllegalStateException naming the fragment class when
             * setWorkspaceDetailFragment was never called.
             */
            override fun build(): WorkspaceDetailComponent {
                if (!::workspaceDetailFragment.isInitialized) {
                    throw IllegalStateException("${WorkspaceDetailFragment::class.java.canonicalName} must be set")
                }
                return WorkspaceDetailSubcomponentImpl(this)
            }
        }

        /**
         * Nothing in this subcomponent is wrapped in DoubleCheck.
         */
        private  inner class FormDialogRequestSubcomponentImpl(builder: FormDialogRequestSubcomponentBuilder) :
            FormDialogRequestComponent {

            private val formDialogRequestActivity: Provider<FormDialogRequestActivity> =
                InstanceFactory.create(builder.formDialogActivity)

            /**
             * Unscoped view-model factory over args taken from the builder's activity.
             */
            private val viewModelFactoryInjector: FormDialogRequestViewModelFactory =
                FormDialogRequestViewModelFactory(
                    FormDialogRequestArgsFactory(formDialogRequestActivity)
                )

            private val requestActivity: FormDialogRequestActivity = builder.formDialogActivity

            override fun injectFormDialogActivity(activity: FormDialogRequestActivity) {
                activity.viewModelFactory = ViewModelFactory(
                    ImmutableMap.of(FormDialogRequestViewModel::class.java, viewModelFactoryInjector)
                )
                // Args are read from the builder's activity, not from the one being injected; the
                // result handler is a shared INSTANCE object.
                activity.requestArgs = FormDialogRequestArgsFactory.provide(requestActivity)
                activity.resultHandler = FormDialogResultHandler.INSTANCE
            }
        }

        private inner class FormDialogRequestSubcomponentBuilder : FormDialogRequestComponent.Builder {

            lateinit var formDialogActivity: FormDialogRequestActivity

            override fun setFormDialogActivity(activity: FormDialogRequestActivity): FormDialogRequestComponent.Builder {
                formDialogActivity = activity
                return this
            }

            /**
             * Throws IllegalStateException if setFormDialogActivity was not called.
             */
            override fun build(): FormDialogRequestComponent {
                if (!::formDialogActivity.isInitialized) {
                    throw java.lang.IllegalStateException("${FormDialogRequestActivity::class.java.canonicalName} must be set")
                }
                return FormDialogRequestSubcomponentImpl(this)
            }
        }

        /**
         * Both view-model factories here are unscoped and share the app-wide tracker provider.
         */
        private  inner class InterstitialSubcomponentImpl(builder: InterstitialSubcomponentBuilder) : InterstitialComponent {

            private val interstitialActivity: Provider<InterstitialActivity> =
                InstanceFactory.create(builder.activity)

            /**
             * Wraps the builder's activity so the no-tier view model factory can read the offer
             * code from it.
             */
            private val interstitialHelper = OfferCodeProvider(interstitialActivity)

            private val noTierViewModel: NoTierInterstitialViewModelFactory = NoTierInterstitialViewModelFactory(
                this@AppComponentImpl.trackerProvider,
                interstitialHelper
            )

            private val freeTrialViewModel: FreeTrialInterstitialViewModelFactory = FreeTrialInterstitialViewModelFactory(
                this@AppComponentImpl.trackerProvider
            )

            /**
             * The offer code is read from the activity given to the builder, not from the activity
             * passed to inject.
             */
            private val targetActivity: InterstitialActivity = builder.activity

            override fun inject(activity: InterstitialActivity) {
                // The map has two entries, so one ViewModelFactory serves both interstitial view
                // models; ImmutableMap.of rejects duplicate keys with IllegalArgumentException.
                activity.viewModelFactory = ViewModelFactory(
                    ImmutableMap.of(
                        NoTierInterstitialViewModel::class.java, noTierViewModel,
                        FreeTrialInterstitialViewModel::class.java, freeTrialViewModel
                    )
                )
                activity.offerCode = OfferCodeProvider.provide(targetActivity)
            }
        }

        private inner class InterstitialSubcomponentBuilder : InterstitialComponent.Builder {
            lateinit var activity: InterstitialActivity

            override fun withActivity(activity: InterstitialActivity): InterstitialComponent.Builder {
                this.activity = activity
                return this
            }

            /**
             * Throws IllegalStateException if withActivity was not called.
             */
            override fun build(): InterstitialComponent {
                if (!::activity.isInitialized) {
                    throw java.lang.IllegalStateException("${InterstitialActivity::class.java.canonicalName} must be set")
                }
                return InterstitialSubcomponentImpl(this)
            }
        }

        /**
         * Built without a builder; the helper factory combines this account, the card image loader
         * and card action handler factories, and the app-wide tracker.
         */
        private  inner class HvaCarouselSubcomponentImpl : HvaCarouselPageComponent {
            private val helper: HvaCarouselPageHelperFactory = HvaCarouselPageHelperFactory(
                this@AccountComponentImpl.accountProvider,
                CardImageLoaderFactory.create(), CardActionHandlerFactory.create(), this@AppComponentImpl.trackerProvider
            )

            override fun injectCarouselFragment(carouselPageFragment: HvaCarouselPageFragment) {
                // The fragment gets a Lazy over the unscoped helper factory, so the helper is made
                // on first read and that Lazy then keeps returning it.
                carouselPageFragment.pageHelper = DoubleCheck.lazy(helper)
            }
        }
    }

    /**
     * Holds no state; it only reads the outer scoped providers.
     */
    private inner class MagicCameraActivityComponentImpl : MagicCameraActivityComponent {

        override fun inject(activity: MagicGalleryActivity) {
            MagicGalleryActivity_MembersInjector.injectMReleaseType(activity, releaseTypeProvider.get())
            MagicGalleryActivity_MembersInjector.injectMFileSharing(activity, fileSharingProvider.get())
        }
    }

    /**
     * Entry point for building the graph; setApplication must be called before build().
     */
    class AppComponentBuilder : AppComponent.Builder {
        /**
         * internal so the private AppComponentImpl constructor can read it; lateinit so build()
         * can test isInitialized.
         */
        internal lateinit var application : Application


        override fun setApplication(application: Application): AppComponent.Builder {
            // requireNonNull throws NullPointerException on a null application.
            this.application = Objects.requireNonNull(application)
            return this
        }

        /**
         * Throws IllegalStateException naming Application's canonical class if setApplication
         * never ran. Each build makes a new AppComponentImpl, so two builds give two independent
         * sets of scoped objects.
         */
        override fun build(): AppComponent {
            if (!::application.isInitialized) {
                throw IllegalStateException("${Application::class.java.canonicalName} must be set")
            }

            return AppComponentImpl(this)
        }
    }
}
