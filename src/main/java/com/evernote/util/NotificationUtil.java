/*
 * Builds the app's notifications and posts or cancels them through NotificationManagerCompat. Each
 * kind has a fixed id, and reminders use the hashCode of the note's guid as their id. Every post
 * goes through postNotification, so the pair of tag and id names a notification, and a cancel or
 * update has to use the same pair to reach it. builder() applies the defaults and, when the
 * package has a launcher activity, sets it as the tap intent. Two AppPrefs values keep the quick
 * memo choice and the onboarding due time across restarts.
 */
package com.evernote.util;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationManagerCompat;

import com.evernote.AppPrefs;
import com.evernote.Evernote;
import com.evernote.client.Account;
import com.evernote.notifications.ENNotificationsBuilder;
import com.obnevio.lightnote.R;
import com.obnevio.lightnote.activity.MemoNewNoteActivity;

import java.text.DateFormat;
import java.util.Date;

import app.note.ServiceLevel;

/**
 * The app's notifications: reminders, sign-in and purchase errors, subscription notices, the
 * quick memo shortcut. Each account's notifications carry its user id as their tag.
 */
public class NotificationUtil {
    /**
     * Fixed ids per kind; with the account tag, a second post of the same kind for one account
     * replaces the first.
     */
    private static final int ID_AUTH_ERROR = 2;
    private static final int ID_PURCHASE_FAILED = 3;
    private static final int ID_INACTIVE = 4;
    private static final int ID_QUICK_NOTE = 5;
    /**
     * Read at start by enableNewNoteNotificationIfRequired; false until the user turns the quick
     * memo on.
     */
    private static final AppPrefs.BooleanPref QUICK_NOTE_NOTIFICATION = new AppPrefs.BooleanPref("QUICK_NOTE_NOTIFICATION", false);
    /**
     * 0 while nothing is stored; scheduleOnboardingNotification writes it only when it is unset or
     * forced.
     */
    private static final AppPrefs.LongPref ONBOARDING_NOTIFICATION_TIME = new AppPrefs.LongPref("ONBOARDING_NOTIFICATION_TIME", 0L);

    /**
     * A null account gives a null tag, the same tag that cancel(id) uses; for example, user id 42
     * gives the tag "42".
     */
    private static String tag(@Nullable Account account) {
        return account == null ? null : String.valueOf(account.getUserId());
    }

