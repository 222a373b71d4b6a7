/*
 * Declares what the application-wide component provides. Inject methods fill the dependencies of
 * screens, content providers, the crash handler and the application object, and getters hand out
 * shared services such as the account manager, the tracker, the sync controller and the feature
 * checks. Several members are default methods that satisfy the interfaces this one extends by
 * forwarding to its own getters and inject methods, so code that knows only one of those
 * interfaces reaches the same objects. A Builder takes the Application and builds the component.
 */
package com.evernote

import android.app.Application
import app.account.AccountRegistry
import app.editor.EditorManager
import appstate.AppStateManager
import app.provider.ReleaseChannel
import com.evernote.android.account.AccountAppStartedReceiver
import com.evernote.android.arch.appstart.ProcessType
import com.evernote.android.arch.appstart.VersionCodeProvider
import com.evernote.android.arch.appstart.VersionCodeTracker
import com.evernote.android.ce.webview.JsWebView
import com.evernote.android.multishotcamera.magic.MagicCameraActivityComponent
import com.evernote.android.permission.sharing.SharingContentProvider
import com.evernote.android.plurals.PluralFormatter
import com.evernote.android.plurals.PluralFormatterProvider
import com.evernote.android.plurals.PluralsComponent
import com.evernote.client.AccountComponent
import com.evernote.client.AccountManager
import com.evernote.client.SyncController
import com.evernote.client.tracker.Tracker
import com.evernote.messages.EvernoteGCM
import com.evernote.messaging.ClaimContactUriBrokerActivity
import com.evernote.note.composer.richtext.javascript.CeWebView
import com.evernote.note.composer.richtext.javascript.CeWebViewInjector
import com.evernote.ui.HomeActivity
import com.evernote.ui.HomeActivityVisitor
import com.evernote.ui.NotebookVisitor
import com.evernote.ui.NoteListFragment
import com.evernote.ui.SplitTestPreferenceActivity
import com.evernote.ui.landing.LandingActivity
import com.evernote.ui.notebook.NotebookFragment
import com.evernote.ui.pinlock.PinLockActivity
import com.evernote.ui.securitypreference.SecurityPreferenceFragment
import com.evernote.ui.workspace.detail.WorkspaceDetailRepository
import com.evernote.util.FeatureAvailability
import com.evernote.util.FeatureFlags
import com.evernote.util.StoragePaths
import com.evernote.util.ServiceLocatorImpl
import com.evernote.util.crash.CrashHandler
import common.Environment
import app.sharing.SharingIntentHelper
import app.sharing.SharingProviderBinder
import logs.LogsComponent
import visibility.VisibilityHolder

/**
 * The application's Dagger component: the screens and services it injects and the app-wide
 * objects it hands out. [AppComponentImpl] is its generated form.
 */
interface AppComponent : VersionCodeProvider, CeWebViewInjector, HomeActivityVisitor, NotebookVisitor, PluralsComponent,
    PluralFormatterProvider, LogsComponent, SharingProviderBinder {
    /**
     * The inject overloads, here and for the account receiver further down, are chosen by argument
     * type; every other target has a method with a name of its own.
     */
    fun inject(activity: PinLockActivity)
    fun inject(fragment: PinLockActivity.FingerprintFragment)
    fun injectNotebookFragment(fragment: NotebookFragment)
    fun injectSecurityFragment(fragment: SecurityPreferenceFragment)
    fun injectSplitTestActivity(activity: SplitTestPreferenceActivity)
    fun injectHomeActivity(activity: HomeActivity)
    fun injectLandingActivity(target: LandingActivity)
    fun injectNoteListFragment(fragment: NoteListFragment)
    fun injectSyncHelper(helper: ServiceLocatorImpl)
    /**
     * This is the only inject method whose parameter is nullable, so callers may pass a web view
     * that has not been created.
     */
    fun injectCeWebView(ceWebView: CeWebView?)
    fun injectSharingProvider(sharingContentProvider: SharingContentProvider)
    /**
     * Implements SharingProviderBinder by injecting the provider, so a content provider that holds
     * only that interface still gets its fields filled by this component.
     */
    override fun bindProvider(provider: SharingContentProvider) = injectSharingProvider(provider)
    fun injectCrashHandler(crashHandler: CrashHandler)
    fun injectEvernoteApp(target: Evernote)
    fun injectClaimContactActivity(target: ClaimContactUriBrokerActivity)
    fun getPinLockSession(): AppStateManager
    fun getTracker(): Tracker
    override fun getPluralsProvider(): PluralFormatter
    /**
     * Each read of this property calls getPluralsProvider again; nothing is cached at this level,
     * so whether the formatter is shared depends on what the component returns.
     */
    override val pluralFormatter: PluralFormatter get() = getPluralsProvider()
    fun inject(receiver: AccountAppStartedReceiver)
    fun getFileSharing(): SharingIntentHelper
    fun getAppStartInitializer(): VersionCodeTracker
    fun getPreferences(): AccountRegistry
    fun getAccountManager(): AccountManager
    fun getNoteStore(): SyncController
    fun getEnvironment(): Environment
    fun getReleaseChannel(): ReleaseChannel
    fun getProcessType(): ProcessType
    fun getVisibilityTracker(): VisibilityHolder
    fun getFeatureFlags(): FeatureFlags
    fun getFeatureAvailability(): FeatureAvailability
    fun plusMagicCameraActivityComponent(): MagicCameraActivityComponent
    fun createSmartNoteHelper(): EditorManager
    fun getWebViewHelper(): JsWebView
    fun getGcm(): EvernoteGCM
    /**
     * Returns a fresh builder on each call, so every account component is built separately from
     * the same app-wide objects.
     */
    fun newAccountComponentBuilder(): AccountComponent.Builder
    fun getStorage(): StoragePaths
    fun getWorkspaceDetailComponent(): WorkspaceDetailRepository

    /**
     * Alias of getAccountManager for callers that use the shorter name; both return what the
     * component provides for AccountManager.
     */
    fun accountManager(): AccountManager = getAccountManager()

    /**
     * Satisfies VersionCodeProvider with the same object that getAppStartInitializer returns.
     */
    override fun versionCodeTracker(): VersionCodeTracker = getAppStartInitializer()

    /**
     * Returns getFeatureAvailability, not getFeatureFlags, so callers of featureFlags() receive a
     * FeatureAvailability.
     */
    fun featureFlags(): FeatureAvailability = getFeatureAvailability()

    /**
     * Collects the Application before build; setApplication returns the builder so the two calls
     * can be chained.
     */
    interface Builder {
        fun setApplication(application: Application): Builder

        fun build(): AppComponent
    }
}
