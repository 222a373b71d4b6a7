/*
 * Handles the reply to a trade passcode check on the verification screen. A true result returns
 * RESULT_OK with the activity's order number under ORDER_NUMBER and closes the screen. A false
 * result shows the password error tip and keeps the screen open.
 */
package com.obnevio.wallet;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.google.gson.Gson;
import com.obnevio.wallet.request.reply.account.VerifyTradePasscodeReply;
import app.http.callback.ResponseCallback;

class VerifyPasscodeCallback extends ResponseCallback {
    VerifyPasscodeCallback(WalletPasswordVerificationActivity activity) {
        this.activity = activity;
    }

    final WalletPasswordVerificationActivity activity;
    @Override
    public void onSuccess(int responseStatus, String bodyString) {
        VerifyTradePasscodeReply reply = new Gson().fromJson(bodyString, VerifyTradePasscodeReply.class);
        if (reply.result) {
            Intent aIntent = new Intent();
            aIntent.putExtra("ORDER_NUMBER", activity.orderNumber);
            activity.setResult(Activity.RESULT_OK, aIntent);
            activity.finish();
        } else {
            activity.pswErrorTips.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A network failure shows nothing, so the user gets no error tip.
     */
    @Override
    public void onFailure(int responseStatus, String bodyString) {

    }
}
