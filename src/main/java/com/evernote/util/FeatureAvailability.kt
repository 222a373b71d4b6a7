/*
 * Answers whether app features, build types and device capabilities apply, using BuildInfo build
 * properties, account info, remote GTM flags and PackageManager queries. canUseFeature is the
 * central switch: per-feature questions such as isFeatureEnabledFor, isOverridden and the alias
 * methods near the end route into it with the given or current account. Build questions reduce to
 * isEligible (BuildInfo debug), isDismissed (beta) and isLocked (automation), which isAvailable
 * and isDisabled combine. Camera, menu-key and microphone answers are computed once and cached in
 * 0/1/2 state fields. The camera and menu-key caches are per instance, the microphone cache lives
 * in the companion and is shared by all instances, and none is ever reset.
 */
package com.evernote.util

import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.Build
import android.view.ViewConfiguration
import androidx.annotation.VisibleForTesting
import collect.FeatureConfig
import com.evernote.AppComponent
import com.evernote.AppPreferences
import com.evernote.AppPrefs
import com.evernote.Evernote
import com.evernote.android.ui.pinlock.biometrics.BiometricsAuthenticator
import com.evernote.client.Account
import com.evernote.client.BootstrapUtil
import com.evernote.client.gtm.GtmFlags
import com.evernote.ui.helper.BootstrapManager
import component.ComponentRegistry
import app.log.AppLogger
import buildinfo.BuildInfo
import com.evernote.client.SyncSession
import session.UserSession
import com.evernote.client.AppSettings
import app.text.DrawingUtils
import app.note.ServiceLevel
import java.lang.reflect.Method

/**
 * context and config are plain constructor parameters, not properties, so every method that needs
 * a Context either takes one or fetches the application context.
 */
open class FeatureAvailability(context: Context, config: AppSettings): FeatureFlags {
    // Cached checks: 0 = not checked yet, 1 = yes, 2 = no
    private var cameraState = 0
    /**
     * Read and written only by isAvailableOn; when the reflective lookup fails it is left at 1.
     */
    private var permanentMenuKeyState = 0

    /**
     * Must be assigned before canUseFeature is asked about FINGERPRINT; reading it while unset
     * throws UninitializedPropertyAccessException.
     */
    @VisibleForTesting
    lateinit var biometrics : BiometricsAuthenticator

    /**
     * True for debug or beta builds as BuildInfo reports them; unlike isDisabled, it leaves out
     * automation builds.
     */
    override fun isAvailable(): Boolean {
        return isEligible() || isDismissed()
    }

