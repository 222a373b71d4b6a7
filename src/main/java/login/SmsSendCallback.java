/*
 * Handles the JSON reply to an SMS one-time-password request sent by
 * CountdownPresenter.sendSmsCode, on the main thread. A reply whose success is true shows a toast
 * and passes the reply's phoneNumber field to the CancelClickListener. Any other reply becomes an
 * error dialog on the presenter's landing activity, with a message picked from the first error
 * code.
 */
package login;

import android.widget.Toast;

import com.evernote.client.tracker.AnalyticsTracker;
import com.evernote.ui.landing.LandingActivity;
import com.evernote.util.Global;
import com.evernote.util.ToastUtils;
import com.obnevio.lightnote.R;

import org.json.JSONArray;
import org.json.JSONObject;
import io.reactivex.functions.Consumer;

class SmsSendCallback implements Consumer {
    /**
     * Gives access to the view and to the isSignup flag used for analytics.
     */
    final CountdownPresenter presenter;

    final CancelClickListener listener;

    SmsSendCallback(  CountdownPresenter presenter, CancelClickListener listener){
        this.presenter = presenter;
        this.listener = listener;
    }

    @Override
        public void accept(Object o) throws Exception {
            // The cast sits outside the try, so a reply that is not a JSONObject throws out of
            // accept instead of reaching the catch.
            JSONObject result = (JSONObject) o;
        try {
            if (result.optBoolean("success")) {

                ToastUtils.showToastWithGravity(R.string.mobile_sent_sms_ok, Toast.LENGTH_SHORT, 0);

                // When debug features are enabled, the reply's c field is also shown in a long
                // toast.
                if (Global.features().isDebugEnabled()) {
                    ToastUtils.showToastText(result.optString("c"), Toast.LENGTH_LONG);
                }
                String verifyCode = result.optString("phoneNumber");
                // The listener may be null; then a success shows only the toast.
                if (listener != null) {
                    listener.onSmsSent(verifyCode);
                }
            } else {
                // With no view or activity, the failure is dropped without a dialog.
                if (null == presenter.view || presenter.view.getLandingActivity() == null) {
                    return;
                }
                final LandingActivity activity = presenter.view.getLandingActivity();

                String tooOftenErrorCode = "otp.too.often.error";
                String reachMaxLimitErrorCode = "otp.limit.reached.error";

                JSONArray errors = result.optJSONArray("errors");
                // A missing errors array, first entry or code leaves the generic send-failure
                // message. For example, otp.too.often.error gives the too-often text and is
                // tracked under account_signup or account_login according to presenter.isSignup.
                // otp.limit.reached.error gives the limit text without tracking.
                JSONObject firstError = errors == null ? null : errors.optJSONObject(0);
                String errorCode = firstError == null ? null : firstError.optString("code");

                String errorMessage = activity.getString(R.string.mobile_sent_sms_fail);
                if (errorCode != null && errorCode.equals(tooOftenErrorCode)) {
                    errorMessage = activity.getString(R.string.mobile_opt_too_often);
                    AnalyticsTracker.track(presenter.isSignup ? "account_signup" : "account_login", "show_yx_dialog",
                            "sms_too_frequent", null);
                } else if (errorCode != null && errorCode.equals(reachMaxLimitErrorCode)) {
                    errorMessage = activity.getString(R.string.mobile_opt_reached_limit);
                }

                activity.buildErrorDialog(activity.getString(R.string.mobile_get_opt_fail_title), errorMessage,
                        activity.getString(R.string.reset_password_ok_button), false).show();
            }
        } catch (Exception e1) {
            // Errors here are only printed; a countdown that is already running is unaffected.
            e1.printStackTrace();
        }
    }
}
