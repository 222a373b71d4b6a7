/*
 * A password-reset flow shown in one layout with three stages: enter an email or phone, enter an
 * SMS code, then set a new password, with an optional two-factor code. currentTag records the
 * visible stage. showStage switches the visibility, and submit reads the tag to decide which
 * ResetPasswordPresenter call to make. The presenter reports back through ResetCallback, which
 * stores what it learns and moves the flow to the next stage. Errors and outcomes go through the
 * host activity's dialog fields (msDialogMessage, mCurrentDialog, mShouldShowDialog) and are built
 * in buildDialog. inflateView must run before any stage change or submit, because it creates the
 * views and the presenter.
 */
package com.evernote.ui.landing;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.StringRes;

import com.evernote.AppPrefs;
import com.evernote.Evernote;
import com.evernote.android.plurals.PluralFormatter;
import com.evernote.android.plurals.PluralFormatterProvider;
import com.evernote.client.tracker.AnalyticsTracker;
import com.evernote.ui.BetterFragmentActivity;
import com.evernote.ui.WebActivity;
import com.evernote.ui.helper.BootstrapManager;
import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.evernote.ui.helper.NetworkUtils;
import com.evernote.ui.widget.EvernoteEditText;
import com.evernote.util.ErrorReporter;
import com.evernote.util.SnackbarUtils;
import com.obnevio.lightnote.R;

import app.api.BootstrapProfile;
import buildinfo.BuildInfo;
import component.ComponentRegistry;
import app.log.AppLogger;
import login.CancelClickListener;
import login.PhoneLoginView;
import login.ResetPasswordPresenter;

/**
 * The bound on T requires the host activity to implement the login, bootstrap and navigation
 * interfaces that the casts of activity below use.
 */
public class ResetPasswordFragment<T extends BetterFragmentActivity & LoginHost & RegistrationBootstrapHost & LandingNavigator> extends LandingDialogFragment<T> implements ResetPasswordResultHandler {

    protected static final AppLogger log = new AppLogger("ResetPasswordFragment", null);

    protected EditText emailInput;
    protected EvernoteEditText passwordInput;
    protected EvernoteEditText captchaInput;
    protected EvernoteEditText confirmPasswordInput;
    protected EvernoteEditText twoFactorInput;
    /**
     * The input, verify and final stage containers; showStage makes exactly one of them visible
     * and hides the other two.
     */
    protected View inputView;
    protected View verifyView;
    protected View finalView;
    protected TextView sendCaptchaButton;
    protected ViewGroup rootView;

    /**
     * Shared bootstrap singleton; a successful reset marks it not ready, and onResume checks
     * whether its profile has been checked.
     */
    protected BootstrapManager mAccountManager = BootstrapManager.getInstance();
    /**
     * Created in inflateView with a new ResetCallback, so it is null until the view has been
     * inflated.
     */
    protected ResetPasswordPresenter resetPresenter;
    /**
     * Set when the presenter offers the phone option, then passed to every SMS, verify and reset
     * call that follows.
     */
    protected String phoneNumber;
    /**
     * Holds one of the three stage tags; it is package-visible so the full-screen subclass can
     * read it for back navigation.
     */
    String currentTag;
    /**
     * Captured when the verify stage is submitted and sent again with the final reset request.
     */
    private String captchaCode;
    /**
     * Set from the presenter before the final stage is shown; it controls both the visibility of
     * the two-factor field and whether an empty code is rejected.
     */
    private boolean twoFactorRequired;
    /**
     * Flag received from the presenter and passed unchanged to every later presenter call.
     */
    private boolean phoneVerified;
    /**
     * When empty, the "use email instead" option is hidden and its click skips the email reset
     * request.
     */
    private String emailAddress;
    private String smsTargetPhone;
    private PluralFormatter pluralsFormatter;
    /**
     * When set, the success dialog does not navigate back to login and failures skip the
     * multi-profile dialog.
     */
    private boolean dismissed;

