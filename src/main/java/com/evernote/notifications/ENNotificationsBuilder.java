/*
 * Builds the app's notifications on one channel, which is created the first time it is needed. The
 * constructor ensures the channel exists and sets a stock icon. The chainable helpers add the app
 * name as the title, removal on tap, and a tap action that opens an activity.
 */
package com.evernote.notifications;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.obnevio.lightnote.R;

/**
 * A notification of the app, in its notification channel.
 */
public class ENNotificationsBuilder extends NotificationCompat.Builder {
    public static final String CHANNEL_ID = "lightnote_default";

    private final Context context;

    public ENNotificationsBuilder(@NonNull Context context) {
        super(context, CHANNEL_ID);
        this.context = context;
        ensureChannel(context);
        setSmallIcon(android.R.drawable.stat_notify_more);
    }

    public static void ensureChannel(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android O. Checking for an existing channel skips creating it
        // again for every builder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && manager != null && manager.getNotificationChannel(CHANNEL_ID) == null) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.en_notification_channel), NotificationManager.IMPORTANCE_DEFAULT));
        }
    }

    /** The app's title, and gone once tapped. */
    public ENNotificationsBuilder applyDefaults() {
        setContentTitle(context.getString(R.string.app_name));
        setAutoCancel(true);
        return this;
    }

    /** Opens the intent's activity when tapped. */
    public ENNotificationsBuilder setIntent(Intent intent) {
        // The intent's hash serves as the request code, so distinct intents usually get distinct
        // pending intents. FLAG_UPDATE_CURRENT refreshes the extras of a matching pending intent
        // rather than keeping its old ones.
        setContentIntent(PendingIntent.getActivity(context, intent.hashCode(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        return this;
    }
}
