/*
 * Runs a phone signup page where the user requests an SMS verification code, enters it with a
 * password and submits registration. SimpleCountdownPresenter sends the code and drives the resend
 * countdown back through updateCountdown and onCountdownFinished, with this fragment as its
 * ProgressLandingView. submitRegistration checks the mobile number, code, password and network in
 * turn and reports problems through dialog 1052. When all checks pass it saves the signup fields
 * in AppPrefs and asks the landing activity to request registration URLs. The mobile number is
 * kept in prefillUsername and saved under EXTRA_PREFILL_USERNAME so it survives state restoration.
 */
package com.evernote.ui.landing;

import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.api.BootstrapInfo;

import com.evernote.AppPrefs;
import com.evernote.android.plurals.PluralFormatter;
import com.evernote.android.plurals.PluralFormatterProvider;
import com.evernote.client.tracker.AnalyticsTracker;
import com.evernote.constants.DisclaimerLinks;
import com.evernote.ui.helper.NetworkUtils;
import com.evernote.ui.widget.EvernoteEditText;
import com.evernote.util.SignupUtil;
import com.obnevio.lightnote.R;
import com.obnevio.privacy.PrivacyManager;

import component.ComponentRegistry;
import login.CountdownPresenter;
import login.LandingView;
import login.ProgressLandingView;
import login.SimpleCountdownPresenter;