    private static ENNotificationsBuilder builder(Context context) {
        ENNotificationsBuilder builder = new ENNotificationsBuilder(context);
        builder.applyDefaults();
        // Null when the package declares no launcher activity, and then no tap intent is set here.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch != null) {
            builder.setIntent(launch);
        }
        return builder;
    }

    public static void postNotification(Context context, @Nullable Account account, int id, Notification notification) {
        NotificationManagerCompat.from(context).notify(tag(account), id, notification);
    }

    public static void cancelNotification(Context context, int id) {
        // Cancels only the untagged notification with this id, such as the quick memo one, and
        // leaves notifications tagged with a user id alone.
        NotificationManagerCompat.from(context).cancel(id);
    }

    /** Cancels a note's reminder notification. */
    public static void cancelNotification(Account account, String guid, @Nullable String linkedNotebookGuid, int id, @Nullable Bundle pendingIntentIds) {
        // Uses the account's tag, so it reaches the reminder that sendReminderNotification posted
        // for that account under this id.
        NotificationManagerCompat.from(Evernote.getAppContext()).cancel(tag(account), id);
    }

    public static void cancelOnDone(Account account, String guid, @Nullable String linkedNotebookGuid, @Nullable Bundle pendingIntentIds) {
        // The id is the guid's hashCode, the same value that the reminder was posted under.
        cancelNotification(account, guid, linkedNotebookGuid, guid.hashCode(), pendingIntentIds);
    }

    public static void cancelOnDelay(Account account, String guid, @Nullable String linkedNotebookGuid, @Nullable Bundle pendingIntentIds) {
        // Same cancellation as cancelOnDone.
        cancelNotification(account, guid, linkedNotebookGuid, guid.hashCode(), pendingIntentIds);
    }

    /**
     * A null title falls back to the generic reminder string; the text shows the due time as a
     * medium date with a short time in the default locale.
     */
    private static Notification reminder(Context context, @Nullable String title, long due) {
        return builder(context)
                .setContentTitle(title != null ? title : context.getString(R.string.en_notification_reminder))
                .setContentText(DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(new Date(due)))
                .build();
    }

    /** Shows the reminder of a note that is due; true when it was shown. */
    public static boolean sendReminderNotification(Account account, String guid, @Nullable String linkedNotebookGuid, Date due,
                                                   boolean unique, boolean silent, boolean flagged) {
        Context context = Evernote.getAppContext();
        // When the user has blocked the app's notifications, nothing is posted and false tells the
        // caller.
        if (!NotificationManagerCompat.from(context).areNotificationsEnabled()) {
            return false;
        }
        // Posts with a null title, so the generic reminder string shows.
        postNotification(context, account, guid.hashCode(), reminder(context, null, due.getTime()));
        return true;
    }

    /** Updates a note's reminder notification that is showing to the new title and time. */
    public static void updateReminderNotification(Account account, String guid, @Nullable String title, long due) {
        Context context = Evernote.getAppContext();
        // The platform manager is used because it can list the notifications now showing.
        android.app.NotificationManager manager = (android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        for (StatusBarNotification shown : manager.getActiveNotifications()) {
            // Both the id and the account's tag have to match, so a reminder that is not showing,
            // or one of another account, stays as it is; a match is posted again under the same
            // tag and id, which replaces it in place.
            if (shown.getId() == guid.hashCode() && String.valueOf(account.getUserId()).equals(shown.getTag())) {
                postNotification(context, account, guid.hashCode(), reminder(context, title, due));
            }
        }
    }

    public static void updateReminderNotification(Account account, String guid, @Nullable String title, @Nullable Date due) {
        // A removed due date removes the reminder instead of updating it.
        if (due == null) {
            cancelNotification(account, guid, null, guid.hashCode(), null);
        } else {
            updateReminderNotification(account, guid, title, due.getTime());
        }
    }

    /** The account has to sign in again. */
    public static void notifyAuthError(Context context, Account account) {
        // One auth error notification per account; a repeat replaces the earlier one.
        postNotification(context, account, ID_AUTH_ERROR, builder(context)
                .setContentText(context.getString(R.string.en_notification_auth_error)).build());
    }

    public static void notifyPurchaseFailure(Context context, Account account, @Nullable Exception e) {
        // Tagged by account like the auth error, but under its own id.
        postNotification(context, account, ID_PURCHASE_FAILED, builder(context)
                .setContentText(context.getString(R.string.en_notification_purchase_failed)).build());
    }

    /**
     * Built but not posted, so the caller picks the id and posts it; the level's display name
     * fills the string's placeholder.
     */
    public static Notification buildExpiringNotification(Account account, Context context, ServiceLevel level) {
        return builder(context).setContentText(context.getString(R.string.en_notification_expiring,
                com.evernote.AppPreferences.QuotaFormatter.getServiceLevelName(level))).build();
    }

    /**
     * Built like the expiring notice and also left to the caller to post.
     */
    public static Notification buildDowngradeNotification(Account account, Context context, ServiceLevel level) {
        return builder(context).setContentText(context.getString(R.string.en_notification_downgraded,
                com.evernote.AppPreferences.QuotaFormatter.getServiceLevelName(level))).build();
    }

    /** Reminds a user who has not opened the app for a while. */
    public static void notifyUserInactive(Context context, Account account) {
        // One per account under a fixed id, so repeats replace rather than stack.
        postNotification(context, account, ID_INACTIVE, builder(context)
                .setContentText(context.getString(R.string.en_notification_inactive)).build());
    }

    public static void sendInactiveNotification(Context context, Account account) {
        // Second name for notifyUserInactive.
        notifyUserInactive(context, account);
    }

    /** Keeps a notification that opens a new memo, or removes it. */
    public static void setQuickNoteNotification(Context context, boolean enabled) {
        // Stored first, so enableNewNoteNotificationIfRequired restores the same state on the next
        // start.
        QUICK_NOTE_NOTIFICATION.set(enabled);
        if (!enabled) {
            // This untagged cancel matches the untagged post at the end of this method.
            cancelNotification(context, ID_QUICK_NOTE);
            return;
        }
        ENNotificationsBuilder builder = new ENNotificationsBuilder(context);
        builder.applyDefaults();
        // Opens the memo screen directly instead of the launcher that builder() would set.
        builder.setIntent(new Intent(context, MemoNewNoteActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        // Ongoing and not auto-cancelled, so a tap leaves it in place.
        builder.setOngoing(true).setAutoCancel(false).setContentText(context.getString(R.string.en_notification_quick_note));
        // The quick memo belongs to no account, so it is posted untagged and cancel(context, id)
        // can reach it.
        postNotification(context, null, ID_QUICK_NOTE, builder.build());
    }

    /** At start: puts the quick memo notification back when the user had turned it on. */
    public static void enableNewNoteNotificationIfRequired(Context context) {
        // Posts it again after a restart, since the stored choice outlives the notification.
        if (QUICK_NOTE_NOTIFICATION.isEnabled()) {
            setQuickNoteNotification(context, true);
        }
    }

    /** Notes when the onboarding notification is due, delay ms from now. */
    public static void scheduleOnboardingNotification(Account account, Context context, boolean force, long delay) {
        // An earlier due time is kept unless force is true; for example, a delay of 86400000 at
        // time T stores T + 86400000.
        if (force || !ONBOARDING_NOTIFICATION_TIME.isSet()) {
            ONBOARDING_NOTIFICATION_TIME.set(System.currentTimeMillis() + delay);
        }
    }
}
