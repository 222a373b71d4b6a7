/*
 * Runs a fixed sequence of checks and answers true only when every one passes. The checks cover
 * the account kind, a feature switch, registration state, whether the notice was already sent, at
 * least two days since the last launch, a weekday, and a morning hour. Each failing check logs and
 * returns false straight away, and any exception also gives false. Dev and beta builds have two
 * testing hooks. A marker file sends the notice immediately and marks it sent. A preference
 * shortens the inactivity threshold to one hour.
 */
package com.evernote.client;

import android.content.Context;
import android.text.TextUtils;

import buildinfo.BuildInfo;
import app.log.AppLogger;
import com.evernote.Evernote;
import com.evernote.AppPrefs;
import com.evernote.util.Global;
import com.evernote.util.NotificationUtil;
import com.evernote.util.DateTimeUtils;

import java.io.File;
import java.util.Calendar;
import java.util.Date;

/**
 * Decides whether the inactive-user notification should be sent.
 */
public class InactiveNotificationHelper {

    protected static final AppLogger logger = AppLogger.forClass(InactiveNotificationHelper.class);

    /**
     * Checks the marker file only on dev or beta builds. Any failure while checking is logged and
     * treated as no flag.
     */
    private static boolean isTestInactiveFlagSet() {
        if (BuildInfo.getInstance(Evernote.getAppContext()).isDevBuild() || BuildInfo.getInstance(Evernote.getAppContext()).isBetaBuild()) {
            try {
                final String devTestFlag = "/testInactive";
                String deviceNotePath = Global.file().getRootDir();
                File devTestFile = new File(deviceNotePath + devTestFlag);
                if (devTestFile.exists()) {
                    return true;
                }
            } catch (Exception e) {
                logger.logError("InactivityReceiver:error in reading devbuild time", e);
                return false;
            }
        }
        return false;
    }

    /**
     * Function to check for various conditions based on which it determines if we
     * should show inactive user notification or not.
     *
     */
    static boolean shouldSendInactiveNotification(final Context context, Account account) {
        try {
            if (account.getInfo().isBobEnabled()) {
                logger.logDebug("User is BoB, skipping inactive notification", null);
                return false;
            }
            // check if we should be doing this
            if (Global.features().isInactiveNotificationDisabled(account)) {
                logger.logDebug("Skipping inactive notification", null);
                return false;
            }

            // check developer build info
            if (isTestInactiveFlagSet()) {
                // On this test path the notice is sent here and marked sent, so the later
                // already-sent check returns false and the caller does not send it a second time.
                logger.logInfo("InactivityReceiver:sendInactiveNotificationIfNeeded:testing generating notification for user", null);
                NotificationUtil.notifyUserInactive(context, account);
                AppPrefs.INACTIVE_NOTIFICATION_SENT.set(true);
                logger.logInfo("InactivityReceiver:sendInactiveNotificationIfNeeded:testing notification sent", null);
            }

            // check if new user
            if (TextUtils.isEmpty(AppPrefs.REGISTRATION_APP_VERSION.value())) {
                // Returns false when REGISTRATION_APP_VERSION is empty, so only installs with a
                // stored registration version get past this point.
                logger.logDebug("not a new user, no registration app version", null);
                return false;
            }

            // check if we have already sent the notification.
            if (AppPrefs.INACTIVE_NOTIFICATION_SENT.value()) {
                logger.logDebug("notification already sent", null);
                return false;
            }

            long now = System.currentTimeMillis();
            AppPrefs.AppSettings appSettings = AppPrefs.LAST_LAUNCH_TIME;
            // Launch time is recorded first when missing, so the read below never works from an
            // unset value.
            if (!appSettings.isSet()) {
                Evernote.recordLaunchTime(context);
            }
            long inactivityThreshold = DateTimeUtils.daysToMillis(2);
            long lastLaunchTime = appSettings.value();
            // Example: a last launch 50 hours ago gives 50 hours, which is not below the 48-hour
            // threshold, so the check passes. Exactly 48 hours also passes.
            long inactiveTime = now - lastLaunchTime;

            // for testing purposes
            if (AppPrefs.Test.FAKE_INACTIVITY.value()
                    && (BuildInfo.getInstance(context).isBetaBuild() || BuildInfo.getInstance(context).isDevBuild())) {
                logger.logDebug("sendInactiveNotificationIfNeeded()::fake inactivity to 1 hr+++++++++++++++++", null);
                inactivityThreshold = DateTimeUtils.hoursToMillis(1);
            }

            if (inactiveTime < inactivityThreshold) {
                logger.logDebug("InactivityReceiver:sendInactiveNotificationIfNeeded inactivity is NOT less than 2 days", null);
                return false;
            }

            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date());

            // Calendar numbers Sunday as 1 and Saturday as 7, so the check below rejects both
            // weekend days.
            int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);

            // check if it's a week day
            if (dayOfWeek == 7 || dayOfWeek == 1) {
                logger.logDebug("InactivityReceiver:sendInactiveNotificationIfNeeded inactivity occured on a weekend " + calendar.getTime(), null);
                return false;
            }

            // Hours 7 through 11 inclusive pass, which is 07:00 to 11:59 local time. For example,
            // 11:30 passes and 12:05 fails.
            int hour = calendar.get(Calendar.HOUR_OF_DAY);

            // check if the time is right
            if (hour < 7 || hour > 11) {
                logger.logDebug("InactivityReceiver:sendInactiveNotificationIfNeeded inactivity occured on the wrong hour " + calendar.getTime(), null);
                return false;
            }
            logger.logInfo("InactivityReceiver:sendInactiveNotificationIfNeeded generating notification for user", null);
            return true;
        } catch (Exception e) {
            logger.logError("Error in InactivityReceiver:", e);
        }
        return false;
    }
}
