/*
 * Runs a login screen fragment. It binds the username, password, sign-in, reset and service-switch
 * views, keeps sign-in disabled until bootstrap info is available, checks the input, and passes
 * the credentials to the host activity's loginAction. Bootstrap state comes from the
 * BootstrapManager singleton. It is read in onCreateView, on each onResume and whenever the
 * profile-selection broadcast arrives, and flows through refreshBootstrap to either
 * handleBootstrapInfo or onBootstrapError. Login outcomes come back through handleLoginResult,
 * which maps the error message to a dialog id stored on the host activity; buildDialog later turns
 * those ids into dialogs. Dialog text is passed through the activity's shared msDialogMessage
 * field, so the order in which it is set and appended matters.
 */
package com.evernote.ui.landing;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import android.widget.Toast;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.view.ViewCompat;

import account.AccountHolder;
import app.api.BootstrapInfo;
import app.api.BootstrapSettings;
import app.log.AppLogger;

import com.evernote.AppPrefs;
import com.evernote.client.BootstrapClient;
import com.evernote.client.BootstrapUtil;
import com.evernote.client.EvernoteSession;
import com.evernote.client.VersionChecker;
import com.evernote.client.gtm.tests.AutofillTest;
import com.evernote.client.tracker.AnalyticsTracker;
import com.evernote.ui.BetterFragmentActivity;
import com.evernote.ui.helper.BootstrapManager;
import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.evernote.ui.helper.NetworkUtils;
import com.evernote.ui.widget.ErrorDialogHost;
import com.evernote.ui.widget.EvernoteEditText;
import com.evernote.util.DeviceUtils;
import com.evernote.util.ErrorReporter;
import com.evernote.util.FeatureFlags;
import com.evernote.util.Global;
import com.evernote.util.ToastUtils;
import com.obnevio.lightnote.R;

import java.util.Arrays;

/**
 * Subclasses supply the layout through getLayoutId and may extend bindViews. The host type must
 * implement every listed interface, because mActivity is cast to LoginHost,
 * RegistrationBootstrapHost and LandingNavigator without checks.
 */
public abstract class LoginFragment<T extends BetterFragmentActivity & LoginHost & RegistrationBootstrapHost & LandingNavigator & ErrorDialogHost> extends BaseAuthFragment<T> implements LoginResultHandler {
    protected static final AppLogger logger = new AppLogger("LoginFragment", null);
    /**
     * Set only through setCanSignIn by the text watchers; signIn sends credentials only when this
     * is true, after its own checks pass.
     */
    private boolean canSignIn;
    /**
     * Once true, populateSuggestedUsername stops filling the username field. The watcher sets it
     * on any text change in either field, including changes made by this class's own setText
     * calls.
     */
    protected boolean usernameEdited;
    protected TextView resetPasswordTipView;
    /**
     * Refreshed from AppPrefs inside populateSuggestedUsername. A non-null value also satisfies
     * that method's source check on later calls, even with no prefill or used-email list.
     */
    private String suggestedEmail;
    /**
     * Read only in handleLoginResult: together with multiple profiles, it sends an invalid
     * password to dialog 979 instead of 978.
     */
    protected boolean hasPasswordFailure;
    /**
     * When true, the create-account link acts as a back press instead of opening sign-up.
     */
    protected boolean backOnSwitch;
    /**
     * In this mode updateLoginMessages shows only the reset-password tip and hides the login
     * message.
     */
    protected boolean resetPasswordMode;
    protected ViewGroup rootView;
    private TextView currentServiceView;
    /**
     * Only onResume uses this cached instance; the other methods call
     * BootstrapManager.getInstance() directly.
     */
    private BootstrapManager bootstrapManager = BootstrapManager.getInstance();
    protected TextView serviceSwitchView;
    protected EvernoteEditText passwordView;
    protected TextView usernameView;
    protected TextView signInButton;
    private TextView errorView;
    private TextView resetPasswordView;
    private TextView tryAgainView;
    /**
     * Set by updateLoginMessages when a login message is shown while the fragment is visible;
     * signIn then sends an extra analytics event.
     */
    private boolean yxLoginRedirect;
    protected TextView enLoginMessageView;
    protected View mobileCreateEntranceView;
    protected TextView createAccountView;
    /**
     * Restored from saved state in onCreateView, and takes priority over every other source in
     * populateSuggestedUsername.
     */
    protected String prefillUsername = null;

