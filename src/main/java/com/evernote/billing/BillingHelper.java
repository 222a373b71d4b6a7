/*
 * Schedules a later retry of a purchase still waiting for the app's server. setAlarm asks the
 * alarm service to broadcast to BillingAlarmReceiver fifteen minutes from now. The receiver
 * resends the stored receipt only if the current account still has a purchase pending there.
 */
package com.evernote.billing;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evernote.client.Account;
import com.evernote.util.Global;

/**
 * Sends a purchase that the app's server has not yet taken again later: setAlarm wakes
 * BillingAlarmReceiver, which resends the stored receipt.
 */
public class BillingHelper {
    static final long RETRY_DELAY = 15 * 60 * 1000L;

    private final Account account;

    public BillingHelper(Account account) {
        this.account = account;
    }

    public void setAlarm(Context context) {
        Intent intent = new Intent(context, BillingAlarmReceiver.class);
        // The user id is the request code, so each account has its own pending intent, and a
        // second call for the same account replaces its alarm instead of adding one.
        PendingIntent pending = PendingIntent.getBroadcast(context, account.getUserId(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarms.set(AlarmManager.RTC, System.currentTimeMillis() + RETRY_DELAY, pending);
    }

    public static class BillingAlarmReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Account account = Global.accountManager().getAccount();
            if (account != null && account.getBillingUtil().getBillingPref().isPurchasePendingEvernoteProcessing(account.getInfo())) {
                account.getBillingUtil().resendGooglePurchaseData(context, null);
            }
        }
    }
}
