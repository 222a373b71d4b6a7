/*
 * Runs the account-creation screen of the landing flow, from filling in the form to handling the
 * sign-up result. Bootstrap callbacks (onBootstrapInfoReceived, onBootstrapError, notifyVisible,
 * onResume) turn the register button on, fill the disclaimer links and choose between the Google
 * SSO layout and the full form. Typing in the password field schedules delayed checks on the
 * shared Handler that show check or error icons and popups. submit() validates the input, stores
 * the credentials in AppPrefs and asks the host activity for registration URLs. The activity then
 * sends the outcome back through handleRegistrationResult and handleLoginResult, which choose and
 * show dialogs. PasswordErrorMap turns password check results into the cases that validatePassword
 * switches on.
 */
package com.evernote.ui.landing

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.Html
import android.text.SpannableString
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.method.PasswordTransformationMethod
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import app.api.BootstrapInfo
import component.ComponentRegistry
import engine.EngineFlags
import app.log.AppLogger
import app.text.CommonUtils
import com.evernote.AppPrefs
import com.evernote.Evernote
import com.evernote.android.plurals.PluralFormatter
import com.evernote.android.plurals.PluralFormatterProvider
import com.evernote.android.state.State
import com.evernote.client.VersionChecker
import com.evernote.client.gtm.tests.RegVisualCleanupTest
import com.evernote.client.tracker.AnalyticsTracker
import com.evernote.constants.DisclaimerLinks
import com.evernote.ui.helper.BootstrapManager
import com.evernote.ui.helper.NetworkUtils
import com.evernote.ui.widget.EvernoteEditText
import com.evernote.ui.widget.EvernoteScrollView
import com.evernote.ui.widgetfle.WidgetFleActivity
import com.evernote.util.ChinaNetworkUtil
import com.evernote.util.FeatureFlags
import com.evernote.util.Global
import com.evernote.util.RegistrationUtil
import com.obnevio.lightnote.R
import com.obnevio.lightnote.util.LightNoteTracker
import com.obnevio.privacy.PrivacyManager

/**
 * Fragment behind the registration form. It relies on the host activity (mActivity) for dialogs,
 * bootstrap data, email validation and navigation, so most members assume mActivity is non-null.
 * View fields are null until onCreateView runs bindViews, and methods called earlier either
 * null-check them or log and return.
 */
open class RegistrationFragment<T : LandingActivityV7?> : LandingDialogFragment<T>(), RegistrationResultHandler, LoginResultHandler {
    /**
     * Info text view found by the yx_register_msg id; this class only binds it.
     */
    @JvmField
    protected var yxRegisterMsg: TextView? = null
    /**
     * Scrolled by the password focus handler so the password field comes into view.
     */
    protected var scrollView: EvernoteScrollView? = null
    /**
     * Receives focus when the back key is pressed inside the password field, which takes focus off
     * the field.
     */
    @JvmField
    protected var focusStealer: View? = null
    /**
     * Root of the inflated layout; updateDisclaimer treats null as "view not created yet" and
     * returns early.
     */
    protected var rootView: ViewGroup? = null
    /**
     * Shown instead of the full form when the Google OpenID feature is on and the compact page is
     * wanted.
     */
    protected var googleSsoLayout: ViewGroup? = null
    protected var ssoOrContainer: ViewGroup? = null
    /**
     * Holds the email and password inputs; hidden together with the register button in the compact
     * SSO layout.
     */
    protected var confirmEmailLayout: ViewGroup? = null
    /**
     * Set in onCreate; validatePassword uses it for the too-long and too-short messages, so it
     * must not be called before onCreate.
     */
    private lateinit var plurals: PluralFormatter
    /**
     * Inline message under the email field; focus handling only shows it again while it still
     * holds text.
     */
    protected var emailPopup: TextView? = null
    protected var passwordPopup: TextView? = null
    private var registrationTitle: TextView? = null
    /**
     * Set only once the SSO layout has been wired, so showGoogleSsoLayout attaches its click
     * listener a single time.
     */
    protected var signInButton: View? = null
    private var registrationTitleOpenKeyboard: TextView? = null
    /**
     * Last message made by validatePassword; the password runnable copies it into the popup, and
     * the email runnable reads it as well.
     */
    var errorText: String? = null
    protected var registerButton: TextView? = null
    @JvmField
    protected var emailField: TextView? = null
    @JvmField
    protected var passwordField: EvernoteEditText? = null
    protected var disclaimerView: TextView? = null
    protected var errorView: TextView? = null
    protected var tryAgainButton: TextView? = null
    protected var alreadyHaveAccountView: TextView? = null
    /**
     * The four icons below act as check or error markers, switched by setFieldConfirmation and
     * cleared by hideFieldConfirmation.
     */
    private var emailCheckIcon: ImageView? = null
    private var passwordCheckIcon: ImageView? = null
    private var emailErrorIcon: ImageView? = null
    private var passwordErrorIcon: ImageView? = null
    /**
     * Gates the verbose debug logs; true whenever Evernote.needsMigrationCheck() returns false.
     */
    protected val debugEnabled: Boolean = !Evernote.needsMigrationCheck()
    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * builds the fragment; it runs the delayed field checks.
     */
    protected val handler = Handler()
    /**
     * Instance captured when the fragment is built; other methods call
     * BootstrapManager.getInstance() again each time.
     */
    private val bootstrapManager: BootstrapManager = BootstrapManager.getInstance()

    /**
     * Becomes true on the first password edit and stops refreshEmailSuggestions from overwriting
     * the email field.
     */
    @JvmField
    @com.evernote.android.state.State
    protected var mbUserEdited = false

    /**
     * true shows the full email/password form even when Google SSO is on; read from the
     * SHOW_FULL_REGISTER_PAGE argument only on first creation.
     */
    @State
    protected var mShowFullRegisterPage = false
    /**
     * Together with showErrorDialogOnce, makes onBootstrapError show each of its two dialogs at
     * most once per fragment instance.
     */
    protected var showUnsupportedVersionDialog = true
    protected var showErrorDialogOnce = true

