/*
 * Enforces a 60-second wait between SMS one-time-password requests and shows the countdown.
 * sendSmsCode starts a CountdownTask on the presenter's Timer, then sends the request on the io
 * scheduler and passes the result, on the main thread, to SmsSendCallback. The task ticks on the
 * Timer thread and posts view updates to the UI thread. sendAllowed and remainingSeconds are
 * shared across those threads, and sendAllowed returns to true only when the task ends.
 */
package login;

import android.widget.Toast;

import app.log.AppLogger;

import com.evernote.util.SignupUtil;
import com.evernote.util.ToastUtils;
import com.obnevio.lightnote.R;

import java.util.Timer;
import java.util.TimerTask;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.internal.functions.Functions;
import io.reactivex.schedulers.Schedulers;

public class CountdownPresenter<T extends  LandingView> {
    public static final AppLogger LOGGER = new AppLogger(CountdownPresenter.class.getSimpleName(), null);

    public T view;

    /**
     * Created once per presenter; each allowed send schedules a fresh task on it.
     */
    protected Timer timer;
    private int remainingSeconds;

    private boolean sendAllowed = true;

    /**
     * Set from the signup argument; SmsSendCallback reads it to choose the analytics category.
     */
    boolean isSignup;

    public CountdownPresenter(T view) {
        this.view = view;
        this.timer = new Timer();
    }

    /**
     * Returns false without sending while a countdown runs. Otherwise it starts the countdown
     * before the request and returns true even when the request fails, so a failed send still
     * blocks resending until the countdown ends. The signup argument sets the field, while the
     * isSignup argument goes to the request.
     */
    public boolean sendSmsCode(String phoneNumber, boolean resend, boolean signup, CancelClickListener listener, boolean isSignup) {
        this.isSignup = signup;
        if (!sendAllowed) {
            return false;
        }

        if (sendAllowed && timer != null) {
            remainingSeconds = 60;
            sendAllowed = false;
            // The first tick runs at once, then one every 1000 ms.
            timer.schedule(new CountdownTask(),0, 1000);
        }

        try {
            //request sending sms
            SignupUtil.sendOneTimePassword(phoneNumber, resend, isSignup)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SmsSendCallback(this, listener), new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable e) {
                            LOGGER.logError("mobile registration:failed,", new Exception(e));
                            ToastUtils.showToastWithGravity(R.string.mobile_sent_sms_fail, Toast.LENGTH_SHORT, 0);
                        }
                    });

        } catch (Exception e2) {
            e2.printStackTrace();
            LOGGER.logError("mobile registration:failed,", e2);
            ToastUtils.showToastWithGravity(R.string.mobile_sent_sms_fail, Toast.LENGTH_SHORT, 0);
        }

        return true;
    }

    class CountdownTask extends TimerTask {
        @Override
        public void run() {
            // Without a view or activity the tick is skipped but the task is not cancelled, so it
            // tries again each second.
            if (null == view || view.getLandingActivity() == null) {
                return;
            }

            if (remainingSeconds > 1) {
                view.getLandingActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // update the view
                        view.updateCountdown(remainingSeconds--);
                    }
                });
                sendAllowed = false;
            } else {
                if (view.isViewAttached()) {
                    view.getLandingActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            view.onCountdownFinished();
                        }
                    });
                }
                // cancel() stops only this task; the Timer stays usable for the next sendSmsCode.
                cancel();
                sendAllowed = true;
            }
        }
    }


}