    private fun hasCamera(context: Context): Boolean {
        // FEATURE_CAMERA is the rear-facing camera feature, so a device with only a front camera
        // answers false here but true in hasAnyCamera.
        return context.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA)
    }

    private fun isAmazonKindleFire(): Boolean {
        // The manufacturer match is case-sensitive, and only the single listed model counts, so
        // other Amazon models are not treated as Kindle Fire.
        val isAmazon = Build.MANUFACTURER.equals("Amazon")
        val kindleFireModels = object : ArrayList<String?>() {
            init {
                add("KFTT")
            }
        }
        val isKindleFireModel = kindleFireModels.contains(Build.MODEL)

        return isAmazon && isKindleFireModel
    }

    private fun hasAnyCamera(context: Context): Boolean {
        // Automation builds running on an emulator report no camera, whatever the package manager
        // says.
        if(isLocked() && ErrorReporter.isEmulator()) {
            return false
        }

        val pm = context.packageManager
        // Any one of the rear, front or generic camera features is enough.
        return pm.hasSystemFeature(PackageManager.FEATURE_CAMERA)
            || pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT)
            || pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)
    }

    override fun canUseFeature(context: Context, feature: FeatureFlags.Feature, account: Account?): Boolean {
        // A null account falls back to the account from Global.accountManager(); the CONTEXT
        // branch ignores both and reads that current account itself.
        val account = account ?: Global.accountManager().account

        return when (feature) {
            FeatureFlags.Feature.FINGERPRINT -> biometrics.supported()
            FeatureFlags.Feature.PUBLIC_LINKS -> !account.info().isChinaAccount()
            // Enabled only when BuildInfo does not report an internal build.
            FeatureFlags.Feature.CAMERA_PDF_CREATION -> !isRolledOut()
            FeatureFlags.Feature.RICH_LINKS -> {
                    // isAvailable below is fixed at false, so the branch's last expression is
                    // false whatever the editor and China values are. Those values are still
                    // looked up, and they are logged outside debug, automation and beta builds.
                    val useCommonEditorPref: Boolean = ComponentRegistry.INSTANCE.obtain(context,
                        AppComponent::class.java).createSmartNoteHelper().currentEditor.isCe
                    val isChina = account.info().isChinaAccount()
                    val isAvailable = false
                if (!isDisabled()) {
                    DrawingUtils.appendAndLog(
                        StringBuilder().append("isFeatureAvailable - RICH_LINKS - useCommonEditorPrefValue = ")
                            .append(useCommonEditorPref).append("; hasPlayServices = ").append(isAvailable)
                            .append("; isChina "),
                        isChina, LOG, null
                    )
                }
                    useCommonEditorPref && isAvailable && isChina
            }
            FeatureFlags.Feature.AUTO_CAPTURE -> true
            FeatureFlags.Feature.PRICING_DEBUG_LOGGING -> true
            FeatureFlags.Feature.NEW_DRAWER -> true
            FeatureFlags.Feature.WEB_CLIPPER -> true
            // The three scanning cameras share one rule: a rear camera is present and the device
            // is not a listed Kindle Fire model.
            FeatureFlags.Feature.POST_IT -> hasCamera(context) && !isAmazonKindleFire()
            FeatureFlags.Feature.TYPE_AHEAD_SEARCH -> true
            FeatureFlags.Feature.BUSINESS_CARD_CAMERA -> hasCamera(context) && !isAmazonKindleFire()
            FeatureFlags.Feature.PAGE_CAMERA -> hasCamera(context) && !isAmazonKindleFire()
            // Uses the cached any-camera answer, computed against the application context rather
            // than the caller's context.
            FeatureFlags.Feature.MULTISHOT_CAMERA -> isLaunchable(Evernote.getEvernoteApplicationContext())
            FeatureFlags.Feature.SKITCH -> true
            FeatureFlags.Feature.LOCATION -> {
                val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager

                // Location counts as off only when both providers are missing or disabled; for
                // example, GPS off but network on gives true.
                val deviceLocationDisabled =
                    ((locationManager.getProvider(LocationManager.GPS_PROVIDER) == null
                            || !locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
                            && (locationManager.getProvider(LocationManager.NETWORK_PROVIDER) == null
                            || !locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)))

                !deviceLocationDisabled
            }
            // The return leaves canUseFeature directly, with the same value the branch would
            // yield.
            FeatureFlags.Feature.CAMERA -> return hasAnyCamera(context)
            FeatureFlags.Feature.VIDEO_CAPTURE -> {
                val info = account.info()
                // The camera check runs before the build and promo checks, so the camera state
                // gets cached even when available ends up false.
                val launchable = isLaunchable(context)
                var available = false
                // Debug builds skip the promo and restriction checks. Otherwise a non-null info
                // needs at least one enabled candidate promo and no feature restriction.
                if (isEligible()) {
                    available = true
                } else if (info != null) {
                    val notRestricted = !info.isFeatureRestricted()
                    @Suppress("UNUSED_VARIABLE")
                    val debug = BuildFlags.DEBUG
                    available = PCodeManager.getInstance(context).getCandidatePromos().any { it.isEnabled() }
                    available = available and notRestricted
                }
                launchable and available
            }
            FeatureFlags.Feature.OFFLINE_NOTEBOOK -> account.info().hasOfflineNotebooks()
            // Outside the China edition the answer is just "not restricted". In the China edition,
            // a user with AI enabled, or with an aiLevel value above BASIC, gets true even when
            // restricted; for example, AI off with aiLevel equal to BASIC and restricted gives
            // false.
            FeatureFlags.Feature.CONTEXT -> Global.accountManager().account.info().isFeatureRestricted().let { restricted ->
                    if (com.evernote.util.EditionHelper.isChinaEdition()) {
                        val info = Global.accountManager().account.info()
                        val userLevel = if (!info.isAiEnabled()) {
                            val minRequiredServiceLevel = Global.accountManager().account.info().aiLevel
                            val enableFeatureServiceLevel = ServiceLevel.BASIC

                            minRequiredServiceLevel.value > enableFeatureServiceLevel.value
                        } else true

                        userLevel || !restricted
                    } else {
                        !restricted
                    }
                }
            // Answers false on every call, after logging the China-profile flag.
            FeatureFlags.Feature.OPENID_GOOGLE -> {
                val isAvailable = false
                val isChinaProfile = BootstrapManager.getInstance().isChinaProfile
                DrawingUtils.appendAndLog(
                    StringBuilder().append("isOpenIdAvailable = ").append(isAvailable)
                        .append(", isChinaProfile = ").append(isChinaProfile).append(", hasPlayServices = "),
                    false, LOG, null
                )
                isAvailable
            }
            // Needs a debug or beta build and a non-China account.
            FeatureFlags.Feature.SMART_LOCK_SAVE -> isAvailable() &&
                    !(account.info().isChinaAccount())
            FeatureFlags.Feature.IN_NOTE_SEARCH -> true
            FeatureFlags.Feature.PDF_ANNOTATION -> account.info().hasPdfAnnotation()
            FeatureFlags.Feature.DOCUMENT_PDF_SEARCH -> account.info().hasPdfAnnotation()
            FeatureFlags.Feature.RTE_SYNC_V2 -> GtmFlags.Flag.RTE_SYNC_V2.isEnabled()

            FeatureFlags.Feature.APP_INDEXING -> GtmFlags.Flag.APP_INDEXING.isEnabled() && !(account.info().isChinaAccount())

            // An unrestricted account gets false. A restricted one needs either the forced test
            // preference or the account's workspace-access preference, and a throw while reading
            // them is logged and treated as false.
            FeatureFlags.Feature.WORKSPACES -> if (!account.isRestricted()) {
                false
            } else try {
                AppPrefs.Test.FORCE_WORKSPACES.value() || account.preferenceHelper.canAccessWorkspace.value()
            } catch (e: Exception) {
                LOG.logError("isFeatureAvailable: encountered exception:" + e, null)
                false
            }
            FeatureFlags.Feature.PLUS_TIER -> {
                // Either the remote flag or a Plus-or-higher account is enough.
                val fromGtm = GtmFlags.Flag.PLUS_TIER.isEnabled()
                val accountCheck = account.info().isPlusOrHigher()
                accountCheck || fromGtm
            }
            else -> false
        }
    }

    override fun getConfig(): FeatureConfig? {
        // Delegates to the collect helper held by Global; the result may be null.
        return Global.collectAvailableHelper().currentConfig()
    }

    override fun setTimestamp(timestamp: Long) {
        // Whether to sleep comes from the SLEEP_FOR_TESTING test preference; timestamp is passed
        // through as the sleep length.
        setLastUpdated(AppPrefs.Test.SLEEP_FOR_TESTING.value(), timestamp)
    }

    override fun setLastUpdated(shouldSleep: Boolean, timestamp: Long) {
        try {
            // Only debug and beta builds can sleep. timestamp is used as milliseconds for
            // Thread.sleep, which blocks the calling thread.
            if (isEligible() || isDismissed()) {
                if (shouldSleep) {
                    LOG.logWarn("sleepForTesting - called from: " + ErrorReporter.callerInfo(6), null)
                    // A negative timestamp or an interrupt makes sleep throw, and the catch below
                    // swallows it.
                    Thread.sleep(timestamp)
                }
            }
        } catch (e: Exception) {
            // Ignore
        }
    }

    override fun isPremiumRequired(): Boolean {
        val manufacturer = Build.MANUFACTURER
        // && binds tighter than ||, so this reads as: the manufacturer is "chromium" in any case,
        // or the org.chromium.arc.device_management system feature is present.
        return manufacturer != null && "chromium".equals(
            manufacturer,
            ignoreCase = true
        ) || Evernote.getEvernoteApplicationContext().packageManager.hasSystemFeature("org.chromium.arc.device_management")
    }

    override fun isExperimental(): Boolean {
        return SyncSession.current() != null
    }

    override fun isFeatureActive(account: Account): Boolean {
        var serviceHostname: String?
        try {
            // Any exception while reading the service URL is treated like a missing URL.
            serviceHostname = account.info().getServiceUrl()
        } catch (e: Exception) {
            serviceHostname = null
        }
        // With no service URL, only the bootstrap international server URL decides, and the
        // SERVER_TYPE preference is never consulted on this path.
        if (null == serviceHostname) {
            val bootstrapInfo = BootstrapUtil.loadBootstrapInfo()
            val intlServerUrl = bootstrapInfo?.getIntlServerUrl()
            return null != intlServerUrl && (intlServerUrl.contains("stage") || intlServerUrl.contains(
                "app.preprod"
            ))
        } else if (serviceHostname.contains("stage") || serviceHostname.contains("app.preprod")) {
            return true
        }
        // Falls back to the SERVER_TYPE test preference being 7. A non-numeric value makes
        // parseInt throw NumberFormatException, which is not caught here.
        return AppPrefs.Test.SERVER_TYPE.value()?.let { Integer.parseInt(it) == 7 } ?: false
    }

    override fun isInternal(): Boolean {
        return null != UserSession.current()
    }

    override fun isBetaEnabled(): Boolean {
        return false
    }

    override fun isDisabled(): Boolean {
        return isEligible() || isLocked() || isDismissed()
    }

    override fun isEnabledForAccount(account: Account): Boolean {
        return false
    }

    override fun isOverridden(feature: FeatureFlags.Feature): Boolean {
        // Needs at least one account and every account to pass: the first failing account ends the
        // loop with false, and no accounts at all also gives false.
        val iterator = DrawingUtils.accountIterator()
        var hasAccounts = false
        while (iterator.hasNext()) {
            // The cast throws ClassCastException for any element that is not an Account.
            if (!isFeatureEnabledFor(feature, iterator.next() as Account)) {
                return false
            }
            hasAccounts = true
        }

        return hasAccounts
    }

    override fun isFeatureEnabledFor(feature: FeatureFlags.Feature, account: Account?): Boolean {
        // Always evaluated against the application context.
        return canUseFeature(Evernote.getEvernoteApplicationContext(), feature, account)
    }

    override fun isSupported(context: Context): Boolean {
        // Reads the ENABLE_MULTISHOT_CAMERA preference and defaults to true when it is unset.
        return AppPreferences.of(context)
            .getBoolean("ENABLE_MULTISHOT_CAMERA", true)
    }

    override fun canShowPrompt(context: Context): Boolean {
        // Cached in the companion's microphoneState, so the first call's answer applies to every
        // instance and every later context.
        return when (microphoneState) {
            1 -> true
            2 -> false
            else -> {
                microphoneState = if (hasPermission(
                        context,
                        PackageManager.FEATURE_MICROPHONE
                    )
                ) 1 else 2
                microphoneState == 1
            }
        }
    }

    override fun hasCameraAccess(context: Context): Boolean {
        return hasCamera(context) && !isAmazonKindleFire()
    }

    override fun hasPermission(context: Context, permission: String): Boolean {
        // Checks a system feature, not a runtime permission, so callers pass a PackageManager
        // feature name.
        return context.packageManager.hasSystemFeature(permission)
    }

    override fun isAvailableOn(context: Context): Boolean {
        // The answer is computed once: TV devices get false, and a device that reports a permanent
        // menu key through ViewConfiguration gets that value.
        if (permanentMenuKeyState != 0) {
            return permanentMenuKeyState == 1
        }
        if (DeviceUtils.isTv()) {
            permanentMenuKeyState = 2
            return false
        }
        var hasPermanentMenuKey: Method? = null
        try {
            // Looked up by reflection; a missing method leaves it null and falls through to the
            // default below.
            hasPermanentMenuKey = ViewConfiguration::class.java.getMethod("hasPermanentMenuKey")
        } catch (e: NoSuchMethodException) { }
        if (hasPermanentMenuKey != null) {
            val viewConfig = ViewConfiguration.get(context)
            try {
                val result = hasPermanentMenuKey.invoke(viewConfig)
                if (result is Boolean) {
                    permanentMenuKeyState = if (result) 1 else 2
                    return result
                }
            } catch (e: Exception) { }
        }
        // When the method is missing, throws, or returns a non-Boolean, the cached answer defaults
        // to true.
        permanentMenuKeyState = 1
        return true
    }

    override fun isDismissed(): Boolean {
        return BuildInfo.getInstance(Evernote.getEvernoteApplicationContext())
            .isBetaBuild()
    }

    override fun isEligible(): Boolean {
        return BuildInfo.getInstance(Evernote.getEvernoteApplicationContext()).isDebugBuild()
    }

    override fun isLocked(): Boolean {
        val releaseProperties =
            BuildInfo.getInstance(Evernote.getEvernoteApplicationContext())
        val buildType = releaseProperties.get(BuildInfo.Key.BUILD_TYPE)
        // Automation builds are recognised only by this exact BUILD_TYPE string.
        return "automation" == buildType
    }

    override fun isLaunchable(context: Context): Boolean {
        // Computed at most once per instance, so later camera changes are not seen.
        if (cameraState == 0) {
            cameraState = if (hasAnyCamera(context)) 1 else 2
        }
        return cameraState == 1
    }

    override fun isRolledOut(): Boolean {
        return BuildInfo.getInstance(Evernote.getEvernoteApplicationContext())
            .isInternalBuild()
    }

    override fun isTrialActive(): Boolean {
        return BuildInfo.getInstance(Evernote.getEvernoteApplicationContext())
            .isDevBuild()
    }

    // Build-type questions, asked through Global.features() in the names their callers use:
    // internal builds are debug, automation and beta builds (isDisabled), test builds debug and beta.
    fun isInternalBuild(): Boolean = isDisabled()
    fun isPublicBuild(): Boolean = !isDisabled()
    fun isReleaseBuild(): Boolean = !isDisabled()
    fun isDebugBuild(): Boolean = isEligible()
    fun isDebug(): Boolean = isEligible()
    fun isStethoEnabled(): Boolean = isEligible()
    fun isBetaBuild(): Boolean = isDismissed()
    fun isTestBuild(): Boolean = isAvailable()
    fun isTestFlagEnabled(): Boolean = isAvailable()
    fun isTestFeatureEnabled(): Boolean = isAvailable()
    fun isTestingEnabled(): Boolean = isAvailable()
    fun isTestOptionsEnabled(): Boolean = isAvailable()
    fun isDebugOptionsEnabled(): Boolean = isAvailable()
    fun isEnabled(): Boolean = isAvailable()
    fun isFeatureEnabled(): Boolean = isAvailable()
    fun isDebugEnabled(): Boolean = isAvailable()
    fun isDebugLogging(): Boolean = isAvailable()
    fun isDebugLoggingEnabled(): Boolean = isAvailable()
    fun isLoggingEnabled(): Boolean = isAvailable()
    fun isVerboseLogging(): Boolean = isAvailable()
    fun isQueryLoggingEnabled(): Boolean = isAvailable()
    fun isCallerTracingEnabled(): Boolean = isAvailable()
    fun isDbReportEnabled(): Boolean = isAvailable()
    fun allowsSensitiveLogs(): Boolean = isEligible()
    fun isLocaleOverrideEnabled(): Boolean = isAvailable()
    fun isLocaleSupported(): Boolean = true
    fun isSearchFeatureEnabled(): Boolean = true
    fun isFindEnabled(): Boolean = true
    fun isSkittlesEnabled(): Boolean = true
    fun isDownloadDisabled(): Boolean = false
    fun isBusinessOnly(): Boolean = false
    fun isSdCardRequired(): Boolean = false
    /**
     * Uses the current account and so follows the WORKSPACES branch of canUseFeature.
     */
    fun isWorkspacesEnabled(): Boolean = isFeatureEnabledFor(FeatureFlags.Feature.WORKSPACES, Global.accountManager().account)
    /**
     * A null account answers false without reaching isFeatureActive.
     */
    fun isStageEnabled(account: Account?): Boolean = account != null && isFeatureActive(account)
    val isStagingEnabled: Boolean get() = isFeatureActive(Global.accountManager().account)
    /** Whether a hardware keyboard counts as in use by the common editor. */
    val isCeSupported: Boolean get() = isInternalBuild()
    fun isInactiveNotificationDisabled(account: Account): Boolean = isFeatureActive(account)
    fun isEnabled(feature: FeatureFlags.Feature, account: Account?): Boolean = canUseFeature(Evernote.getEvernoteApplicationContext(), feature, account)
    fun isFeatureEnabled(feature: FeatureFlags.Feature, account: Account?): Boolean = isEnabled(feature, account)
    fun isAvailable(context: Context, feature: FeatureFlags.Feature, account: Account?): Boolean = canUseFeature(context, feature, account)
    fun canRecordAudio(context: Context): Boolean = canShowPrompt(context)
    /**
     * The inverse of the cached permanent-menu-key answer.
     */
    fun isActionBarControlSupported(context: Context): Boolean = !isAvailableOn(context)

    /** Reads the feature configuration once, so later questions find it ready. */
    fun load() {
        getConfig()
    }

    companion object {
        /**
         * Tagged with the FeatureFlags simple name and shared by every instance.
         */
        protected val LOG = AppLogger(FeatureFlags::class.java.simpleName, null)

        // Shared microphone check: 0 = not checked yet, 1 = present, 2 = absent
        private var microphoneState = 0
    }
}