    /**
     * Display the Unsupported version dialog if lastSupportedResult() is false
     *
     * @return TRUE if a dialog was displayed, FALSE otherwise
     */
    private fun checkUnsupportedVersion(): Boolean {
        // VersionChecker keeps the result of the last check; a false value blocks submit and login
        // handling.
        if (!VersionChecker.getLastSupportedResult()) {
            LOG.logDebug("checkAndShowUnsupportedVersionDialog - lastSupportedResult() returned false", null)
            mActivity!!.betterShowDialog(3976)
            // Marks a pending dialog on the activity so it can be shown later if it cannot be
            // shown now.
            mActivity!!.mShouldShowDialog = true
            return true
        }
        return false
    }

    /**
     * Hook run by submit when the email fails validation; empty here, so the base class just stops
     * submitting. Subclasses get the email and an AlipayCheckListener bound to this fragment.
     */
    protected open fun onInvalidEmail(
        s2: String, alipayCheckListener: AlipayCheckListener
    ) {
    }

    /**
     * Overridden with an empty body, so visibility hints have no effect on this fragment.
     */
    override fun setUserVisibleHint(z: Boolean) {
    }

    /**
     * Puts the real disclaimer links in place once a bootstrap profile is selected and enables the
     * register button through setupRegisterButton. With no selected profile nothing changes and
     * the button stays in its waiting state.
     */
    private fun updateDisclaimer() {
        LOG.logDebug("handleBootstrapInfo", null)
        // onBootstrapInfoReceived can arrive before onCreateView, when the disclaimer and button
        // views do not exist yet.
        if (rootView == null) {
            LOG.logDebug("handleBootstrapInfo - not initialized yet, so returning.", null)
            return
        }
        if (BootstrapManager.getInstance().selectedBootstrapProfile != null) {
            BootstrapManager.getInstance().ensureBootstrapProfile()
            disclaimerView!!.movementMethod = LinkMovementMethod.getInstance()
            var str = mActivity!!.getString(R.string.registration_disclaimer)
            str = DisclaimerLinks.fillLinks(str, null as String?)
            disclaimerView!!.text = Html.fromHtml(str)
            // The link color follows the visual-cleanup split test: the green color in the test
            // variant, the landing link color otherwise.
            disclaimerView!!.setLinkTextColor(
                mActivity!!.resources.getColor(
                    if (RegVisualCleanupTest.showVisualChange())
                        R.color.new_evernote_green
                    else
                        R.color.landing_link_text
                )
            )
            setupRegisterButton()
        }
    }

    /**
     * Second disclaimer path, using the activity's disclaimer text. It needs the bootstrap
     * wrapper, its info and at least one profile; if any is missing or the profile list is empty,
     * the current text stays.
     */
    private fun updateDisclaimerFromProfiles() {
        if (disclaimerView != null) {
            val bootstrapWrapper = BootstrapManager.getInstance().wrapper
            if (bootstrapWrapper == null) return
            val bootstrapInfo = bootstrapWrapper.bootstrapInfo
            if (bootstrapInfo == null || bootstrapInfo.getProfiles() == null || bootstrapInfo.getProfiles().size <= 0) return

            disclaimerView!!.movementMethod = LinkMovementMethod.getInstance()
            disclaimerView!!.text = Html.fromHtml(mActivity!!.getDisclaimerText(null))
            disclaimerView!!.setLinkTextColor(
                mActivity!!.resources.getColor(
                    if (RegVisualCleanupTest.showVisualChange())
                        R.color.new_evernote_green
                    else
                        R.color.landing_link_text
                )
            )
        }
    }

    /**
     * Same title for every dialog id; the id argument is ignored.
     */
    override fun getDialogTitle(context: Context, i: Int): String? {
        return context.getString(R.string.create_account_caps)
    }

    /**
     * Shows dialog 1052 with the activity's msDialogMessage. When str is null, the message already
     * set stays; submit passes null after validatePassword has stored the password error there.
     */
    fun showRegistrationError(str: String?, trackStatus: String?) {
        AnalyticsTracker.trackEvent("internal_android_register", "failure", trackStatus)
        if (str != null) {
            mActivity!!.msDialogMessage = str
        }
        // mCurrentDialog is set before the dialog is shown, so the activity knows which dialog it
        // is showing.
        mActivity!!.mCurrentDialog = 1052
        LOG.logDebug("showRegistrationErrorDialog(): launching REGISTRATION_ERROR dialog", null)
        mActivity!!.betterShowDialog(1052)
    }

    /**
     * Like notifyVisible, but with bootstrap info present it only runs updateDisclaimer. With no
     * info and a non-empty bootstrapError from the activity it reports the error; otherwise it
     * does nothing.
     */
    private fun checkBootstrapError() {
        val bootstrapWrapper = BootstrapManager.getInstance().wrapper
        if (bootstrapWrapper != null) {
            if (bootstrapWrapper.bootstrapInfo != null) {
                updateDisclaimer()
            } else if (!TextUtils.isEmpty(mActivity!!.bootstrapError)) {
                onBootstrapError(mActivity!!.bootstrapError)
            }
        } else if (!TextUtils.isEmpty(mActivity!!.bootstrapError)) {
            onBootstrapError(mActivity!!.bootstrapError)
        }
    }

