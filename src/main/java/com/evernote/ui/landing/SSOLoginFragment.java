/*
 * Collects an email or username and a password, checks both, then runs a Google sign-in and passes
 * the typed credentials plus the token from that sign-in to the host's login. onCreateView fills
 * the email from the arguments and wires the Enter key, buttons and toolbar. submit validates the
 * fields and either shows error dialog 977 or starts the Google sign-in under request code 11,
 * which onActivityResult turns into login parameters for the host's loginAction. Password reset
 * outcomes arrive through handleResetPasswordResult. The shared BootstrapManager's ready flag lets
 * onResume show a reset confirmation that is still pending.
 */
package com.evernote.ui.landing;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import android.widget.Toast;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;

import com.evernote.client.EvernoteSession;
import com.evernote.client.gtm.tests.AutofillTest;
import com.evernote.client.tracker.AnalyticsTracker;
import com.evernote.ui.BetterFragmentActivity;
import com.evernote.ui.helper.BootstrapManager;
import com.evernote.ui.helper.NetworkUtils;
import com.evernote.ui.widget.AutofillListener;
import com.evernote.ui.widget.EvernoteEditText;
import com.evernote.util.Global;
import com.evernote.util.SnackbarUtils;
import com.evernote.util.SsoTokenHelper;
import com.evernote.util.ToastUtils;
import com.evernote.util.ToolbarUtils;
import com.google.android.gms.common.api.GoogleApiClient;
import com.obnevio.lightnote.R;
import engine.EngineFlags;
import app.log.AppLogger;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.evernote.util.GoogleSignInUtil;

/**
 * T must be an activity that is also a LoginHost, RegistrationBootstrapHost, LandingNavigator and
 * AutofillListener, so the casts of this.activity to those types below cannot fail.
 */
