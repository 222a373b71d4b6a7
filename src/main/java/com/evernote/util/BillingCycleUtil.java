/*
 * Derives billing-cycle values from an account's info record: a date label from the upload-limit
 * end time, the days left until that end, and a reset of the quota-reached dialog flag when a
 * cycle ends.
 */
package com.evernote.util;

import android.content.Context;

import app.log.AppLogger;
import com.evernote.Evernote;
import com.evernote.client.Account;
import com.evernote.client.AppAccountInfo;

public class BillingCycleUtil {

    protected static final AppLogger logger = AppLogger.forClass(BillingCycleUtil.class);

    public static String getAccountLabel(Context context, AppAccountInfo info) {
        if (info == null) {
            return "";
        }
        return DateTimeUtils.formatDate(context, info.getUploadLimitEnd());
    }

    public static int getRemainingBillingDays(Account account) {
        // An inactive account reports zero days, and its info is never read.
        if (!account.isActive()) {
            return 0;
        }

        AppAccountInfo info = account.getInfo();

        long daysRemaining = DateTimeUtils.daysBetween(info.getUploadLimitEnd(), System.currentTimeMillis());
        // A negative day difference is clamped, so the result is never below zero.
        if (daysRemaining < 0) {
            return 0;
        }

        return (int)daysRemaining;
    }

    public static void onBillingCycleEnd(Account account) {
        if (!Evernote.needsMigrationCheck()) {
            logger.logDebug("onBillingCycleEnd", null);
        }

        final AppAccountInfo info = account.getInfo();
        // Clearing this flag allows the quota-reached dialog to be shown again in the next cycle.
        info.setProQuotaReachedDialogShown(false);
    }
}
