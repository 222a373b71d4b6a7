/*
 * Screen that verifies a bound phone number with an SMS code through a VerifyPhonePresenter and
 * reports the outcome to its host through getResultCode and getResultData. resetCaptchaState
 * starts a 60-second countdown, and while it runs, taps on the get-code link are ignored and the
 * link shows the seconds left. Once onOtpVerified stores the session code request, the result
 * becomes RESULT_OK. The result intent then carries an ExpungeUserParam with the trimmed phone
 * number, its identity type and that request.
 */
package com.evernote.ui.expungeuser.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.api.ExpungeUserParam;
import app.api.IdentityType;
import app.api.SessionCodeRequest;

import com.evernote.android.plurals.PluralFormatter;
import com.evernote.android.plurals.PluralFormatterProvider;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.FragmentClickListener;
import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.evernote.ui.widget.EvernoteEditText;
import com.obnevio.lightnote.R;
import com.obnevio.lightnote.widget.SimpleTitleBar;

import component.ComponentRegistry;
import contract.PhoneVerifyPresenter;
import contract.VerifyPhoneView;
import expunge.VerifyPhonePresenter;

public class VerifyBindedPhoneFragment extends EvernoteFragment implements VerifyPhoneView {
    public static final int defaultDialogId = 0;
    /**
     * Null until onOtpVerified stores it, and cleared again by resetCaptchaState.
     */
    private SessionCodeRequest otpParam;

    private PluralFormatter passwordResolver;
    private EvernoteEditText phoneInput;
    private EvernoteEditText captchaInput;
    private TextView captchaInfoView;
    private TextView expungeView;
    private PhoneVerifyPresenter presenter;
    /**
     * Gates resend taps in onClick; it is cleared on every countdown tick and set back when the
     * countdown finishes or the view is destroyed.
     */
    private boolean captchaEnabled = true;
    /**
     * Runs 60000 ms in 1000 ms steps; this one timer instance is started by resetCaptchaState and
     * cancelled in onDestroyView.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(60000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates, so 42500 ms remaining shows as "42", which fills the "N"
            // placeholder of mobile_captcha_resend.
            String sec = String.valueOf((int) (millisUntilFinished / 1000));
            captchaEnabled = false;
            captchaInfoView.setText(passwordResolver.format(R.string.mobile_captcha_resend, "N", sec));
        }

        @Override
        public void onFinish() {
            captchaEnabled = true;
            captchaInfoView.setText(R.string.mobile_get_SMS_captcha);
        }
    };

    @Override
    public String getTitle() {
        return getString(R.string.expunge_user_account_info_confirm);
    }

    @Override
    public int getResultCode() {
        // Returns RESULT_OK only when both code and session id are present.
        // Otherwise it returns RESULT_CANCELED.
        if (otpParam == null ||
                TextUtils.isEmpty(otpParam.getCode()) ||
                TextUtils.isEmpty(otpParam.getSessionId())) {
            return Activity.RESULT_CANCELED;
        }
        return Activity.RESULT_OK;
    }

    @Override
    public Intent getResultData() {
        Intent result = new Intent();
        ExpungeUserParam param = new ExpungeUserParam();
        // The identity is added only when the phone field has text, so an empty field gives a
        // param with no identity or identity type that still carries otpParam, which may be null.
        if (phoneInput != null && !TextUtils.isEmpty(phoneInput.getText().toString())) {
            param.setIdentity(phoneInput.getText().toString().trim());
            // name() stores the enum constant's name, here "PHONE_NUMBER", as the identity type
            // string.
            param.setIdentityType(IdentityType.PHONE_NUMBER.name());
        }
        param.setOtpParam(otpParam);
        result.putExtra("one_time_password_param_extra", param);
        return result;
    }

    public String getCaptchaText() {
        // Like getPhoneText, this returns "" before the view exists or when the field is empty;
        // because of the trim, whitespace-only input such as "   " also comes back as "".
        if (captchaInput == null || TextUtils.isEmpty(captchaInput.getText())) {
            return "";
        } else {
            return captchaInput.getText().toString().trim();
        }
    }

    public String getPhoneText() {
        if (phoneInput == null || TextUtils.isEmpty(phoneInput.getText())) {
            return "";
        } else {
            return phoneInput.getText().toString().trim();
        }
    }

    public void resetCaptchaState() {
        // Clearing the stored request makes getResultCode report RESULT_CANCELED again until a new
        // code is verified.
        otpParam = null;
        if (captchaInput != null) {
            captchaInput.requestFocus();
        }
        if (countDownTimer != null) {
            countDownTimer.start();
        }
    }

    /**
     * Stored before finishing so that getResultCode reports RESULT_OK from then on.
     */
    public void onOtpVerified(SessionCodeRequest otpParam) {
        this.otpParam = otpParam;
        finishActivity();
    }

    @Override
    public Dialog buildDialog(int dialogId, final int messageId) {
        final int dialogID = dialogId;
        // Only id 9 is built here; a messageId of 0 or less falls back to expunge_user_auth_issue,
        // and OK removes the dialog by the same id.
        if (dialogId == 9) {
            return new ENAlertDialogBuilder(mActivity)
                    .setTitle(R.string.error)
                    .setMessage(
                            messageId > 0 ? messageId : R.string.expunge_user_auth_issue)
                    .setPositiveButton(R.string.ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    betterRemoveDialog(dialogID);
                                }
                            })
                    .create();
        } else {
            return super.buildDialog(dialogId, messageId);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_captcha_info) {
            // The flag is false while the countdown runs, so taps on the get-code link do nothing
            // until onFinish turns it back on.
            if (captchaEnabled) {
                ((VerifyPhonePresenter) presenter).sendCode();
            }
        } else if (v.getId() == R.id.tv_expunge_user) {
            ((VerifyPhonePresenter) presenter).verifyCode();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.expunge_user_verify_binded_phone, container, false);
        presenter = new VerifyPhonePresenter(getContext(), this);
        // The plural formatter comes from the component registry for this fragment and must be set
        // before the countdown first ticks, since onTick uses it.
        passwordResolver = ComponentRegistry.INSTANCE.getComponent(this, PluralFormatterProvider.class).getPluralFormatter();
        SimpleTitleBar titleBar = view.findViewById(R.id.title_bar);
        titleBar.setBackClickListener(new FragmentClickListener(this, 1));
        phoneInput = (EvernoteEditText) view.findViewById(R.id.et_phone_number);
        captchaInput = (EvernoteEditText) view.findViewById(R.id.et_captcha);
        captchaInfoView = (TextView) view.findViewById(R.id.tv_captcha_info);
        expungeView = (TextView) view.findViewById(R.id.tv_expunge_user);
        captchaInfoView.setOnClickListener(this);
        expungeView.setOnClickListener(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        // Cancelling stops ticks from writing to captchaInfoView after the view is gone, and
        // resetting the flag lets a recreated view send a code right away.
        countDownTimer.cancel();
        captchaEnabled = true;
        super.onDestroyView();
    }

    @Override
    public int getDialogId() {
        return defaultDialogId;
    }

    @Override
    protected String getFragmentName() {
        return null;
    }
}