    /**
     * Looks up every view that other methods use. Subclasses may override it, but the later
     * lookups go through rootView, so rootView must already be set to the inflated layout, as
     * onCreateView does.
     */
    protected open fun bindViews(root: ViewGroup) {
        disclaimerView = root.findViewById<View>(R.id.landing_disclaimer) as TextView?
        registerButton = root.findViewById<View>(R.id.landing_register_button) as TextView?
        tryAgainButton = root.findViewById<View>(R.id.landing_try_again) as TextView?
        errorView = root.findViewById<View>(R.id.landing_error) as TextView?
        emailCheckIcon = root.findViewById<View>(R.id.landing_email_check) as ImageView?
        passwordCheckIcon = root.findViewById<View>(R.id.landing_password_check) as ImageView?
        emailErrorIcon = root.findViewById<View>(R.id.landing_email_x) as ImageView?
        passwordErrorIcon = root.findViewById<View>(R.id.landing_password_x) as ImageView?
        emailPopup = root.findViewById<View>(R.id.email_popup) as TextView?
        passwordPopup = root.findViewById<View>(R.id.password_popup) as TextView?
        emailField = root.findViewById<View>(R.id.landing_email) as TextView?
        if (RegVisualCleanupTest.showVisualChange()) {
            // The visual-cleanup layout shows a plain "email" hint instead of the layout's own
            // hint.
            emailField!!.setHint(R.string.email)
        }
        alreadyHaveAccountView =
            root.findViewById<View>(R.id.already_have_account_sign_in) as TextView?
        passwordField = root.findViewById<View>(R.id.landing_password) as EvernoteEditText?

        googleSsoLayout = rootView!!.findViewById<View>(R.id.google_sso_layout) as ViewGroup?
        ssoOrContainer = rootView!!.findViewById<View>(R.id.sso_or_container) as ViewGroup?
        confirmEmailLayout =
            rootView!!.findViewById<View>(R.id.confirm_email_layout) as ViewGroup?
        scrollView = rootView!!.findViewById<View>(R.id.landing_scroll_view) as EvernoteScrollView?
        focusStealer = rootView!!.findViewById(R.id.focus_stealer)
        // The popups are looked up again under rootView; the result is the same views when root
        // and rootView are the same layout.
        emailPopup = rootView!!.findViewById<TextView>(R.id.email_popup)
        passwordPopup = rootView!!.findViewById<TextView>(R.id.password_popup)
        yxRegisterMsg = rootView!!.findViewById<TextView>(R.id.yx_register_msg)
        registrationTitle = rootView!!.findViewById<TextView>(R.id.registration_title)
        registrationTitleOpenKeyboard = rootView!!.findViewById<TextView>(R.id.registration_title_open_keyboard)
    }

    /**
     * Called when the fragment becomes visible. It replays the current bootstrap state through the
     * same callbacks the activity uses, so a fragment that missed them still catches up, then
     * refreshes the split-test layout.
     */
    override fun notifyVisible() {
        if (mActivity == null) {
            LOG.logWarn("notifyVisible(): null mActivity", null)
        } else {
            val bootstrapWrapper = BootstrapManager.getInstance().wrapper
            if (bootstrapWrapper != null) {
                val bootstrapInfo = bootstrapWrapper.bootstrapInfo
                if (bootstrapInfo != null) {
                    onBootstrapInfoReceived(bootstrapInfo)
                } else if (!TextUtils.isEmpty(mActivity!!.bootstrapError)) {
                    onBootstrapError(mActivity!!.bootstrapError)
                }
            } else if (!TextUtils.isEmpty(mActivity!!.bootstrapError)) {
                onBootstrapError(mActivity!!.bootstrapError)
            }
            refreshForSplitTestGroup()
        }
    }

    /**
     * Prepares the form just before it is shown. Any non-null argument, true or false, asks for
     * the soft keyboard on the password field with the value 200.
     */
    fun fragmentWillBeShown(z: Boolean?) {
        if (emailField == null || passwordField == null) {
            LOG.logWarn("fragmentWillBeShown - views are not loaded; aborting", null)
            return
        }
        refreshEmailSuggestions()
        if (z != null) {
            NetworkUtils.showSoftKeyboard(passwordField, 200)
        }
        refreshOpenIdLayout()
    }

    /**
     * Never handles the registration-URL result here; false leaves it to the caller.
     */
    override fun handleRegistrationUrlsResult(intent: Intent): Boolean {
        return false
    }

    /**
     * Current email text with leading and trailing characters up to space (spaces and control
     * characters) trimmed; empty when the field is not bound.
     */
    open val email: String
        get() {
            return if (emailField == null) "" else emailField!!.text.toString().trim { it <= ' ' }
        }
    /**
     * Chooses the visual-cleanup layout while that split test is active; onCreateView inflates
     * whatever this returns.
     */
    protected open val layoutId: Int
        protected get() {
            return if (RegVisualCleanupTest.showVisualChange()) R.layout.landing_registration_fragment_v7_visual_cleanup else R.layout.landing_registration_fragment_v7
        }
    /**
     * Trimmed like email, but with no null check, so it needs bindViews to have run.
     */
    open val password: String
        get() {
            return passwordField!!.text.toString().trim { it <= ' ' }
        }

    /**
     * Hook called at the end of onResume and onBootstrapInfoReceived; empty here.
     */
    protected open fun onUiRefresh() {}

    /**
     * Go to the login page.
     */
    protected open fun showLoginPage() {
        mActivity!!.showLoginPage(false, true, false, false, false)
    }

    /**
     * flag picks the field: true for email, false for password. It hides both icons and the popup
     * of that field and clears the popup text, so the focus handler will not show the popup again.
     */
    protected open fun hideFieldConfirmation(flag: Boolean) {
        try {
            if (flag) {
                emailErrorIcon!!.visibility = View.GONE
                emailCheckIcon!!.visibility = View.GONE
                emailPopup!!.visibility = View.GONE
                emailPopup!!.text = ""
            } else {
                passwordErrorIcon!!.visibility = View.GONE
                passwordCheckIcon!!.visibility = View.GONE
                passwordPopup!!.visibility = View.GONE
                passwordPopup!!.text = ""
            }
        } catch (exception: Exception) {
            // Missing views (a failing !! throws a NullPointerException) are logged and not
            // rethrown.
            LOG.logError("hideFieldConfirmation - exception thrown: ", exception)
        }
    }

    /**
     * Turns the register button from its waiting state into "create account" and hides the error
     * and try-again views. With a selected profile this happens only once bootstrap info exists,
     * and profile 0 is selected first; with no selected profile it happens at once.
     */
    protected fun setupRegisterButton() {
        if (BootstrapManager.getInstance().selectedBootstrapProfile != null) {
            if (BootstrapManager.getInstance().selectedBootstrapProfile != null) {
                "Evernote-China".equals(BootstrapManager.getInstance().selectedBootstrapProfile.getName())
                val bootstrapWrapper = BootstrapManager.getInstance().wrapper
                if (bootstrapWrapper != null && bootstrapWrapper.bootstrapInfo != null) {
                    // Always selects index 0, whatever profile was selected before.
                    BootstrapManager.getInstance().selectBootstrapProfile(0)
                    registerButton!!.isEnabled = true
                    registerButton!!.setText(R.string.create_account_caps)
                    errorView!!.visibility = View.GONE
                    tryAgainButton!!.visibility = View.GONE
                }
            }
        } else {
            ChinaNetworkUtil.isChineseLocale(mActivity!!.resources.configuration.locale)
            registerButton!!.isEnabled = true
            registerButton!!.setText(R.string.create_account_caps)
            errorView!!.visibility = View.GONE
            tryAgainButton!!.visibility = View.GONE
        }
    }