public class MobileCreateFragment<T extends LandingActivityV7>
        extends RegistrationFragment<T> implements View.OnClickListener, ProgressLandingView {

    protected TextView mobileView;
    private EvernoteEditText captchaInput;
    private TextView captchaButton;
    private TextView notGetOtpView;
    private EvernoteEditText passwordInput;
    /**
     * Created in initViews; requestCaptcha and submitRegistration use it without a null check, so
     * they need the view to exist.
     */
    private SimpleCountdownPresenter presenter;

    /**
     * Mobile number used to re-fill the mobile number field after the instance state is restored.
     */
    private String prefillUsername;
    /**
     * Loaded in onCreateView, and again in updateCountdown if still null.
     */
    private PluralFormatter pluralsFormatter;

    @Override
    public LandingActivity getLandingActivity() {
        return (LandingActivity) activity;
    }

    public void clearInputs() {
        if (captchaInput != null) {
            captchaInput.setText("");
        }
        if (passwordInput != null) {
            passwordInput.setText("");
        }
    }

    /**
     * Puts the network-unreachable text into the activity's dialog message and shows dialog 2;
     * true tells the caller to stop.
     */
    private boolean checkNetworkUnreachable() {
        if (NetworkUtils.isNetworkUnreachable(activity)) {
            ((LandingActivityV7) activity).msDialogMessage = ((LandingActivityV7) activity).getString(R.string.network_is_unreachable);
            showDialog(2);
            return true;
        }
        return false;
    }

    @Override
    public int getDialogId() {
        return 0;
    }

    @Override
    public void showErrorMessage(String message) {
        // A null message keeps text already stored in msDialogMessage, which lets
        // submitRegistration set the text first and then call this with null.
        if (message != null) {
            ((LandingActivityV7) activity).msDialogMessage = message;
        }
        ((LandingActivityV7) activity).mCurrentDialog = 1052;
        ((LandingActivityV7) activity).betterShowDialog(1052);
    }

    public void setMobileText(String username) {
        // Stored even before the view exists, so onSaveInstanceState can still save it.
        prefillUsername = username;
        if (mobileView != null) {
            mobileView.setText(username);
        }
    }

    protected void requestCaptcha(String mobileUrl) {
        if (checkNetworkUnreachable()) {
            return;
        }
        // After the code is requested, the password field and the code-help link become visible
        // and focus moves to the code field.
        presenter.sendSmsCode(mobileUrl,false, true,null, false);
        passwordInput.setVisibility(View.VISIBLE);
        notGetOtpView.setVisibility(View.VISIBLE);
        captchaInput.requestFocus();

        AnalyticsTracker.trackEvent("account_signup", "click_get_verification_code", "", null);
    }

    @Override
    public void updateCountdown(int seconds) {
        // The button stays disabled until onCountdownFinished enables it again.
        captchaButton.setEnabled(false);
        if (pluralsFormatter == null) {
            pluralsFormatter = ComponentRegistry.instance.get(this, PluralFormatterProvider.class).getPluralFormatter();
        }
        // The label shows one less than the given count: seconds 60 puts "59" into the N
        // placeholder.
        captchaButton.setText(pluralsFormatter.format(R.string.mobile_captcha_resend, "N", Integer.toString(seconds - 1)));
    }

    @Override
    public void onCountdownFinished() {
        captchaButton.setEnabled(true);
        captchaButton.setText(getResources().getString(R.string.mobile_get_SMS_captcha));
    }

    @Override
    public String getPassword() {
        // Returns the password text with surrounding whitespace trimmed.
        return passwordInput.getText().toString().trim();
    }

    public void submitRegistration(@NonNull final String mobileUrl) {
        if (checkNetworkUnreachable()) {
            return;
        }
        String captchaUrl = captchaInput.getText().toString();
        String password = passwordInput.getText().toString();
        CountdownPresenter countdownPresenter = presenter;
        // The presenter's view is this fragment, so messages and error dialogs go through the same
        // activity and showErrorMessage as elsewhere.
        LandingActivity landingActivity = countdownPresenter.view.getLandingActivity();
        String nullMobileMessage = landingActivity.getString(R.string.wechat_null_mobile);
        // Checks run in order: empty mobile, empty code, rejected password, unreachable network.
        // Only the first failure is reported.
        if (TextUtils.isEmpty(mobileUrl)) {
            landingActivity.msDialogMessage = nullMobileMessage;
            ((ProgressLandingView) countdownPresenter.view).showErrorMessage(null);
            return;
        }
        LandingActivity captchaActivity = countdownPresenter.view.getLandingActivity();
        String nullCaptchaMessage = captchaActivity.getString(R.string.mobile_null_opt);
        if (TextUtils.isEmpty(captchaUrl)) {
            captchaActivity.msDialogMessage = nullCaptchaMessage;
            ((ProgressLandingView) countdownPresenter.view).showErrorMessage(null);
        } else if (!SignupUtil.validatePassword(password, countdownPresenter.view.getLandingActivity())) {
            ((ProgressLandingView) countdownPresenter.view).showErrorMessage(null);
        } else if (NetworkUtils.isNetworkUnreachable(countdownPresenter.view.getLandingActivity())) {
            LandingView landingView = countdownPresenter.view;
            ((ProgressLandingView) landingView).showErrorMessage(
                    landingView.getLandingActivity().getString(R.string.network_is_unreachable));
        } else {
            ((ProgressLandingView) countdownPresenter.view).showGenericProgressDialog();
            // The mobile number is saved as both signup mobile and signup username, together with
            // the code and password, and SIGNUP_FLAG is reset to false before the activity
            // requests registration URLs.
            AppPrefs.SIGNUP_MOBILE.set(mobileUrl);
            AppPrefs.SIGNUP_USERNAME.set(mobileUrl);
            AppPrefs.SIGNUP_CAPTCHA.set(captchaUrl);
            AppPrefs.SIGNUP_PASSWORD.set(password);
            AppPrefs.SIGNUP_FLAG.set(Boolean.FALSE);
            countdownPresenter.view.getLandingActivity().requestRegistrationUrls();
        }
    }

    protected void initViews(View v, Bundle savedInstanceState) {
        presenter = new SimpleCountdownPresenter<>(this);

        mobileView = (TextView) v.findViewById(R.id.landing_mobile);
        // Touch cannot focus the mobile field; tapping it sends the user back through onClick
        // instead.
        mobileView.setFocusableInTouchMode(false);
        captchaInput = (EvernoteEditText) v.findViewById(R.id.mobile_captcha_input);
        captchaButton = (TextView) v.findViewById(R.id.landing_generate_captcha);
        passwordInput = (EvernoteEditText) v.findViewById(R.id.mobile_password_text);
        // The password field and the help link start hidden, and appear once a code is requested
        // or typed.
        passwordInput.setVisibility(View.GONE);

        mobileView.setOnClickListener(this);
        captchaButton.setOnClickListener(this);

        View nextButton = v.findViewById(R.id.mobile_sign_up_button);
        nextButton.setOnClickListener(this);

        notGetOtpView = (TextView) v.findViewById(R.id.mobile_not_get_otp);
        notGetOtpView.setOnClickListener(this);
        notGetOtpView.setVisibility(View.GONE);

        TextView disclaimer = (TextView) v.findViewById(R.id.mobile_create_disclaimer);
        disclaimer.setMovementMethod(LinkMovementMethod.getInstance());

        String s = DisclaimerLinks.fillLinks(((LandingActivityV7) activity).getString(R.string.registration_disclaimer), null);
        disclaimer.setText(Html.fromHtml(s));
        disclaimer.setLinkTextColor(((LandingActivityV7) activity).getResources().getColor(R.color.new_evernote_green));

        captchaInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any non-empty code reveals the password field; clearing the code does not hide
                // it again.
                if (s.length() > 0){
                    passwordInput.setVisibility(View.VISIBLE);
                }
            }
        });

        // The disclaimer shows only when PrivacyManager says the privacy dialog should be shown.
        if (PrivacyManager.INSTANCE.shouldShowPrivacyDialog()) {
            disclaimer.setVisibility(View.VISIBLE);
        } else {
            disclaimer.setVisibility(View.GONE);
        }

        // Restores the number saved by onSaveInstanceState under the same key.
        if (savedInstanceState != null && savedInstanceState.containsKey("EXTRA_PREFILL_USERNAME")) {
            prefillUsername = savedInstanceState.getString("EXTRA_PREFILL_USERNAME");
            if (mobileView != null) {
                mobileView.setText(prefillUsername);
            }
        }
    }

    @NonNull
    protected String getMobileText() {
        // Returns an empty string before the views exist.
        return mobileView != null ? mobileView.getText().toString() : "";
    }

    @Override
    public void onBootstrapInfoReceived(BootstrapInfo bootstrapInfo) {
    }

    @Override
    public void showGenericProgressDialog() {
        ((LandingActivityV7) activity).showGenericProgressDialog();
    }

    @Override
    public void dismissProgress() {
        if (presenter != null) {
            // Calls sendSmsCode for the current number with the second flag true, where
            // requestCaptcha passes false.
            presenter.sendSmsCode(getMobileText(), true,true, null, false);
        }
    }

    @Override
    public boolean isViewAttached() {
        // Attached only while added, not being removed and with an activity present.
        return !isRemoving() && activity != null && isAdded();
    }

    public void focusCaptchaInput() {
        if (captchaInput != null) {
            captchaInput.requestFocus();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        String mobileUrl = getMobileText();
        switch (id) {
            case R.id.landing_mobile:
                ((LandingActivity) activity).onBackPressed();
                break;
            case R.id.mobile_sign_up_button:
                // Sign-up goes on only for numbers SignupUtil accepts as Chinese phone numbers.
                // Any other number shows a not-found login error.
                if(SignupUtil.isChinesePhoneNumber(mobileUrl)) {
                    submitRegistration(mobileUrl);
                } else  {
                    ((LandingActivityV7) activity).showLoginError(((LandingActivityV7) activity).getString(R.string.landing_not_found_mobile_phone));
                }
                break;
            case R.id.landing_generate_captcha:
                requestCaptcha(mobileUrl);
                break;
            case R.id.mobile_not_get_otp:
                // The help dialog gets the current number and this fragment as its callback.
                NotGetOTPFragment fragment = NotGetOTPFragment.newInstance(mobileUrl);
                fragment.setCallback(this);
                ((LandingActivityV7) activity).showDialogFragment(fragment);
                AnalyticsTracker.trackEvent("account_signup",
                        "click_verification_code_help", "", null);
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent's view is discarded; this fragment inflates and binds its own layout.
        super.onCreateView(inflater, container, savedInstanceState);
        pluralsFormatter = ComponentRegistry.instance.get(this, PluralFormatterProvider.class)
                .getPluralFormatter();
        final View v = inflater.inflate(R.layout.landing_mobile_verify_fragment, container, false);
        initViews(v, savedInstanceState);
        return v;
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // Writes the key even when prefillUsername is null, so restore finds it and sets null
        // text.
        outState.putString("EXTRA_PREFILL_USERNAME", prefillUsername);
    }

    @Override
    public void onResume() {
        // Logs and tracks entry to the phone signup page before super.onResume.
        RegistrationFragment.LOG.logDebug("onResume", null);
        AnalyticsTracker.trackEvent("account_signup", "enter_yx_signup_page", "phone", null);
        super.onResume();
    }

}