public class SSOLoginFragment<T extends BetterFragmentActivity & LoginHost & RegistrationBootstrapHost & LandingNavigator & AutofillListener> extends BaseAuthFragment<T> implements ResetPasswordResultHandler {
    protected static final AppLogger log = new AppLogger("SSOLoginFragment", null);
    /**
     * Email placed in the email field and in the description text; onCreateView sets it to the
     * empty string when the arguments are missing or lack KEY_EMAIL, so it is never null after the
     * view exists.
     */
    protected String email;
    private View.OnKeyListener enterKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Enter in the password field submits, and returning true consumes the key.
            if (KeyEvent.KEYCODE_ENTER == keyCode) {
                // One press delivers both a down and an up event, so acting only on ACTION_UP
                // submits once per press.
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    submit();
                }
                // The down event is consumed too, so the field never receives Enter itself.
                return true;
            }
            return false;
        }
    };
    /**
     * Root of the inflated layout, used as the anchor for every snackbar this fragment shows.
     */
    protected ViewGroup container;
    protected GoogleApiClient googleApiClient;
    /**
     * Shared instance whose ready and profile-checked flags are read in onResume and reset in
     * showResetSuccess.
     */
    protected BootstrapManager helper = BootstrapManager.getInstance();
    protected Toolbar toolbar;
    protected EvernoteEditText emailField;
    protected EvernoteEditText passwordField;

    static {
        // Runs once, when the class is first initialized, before any instance exists.
        Global.features().load();
    }

    /**
     * Synchronized because both handleResetPasswordResult and onResume can reach it on the same
     * instance; failures are logged instead of thrown, so a bad container does not crash the
     * caller.
     */
    private synchronized void showResetSuccess() {
        try {
            SnackbarUtils.showSnackbar(container, R.string.password_reset_success_sso, 0);
            // Clearing the ready flag keeps onResume from showing the same confirmation again on
            // the next resume.
            helper.setReady(false);
        } catch (Exception e) {
            log.logError("Could not dismiss dialog", e);
        }
    }

    protected void submit() {
        boolean success = false;
        int status = EngineFlags.ordinal(NetworkUtils.validateUsernameOrEmail(emailField.getText().toString()));
        if (status == EngineFlags.ordinal(2)) {
            this.activity.msDialogMessage = this.activity.getString(R.string.invalid_username);
        } else if (status == EngineFlags.ordinal(3)) {
            this.activity.msDialogMessage = this.activity.getString(R.string.invalid_email);
        } else if (status == EngineFlags.ordinal(1)) {
            success = true;
        }
        if (!success) {
            log.logDebug("submit(): Invalid username/email, showing LOGIN_ERROR dialog", null);
            // The base message gets the retry text appended, giving "<invalid email text> <please
            // try again text>" for a rejected email.
            this.activity.msDialogMessage = this.activity.msDialogMessage + " " + this.activity.getString(R.string.please_try_again);
            // The dialog id is recorded in mCurrentDialog as well as shown.
            this.activity.mCurrentDialog = Integer.valueOf(977);
            this.activity.betterShowDialog(977);
            // Focus returns to the field that failed, so the user can correct it straight away.
            emailField.requestFocus();
            return;
        }
        String pw = passwordField.getText().toString();
        // The password is passed as both arguments, and any result other than 1 counts as invalid.
        if (NetworkUtils.validatePassword(pw, pw) != 1) {
            log.logDebug("submit(): Invalid password, showing LOGIN_ERROR dialog", null);
            this.activity.msDialogMessage = this.activity.getString(R.string.invalid_password);
            this.activity.msDialogMessage = this.activity.msDialogMessage + " " + this.activity.getString(R.string.please_try_again);
            this.activity.mCurrentDialog = Integer.valueOf(977);
            this.activity.betterShowDialog(977);
            passwordField.requestFocus();
            return;
        }
        GoogleApiClient client = this.googleApiClient;
        if (client != null) {
            // Request code 11 is the one onActivityResult checks for. With no client, submit ends
            // here and nothing is shown.
            startActivityForResult(GoogleSignIn.getClient(client.getContext(), GoogleSignInUtil.getSignInOptions()).getSignInIntent(), 11);
        }
    }

    @Override
    protected boolean isAutofillAllowed() {
        return true;
    }

    /**
     * Passes both arguments unchanged to the host's resetPasswordAction.
     */
    protected void resetPassword(String str, String str2) {
        ((LoginHost) this.activity).resetPasswordAction(str, str2);
    }

    @Override
    public Dialog buildDialog(int which) {
        T t = this.activity;
        // Only dialog id 1651 is built here, a progress dialog with the please-wait text; every
        // other id returns null.
        if (which != 1651) {
            return null;
        }
        return t.buildProgressDialog(t.getString(R.string.please_wait), false);
    }

    @Override
    public int getDialogId() {
        return 1650;
    }

    @Override
    public boolean handleResetPasswordResult(Intent intent) {
        Bundle bundle = intent.getExtras();
        // A missing status reads as 0 and falls into the generic reset-error snackbar.
        int status = bundle.getInt("status", 0);
        if (status == 1) {
            showResetSuccess();
        } else if (status == 3) {
            ToastUtils.showToastText(bundle.getString("error"), Toast.LENGTH_LONG);
        } else if (status == 0) {
            SnackbarUtils.showSnackbar(this.container, R.string.reset_password_error, 0);
        } else if (LoginFragment.hasMultipleProfiles()) {
            log.logError("handleResetPasswordResult(): Wrong service, should not happen", null);
        } else {
            ToastUtils.showToastText(bundle.getString("error"), Toast.LENGTH_LONG);
        }
        // Always reports the result as handled, whatever the status.
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Results other than the Google sign-in request are left to the superclass.
        if (requestCode != 11) {
            super.onActivityResult(requestCode, resultCode, intent);
            return;
        }
        EvernoteSession.LoginParams params = new EvernoteSession.LoginParams();
        // Username and password are read from the fields when the result arrives, not when submit
        // ran, so edits made in between are what gets sent.
        params.username = emailField.getText().toString();
        params.password = passwordField.getText().toString();
        // The SSO token is pulled from the sign-in result intent and sent together with the typed
        // credentials.
        params.tokenPayload = SsoTokenHelper.getInstance().getTokenFromIntent(intent);
        ((LoginHost) this.activity).loginAction(params);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container2, Bundle savedInstanceState) {
        AnalyticsTracker.trackEvent("account", "bind_accounts", "google_openid_seen", null);
        // attachToRoot is false because the fragment framework adds the returned view itself.
        ViewGroup viewGroup = (ViewGroup) inflater.inflate(R.layout.fragment_sso_login, container2, false);
        this.container = viewGroup;
        Bundle args = getArguments();
        // Falls back to the empty string when there are no arguments or the key is absent.
        if (args == null || (this.email = args.getString("KEY_EMAIL", null)) == null) {
            this.email = "";
        }
        emailField = (EvernoteEditText) viewGroup.findViewById(R.id.sso_login_email);
        // The cast always succeeds because of the type bound on T.
        this.emailField.setOnAutofillListener((AutofillListener) this.activity);
        this.emailField.setText(this.email);
        this.passwordField = (EvernoteEditText) viewGroup.findViewById(R.id.sso_login_password);
        AutofillTest.Companion companion = AutofillTest.Companion;
        if (companion.supportsAutofill() && !companion.isAutofillEnabled()) {
            ViewCompat.setAutofillHints(this.emailField);
            ViewCompat.setAutofillHints(this.passwordField);
        }

        // The listener is attached only to the password field, so Enter submits only from there.
        this.passwordField.setOnKeyListener(this.enterKeyListener);

        ((TextView) viewGroup.findViewById(R.id.sso_desc)).setText(Html.fromHtml(this.activity.getString(R.string.sso_associate_desc, "<b>" + this.email + "</b>")));
        viewGroup.findViewById(R.id.submit).setOnClickListener(new SsoLoginButtonListener(this));
        viewGroup.findViewById(R.id.landing_reset_password).setOnClickListener(new ForgotPasswordClickListener(this));
        this.toolbar = viewGroup.findViewById(R.id.toolbar);
        // submit reads this field later, and its null check there guards the same case.
        this.googleApiClient = ((LoginHost) this.activity).getGoogleApiClient();
        if (this.googleApiClient == null) {
            log.logError("onCreateView(): Google API Client is null!", null);
            // Dismissal is requested without state checks, but the view is still built and
            // returned below.
            dismissAllowingStateLoss();
        }
        ToolbarUtils.setToolbarTitleRes(this.activity, this.toolbar, R.string.sign_in_to_evernote, new SsoLoginDismissListener(this));
        return viewGroup;
    }

    @Override
    public void onDestroy() {
        // Clears the host's current fragment, undoing the registration made in onResume.
        super.onDestroy();
        ((LoginHost) this.activity).setCurrentFragment(null);
        log.logInfo("onDestroy()", null);
    }

    @Override
    public void onPause() {
        try {
            // The keyboard is hidden before the superclass pause; a failure is logged so the pause
            // still completes.
            NetworkUtils.hideKeyboard(passwordField);
        } catch (Exception e) {
            log.logError("onPause() ", e);
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsTracker.trackPageView("/forgetPassword");
        ((LoginHost) this.activity).setCurrentFragment(this);
        // Only while the profile is unchecked does a pending progress dialog 1651 get removed and
        // a ready reset result get shown.
        if (!this.helper.isProfileChecked()) {
            ((BetterFragmentActivity) this.activity).betterRemoveDialog(1651);
            if (this.helper.isReady()) {
                showResetSuccess();
            }
        }
    }

}
