/*
 * Handles the server reply to an SMS code check. An empty sign shows the code error. A non-empty
 * sign is saved with the current time in static fields of the verification activity and forwarded
 * to the trade code screen, and the verification screen is then closed.
 */
package com.obnevio.wallet;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import app.http.callback.ResponseCallback;

import com.google.gson.Gson;
import com.obnevio.wallet.request.reply.account.VerifySmsConfirmationCodeReply;

class WalletSmsVerifyHandler extends ResponseCallback {

    private final WalletSecurityVerificationActivity activity;

    WalletSmsVerifyHandler(WalletSecurityVerificationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(int i, String s) {
        VerifySmsConfirmationCodeReply reply = new Gson().fromJson(s, VerifySmsConfirmationCodeReply.class);
        // A null sign and an empty sign both count as a failed check.
        if (TextUtils.isEmpty(reply.sign)) {
            activity.confirmationCodeError.setVisibility(View.VISIBLE);
        } else {
            activity.confirmationCodeError.setVisibility(View.GONE);
            WalletSecurityVerificationActivity.sign = reply.sign;
            // Stored as epoch milliseconds.
            WalletSecurityVerificationActivity.lastVerifyTime = System.currentTimeMillis();
            Intent intent = new Intent(activity, WalletTradeCodeActivity.class);
            intent.putExtra("sign", reply.sign);
            activity.startActivity(intent);
            activity.finish();
        }
    }

    @Override
    public void onFailure(int i, String s) {

    }
}