    /**
     * Starts sign-in from the keyboard's Done action on the password field.
     */
    private class EditorActionHandler implements TextView.OnEditorActionListener {
        EditorActionHandler() {
        }

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                LoginFragment.this.signIn();
            }
            // Returning false reports the action as not consumed, so the editor's default handling
            // still runs after signIn.
            return false;
        }
    }

    /**
     * One instance is attached to each field, and each one reads both fields, so an edit to either
     * field recomputes the same flag.
     */
    public class SignInTextWatcher implements TextWatcher {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        /**
         * canSignIn is recomputed when the password or username changes. Valid lengths are 6 to 64 for
         * the password and 1 to 255 for the raw, untrimmed username, both inclusive. A 5-character
         * password disables sign-in whatever the username is.
         */
        @Override
        public void afterTextChanged(Editable s) {
            boolean canSignIn2 = false;
            // Any edit to either field marks the form as edited, which stops populateSuggestedUsername
            // from overwriting the username field.
            LoginFragment.this.usernameEdited = true;
            int passwordLen = LoginFragment.this.getPassword().length();
            if (passwordLen >= 6 && passwordLen <= 64) {
                // Reads the raw text rather than getUsername, so spaces count toward the length; a
                // username of a single space gives length 1 and enables sign-in.
                int usernameLen = LoginFragment.this.usernameView.getText().toString().length();
                if (usernameLen >= 1 && usernameLen <= 255) {
                    canSignIn2 = true;
                }
                LoginFragment.this.setCanSignIn(canSignIn2);
                return;
            }
            LoginFragment.this.setCanSignIn(false);
        }
    }

    /**
     * Looks up the shared views by id in the inflated layout. Any id missing from the subclass
     * layout leaves its field null. resetPasswordTipView and enLoginMessageView are not bound here
     * and stay null unless a subclass assigns them.
     */
    protected void bindViews(ViewGroup rootView2) {
        this.serviceSwitchView = (TextView) rootView2.findViewById(R.id.landing_service_text);
        this.currentServiceView = (TextView) rootView2.findViewById(R.id.current_service);
        this.signInButton = (TextView) rootView2.findViewById(R.id.landing_sign_in_button);
        this.resetPasswordView = (TextView) rootView2.findViewById(R.id.landing_reset_password);
        this.tryAgainView = (TextView) rootView2.findViewById(R.id.landing_try_again);
        this.errorView = (TextView) rootView2.findViewById(R.id.landing_error);
        this.usernameView = (TextView) rootView2.findViewById(R.id.landing_username);
        this.passwordView = (EvernoteEditText) rootView2.findViewById(R.id.landing_login_password);
        this.createAccountView = (TextView) rootView2.findViewById(R.id.create_account_view);
        this.mobileCreateEntranceView = rootView2.findViewById(R.id.landing_create_mobile_acount_entrance);
    }

    /**
     * Chooses one of three paths. With no account, or no signed-in session, it saves the trimmed
     * username and asks the host to show the reset fragment. With a signed-in account whose auth
     * token is missing, it starts sign-in for the untrimmed username. Otherwise it saves the
     * username and starts the reset directly.
     */
    protected void requestPasswordReset() {
        AnalyticsTracker.sendEvent("account", "login_action", "request_password_reset", null);
        if (!hasAccount() || !Global.accountManager().isLoggedIn()) {
            AppPrefs.lastUsername.setValue(this.usernameView.getText().toString().trim());
            ((LoginHost) this.mActivity).showFragment("RESET_FRAGMENT_TAG");
        } else if (LandingAuthUtils.isAuthTokenMissing()) {
            launchSignInForUsername(this.usernameView.getText().toString());
        } else {
            AppPrefs.lastUsername.setValue(this.usernameView.getText().toString().trim());
            startPasswordReset();
        }
    }

    protected void setCanSignIn(boolean canSignIn2) {
        this.canSignIn = canSignIn2;
    }

    @NonNull
    public String getPassword() {
        AppCompatEditText appCompatEditText = this.passwordView;
        if (appCompatEditText != null) {
            return appCompatEditText.getText().toString();
        }
        logger.logWarn("getPassword - mEditTextPassword is null; returning blank string", null);
        return "";
    }

    @NonNull
    public String getUsername() {
        String output = "";
        TextView textView = this.usernameView;
        if (textView != null) {
            CharSequence input = textView.getText();
            if (input != null) {
                output = input.toString().toLowerCase().trim();
            }
        } else {
            logger.logWarn("getUsername - mEditTextUserName is null; returning blank string", null);
        }
        return output;
    }

    /**
     * This is the ready state, reversing what onBootstrapError sets.
     */
    protected void updateSignInButton() {
        // Enabling the button does not consult canSignIn; signIn checks that flag itself when
        // pressed.
        this.signInButton.setEnabled(true);
        this.signInButton.setText(R.string.sign_in);
        this.resetPasswordView.setVisibility(View.VISIBLE);
        this.errorView.setVisibility(View.GONE);
        this.tryAgainView.setVisibility(View.GONE);
        // A username suggestion can appear as soon as bootstrap info is handled, not only on
        // resume.
        populateSuggestedUsername();
    }

    /**
     * Hides the create-account link when the OpenID Google feature is on for the current account,
     * and shows it otherwise. The click listener is attached in both cases. It is called from
     * onCreateView, refreshLoginState and onProfileChanged, so visibility follows account and
     * profile changes.
     */
    public void setupCreateAccountLink() {
        boolean openIdEnabled = Global.features().isFeatureEnabledFor(FeatureFlags.Feature.OPENID_GOOGLE, getAccount());
        if (this.createAccountView != null) {
            this.createAccountView.setVisibility(openIdEnabled ? View.GONE : View.VISIBLE);
            this.createAccountView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Click routes are checked in order. With backOnSwitch it goes back. The
                    // WeChat subclass sets the static redirect flag and opens the mobile sign-up
                    // page. Any other case opens registration, which requires the host to be a
                    // LandingActivityV7.
                    if (LoginFragment.this.backOnSwitch) {
                        LoginFragment.this.getHostActivity().onBackPressed();
                    } else if (LoginFragment.this instanceof LoginFragmentFromWechat) {
                        LoginFragment.wechatSignupRedirect = true;
                        ((LandingNavigator) LoginFragment.this.mActivity).showWechatCreateWithMobilePage();
                        AnalyticsTracker.sendEvent("account_login", "wechat_login", "switch_to_signup_page", null);
                    } else {
                        ((LandingActivityV7) LoginFragment.this.mActivity).showRegistrationWithState(false, null);
                    }
                }
            });
        }
    }

    @Override
    public void refreshLoginState() {
        // Re-reads the cached bootstrap state first, then recomputes the link visibility.
        refreshBootstrap();
        setupCreateAccountLink();
    }

    /**
     * Runs the reset-tip update first; in reset mode it stops there so the tip alone stays
     * visible. Otherwise it reads three flags from the selected profile's settings and picks one
     * of three layouts. With only Obnevio login, the service-switch text changes. With only EN
     * login, enLoginMessageView shows a message. Any other mix hides that view. With no selected
     * profile nothing changes.
     */
    protected void updateLoginMessages() {
        updateResetPasswordTip();
        if (this.resetPasswordMode) {
            return;
        }
        if (BootstrapManager.getInstance().getSelectedBootstrapProfile() == null) {
            return;
        }
        BootstrapSettings settings2 = BootstrapManager.getInstance().getSelectedBootstrapProfile().getSettings();
        boolean isShowENLogin = settings2.isIsShowENLogin();
        boolean isShowObnevioLogin = settings2.isIsShowYXLogin();
        boolean isShowENRegistration = settings2.isIsShowENRegister();
        // "Only EN" means EN login is shown and EN registration is hidden. The only-Obnevio case
        // is checked first.
        boolean isOnlyShowObnevioLogin = !isShowENLogin && isShowObnevioLogin;
        boolean isOnlyShowENLogin = isShowENLogin && !isShowENRegistration;
        // Each message is localized from the profile settings; an empty result leaves the branch's
        // view unchanged or hidden.
        String obnevioRedirectMessage = BootstrapUtil.getLocalizedText(settings2.getYXLoginENEntranceMsg());
        String obnevioLoginMessage = BootstrapUtil.getLocalizedText(settings2.getYXLoginViewMsg());
        String enLoginMessage = BootstrapUtil.getLocalizedText(settings2.getENLoginViewMsg());
        if (isOnlyShowObnevioLogin) {
            if (!TextUtils.isEmpty(obnevioRedirectMessage)) {
                this.serviceSwitchView.setText(obnevioRedirectMessage);
                // Removing the listener turns the switch text into a plain label, so tapping it no
                // longer toggles the service.
                this.serviceSwitchView.setOnClickListener(null);
            }
        } else if (isOnlyShowENLogin) {
            // The China profile keeps the Obnevio message. Any other profile uses the EN message
            // instead.
            boolean isChina = BootstrapManager.getInstance().isChinaProfile();
            if (!isChina) {
                obnevioLoginMessage = enLoginMessage;
            }
            if (!TextUtils.isEmpty(obnevioLoginMessage)) {
                this.enLoginMessageView.setText(obnevioLoginMessage);
                // The message view is shown only when its text is set.
                this.enLoginMessageView.setVisibility(View.VISIBLE);
                // Analytics and yxLoginRedirect change only while the fragment is visible;
                // otherwise the flag keeps its previous value.
                if (isChina) {
                    if (isVisible()) {
                        AnalyticsTracker.sendEventWithValue("account_login", "show_yx_login_message", "en_signup_redirect", 1L);
                        this.yxLoginRedirect = true;
                    }
                } else if (isVisible()) {
                    AnalyticsTracker.sendEventWithValue("login_en", "show_yx_login_message", "show_en_login_tos_message", 1L);
                    this.yxLoginRedirect = false;
                }
            } else {
                this.enLoginMessageView.setVisibility(View.GONE);
            }
        } else {
            this.enLoginMessageView.setVisibility(View.GONE);
        }
        // The colour is applied on every non-reset path that has a selected profile, including
        // when the view is hidden.
        this.enLoginMessageView.setTextColor(getResources().getColor(R.color.gray_a6));
    }

    /**
     * Fills the username only when all of these hold: the activity is not finishing, the form is
     * unedited, the host has valid bootstrap info, and some source exists (a prefill, a non-empty
     * used-email list, or an earlier suggestion). Sources are tried in this order: prefill, then
     * the stored lastUsername, then the first entry of the comma-separated used-email list.
     */
    public void populateSuggestedUsername() {
        if (this.mActivity == null) {
            logger.logWarn("populateSuggestedUsername - mActivity is null; aborting", null);
        } else if (!this.mActivity.isFinishing() & (!this.usernameEdited) & ((RegistrationBootstrapHost) this.mActivity).hasValidBootstrapInfo() & (this.prefillUsername != null || !TextUtils.isEmpty(((RegistrationBootstrapHost) this.mActivity).getUsedEmailList()) || this.suggestedEmail != null)) {
            AnalyticsTracker.sendEventWithValue("internal_android_show", "PopulateSignInEmail", null, 0L);
            this.suggestedEmail = AppPrefs.lastUsername.getValue();
            if (this.prefillUsername != null) {
                this.usernameView.setText(this.prefillUsername);
            } else if (this.suggestedEmail != null) {
                this.usernameView.setText(this.suggestedEmail);
            } else {
                this.usernameView.setText(TextUtils.split(((RegistrationBootstrapHost) this.mActivity).getUsedEmailList(), ",")[0]);
            }
            // Posted so it runs on a later pass of the UI thread, after the new text is in place;
            // focus moves to the password only when a username is present.
            this.passwordView.post(new Runnable() {
                @Override
                public void run() {
                    if (LoginFragment.this.usernameView != null && !TextUtils.isEmpty(LoginFragment.this.usernameView.getText())) {
                        LoginFragment.this.passwordView.requestFocus();
                    }
                }
            });
        }
    }

    /**
     * In reset mode it hides the login message and shows the tip in the reset colour; otherwise it
     * hides the tip. It returns at once when no tip view is bound.
     */
    protected void updateResetPasswordTip() {
        if (this.resetPasswordTipView == null) {
            return;
        }
        if (this.resetPasswordMode) {
            this.enLoginMessageView.setVisibility(View.GONE);
            this.resetPasswordTipView.setVisibility(View.VISIBLE);
            this.resetPasswordTipView.setTextColor(getResources().getColor(R.color.login_reset_password_color));
            this.resetPasswordTipView.setText(this.mActivity.getString(R.string.login_reset_password_tip));
            return;
        }
        this.resetPasswordTipView.setVisibility(View.GONE);
    }

    /**
     * Runs its checks in order, and each failure stops sign-in: network, supported app version,
     * username format, password format, then the canSignIn flag. Error dialogs take their text
     * from the activity's msDialogMessage, so the message is written before betterShowDialog is
     * called. On success the pending dialog id becomes 976 and the credentials go to the host's
     * loginAction.
     */
    protected void signIn() {
        AppLogger appLogger = logger;
        appLogger.logDebug("signIn()", null);
        if (this.yxLoginRedirect) {
            AnalyticsTracker.sendEventWithValue("account_login", "click_btn_yx_login", "en_signup_redirect", 1L);
        }
        // A true result means there is no network. The call is given 977, the same id used below
        // for input errors.
        if (((LoginHost) this.mActivity).showErrorIfNoNetwork(977)) {
            appLogger.logDebug("signIn(): No network, showing LOGIN_ERROR dialog", null);
            return;
        }
        boolean error = false;
        // An unsupported version shows dialog 3976 and sets mShouldShowDialog; the error flag then
        // skips every field check.
        if (!VersionChecker.getLastSupportedResult()) {
            appLogger.logDebug("checkAndShowUnsupportedVersionDialog - lastSupportedResult() returned false", null);
            this.mActivity.betterShowDialog(3976);
            this.mActivity.mShouldShowDialog = true;
            error = true;
        }
        if (!error) {
            String username = getUsername();
            boolean validUsername = false;
            // 1 = valid, 2 = invalid username, 3 = invalid email; anything else is rejected
            switch (NetworkUtils.classifyUsername(username)) {
                case 2:
                    this.mActivity.msDialogMessage = this.mActivity.getString(R.string.invalid_username);
                    break;
                case 3:
                    this.mActivity.msDialogMessage = this.mActivity.getString(R.string.invalid_email);
                    break;
                case 1:
                    validUsername = true;
                    break;
                default:
                    break;
            }
            // Cases 2 and 3 write a specific message. Any other result leaves msDialogMessage
            // holding its earlier value, and the please-try-again text is appended to it.
            if (!validUsername) {
                appLogger.logDebug("signIn(): Invalid username/email, showing LOGIN_ERROR dialog", null);
                BetterFragmentActivity betterFragmentActivity = this.mActivity;
                betterFragmentActivity.msDialogMessage = betterFragmentActivity.msDialogMessage + " " + this.mActivity.getString(R.string.please_try_again);
                this.mActivity.mCurrentDialog = 977;
                this.mActivity.betterShowDialog(977);
                // Focus goes back to the field that failed, so the user can correct it directly.
                this.usernameView.requestFocus();
                return;
            }
            String password = getPassword();
            // Only a result of 1 accepts the password; the message is replaced rather than
            // appended to.
            if (NetworkUtils.checkPassword(password, password) != 1) {
                appLogger.logDebug("signIn(): Invalid password, showing LOGIN_ERROR dialog", null);
                BetterFragmentActivity betterFragmentActivity2 = this.mActivity;
                betterFragmentActivity2.msDialogMessage = betterFragmentActivity2.getString(R.string.invalid_password);
                BetterFragmentActivity betterFragmentActivity3 = this.mActivity;
                betterFragmentActivity3.msDialogMessage = betterFragmentActivity3.msDialogMessage + " " + this.mActivity.getString(R.string.please_try_again);
                this.mActivity.mCurrentDialog = 977;
                this.mActivity.betterShowDialog(977);
                this.passwordView.requestFocus();
            } else if (this.canSignIn) {
                // 976 is recorded as the current dialog before loginAction is called; onResume
                // removes that dialog when bootstrap reports no signed-in session.
                this.mActivity.mCurrentDialog = 976;
                EvernoteSession.LoginParams params = new EvernoteSession.LoginParams();
                params.username = username;
                params.password = password;
                ((LoginHost) this.mActivity).loginAction(params);
            }
        }
    }

    /**
     * Toggles the server flag, then redraws both service labels from the selected profile.
     */
    protected void switchService() {
        BootstrapUtil.toggleServerFlag();
        updateServiceLabels();
    }

    /**
     * True only when the bootstrap response lists more than one profile and index 0 is selected;
     * any null along the chain gives false. Two profiles with index 1 selected also gives false.
     */
    static boolean hasMultipleProfiles() {
        BootstrapClient.BootstrapResponse wrapper = BootstrapManager.getInstance().getWrapper();
        return wrapper != null && wrapper.getBootstrapInfo() != null && wrapper.getBootstrapInfo().getProfiles() != null && wrapper.getBootstrapInfo().getProfiles().size() > 1 && BootstrapManager.getInstance().getSelectedIndex() == 0;
    }

    @Override
    public Dialog onCreateDialog(Bundle outState) {
        super.onCreateDialog(outState);
        ErrorReporter.report(new IllegalStateException("Dialog mode is not maintained for LoginFragment"));
        return new ENAlertDialogBuilder(this.mActivity).setMessage(R.string.error).create();
    }

    @Override
    public void setDialogVisible(boolean visible) {
        // Passes the flag on to the base class, then reports that dialog mode is unsupported.
        super.setDialogVisible(visible);
        ErrorReporter.report(new IllegalStateException("Dialog not supported for LoginFragment"));
    }

    @Override
    public Dialog buildDialog(int id) {
        Dialog alertDialog = null;
        switch (id) {
            case 978:
                // Dialog 978 shows the invalid-password text; its second button saves the trimmed
                // username and starts password reset.
                alertDialog = this.mActivity.buildErrorNeutralActionDialog(this.mActivity.getString(R.string.login_error), this.mActivity.getString(R.string.invalid_password) + " " + this.mActivity.getString(R.string.please_try_again), this.mActivity.getString(R.string.ok), this.mActivity.getString(R.string.forgot_password_q), new Runnable() {
                    @Override
                    public void run() {
                        AppPrefs.lastUsername.setValue(LoginFragment.this.usernameView.getText().toString().trim());
                        LoginFragment.this.startPasswordReset();
                    }
                });
                break;
            case 3976:
                alertDialog = LandingActivityV7.buildUnsupportedVersionDialog(this.mActivity);
                break;
            case 3977:
                alertDialog = LandingActivityV7.buildUpdateAppVersionDialog(this.mActivity);
                break;
            case 979:
                // Dialog 979 has two forms. With a selected profile, the please-try-again text is
                // formatted with a service name and appended. Without one, a null message becomes
                // the generic sign-in-issue text, and any other message has please-try-again
                // appended.
                if (BootstrapManager.getInstance().getSelectedBootstrapProfile() != null) {
                    String messageSuffix = this.mActivity.getString(R.string.please_try_again);
                    // The name chosen is the service other than the selected one: a China profile
                    // gets the international name.
                    String serviceName = "Evernote-China".equals(BootstrapManager.getInstance().getSelectedBootstrapProfile().getName()) ? "Evernote International" : "印象笔记";
                    String switchBtnText = this.mActivity.getString(R.string.switch_btn);
                    String neutralBtnText = this.mActivity.getString(R.string.ok);
                    alertDialog = this.mActivity.buildErrorNeutralActionDialog(this.mActivity.getString(R.string.login_error), this.mActivity.msDialogMessage + " " + String.format(messageSuffix, serviceName), neutralBtnText, switchBtnText, new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                    break;
                } else {
                    if (this.mActivity.msDialogMessage == null) {
                        BetterFragmentActivity betterFragmentActivity = this.mActivity;
                        betterFragmentActivity.msDialogMessage = betterFragmentActivity.getString(R.string.sign_in_issue);
                    } else {
                        BetterFragmentActivity betterFragmentActivity2 = this.mActivity;
                        betterFragmentActivity2.msDialogMessage = betterFragmentActivity2.msDialogMessage + " " + this.mActivity.getString(R.string.please_try_again);
                    }
                    BetterFragmentActivity betterFragmentActivity3 = this.mActivity;
                    String title = betterFragmentActivity3.getString(R.string.login_error);
                    alertDialog = betterFragmentActivity3.buildErrorDialog(title, this.mActivity.msDialogMessage, this.mActivity.getString(R.string.ok), false);
                    break;
                }
            case 980:
                // Dialog 980 is built directly with AlertDialog.Builder rather than the activity's
                // dialog helpers.
                AlertDialog.Builder builder = new AlertDialog.Builder(this.mActivity);
                builder.setTitle(this.mActivity.getString(R.string.login_error));
                builder.setMessage(this.mActivity.getString(R.string.invalid_auth_password_expired));
                final AlertDialog alertDialog2 = builder.create();
                // Sign-in is re-run only when a profile is
                // selected; otherwise the button just closes the dialog.
                alertDialog2.setButton(DialogInterface.BUTTON_POSITIVE, this.mActivity.getString(R.string.update), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (BootstrapManager.getInstance().getSelectedBootstrapProfile() != null) {
                            LoginFragment.this.launchSignInForUsername(LoginFragment.this.usernameView.getText().toString());
                        } else {
                            alertDialog2.dismiss();
                        }
                    }
                });
                // Cancelling, for example with the back key, only dismisses the dialog.
                alertDialog2.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        alertDialog2.dismiss();
                    }
                });
                alertDialog = alertDialog2;
                break;
        }
        return alertDialog;
    }

    @Override
    public boolean handleLoginResult(Intent result) {
        // A missing status defaults to 0, which is not among the early-return values, so it is
        // handled as an error.
        int status = result.getIntExtra("status", 0);
        String mesg = result.getStringExtra("error");
        String displayEmail = result.getStringExtra("extra");
        logger.logInfo("handleLoginStatus()::result=" + status + " mesg=" + mesg, null);
        synchronized (loginLock) {
            if (loginInProgress) {
                return false;
            }
        }
        if (this.mActivity == null) {
            logger.logWarn("handleLoginResult(): mActivity is null", null);
            return false;
        }
        // Clears any pending dialog id before a new one is chosen.
        this.mActivity.mCurrentDialog = null;
        switch (status) {
            case 1:
            case 4:
            case 5:
                return false;
            default:
                // The raw message becomes the dialog text; the branches below append to it or
                // replace it.
                this.mActivity.msDialogMessage = mesg;
                if (mesg != null) {
                    if (mesg.equals(this.mActivity.getString(R.string.invalid_username))) {
                        // For an invalid username, the WeChat subclass shows dialog 990 at once.
                        // With no multiple-profile selection, ", please try again" is appended and
                        // the code continues to 977. With multiple profiles and index 0 selected,
                        // it goes to 979.
                        if (!hasMultipleProfiles() || (this instanceof LoginFragmentFromWechat)) {
                            if (this instanceof LoginFragmentFromWechat) {
                                AnalyticsTracker.sendEvent("account_login", "show_wechat_login_dialog", "username_not_found", null);
                                this.mActivity.betterShowDialog(990);
                                return true;
                            }
                            BetterFragmentActivity betterFragmentActivity = this.mActivity;
                            // A comma joins the text here, unlike the space used in the other
                            // branches.
                            betterFragmentActivity.msDialogMessage = betterFragmentActivity.msDialogMessage + "," + this.mActivity.getString(R.string.please_try_again);
                        } else {
                            this.mActivity.mCurrentDialog = 979;
                            if (dialogShowable) {
                                this.mActivity.betterShowDialog(979);
                                return true;
                            }
                            this.mActivity.mShouldShowDialog = true;
                        }
                    } else if (mesg.equals(this.mActivity.getString(R.string.invalid_password))) {
                        this.passwordView.requestFocus();
                        // A repeated password failure with multiple profiles goes to 979;
                        // otherwise dialog 978 offers a password reset.
                        if (hasMultipleProfiles() && this.hasPasswordFailure) {
                            this.mActivity.mCurrentDialog = 979;
                            if (dialogShowable) {
                                this.mActivity.betterShowDialog(979);
                                return true;
                            }
                        } else {
                            BetterFragmentActivity betterFragmentActivity2 = this.mActivity;
                            betterFragmentActivity2.msDialogMessage = betterFragmentActivity2.msDialogMessage + " " + this.mActivity.getString(R.string.please_try_again);
                            this.mActivity.mCurrentDialog = 978;
                            if (dialogShowable) {
                                this.mActivity.betterShowDialog(978);
                                return true;
                            }
                            this.mActivity.mShouldShowDialog = true;
                        }
                    } else if (mesg.equals(this.mActivity.getString(R.string.update_evernote_error_message))) {
                        this.mActivity.mCurrentDialog = 3977;
                        if (dialogShowable) {
                            this.mActivity.betterShowDialog(3977);
                            return true;
                        }
                        this.mActivity.mShouldShowDialog = true;
                    } else if (mesg.equals(this.mActivity.getString(R.string.version_unsupported_dlg))) {
                        this.mActivity.mCurrentDialog = 3976;
                        if (dialogShowable) {
                            this.mActivity.betterShowDialog(3976);
                            return true;
                        }
                        this.mActivity.mShouldShowDialog = true;
                    } else if (mesg.equals(this.mActivity.getString(R.string.invalid_auth_password_expired_non_en))) {
                        this.mActivity.mCurrentDialog = 980;
                        if (dialogShowable) {
                            this.mActivity.betterShowDialog(980);
                            return true;
                        }
                        this.mActivity.mShouldShowDialog = true;
                    } else if (mesg.equals(this.mActivity.getString(R.string.sso_cannot_find_account))) {
                        // The SSO message is a format string that the extra email fills in.
                        // Without an email, the generic text is used and an error is logged.
                        if (!TextUtils.isEmpty(displayEmail)) {
                            T t = this.mActivity;
                            t.msDialogMessage = String.format(mesg, displayEmail);
                        } else {
                            T t2 = this.mActivity;
                            t2.msDialogMessage = t2.getString(R.string.sso_cannot_find_account_generic);
                            logger.logError("buildDialog(): fallback to generic message for \"cannot find account\" dialog", null);
                        }
                        this.mActivity.mCurrentDialog = 1061;
                        if (dialogShowable) {
                            this.mActivity.betterShowDialog(1061);
                            return true;
                        }
                        this.mActivity.mShouldShowDialog = true;
                        // Returns true whether the dialog is shown now or deferred.
                        return true;
                    } else if (mesg.equals(this.mActivity.getString(R.string.sso_associate_desc)) && (this.mActivity instanceof LandingActivityV7)) {
                        ((LandingActivityV7) this.mActivity).startOpenIdAssociation(displayEmail);
                        return true;
                    } else if (mesg.equals(this.mActivity.getString(R.string.sso_authentication_required))) {
                        return false;
                    } else {
                        // A deactivated account only adds an analytics event before the generic
                        // dialog.
                        if (this.mActivity.getString(R.string.username_deactivated).equals(mesg)) {
                            AnalyticsTracker.sendEvent("account_login", "show_wechat_login_dialog", "account_deactived", null);
                        }
                    }
                }
                logger.logDebug("handleLoginResult(): showing LOGIN_ERROR dialog", null);
                this.mActivity.mCurrentDialog = 977;
                if (dialogShowable) {
                    this.mActivity.betterShowDialog(977);
                } else {
                    this.mActivity.mShouldShowDialog = true;
                }
                return true;
        }
    }

    @Override
    public String getSignInLabel(Context context, int stringId) {
        return context.getString(R.string.sign_in_caps);
    }

    @Override
    public int getDialogId() {
        return 975;
    }

    @Override
    public void onBootstrapInfoReceived(BootstrapInfo bootstrap) {
        logger.logDebug("bootstrapInfoReceived", null);
        handleBootstrapInfo(bootstrap);
    }

    /**
     * Does nothing until views are bound, which it checks through serviceSwitchView. Once bound,
     * it redraws the labels and moves to the ready state.
     */
    private void handleBootstrapInfo(BootstrapInfo bootstrap) {
        int size;
        logger.logDebug("handleBootstrapInfo", null);
        if (this.serviceSwitchView != null) {
            if (bootstrap.getProfiles() == null) {
                size = 0;
            } else {
                size = bootstrap.getProfiles().size();
            }
            updateServiceLabels();
            updateSignInButton();
        }
    }

    /**
     * Works from the cached bootstrap response. If it has info, the fragment goes to the ready
     * state; otherwise a non-empty host error shows the error state. With neither, the view stays
     * as it is, for example still showing the waiting text set in onCreateView.
     */
    private void refreshBootstrap() {
        if (this.mActivity == null) {
            logger.logWarn("refreshBootstrap - mActivity is null; aborting", null);
            return;
        }
        BootstrapClient.BootstrapResponse response = BootstrapManager.getInstance().getWrapper();
        if (response != null) {
            BootstrapInfo info = response.getBootstrapInfo();
            if (info != null) {
                onBootstrapInfoReceived(info);
            } else if (!TextUtils.isEmpty(((RegistrationBootstrapHost) this.mActivity).getBootstrapError())) {
                onBootstrapError(((RegistrationBootstrapHost) this.mActivity).getBootstrapError());
            }
        } else if (!TextUtils.isEmpty(((RegistrationBootstrapHost) this.mActivity).getBootstrapError())) {
            onBootstrapError(((RegistrationBootstrapHost) this.mActivity).getBootstrapError());
        }
    }

    /**
     * Both labels are filled from format strings with service names chosen by the selected
     * profile's name; with no selected profile nothing changes. The email hint is set only when
     * bootstrap info is present.
     */
    private void updateServiceLabels() {
        String format = this.mActivity.getString(R.string.current_service);
        String format2 = this.mActivity.getString(R.string.switch_to);
        if (BootstrapManager.getInstance().getSelectedBootstrapProfile() != null) {
            if ("Evernote-China".equals(BootstrapManager.getInstance().getSelectedBootstrapProfile().getName())) {
                this.currentServiceView.setText(String.format(format, "印象笔记"));
                this.serviceSwitchView.setText(String.format(format2, "Evernote International"));
            } else {
                // Uses BootstrapUtil.hasMultipleProfiles, a different method from this class's
                // hasMultipleProfiles.
                this.currentServiceView.setText(String.format(format, BootstrapUtil.hasMultipleProfiles() ? "Evernote International" : "Evernote"));
                this.serviceSwitchView.setText(String.format(format2, "印象笔记"));
            }
            BootstrapClient.BootstrapResponse response = BootstrapManager.getInstance().getWrapper();
            if (response != null && response.getBootstrapInfo() != null) {
                this.usernameView.setHint(R.string.email);
            }
        }
    }

    @Override
    public void onBootstrapError(String errorStatus) {
        logger.logDebug("bootstrapErrorReceived", null);
        this.signInButton.setEnabled(false);
        this.signInButton.setText(R.string.no_connection_found);
        this.errorView.setText(errorStatus);
        this.errorView.setVisibility(View.VISIBLE);
        this.resetPasswordView.setVisibility(View.GONE);
        this.tryAgainView.setVisibility(View.VISIBLE);
        // The try-again view gets its listener only here, so before the first bootstrap error it
        // has none.
        this.tryAgainView.setOnClickListener(this.clickListener);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // On success, the old password is cleared from the field.
        if (requestCode == 23123 && resultCode == Activity.RESULT_OK) {
            ToastUtils.showToastWithGravity(R.string.password_reset_successful, Toast.LENGTH_LONG, Gravity.NO_GRAVITY);
            this.passwordView.setText("");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        this.rootView = (ViewGroup) inflater.inflate(getLayoutId(), container, false);
        this.rootView.setBackgroundColor(this.mActivity.getResources().getColor(R.color.white));
        bindViews(this.rootView);
        if (AutofillTest.Companion.supportsAutofill() && !AutofillTest.Companion.isAutofillEnabled()) {
            ViewCompat.setAutofillHints(this.passwordView);
        }
        // The current-service label is shown only on tablets.
        if (!DeviceUtils.isTablet()) {
            this.currentServiceView.setVisibility(View.GONE);
        }
        if (savedInstanceState != null && savedInstanceState.containsKey("EXTRA_PREFILL_USERNAME")) {
            this.prefillUsername = savedInstanceState.getString("EXTRA_PREFILL_USERNAME");
        }
        this.serviceSwitchView.setOnClickListener(this.clickListener);
        this.signInButton.setOnClickListener(this.clickListener);
        this.resetPasswordView.setOnClickListener(this.clickListener);
        this.passwordView.setOnKeyListener(new LoginKeyListener(this));
        this.passwordView.addTextChangedListener(new SignInTextWatcher());
        this.usernameView.addTextChangedListener(new SignInTextWatcher());
        this.passwordView.setOnEditorActionListener(new EditorActionHandler());
        setupCreateAccountLink();
        // Clears the host's shared dialog fields so that no leftover message or pending id from
        // earlier use is reused.
        this.mActivity.mShouldShowDialog = false;
        this.mActivity.msDialogMessage = null;
        this.mActivity.mCurrentDialog = null;
        this.signInButton.setEnabled(false);
        this.signInButton.setText(R.string.waiting_for_connection);
        this.usernameView.setOnClickListener(new LoginBackClickListener(this));
        String deviceEmailList = ((RegistrationBootstrapHost) this.mActivity).getDeviceEmailList();
        String[] emailArray = TextUtils.split(deviceEmailList, ",");
        String currentEmail = AccountHolder.getInstance().getUser().getEmail();
        // Current account's email placed ahead of the device emails
        if (!TextUtils.isEmpty(currentEmail) && !Arrays.asList(emailArray).contains(currentEmail)) {
            String[] allEmails = Arrays.copyOf(emailArray, emailArray.length + 1);
            System.arraycopy(allEmails, 0, allEmails, 1, allEmails.length - 1);
            allEmails[0] = currentEmail;
        }
        // Same lookup as refreshBootstrap, but it calls handleBootstrapInfo directly, so a
        // subclass override of onBootstrapInfoReceived is not reached from here.
        BootstrapClient.BootstrapResponse response = BootstrapManager.getInstance().getWrapper();
        if (response != null) {
            BootstrapInfo info = response.getBootstrapInfo();
            if (info != null) {
                handleBootstrapInfo(info);
            } else if (!TextUtils.isEmpty(((RegistrationBootstrapHost) this.mActivity).getBootstrapError())) {
                onBootstrapError(((RegistrationBootstrapHost) this.mActivity).getBootstrapError());
            }
        } else if (!TextUtils.isEmpty(((RegistrationBootstrapHost) this.mActivity).getBootstrapError())) {
            onBootstrapError(((RegistrationBootstrapHost) this.mActivity).getBootstrapError());
        }
        if (!TextUtils.isEmpty(null) && !TextUtils.isEmpty(null)) {
            throw null;
        }
        return this.rootView;
    }

    /**
     * The layout must contain the views that onCreateView uses without null checks: the service
     * switch, sign-in, reset, username, password and current-service views.
     */
    protected abstract int getLayoutId();

    /**
     * One listener is shared by several views and dispatches on view id; ids it does not list do
     * nothing.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            LoginFragment.logger.logDebug("onClick", null);
            switch (v.getId()) {
                case R.id.landing_create_mobile_acount_entrance:
                    ((LandingNavigator) LoginFragment.this.mActivity).showMobilePage();
                    AnalyticsTracker.sendEvent("account_signup", "click_create_with_tel_btn", "", null);
                    return;
                case R.id.landing_reset_password:
                    LoginFragment.this.requestPasswordReset();
                    return;
                case R.id.landing_sign_in_button:
                    LoginFragment.this.signIn();
                    return;
                case R.id.landing_try_again:
                    // Shows the waiting text and asks the host to fetch bootstrap info again; the
                    // button stays disabled until updateSignInButton runs.
                    LoginFragment.this.signInButton.setText(R.string.waiting_for_connection);
                    ((RegistrationBootstrapHost) LoginFragment.this.mActivity).getBootstrapInfo();
                    return;
                case R.id.landing_service_text:
                    LoginFragment.this.switchService();
                    AnalyticsTracker.sendEvent("account_login", "click_switch_service", "", null);
                    return;
                default:
                    return;
            }
        }
    };
    /**
     * Registered in onResume for the profile-selection-changed action and unregistered in onPause,
     * so it refreshes only while the fragment is resumed.
     */
    BroadcastReceiver bootstrapReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LoginFragment.this.refreshBootstrap();
        }
    };

    @Override
    public void onPause() {
        super.onPause();
        this.mActivity.unregisterReceiver(this.bootstrapReceiver);
        // The trimmed username is stored on every pause, and populateSuggestedUsername reads it
        // back as its second choice.
        AppPrefs.lastUsername.setValue(this.usernameView.getText().toString().trim());
    }

    /**
     * Static, so it is shared by every instance and outlives any one fragment; the create-account
     * link sets it to true for the WeChat subclass.
     */
    public static boolean wechatSignupRedirect = false;

    @Override
    public void onResume() {
        logger.logDebug("onResume", null);
        super.onResume();
        // When the manager reports no signed-in session, any leftover dialog 976 from an earlier
        // sign-in attempt is removed.
        if (!this.bootstrapManager.isSignedIn()) {
            this.mActivity.betterRemoveDialog(976);
        }
        // Refreshes from the cache before registering the receiver, so a selection change made
        // while paused is still shown; the username suggestion runs last.
        refreshBootstrap();
        this.mActivity.registerReceiver(this.bootstrapReceiver, new IntentFilter("com.obnevio.action.ACTION_BOOTSTRAP_PROFILE_SELECTION_CHANGED"));
        populateSuggestedUsername();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the normalised username, which onCreateView reads back as prefillUsername so that
        // it wins over the other suggestions.
        outState.putString("EXTRA_PREFILL_USERNAME", getUsername());
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onProfileChanged() {
        setupCreateAccountLink();
    }
}
