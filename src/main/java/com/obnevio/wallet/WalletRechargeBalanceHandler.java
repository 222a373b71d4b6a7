/*
 * Handles the balance deposit request for the recharge screen. Both outcomes dismiss loading
 * dialog 828, and a success also parses the reply, stores it on the activity and displays its
 * deposit options.
 */
package com.obnevio.wallet;

import app.http.callback.ResponseCallback;

import com.google.gson.Gson;
import com.obnevio.wallet.request.reply.LoadBalanceDepositeDataReply;

class WalletRechargeBalanceHandler extends ResponseCallback {

    private final WalletRechargeActivity activity;

    WalletRechargeBalanceHandler(WalletRechargeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(int i, String s) {
        activity.betterRemoveDialog(828);
    }

    @Override
    public void onSuccess(int i, String s) {
        activity.betterRemoveDialog(828);
        // The next line reads the list through this stored field, so the assignment must come
        // first.
        activity.balanceDepositeData = new Gson().fromJson(s, LoadBalanceDepositeDataReply.class);
        WalletRechargeActivity.showBalanceDeposites(activity, activity.balanceDepositeData.balanceDeposites);
    }

}