    /**
     * Puts the first known username into the email field, but only while the activity is not
     * finishing, has bootstrap info and emails, at least one username exists, and the user has not
     * edited the form.
     */
    fun refreshEmailSuggestions() {
        if (emailField == null) {
            LOG.logError(
                "refreshEmailEditTextAdapterAndText - mEditEmail is null; aborting",
                null
            )
            return
        }
        val usernames: List<String> = NetworkUtils.getUsernames()
        // Uses the non-short-circuit and, so the two activity checks are evaluated even when the
        // username list is empty.
        val z = !mActivity!!.isFinishing() and mActivity!!.hasBootstrapInfoAndEmails() and (usernames.size > 0)
        if (debugEnabled) {
            LOG.logDebug("refreshEmailEditTextAdapterAndText - suggest = $z; mbUserEdited = $mbUserEdited", null)
        }
        if (z && !mbUserEdited) {
            val str = usernames[0]
            emailField!!.text = str
            AnalyticsTracker.trackEventWithValue("internal_android_show", "PopulateCreateEmail", null, 0L)
        }
    }

    /**
     * Lays out the form for the current feature flags and is safe to call repeatedly. The "already
     * have an account" link is hidden but still given a sign-in listener. The rest needs the
     * register button, Google SSO layout and confirm-email layout to be bound.
     */
    fun refreshForSplitTestGroup() {
        if (alreadyHaveAccountView != null) {
            alreadyHaveAccountView!!.visibility = View.GONE
            alreadyHaveAccountView!!.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    mActivity!!.showLoginPage(false, true, false, false, false)
                }
            })
        } else {
            LOG.logDebug("refreshForSplitTestGroup - mAlreadyHaveAccountView is null", null)
        }
        if (registerButton == null || googleSsoLayout == null || confirmEmailLayout == null) {
            return
        }
        val currentAccount = account
        // OPENID_GOOGLE is checked for the fragment's current account; when it is on,
        // showGoogleSsoLayout handles the visibility.
        if (Global.features().isFeatureEnabledFor(FeatureFlags.Feature.OPENID_GOOGLE, currentAccount)) {
            showGoogleSsoLayout()
        } else {
            // Flag off: plain form with no SSO section and no "or" divider.
            registerButton!!.visibility = View.VISIBLE
            confirmEmailLayout!!.visibility = View.VISIBLE
            googleSsoLayout!!.visibility = View.GONE
            ssoOrContainer!!.visibility = View.GONE
            // The disclaimer shows only when the privacy manager still wants its privacy dialog
            // shown.
            if (PrivacyManager.shouldShowPrivacyDialog()) {
                disclaimerView!!.visibility = View.VISIBLE
            } else {
                disclaimerView!!.visibility = View.GONE
            }
        }
    }

    /**
     * Switches between two states with mShowFullRegisterPage. true: register button, form and "or"
     * divider are visible and SSO is hidden. false: only the SSO layout is visible.
     */
    protected fun showGoogleSsoLayout() {
        registerButton!!.visibility = if (mShowFullRegisterPage) View.VISIBLE else View.GONE
        registerButton!!.setText(R.string.create_account_caps)
        confirmEmailLayout!!.visibility = if (mShowFullRegisterPage) View.VISIBLE else View.GONE
        googleSsoLayout!!.visibility = if (mShowFullRegisterPage) View.GONE else View.VISIBLE
        ssoOrContainer!!.visibility = if (mShowFullRegisterPage) View.VISIBLE else View.GONE
        // The disclaimer follows the privacy check on the compact page or in the visual-cleanup
        // test; on the full page without the test it is hidden.
        if (!mShowFullRegisterPage || RegVisualCleanupTest.showVisualChange()) {
            if (PrivacyManager.shouldShowPrivacyDialog()) {
                disclaimerView!!.visibility = View.VISIBLE
            } else {
                disclaimerView!!.visibility = View.GONE
            }
        } else {
            disclaimerView!!.visibility = View.GONE
        }
        // signInButton doubles as a guard: the sign-up listener is attached the first time only,
        // even though refreshForSplitTestGroup and refreshOpenIdLayout run this several times.
        if (signInButton == null) {
            val backClickListener = LandingBackClickListener(this)
            rootView!!.findViewById<View>(R.id.sign_up_button).setOnClickListener(
                backClickListener
            )
            signInButton = rootView!!.findViewById<View>(R.id.sign_in_button)
            rootView!!.findViewById<View>(R.id.sign_in_button_2)
        }
    }

    /**
     * Reapplies the SSO layout only when the OpenID feature is on; it never switches back to the
     * plain form.
     */
    protected fun refreshOpenIdLayout() {
        if (Global.features().isFeatureEnabledFor(FeatureFlags.Feature.OPENID_GOOGLE, account)) {
            showGoogleSsoLayout()
        }
    }

    /**
     * flag picks the field (true email, false password) and flag1 tells whether it is valid. Valid
     * shows the check icon and hides the error icon, invalid does the reverse. Example:
     * setFieldConfirmation(false, false) shows the password error icon.
     */
    protected open fun setFieldConfirmation(flag: Boolean, flag1: Boolean) {
        try {
            if (flag) {
                if (flag1) {
                    emailCheckIcon!!.visibility = View.VISIBLE
                    emailErrorIcon!!.visibility = View.GONE
                } else {
                    emailCheckIcon!!.visibility = View.GONE
                    emailErrorIcon!!.visibility = View.VISIBLE
                }
            } else {
                if (flag1) {
                    passwordCheckIcon!!.visibility = View.VISIBLE
                    passwordErrorIcon!!.visibility = View.GONE
                } else {
                    passwordCheckIcon!!.visibility = View.GONE
                    passwordErrorIcon!!.visibility = View.VISIBLE
                }
            }
        } catch (exception: Exception) {
            LOG.logError("setFieldConfirmation - exception thrown: ", exception)
        }
    }

    /**
     * Registration entry point from the register button. Each check that fails stops the flow with
     * its own dialog or hook. Only when all pass are the credentials stored and registration URLs
     * requested; the reply comes back through handleRegistrationResult.
     */
    protected open fun submit() {
        mActivity!!.getBootstrapInfo()
        try {
            BootstrapManager.getInstance().ensureBootstrapProfile()
            // An outdated client shows the unsupported-version dialog and does not submit.
            if (checkUnsupportedVersion()) {
                return
            }
            // Cancels pending delayed checks so they cannot update the popups while the submission
            // is under way.
            handler.removeCallbacks(verifyEmailRunnable)
            handler.removeCallbacks(verifyPasswordRunnable)
            val email = email
            val password = password
            AnalyticsTracker.trackEventWithValue("internal_android_register", "submit", "attempt", 0L)
            AnalyticsTracker.trackAction("account_signup", "click_btn_yx_signup", "en_signup_redirect", null)
            LOG.logDebug("submit()::email=$email", null)
            val activity = mActivity
            // With a null activity, email validation is skipped and the flow moves on to the
            // password check.
            if (activity != null && !activity.validateEmail(email)) {
                onInvalidEmail(email, AlipayCheckListener(this))
                return
            }
            if (!validatePassword(password)) {
                // validatePassword has already put the specific message into msDialogMessage; null
                // keeps it.
                showRegistrationError(null, "passwordValidation")
                return
            }
            if (NetworkUtils.isNetworkUnreachable(mActivity)) {
                showRegistrationError(
                    mActivity!!.getString(R.string.network_is_unreachable),
                    "networkUnreachable"
                )
                return
            }
            mActivity!!.showGenericProgressDialog()
            // Email and password are stored in AppPrefs, the saved registration state is cleared
            // and the flag set to false before the activity requests the URLs.
            AppPrefs.REGISTRATION_EMAIL.setValue(this.email)
            AppPrefs.REGISTRATION_STATE.clear()
            AppPrefs.REGISTRATION_PASSWORD.setValue(this.password)
            AppPrefs.REGISTRATION_FLAG.setValue(java.lang.Boolean.FALSE)
            mActivity!!.requestRegistrationUrls()
        } finally {
            // Runs on every exit, including the early returns above, so the FLE state is updated
            // even when validation fails.
            WidgetFleActivity.updateFleState(mActivity, true)
        }
    }

    /**
     * Returns true only when the check result maps to case 5. Any other result returns false and
     * stores its message in errorText and the activity's msDialogMessage. The check gets the given
     * string and the field's raw, untrimmed text.
     */
    protected fun validatePassword(str: String): Boolean {
        var z = true
        var message = mActivity!!.getString(R.string.invalid_password)
        // PasswordErrorMap turns the check result's ordinal into a case number; unmapped ordinals
        // keep the array's default 0 and end in the else branch with the generic invalid-password
        // message.
        when (PasswordErrorMap.indexMap[EngineFlags.ordinal(
            NetworkUtils.checkPassword(str, passwordField!!.text.toString())
        )]) {
            // Example: a result mapped to 3 replaces "N" in the too-short plural with "6" and
            // returns false.
            1 -> {
                z = false
                message = mActivity!!.getString(R.string.password_required)
            }
            2 -> {
                z = false
                message = plurals.format(R.string.plural_password_too_long, "N", Integer.toString(64))
            }
            3 -> {
                z = false
                message = plurals.format(R.string.plural_password_too_short, "N", Integer.toString(6))
            }
            4 -> {
                z = false
                message = mActivity!!.getString(R.string.invalid_password) + " " + mActivity!!.getString(
                    R.string.please_try_again
                )
            }
            // Case 5 leaves z true, so no message is stored.
            5 -> {
            }
            else -> z = false
        }
        // Side effect: this changes msDialogMessage even when called only from the focus handler
        // or the delayed check.
        if (!z) {
            errorText = message
            mActivity!!.msDialogMessage = message
        }
        return z
    }

    /**
     * Id under which the landing activity knows this dialog fragment.
     */
    override fun getDialogId(): Int = 1050

    /**
     * Builds the two dialogs this fragment owns and leaves other ids to the superclass. Both offer
     * a way to the login page through showLoginPage.
     */
    override fun buildDialog(i: Int): Dialog? {
        val registerErrorTitle = R.string.register_error
        return when (i) {
            1053 -> {
                // The WeChat subclass reuses dialog 1053 with its own title and text; the sign-in
                // button still goes to login.
                val fromWechat = this is RegistrationFragmentFromWechat
                mActivity!!.buildErrorNeutralActionDialog(
                    mActivity!!.getString(if (fromWechat) R.string.wechat_account_exist_title else registerErrorTitle),
                    mActivity!!.getString(if (fromWechat) R.string.wechat_account_exist_desc else R.string.email_in_use_dialog),
                    mActivity!!.getString(R.string.ok),
                    mActivity!!.getString(R.string.sign_in),
                    Runnable { showLoginPage() }
                )
            }
            1054 -> mActivity!!.buildErrorDialog(
                mActivity!!.getString(R.string.register_error),
                mActivity!!.getString(R.string.registered_but_cant_login),
                mActivity!!.getString(R.string.ok),
                Runnable { showLoginPage() },
                false
            )
            else -> super.buildDialog(i)
        }
    }

    /**
     * With the keyboard open only the compact title shows, and with it closed only the full title;
     * returns false.
     */
    override fun onSoftKeyboardStateChanged(z: Boolean): Boolean {
        registrationTitle?.visibility = if (z) View.GONE else View.VISIBLE
        registrationTitleOpenKeyboard?.visibility = if (z) View.VISIBLE else View.GONE
        return false
    }

    /**
     * Handles the activity's registration result. It returns false only on success (status 1) and
     * true for every error path. Error cases are checked in a fixed order, and the first match
     * wins. String comparisons use the texts cached by onCreateView, so it needs that method to
     * have run.
     */
    override fun handleRegistrationResult(intent: Intent): Boolean {
        // Clears the bootstrap manager's pending-sync flag before anything else.
        bootstrapManager.setSyncPending(false)
        val extras = intent.extras
        // On an OpenID association error the email comes from the intent's "email" extra;
        // otherwise it is the form's email.
        var string: String? =
            if (RegistrationUtil.hasOpenIdAssociateError(intent)) intent.getStringExtra(
                "email"
            ) else email
        var str = extras!!.getString("error")
        val password = password
        // Status 0 when absent; only 1 counts as success below.
        val i = extras.getInt("status", 0)
        LOG.logDebug("handleRegisterResult() for::email=$string::result=$i::status=$str", null)
        LightNoteTracker.track {
            CommonUtils.populateFields(this, "login_page", "click_register_button", "click", "account_signin")
        }
        // Success is only tracked here and false is returned.
        if (i == 1) {
            LightNoteTracker.track {
                CommonUtils.populateFields(this, "login_page", "signup_success", "show", "account_signin")
            }
            return false
        }
        if (!TextUtils.isEmpty(str)) {
            AnalyticsTracker.trackEvent("internal_android_register", "failure", "registration/$str")
        }
        // A captcha error opens the captcha fragment and puts email and password on the activity's
        // intent so that fragment can resubmit them.
        if (str!!.contains(invalidCaptchaText)) {
            mActivity!!.showFragment("CAPTCHA_FRAGMENT_TAG")
            val sIntent = mActivity!!.intent
            sIntent!!.putExtra("email", string)
            sIntent!!.putExtra("password", password)
            mActivity!!.setIntent(sIntent)
            return true
        }
        // An exact match with the cant_register text adds "please try again later" to the error.
        if (str.equals(mActivity!!.getString(R.string.cant_register))) {
            mActivity!!.showRegisterError(
                "$str " + mActivity!!.getString(R.string.please_try_again_later)
            )
            return true
        }
        // An email conflict shows dialog 1056, which buildDialog here does not build.
        if (RegistrationUtil.hasEmailConflict(intent) && mActivity != null) {
            mActivity!!.betterShowDialog(1056)
            return true
        }
        if (RegistrationUtil.hasOpenIdAssociateError(intent)) {
            mActivity!!.startOpenIdAssociation(string)
            return true
        }
        // Exact account-exists text: marks the email field invalid only if the result's email is
        // the one in the form, then shows dialog 1053 at once or marks it pending if dialogs
        // cannot be shown yet.
        if (str.equals(mActivity!!.getString(R.string.account_exists))) {
            if (string == email) {
                setFieldConfirmation(true, false)
                emailPopup!!.text = str
            }
            mActivity!!.msDialogMessage = mActivity!!.getString(R.string.email_in_use_dialog)
            mActivity!!.mCurrentDialog = 1053
            if (dialogShowable) {
                mActivity!!.betterShowDialog(1053)
            } else {
                mActivity!!.mShouldShowDialog = true
            }
            return true
        }
        // These contain checks catch longer messages that include the deactivated or exists text.
        // They only change the email field's icon and popup, and the error is then still shown
        // below.
        if (str.contains(accountDeactivatedText) && string == email) {
            setFieldConfirmation(true, false)
            emailPopup!!.setText(R.string.account_deactivated)
        }
        if (str.contains(accountExistsText) && string == email) {
            setFieldConfirmation(true, false)
            emailPopup!!.setText(R.string.account_exists)
        }
        mActivity!!.showRegisterError(str)
        return true
    }

    /**
     * Example: first call with an unsupported version shows 3976 and clears its flag. A second
     * call then falls through to the general error dialog 1059, once. After both, further errors
     * show nothing.
     */
    override fun onBootstrapError(str: String?) {
        if (showUnsupportedVersionDialog && !VersionChecker.getLastSupportedResult()) {
            mActivity!!.betterShowDialog(3976)
            showUnsupportedVersionDialog = false
        } else if (showErrorDialogOnce) {
            mActivity!!.betterShowDialog(1059)
            showErrorDialogOnce = false
        }
    }

    /**
     * Handles the login that follows registration. Statuses 1, 4 and 5 return false and are left
     * to other handlers; the current dialog is cleared before any other status is handled.
     */
    override fun handleLoginResult(intent: Intent): Boolean {
        val intExtra = intent.getIntExtra("status", 0)
        val string = intent.getStringExtra("error")
        LOG.logInfo("handleLoginStatus()::result=$intExtra mesg=$string", null)
        if (mActivity == null) {
            LOG.logWarn("handleLoginResult(): mActivity is null", null)
            return false
        }
        mActivity!!.mCurrentDialog = null
        if (intExtra != 1 && intExtra != 4 && intExtra != 5) {
            // The SSO association text starts OpenID association with the intent's "extra" value.
            if (string!!.equals(
                    mActivity!!.getString(R.string.sso_associate_desc)
                )
            ) {
                mActivity!!.startOpenIdAssociation(intent.getStringExtra("extra"))
                return true
            }
            // The SSO authentication-required text returns false.
            if (string.equals(
                    mActivity!!.getString(R.string.sso_authentication_required)
                )
            ) {
                return false
            }
            LOG.logError(string, null)
            // An unsupported client gets the version dialog instead of the
            // registered-but-can't-login dialog.
            if (checkUnsupportedVersion()) {
                return true
            }
            // Other failures mean the account exists but login failed; dialog 1054 offers the way
            // to the login page.
            mActivity!!.msDialogMessage = mActivity!!.getString(R.string.registered_but_cant_login)
            mActivity!!.mCurrentDialog = 1054
            if (dialogShowable) {
                mActivity!!.betterShowDialog(1054)
            } else {
                mActivity!!.mShouldShowDialog = true
            }
            return true
        }
        return false
    }

    /**
     * Loads the plural formatter from the component registry; validatePassword needs it, so it
     * must be set before any password check.
     */
    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        plurals =
            ComponentRegistry.getComponent(mActivity!!, PluralFormatterProvider::class.java)
                .pluralFormatter
    }

    override fun onCreateView(
        layoutInflater: LayoutInflater, viewGroup: ViewGroup?, bundle: Bundle?
    ): View? {
        super.onCreateView(layoutInflater, viewGroup, bundle)
        // Error texts are cached in companion fields shared by all instances;
        // handleRegistrationResult compares against them.
        invalidCaptchaText =
            mActivity!!.getString(R.string.invalid_captcha)
        accountExistsText =
            mActivity!!.getString(R.string.account_exists)
        accountDeactivatedText =
            mActivity!!.getString(R.string.account_deactivated)
        // Inflated without attaching to the container; the fragment returns it as its view.
        rootView =
            layoutInflater.inflate(layoutId, viewGroup, false) as ViewGroup?
        bindViews((rootView)!!)
        // Builds "already have account SIGN IN" with the green color from the sign-in part to the
        // end of the string.
        val string = mActivity!!.getString(R.string.sign_in_caps)
        val str: String =
            mActivity!!.getString(R.string.already_have_account) + " " + string
        val spannableString = SpannableString(str)
        spannableString.setSpan(
            ForegroundColorSpan(
                mActivity!!.getResources().getColor(R.color.new_evernote_green)
            ),
            str.indexOf(string),
            str.length,
            17
        )
        if (alreadyHaveAccountView != null) {
            alreadyHaveAccountView!!.text = spannableString
        }
        rootView!!.setBackgroundColor(mActivity!!.getResources().getColor(R.color.white))
        registerButton!!.setOnClickListener(registerClickListener)
        // Placeholders filled with empty strings until bootstrap info lets updateDisclaimer add
        // real links.
        disclaimerView!!.text =
            String.format(mActivity!!.getString(R.string.registration_disclaimer), "", "", "", "")
        emailField!!.setOnClickListener(EmailFieldClickListener(this))
        passwordField!!.setOnKeyListener(RegistrationEnterKeyListener(this))
        passwordField!!.setOnFocusChangeListener(fieldFocusListener)
        passwordField!!.transformationMethod = PasswordTransformationMethod()
        passwordField!!.addTextChangedListener(passwordTextWatcher)
        // A saved registration email prefills the field; a saved-state username below overwrites
        // it.
        val h = AppPrefs.REGISTRATION_EMAIL.getValue()
        if (!TextUtils.isEmpty(h)) {
            emailField!!.text = h
        }
        // Starts disabled with "waiting for connection"; setupRegisterButton and
        // checkBootstrapError may enable it right away.
        registerButton!!.isEnabled = false
        registerButton!!.setText(R.string.waiting_for_connection)
        // Runs before mShowFullRegisterPage is read from the arguments, so the layout is applied
        // again at the end of this method.
        refreshForSplitTestGroup()
        checkBootstrapError()
        rootView = rootView
        val arguments = arguments
        // A null bundle means first creation; after recreation the saved value of
        // mShowFullRegisterPage is kept instead of the argument.
        if (bundle == null && arguments != null) {
            mShowFullRegisterPage = arguments.getBoolean("SHOW_FULL_REGISTER_PAGE", false)
        }
        if (debugEnabled) {
            LOG.logDebug("onCreateView - mShowFullRegisterPage:$mShowFullRegisterPage", null)
        }
        BootstrapManager.getInstance().ensureBootstrapProfile()
        setupRegisterButton()
        registerButton!!.setOnClickListener(registerClickListener)
        disclaimerView!!.text =
            String.format(mActivity!!.getString(R.string.registration_disclaimer), "", "", "", "")
        // Pressing back while typing the password moves focus to focusStealer.
        val backPressedListener = object : EvernoteEditText.BackPressListener {
            override fun onBackPressed() {
                focusStealer!!.requestFocus()
            }
        }
        // Restores the email saved by onSaveInstanceState.
        if (bundle != null && bundle.containsKey("EXTRA_PREFILL_USERNAME")) {
            emailField!!.text = bundle.getString("EXTRA_PREFILL_USERNAME")
        }
        // The back listener is attached after it is created above.
        passwordField!!.setBackListeningInterface(backPressedListener)
        // Applies the layout again now that mShowFullRegisterPage is known.
        refreshForSplitTestGroup()
        refreshOpenIdLayout()
        return rootView
    }

    /**
     * Saves the trimmed email so onCreateView can put it back after recreation.
     */
    override fun onSaveInstanceState(bundle: Bundle) {
        bundle.putString("EXTRA_PREFILL_USERNAME", email)
        super.onSaveInstanceState(bundle)
    }

    /**
     * Reapplies bootstrap state on each resume: profile, bootstrap errors, email suggestion,
     * disclaimer text, and then the subclass hook.
     */
    override fun onResume() {
        LOG.logDebug("onResume", null)
        super.onResume()
        BootstrapManager.getInstance().ensureBootstrapProfile()
        checkBootstrapError()
        refreshEmailSuggestions()
        updateDisclaimerFromProfiles()
        onUiRefresh()
    }

    /**
     * Called once bootstrap info is available: updates the disclaimer and button, the email
     * suggestion and the SSO layout, then the subclass hook.
     */
    override fun onBootstrapInfoReceived(bootstrapInfo: BootstrapInfo) {
        LOG.logDebug("bootstrapInfoReceived", null)
        updateDisclaimer()
        refreshEmailSuggestions()
        refreshOpenIdLayout()
        updateDisclaimerFromProfiles()
        onUiRefresh()
    }

    /**
     * Only the split-test layout is refreshed on request.
     */
    override fun onRefreshRequested() {
        refreshForSplitTestGroup()
    }

    /**
     * Delayed email check: shows the error icon and the errorText popup when validation fails, or
     * the check icon when it passes. A null activity counts as a failure.
     */
    private val verifyEmailRunnable: Runnable = object : Runnable {
        override fun run() {
            // Removes any other queued copy of itself so the check runs once.
            handler.removeCallbacks(this)
            val email = email
            if (mActivity == null || !mActivity!!.validateEmail(email)) {
                android.support.v4.media.a_2.logDebugWithValue("validateEmail()::", email, "::failed", LOG, null)
                // With no errorText there is nothing to show, so only a warning is logged.
                val str = errorText
                if (!TextUtils.isEmpty(str)) {
                    setFieldConfirmation(true, false)
                    emailPopup!!.text = str
                    // The popup is made visible only while the email field has focus; otherwise it
                    // waits for the focus handler.
                    if (emailField!!.hasFocus()) {
                        emailPopup!!.visibility = View.VISIBLE
                    }
                } else {
                    LOG.logWarn(
                        "mVerifyEmailRunnable - trying to show error dialog with no error text; aborting",
                        null
                    )
                }
            } else {
                android.support.v4.media.a_2.logDebugWithValue("validateEmail()::", email, "::passed", LOG, null)
                setFieldConfirmation(true, true)
                emailPopup!!.visibility = View.GONE
            }
        }
    }
    /**
     * Delayed password check, scheduled by passwordTextWatcher. It sets the password icon and
     * fills the popup with the message validatePassword stored.
     */
    private val verifyPasswordRunnable: Runnable = object : Runnable {
        override fun run() {
            handler.removeCallbacks(this)
            val password = password
            if (!validatePassword(password)) {
                setFieldConfirmation(false, false)
                passwordPopup!!.text = errorText
                // As with email, the popup appears only while the field has focus.
                if (passwordField!!.hasFocus()) {
                    passwordPopup!!.visibility = View.VISIBLE
                }
            } else {
                setFieldConfirmation(false, true)
                passwordPopup!!.visibility = View.GONE
            }
        }
    }
    /**
     * Shared click handler that switches on the clicked view's id: the register button submits;
     * the try-again id restores the waiting text and asks the activity for bootstrap info again.
     */
    private val registerClickListener = object : View.OnClickListener {
        override fun onClick(view: View) {
            when (view.id) {
                R.id.landing_register_button -> {
                    submit()
                }
                R.id.landing_try_again -> {
                    registerButton!!.setText(R.string.waiting_for_connection)
                    mActivity!!.getBootstrapInfo()
                }
            }
        }
    }
    /**
     * Delays the password check until typing pauses. Every edit marks the form as edited, clears
     * the password markers, cancels the pending check and, unless the field is empty, schedules a
     * new one 1200 ms later. Example: keys at 0 and 500 ms lead to a single check at 1700 ms.
     */
    private val passwordTextWatcher: TextWatcher = object : TextWatcher {
        override fun afterTextChanged(editable: Editable) {
            mbUserEdited = true
            hideFieldConfirmation(false)
            handler.removeCallbacks(verifyPasswordRunnable)
            if (editable.length > 0) {
                handler.postDelayed(verifyPasswordRunnable, 1200)
            }
        }

        override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i2: Int, i3: Int) {}
        override fun onTextChanged(charSequence: CharSequence?, i: Int, i2: Int, i3: Int) {}
    }
    /**
     * Focus handler for the form fields. On focus gain it shows a field's popup again only if the
     * popup still holds text and the value is still invalid. On focus loss it hides that field's
     * popup.
     */
    private val fieldFocusListener = View.OnFocusChangeListener { view, z ->
        var isPassword = true
        var id2 = view.getId()
        // Any view other than the password field is treated as the email field.
        isPassword = id2 == R.id.landing_password
        if (z) {
            if (isPassword) {
                val obj = (view as EditText).text.toString()
                // Checks the popup text first; validatePassword is only reached when there is a
                // message to show again.
                if (passwordPopup != null && !TextUtils.isEmpty(passwordPopup!!.text) && !validatePassword(
                        obj
                    )
                ) {
                    passwordPopup!!.visibility = View.VISIBLE
                }
                // Only the password field scrolls into view
                val view2 = view
                view.postDelayed(object : Runnable {
                    override fun run() {
                        // Scrolls so the field's top sits 20 pixels below the top of the scroll
                        // view, 200 ms after focus.
                        scrollView!!.scrollTo(0, view2.getTop() - 20)
                    }
                }, 200)
            } else {
                LOG.logDebug("onFocusChange()::email is in focus", null)
                val obj2 = (view as EditText).text.toString()
                if (emailPopup != null && !TextUtils.isEmpty(emailPopup!!.text) && mActivity != null && !mActivity!!.validateEmail(
                        obj2
                    )
                ) {
                    emailPopup!!.visibility = View.VISIBLE
                }
            }
            return@OnFocusChangeListener
        }
        if (isPassword && passwordPopup != null) {
            passwordPopup!!.visibility = View.GONE
            return@OnFocusChangeListener
        }
        if (emailPopup != null) {
            emailPopup!!.visibility = View.GONE
        }
    }

    /**
     * Class-wide state shared by every instance, including the error texts that onCreateView
     * caches.
     */
    companion object {
        @JvmField
        protected val LOG: AppLogger = AppLogger.forClass(RegistrationFragment::class.java)
        /**
         * lateinit: reading these before any onCreateView has run throws, so
         * handleRegistrationResult needs a created view.
         */
        private lateinit var invalidCaptchaText: String
        private lateinit var accountExistsText: String
        private lateinit var accountDeactivatedText: String

        /**
         * Sets the activity's current dialog and shows it, the same two steps the instance methods
         * use, for callers that only have the fragment.
         */
        @JvmStatic
        fun showDialogFor(registrationFragment: RegistrationFragment<*>, i: Int) {
            (registrationFragment.mActivity as LandingActivityV7).mCurrentDialog = i
            (registrationFragment.mActivity as LandingActivityV7).betterShowDialog(i)
        }
    }
}

/**
 * Maps password check results to the cases handled in validatePassword.
 */
internal object PasswordErrorMap {
    /**
     * Indexed by the ordinal of a password check result. Slots not set below stay 0, which
     * validatePassword sends to its generic invalid branch.
     */
    @JvmField
    val indexMap = IntArray(android.support.v4.media.a_2.passwordCheckResults().size)

    /**
     * Each entry has its own try, so a NoSuchFieldError while mapping one result leaves that slot
     * at 0 and does not stop the other entries.
     */
    init {
        try {
            indexMap[EngineFlags.ordinal(2)] = 1
        } catch (ignored: NoSuchFieldError) {
        }
        try {
            indexMap[EngineFlags.ordinal(4)] = 2
        } catch (ignored: NoSuchFieldError) {
        }
        try {
            indexMap[EngineFlags.ordinal(3)] = 3
        } catch (ignored: NoSuchFieldError) {
        }
        try {
            indexMap[EngineFlags.ordinal(5)] = 4
        } catch (ignored: NoSuchFieldError) {
        }
        try {
            indexMap[EngineFlags.ordinal(1)] = 5
        } catch (ignored: NoSuchFieldError) {
        }
    }
}
