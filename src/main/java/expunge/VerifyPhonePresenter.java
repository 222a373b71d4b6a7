/*
 * Runs the bound-phone check of the expunge flow in two steps that share one SessionCodeRequest.
 * sendCode asks for a one-time password for the entered number and stores the returned session id
 * on that request. verifyCode then sets the typed code on the same request and verifies it against
 * the current account, so it relies on an earlier sendCode having stored a session id.
 * requestFailed lets the result handler tell a failed call from a plain false answer.
 */
package expunge;

import android.content.Context;
import android.text.TextUtils;

import app.api.SessionCodeRequest;

import com.evernote.client.EvernoteService;
import com.evernote.ui.expungeuser.fragment.VerifyBindedPhoneFragment;
import com.evernote.util.Global;
import com.evernote.util.SignupUtil;
import com.google.gson.Gson;
import com.obnevio.lightnote.R;

import contract.PhoneVerifyPresenter;
import contract.VerifyPhoneView;

import io.reactivex.internal.functions.Functions;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import io.reactivex.internal.operators.single.SingleCreate;

import io.reactivex.android.schedulers.AndroidSchedulers;

import org.json.JSONObject;

import io.reactivex.plugins.RxJavaPlugins;

import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;

import results.OtpSendResult;

import io.reactivex.schedulers.Schedulers;

public class VerifyPhonePresenter implements PhoneVerifyPresenter {
    /**
     * Number from the last sendCode call.
     */
    private String phone;
    /**
     * Set only by the onErrorReturn handler and reset at the start of each verifyCode.
     */
    private boolean requestFailed;
    /**
     * Reused across calls: sendCode stores or clears the session id, and verifyCode adds the code.
     */
    private SessionCodeRequest verifyRequest = new SessionCodeRequest();
    private VerifyPhoneView view;

    public VerifyPhonePresenter(Context context, VerifyPhoneView view) {
        this.view = view;
    }

    public void sendCode() {
        this.phone = ((VerifyBindedPhoneFragment) this.view).getPhoneText();
        // A number that fails the SignupUtil check gets the not-found dialog without any network
        // call.
        if (SignupUtil.isChinesePhoneNumber(this.phone)) {
            ((VerifyBindedPhoneFragment) this.view).resetCaptchaState();
            try {
                // A failed send becomes an empty JSON object, which onSendResult parses like a
                // reply instead of the error consumer seeing it.
                SignupUtil.sendOneTimePassword(this.phone, false, false).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).onErrorReturnItem(new JSONObject()).subscribe(new Consumer<JSONObject>() {
                    @Override
                    public void accept(JSONObject json) throws Exception {
                        VerifyPhonePresenter.onSendResult(VerifyPhonePresenter.this, json);
                    }
                }, Functions.ERROR_CONSUMER);
                return;
            } catch (Exception e) {
                // Only exceptions thrown while the request is built land here, and they show the
                // generic send-failure dialog.
                e.printStackTrace();
                ((VerifyBindedPhoneFragment) this.view).betterShowDialog(9, R.string.mobile_sent_sms_fail);
                return;
            }
        }
        ((VerifyBindedPhoneFragment) this.view).betterShowDialog(9, R.string.landing_not_found_mobile_phone);
    }

    /**
     * Static helper that takes the presenter explicitly; on the success path it only stores the
     * session id and shows nothing.
     */
    static void onSendResult(VerifyPhonePresenter presenter, JSONObject json) {
        try {
            Gson gson = new Gson();
            OtpSendResult otpSendResult;
            if (json != null) {
                 otpSendResult = gson.fromJson(json.toString(), OtpSendResult.class);
            } else {
                otpSendResult = null;
            }
            int messageId;
            // A null JSON object gives a null result, which is reported as an auth issue.
            if (otpSendResult == null) {
                ((VerifyBindedPhoneFragment) presenter.view).betterShowDialog(9, R.string.expunge_user_auth_issue);
            } else if (!TextUtils.isEmpty(otpSendResult.getSessionId())) {
                // A non-empty session id means the code was sent; it is kept for verifyCode.
                presenter.verifyRequest.setSessionId(otpSendResult.getSessionId());
            } else if (presenter.view != null) {
                messageId = R.string.mobile_sent_sms_fail;
                // The two known error codes get specific messages; any other code keeps the
                // generic send-failure message.
                if (TextUtils.equals(otpSendResult.getErrorCode(), "otp.too.often.error")) {
                    messageId = R.string.mobile_opt_too_often;
                } else if (TextUtils.equals(otpSendResult.getErrorCode(), "otp.limit.reached.error")) {
                    messageId = R.string.mobile_opt_reached_limit;
                }
                // Clears any session id from an earlier successful send, so verifyCode cannot
                // reuse it after this failure.
                presenter.verifyRequest.setSessionId(null);
                ((VerifyBindedPhoneFragment) presenter.view).betterShowDialog(9, messageId);
            }
        } catch (Exception e) {
            // Parsing or view exceptions are only logged, and the user sees no dialog.
            e.printStackTrace();
        }
    }

    public void verifyCode() {
        final String captchaText = ((VerifyBindedPhoneFragment) this.view).getCaptchaText();
        this.requestFailed = false;
        // The code must be set before subscribing, because the io work sends verifyRequest as it
        // is at that moment.
        this.verifyRequest.setCode(captchaText);
        // Account looked up once on the calling thread and used inside the io work.
        final com.evernote.client.Account account = Global.accountManager().getAccount();
        RxJavaPlugins.onAssembly(new SingleCreate(new SingleOnSubscribe<Boolean>() {
            @Override
            public void subscribe(SingleEmitter<Boolean> emitter) throws Exception {
                emitter.onSuccess(EvernoteService.getSessionForAccount(account).getUserStoreClient().verifyOnetimePassword(account.getAuthToken(), VerifyPhonePresenter.this.verifyRequest));
            }
        })).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).onErrorReturn(new Function<Throwable, Boolean>() {
            @Override
            public Boolean apply(Throwable error) throws Exception {
                // Records that the call threw, so the consumer shows the not-this-account message
                // instead of the wrong-code one.
                VerifyPhonePresenter.this.requestFailed = true;
                return Boolean.FALSE;
            }
        }).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean success) throws Exception {
                // Three outcomes: true hands the request to the view, a thrown call reports a
                // phone of another account, and a false answer reports a wrong code.
                if (success.booleanValue()) {
                    ((VerifyBindedPhoneFragment) VerifyPhonePresenter.this.view).onOtpVerified(VerifyPhonePresenter.this.verifyRequest);
                } else if (VerifyPhonePresenter.this.requestFailed) {
                    ((VerifyBindedPhoneFragment) VerifyPhonePresenter.this.view).betterShowDialog(9, R.string.expunge_user_not_current_account_phone);
                } else {
                    ((VerifyBindedPhoneFragment) VerifyPhonePresenter.this.view).betterShowDialog(9, R.string.reset_password_fail_otp);
                }
            }
        }, Functions.ERROR_CONSUMER);
    }
}