    /**
     * Receives presenter events and turns them into changes of this fragment's stage and fields; a
     * separate instance is also handed to NotGetOTPFragment.
     */
    class ResetCallback implements PhoneLoginView {
        @Override
        public void showAccountFound(String email, String authtoken) {
            resetPassword(email, authtoken);
        }

        @Override
        public boolean isViewAttached() {
            // Reports not attached while the fragment is being removed, has no host, or is not
            // added, so the presenter can drop late results.
            return !isRemoving() && getHostActivity() != null && isAdded();
        }

        @Override
        public LandingActivity getLandingActivity() {
            return (LandingActivity) activity;
        }

        @Override
        public void showIdentityHint(String text) {
            // Identity hints use the same error dialog as real errors.
            showError(text);
        }

        @Override
        public void showPhoneOption(String phone, boolean showPwd, String emailAddr) {
            // Records the phone and flag first, because the verify stage requests an SMS
            // immediately using phoneNumber and phoneVerified.
            phoneVerified = showPwd;
            phoneNumber = phone;
            showVerifyWithEmail(ResetPasswordFragment.this, phone, emailAddr);
        }

        @Override
        public void dismissProgress() {
            // Instead of hiding a spinner, this sends the SMS code again with refreshCache set to
            // true.
            if (resetPresenter != null) {
                requestCaptcha(true);
            }
        }

        @Override
        public void onCountdownFinished() {
            sendCaptchaButton.setEnabled(true);
            sendCaptchaButton.setText(getResources().getString(R.string.mobile_get_SMS_captcha));
        }

        @Override
        public void updateCountdown(int count) {
            sendCaptchaButton.setEnabled(false);
            // The count is shown one lower than received: an update of 60 displays 59 in the
            // resend label while the button stays disabled.
            sendCaptchaButton.setText(pluralsFormatter.format(R.string.mobile_captcha_resend, "N", Integer.toString(count - 1)));
        }

        @Override
        public void showErrorResId(@StringRes int resId) {
            ResetPasswordFragment.this.showErrorResId(resId);
        }

        @Override
        public void showTwoFactorPrompt(boolean isRequired) {
            // Stored before showStage runs, because the final stage reads the flag when it sets
            // the two-factor field's visibility.
            twoFactorRequired = isRequired;
            showStage("MOBILE_RESET_FINAL_TAG");
        }

    }

    /**
     * showStage runs first; it clears inputs and sends the first SMS. The email link is then shown
     * only when an address is known.
     */
    static void showVerifyWithEmail(ResetPasswordFragment fragment, String phoneNumber, String emailAddr) {
        fragment.showStage("MOBILE_RESET_VERIFY_TAG");
        fragment.emailAddress = emailAddr;
        fragment.verifyView.findViewById(R.id.reset_use_email_instead).setVisibility(TextUtils.isEmpty(emailAddr) ? View.GONE : View.VISIBLE);
    }

    /**
     * A false return from sendSmsCode is reported with the "too often" message in a non-cancelable
     * error dialog; refreshCache is passed through unchanged.
     */
    private void requestCaptcha(boolean refreshCache) {
        boolean success = resetPresenter.sendSmsCode(phoneNumber, refreshCache, false, smsListener, phoneVerified);
        if (!success) {
            String msg = getString(R.string.mobile_opt_too_often);
            activity.buildErrorDialog(getString(R.string.mobile_get_opt_fail_title), msg, getString(R.string.reset_password_ok_button), false).show();
        }
    }

    /**
     * Shows "SMS sent" plus the target only when the target has at least 11 characters; a shorter
     * non-empty target blanks the label.
     */
    private CancelClickListener smsListener = new CancelClickListener() {

        @Override
        public void onSmsSent(String targetPhone) {
            smsTargetPhone = targetPhone;
            if (!TextUtils.isEmpty(smsTargetPhone)) {
                TextView smsSentText = (TextView) verifyView.findViewById(R.id.mobile_sms_sent_text);
                String target = smsTargetPhone;
                smsSentText.setText(!TextUtils.isEmpty(target) && target.length() >= 11
                        ? resetPresenter.view.getLandingActivity().getString(R.string.mobile_sms_sent) + " " + target : "");
            }
        }
    };

