/*
 * Counts down on the SMS code resend button of the verification screen, showing the seconds left,
 * then makes the button usable for a new request.
 */
package com.obnevio.wallet;

import android.graphics.Color;
import android.os.CountDownTimer;

import com.obnevio.lightnote.R;

class SmsCodeCountdownTimer extends CountDownTimer {

    private final WalletSecurityVerificationActivity activity;

    SmsCodeCountdownTimer(WalletSecurityVerificationActivity activity, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.activity = activity;
    }

    @Override
    public void onFinish() {
        activity.counter.setTextColor(Color.parseColor("#333333"));
        activity.counter.setText(R.string.retrieve);
        // Re-enabling the button is what lets the user tap to request a new code.
        activity.counter.setEnabled(true);

    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Integer division truncates, so 4,999 ms remaining shows as "4s".
        activity.counter.setText(String.valueOf((int) (millisUntilFinished / 1000)) + "s " + "后可重新获取");
    }

}