    /**
     * Enter submits only on key-up, but both down and up are consumed so the EditText never
     * handles Enter itself.
     */
    private View.OnKeyListener emailKeyListener = new View.OnKeyListener() {

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (KeyEvent.KEYCODE_ENTER == keyCode) {
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    submit();
                }
                return true;
            }
            return false;
        }
    };

    /**
     * Hands the account to the host's reset action; when called from ResetCallback, the second
     * argument is the auth token the presenter found.
     */
    protected void resetPassword(String email, String password) {
        ((LoginHost) activity).resetPasswordAction(email, password);
    }

    /**
     * The email field is not cleared, so the typed address survives stage changes and resumes.
     */
    protected void clearInputs() {
        captchaInput.setText("");
        passwordInput.setText("");
        confirmPasswordInput.setText("");
        twoFactorInput.setText("");
    }

    /**
     * Opens the support web page for the selected bootstrap profile's service host. It returns
     * silently if there is no profile or no host. Any failure is logged and reported, and an error
     * in reporting is itself swallowed.
     */
    protected void contactSupport() {
        log.logDebug("contactSupport()", null);
        try {
            AnalyticsTracker.trackEventWithValue("internal_android_show", this.activity.getGAName(), "/contactSupport", 0L);
            String userEmail = "";
            // The requestor is the first entry of the host's comma-separated used-email list; only
            // a non-registration host falls back to the typed email.
            if (activity instanceof RegistrationBootstrapHost) {
                if (!TextUtils.isEmpty((((RegistrationBootstrapHost) activity).getUsedEmailList()))) {
                    String[] emailList = TextUtils.split(((RegistrationBootstrapHost) activity).getUsedEmailList(), ",");
                    if (emailList != null && emailList.length > 0) {
                        userEmail = emailList[0];
                    }
                }
            } else {
                userEmail = emailInput.getText().toString().trim();
            }
            BootstrapProfile profile = BootstrapManager.getInstance().getSelectedBootstrapProfile();
            if (profile == null) {
                return;
            }
            String host = profile.getSettings().getServiceHost();
            if (host == null) {
                return;
            }
            // The query carries the fixed application name, the build revision and the chosen
            // requestor email, which may be empty.
            Uri uri = Uri.parse("https://" + host + "/contact/support/").buildUpon().appendQueryParameter("application", "EvernoteAndroid")
                    .appendQueryParameter("application_version", BuildInfo.getInstance(
                            Evernote.getAppContext()).get(BuildInfo.Key.REVISION))
                    .appendQueryParameter("requestor_username", userEmail).build();
            final Intent i = WebActivity.createPlainUrlIntent(this.activity, uri);
            i.putExtra("EXTRA_FIT_WEB_PAGE_TO_VIEW", true);
            startActivity(i);
            // The fragment is removed after the web page is started, so returning from support
            // does not land back in the reset flow.
            this.activity.getSupportFragmentManager().beginTransaction().remove(this).commit();
        } catch (Exception e) {
            log.logDebug("contactSupport()::error=", e);
            try {
                ErrorReporter.report(e);
            } catch (Exception ignored) {
            }
        }
    }

    /* Handles the clicks on the buttons of all reset stages */
    protected View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // All three submit buttons call submit, which acts on currentTag, so the button id
            // does not change the action.
            switch (v.getId()) {
                case R.id.submit_input:
                case R.id.submit_verify:
                    submit();
                    break;
                case R.id.submit_final_reset:
                    submit();
                    break;
                case R.id.contact_support:
                    contactSupport();
                    break;
                case R.id.landing_generate_captcha:
                    // A manual request uses refreshCache false, unlike the automatic re-send in
                    // ResetCallback.dismissProgress.
                    requestCaptcha(false);
                    AnalyticsTracker.trackEvent("account_login", "click_get_verification_code", "", null);
                    break;
                case R.id.reset_use_email_instead:
                    // The email reset is requested only when an address is known, but the dialog
                    // closes either way. The login page is reopened unless a WeChat login is in
                    // progress.
                    if (!TextUtils.isEmpty(emailAddress)) {
                        resetPresenter.requestEmailReset(emailAddress);
                    }
                    dismiss();
                    if (!((LandingActivityV7) activity).isDoingWechatLogin()) {
                        ((LandingNavigator) activity).showLoginPage(false, true, false, false, false);
                    }
                    AnalyticsTracker.trackEvent("account_login", "click_reset_with_email_btn", "", null);
                    break;
                case R.id.reset_not_get_otp:
                    // The help dialog gets its own ResetCallback so its results drive this
                    // fragment's stages; the WeChat flag is copied only from a LandingActivityV7
                    // host.
                    NotGetOTPFragment fragment = NotGetOTPFragment.newInstance(phoneNumber);
                    fragment.setLoginView(new ResetCallback());
                    if (ResetPasswordFragment.this.activity != null && ResetPasswordFragment.this.activity instanceof LandingActivityV7) {
                        fragment.setWechatLogin(((LandingActivityV7) ResetPasswordFragment.this.activity).isDoingWechatLogin());
                    }
                    ResetPasswordFragment.this.activity.showDialogFragment(fragment);
                    AnalyticsTracker.trackEvent("account_login", "click_verification_code_help", "", null);
                    break;
            }
        }

    };

    protected View inflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is reused when already set, which lets a subclass supply its own layout before
        // calling this method.
        if (rootView == null) {
            rootView = (ViewGroup) inflater.inflate(R.layout.landing_reset_password_fragment, container, false);
        }
        pluralsFormatter = ComponentRegistry.INSTANCE.get(this, PluralFormatterProvider.class).getPluralFormatter();

        inputView = rootView.findViewById(R.id.reset_input);
        verifyView = rootView.findViewById(R.id.reset_verify);
        finalView = rootView.findViewById(R.id.reset_final);
        // Every inflation starts at the input stage; the stage containers must be looked up before
        // the inputs inside them.
        currentTag = "RESET_FRAGMENT_TAG";
        captchaInput = ((EvernoteEditText) verifyView.findViewById(R.id.mobile_captcha_input));
        passwordInput = (EvernoteEditText) finalView.findViewById(R.id.mobile_reset_pwd1);
        confirmPasswordInput = (EvernoteEditText) finalView.findViewById(R.id.mobile_reset_pwd2);
        twoFactorInput = (EvernoteEditText) finalView.findViewById(R.id.mobile_reset_twofactor);
        resetPresenter = new ResetPasswordPresenter(new ResetCallback());

        emailInput = (EditText) inputView.findViewById(R.id.email_edit_text);
        emailInput.setOnKeyListener(emailKeyListener);

        rootView.findViewById(R.id.submit_input).setOnClickListener(clickListener);
        rootView.findViewById(R.id.submit_verify).setOnClickListener(clickListener);

        View contactSupportBtn = rootView.findViewById(R.id.contact_support);
        if (contactSupportBtn != null) {
            contactSupportBtn.setOnClickListener(clickListener);
        }

        // Saved state is used only when the host is a LandingActivity and the bundle is non-empty.
        // Otherwise the field is prefilled from the last username, or from the first used email,
        // and then receives keyboard focus. Any exception in that path is only logged.
        if (!(activity instanceof LandingActivity) || savedInstanceState == null || savedInstanceState.isEmpty()) {
            try {
                String lastUsed = AppPrefs.LAST_USERNAME.value();
                if (!TextUtils.isEmpty(lastUsed)) {
                    emailInput.setText(lastUsed);
                } else {
                    if (!TextUtils.isEmpty((activity.getUsedEmailList()))) {
                        String[] emailList = TextUtils.split(activity.getUsedEmailList(), ",");
                        if (emailList != null && emailList.length > 0 && !TextUtils.isEmpty(emailList[0])) {
                            emailInput.setText(emailList[0]);
                        }
                    }
                }

                // Set the focus on the username/email field
                NetworkUtils.setKeyboardFocus(emailInput, 200);
            } catch (Exception e) {
                log.logError("Utils.setKeyboardFocus() ", e);
            }
        } else {
            // Restores the text written under the same key in onSaveInstanceState.
            if (savedInstanceState.containsKey("EXTRA_PREFILL_USERNAME")) {
                emailInput.setText(savedInstanceState.getString("EXTRA_PREFILL_USERNAME"));
            }
        }

        sendCaptchaButton = (TextView) verifyView.findViewById(R.id.landing_generate_captcha);
        sendCaptchaButton.setOnClickListener(clickListener);
        captchaInput.setText("");

        finalView.findViewById(R.id.submit_final_reset).setOnClickListener(clickListener);

        clearInputs();
        // The title is set only when the fragment is shown as a dialog; full-screen hosting has no
        // dialog.
        if (getDialog() != null) {
            getDialog().setTitle(R.string.forgot_password_q);
        }
        return rootView;
    }

    public boolean isDismissed() {
        return dismissed;
    }

    public void setDismissed(boolean dismissed) {
        this.dismissed = dismissed;
    }

    /**
     * Switches the visible stage and records its tag; an unknown tag changes nothing. Each time
     * the verify stage is entered, it rewires its links and sends a new SMS code. The final stage
     * clears inputs and shows the two-factor field according to twoFactorRequired.
     */
    protected void showStage(String arg) {
        switch (arg) {
            case "RESET_FRAGMENT_TAG":
                inputView.setVisibility(View.VISIBLE);
                verifyView.setVisibility(View.GONE);
                finalView.setVisibility(View.GONE);
                currentTag = "RESET_FRAGMENT_TAG";
                break;
            case "MOBILE_RESET_VERIFY_TAG":
                clearInputs();
                verifyView.findViewById(R.id.reset_not_get_otp).setOnClickListener(clickListener);
                verifyView.findViewById(R.id.reset_use_email_instead).setOnClickListener(clickListener);
                verifyView.findViewById(R.id.mobile_sms_sent_text).setVisibility(View.VISIBLE);
                inputView.setVisibility(View.GONE);
                verifyView.setVisibility(View.VISIBLE);
                finalView.setVisibility(View.GONE);
                currentTag = "MOBILE_RESET_VERIFY_TAG";
                requestCaptcha(false);
                break;
            case "MOBILE_RESET_FINAL_TAG":
                clearInputs();
                inputView.setVisibility(View.GONE);
                verifyView.setVisibility(View.GONE);
                finalView.setVisibility(View.VISIBLE);
                finalView.findViewById(R.id.mobile_reset_twofactor).setVisibility(twoFactorRequired ? View.VISIBLE : View.GONE);
                currentTag = "MOBILE_RESET_FINAL_TAG";
                AnalyticsTracker.trackEvent("account_login", "show_revoke_devices_option", "", null);
                AnalyticsTracker.trackEvent("account_login", "show_reset_with_email_btn", "", null);
                ((CheckBox) rootView.findViewById(R.id.reset_password_revoke)).setOnCheckedChangeListener((buttonView, isChecked) -> AnalyticsTracker.trackEvent("account_login", "click_revoke_devices_option", isChecked ? "check" : "uncheck", null));
        }
    }

    /**
     * With no network, only dialog 2 is shown. Otherwise a progress dialog opens before
     * dispatching on currentTag; each validation failure hides it again, while a presenter call
     * leaves it showing.
     */
    protected void submit() {
        if (NetworkUtils.isNetworkUnreachable(activity)) {
            activity.msDialogMessage = activity.getString(R.string.network_is_unreachable);
            showDialog(2);
        } else {
            Editable editableEmail = emailInput.getText();
            String email = "";
            // Guards against a null Editable so email stays an empty string rather than failing.
            if (editableEmail != null && editableEmail.toString() != null) {
                email = editableEmail.toString().trim();
            }
            ((LoginHost) activity).showGenericProgressDialog();
            switch (currentTag) {
                case "RESET_FRAGMENT_TAG":
                    // An empty email only closes the progress dialog, without any message.
                    if (TextUtils.isEmpty(email)) {
                        ((LoginHost) activity).hideGenericProgressDialog();
                        return;
                    }
                    resetPresenter.lookupAccount(email);
                    AnalyticsTracker.trackEvent("account_login", "reset_password_email", "", null);
                    break;
                case "MOBILE_RESET_VERIFY_TAG":
                    AnalyticsTracker.trackEvent("account_login", "reset_password_phone", "", null);
                    captchaCode = captchaInput.getText().toString();
                    if (TextUtils.isEmpty(captchaCode)) {
                        ((LoginHost) activity).hideGenericProgressDialog();
                        activity.msDialogMessage = activity.getString(R.string.mobile_null_opt);
                        // Dialog 1652 is the generic error dialog from buildDialog, showing the
                        // message set on the line above.
                        activity.betterShowDialog(1652);
                        return;
                    }
                    resetPresenter.verifyCaptcha(phoneNumber, captchaCode, phoneVerified);
                    break;
                case "MOBILE_RESET_FINAL_TAG":
                    String password = passwordInput.getText().toString();
                    String password2 = confirmPasswordInput.getText().toString();
                    String twoFactorCode = "";
                    boolean revoke = ((CheckBox) finalView.findViewById(R.id.reset_password_revoke)).isChecked();

                    String errMessage = "";
                    // Checks run in order and the first failure wins: for "abc" and "abd", the
                    // mismatch message is shown and the two-factor code is never read.
                    if (TextUtils.isEmpty(password)) {
                        errMessage = activity.getString(R.string.input_password_null);
                    } else if (!password.equals(password2)) {
                        errMessage = activity.getString(R.string.input_password_not_match);
                    } else if (twoFactorRequired) {
                        twoFactorCode = twoFactorInput.getText().toString();
                        if (TextUtils.isEmpty(twoFactorCode)) {
                            errMessage = activity.getString(R.string.input_twofactor_null);
                        }
                    }
                    if (!TextUtils.isEmpty(errMessage)) {
                        showError(errMessage);
                        ((LoginHost) activity).hideGenericProgressDialog();
                        return;
                    }
                    // Sends the code saved at the verify stage together with the new password and
                    // the revoke choice.
                    resetPresenter.resetPassword(phoneNumber, password, twoFactorCode, revoke, captchaCode, phoneVerified);
                    break;
            }
        }
    }

    @Override
    public int getDialogId() {
        return 1650;
    }

    /**
     * Builds the dialogs this fragment owns: 1651 progress, 1652 error, 1653 error with a switch
     * button, and 1654 success; any other id gives null.
     */
    @Override
    public Dialog buildDialog(int id) {
        switch (id) {
            case 1651:
                return activity.buildProgressDialog(activity.getString(R.string.please_wait), false);
            case 1652:
                // A missing message falls back to the generic reset error text.
                if (null == activity.msDialogMessage) {
                    activity.msDialogMessage = activity.getString(R.string.reset_password_error);
                }
                String title = this.activity.getString(R.string.reset_password_error);
                return activity.buildErrorDialog(title, activity.msDialogMessage, this.activity.getString(R.string.ok), false);
            case 1653:
                if (BootstrapManager.getInstance().getSelectedBootstrapProfile() != null) {
                    String title2 = this.activity.getString(R.string.reset_password_error);
                    String originalMsg = this.activity.getString(R.string.please_try_again);
                    String alternateEnvironment;
                    // The name of the other environment is formatted into the "try again" text: a
                    // China profile suggests the international service, and any other profile
                    // suggests the Chinese one.
                    if ("Evernote-China".equals(BootstrapManager.getInstance().getSelectedBootstrapProfile().getName())) {
                        alternateEnvironment = "Evernote International";
                    } else {
                        alternateEnvironment = "印象笔记";
                    }

                    // The neutral button's action is empty, so both buttons just close the dialog.
                    return activity.buildErrorNeutralActionDialog(title2, activity.msDialogMessage + " " + String.format(originalMsg, alternateEnvironment), activity.getString(R.string.ok), activity.getString(R.string.switch_btn), new Runnable() {

                        @Override
                        public void run() {
                            // nothing to do, the dialog just closes
                        }
                    });
                } else {
                    // Without a selected profile, there is no other environment to suggest, so a
                    // plain error dialog is used.
                    if (null == activity.msDialogMessage) {
                        activity.msDialogMessage = activity.getString(R.string.reset_password_error);
                    }
                    String title2 = this.activity.getString(R.string.reset_password_error);
                    String originalMsg = this.activity.getString(R.string.ok);
                    return activity.buildErrorDialog(title2, activity.msDialogMessage, originalMsg, false);
                }
            case 1654:
                // OK closes the fragment and returns to the login page unless the dismissed flag
                // has been set.
                return new ENAlertDialogBuilder(activity).setTitle(R.string.reset_password_ok_title).setMessage(R.string.reset_password_ok_desc).setPositiveButton(getString(R.string.ok), (dialog1, which) -> {
                    dismiss();
                    if (!dismissed) {
                        ((LandingNavigator) activity).showLoginPage(false, false, false, false, false);
                    }
                }).create();
        }
        return null;
    }

    /**
     * Shows the error at once while resumed; otherwise it sets mShouldShowDialog so the host can
     * show dialog 1652 later.
     */
    protected void showError(String errMsg) {
        activity.msDialogMessage = errMsg;
        activity.mCurrentDialog = 1652;
        if (resumed) {
            activity.betterShowDialog(1652);
        } else {
            activity.mShouldShowDialog = true;
        }
    }

    protected final void showErrorResId(@StringRes int resId) {
        String errorMessage = activity.getString(resId);
        showError(errorMessage);
    }

    /**
     * Reads "status" from the extras, with 0 when it is absent. Status 1 is success, status 3 is a
     * plain error, and any other value shows the multi-profile dialog 1653 when several profiles
     * exist and the fragment is not dismissed. Every path returns true.
     */
    @Override
    public boolean handleResetPasswordResult(Intent intent) {
        Bundle extras = intent.getExtras();
        final int status = extras.getInt("status", 0);
        if (status == 1) {
            // On success, the fragment is dismissed only when it is still attached and the
            // activity is not finishing; failures are logged rather than rethrown.
            synchronized (this) {
                try {
                    SnackbarUtils.show(activity.getRootView(), R.string.password_reset_success, 0);
                    mAccountManager.setReady(false);
                    if (!isDetached() && !activity.isFinishing()) {
                        dismissAllowingStateLoss();
                    }
                } catch (Exception e) {
                    log.logError("Could not dismiss dialog", e);
                }
            }
        } else if (status == 3) {
            showError(extras.getString("error"));
        } else if (LoginFragment.hasMultipleProfiles() && !dismissed) {
            activity.mCurrentDialog = 1653;
            activity.msDialogMessage = extras.getString("error");
            if (resumed) {
                activity.betterShowDialog(1653);
            } else {
                activity.mShouldShowDialog = true;
            }
        } else {
            showError(extras.getString("error"));
        }
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflateView(inflater, container, savedInstanceState);
    }

    /**
     * Clears the current-fragment registration made in onResume.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        ((LoginHost) activity).setCurrentFragment(null);
        log.logInfo("onDestroy()", null);
    }

    @Override
    public void onPause() {
        // Hides the keyboard before pausing; a failure is only logged so the pause can still
        // complete.
        try {
            NetworkUtils.hideKeyboard(emailInput);
        } catch (Exception e) {
            log.logError("onPause() ", e);
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        // Codes and passwords are cleared on every resume, so they are not kept across a pause.
        // The progress dialog is removed when the profile check has not yet run.
        super.onResume();
        clearInputs();
        AnalyticsTracker.trackPageView("/forgetPassword");
        ((LoginHost) activity).setCurrentFragment(this);
        if (!mAccountManager.isProfileChecked()) {
            activity.betterRemoveDialog(1651);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the typed email under the key that inflateView reads back on recreation.
        outState.putString("EXTRA_PREFILL_USERNAME", emailInput.getText().toString());
        super.onSaveInstanceState(outState);
    }
}
