/*
 * Handles the taps and swipes on collect notifications: static factories build explicit intents
 * aimed back at this receiver, and onReceive dispatches on the intent action. Save cancels the
 * notification, hands the image ids to a background job and broadcasts a UI update with the count.
 * Skip cancels the notification, turns collect off and launches the delegate's handler. Review
 * cancels the notification and opens the gallery. A swipe dismissal only records analytics.
 */
package com.evernote.android.collect.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.core.app.NotificationManagerCompat;

import com.evernote.android.collect.CollectComponent;
import com.evernote.android.collect.gallery.CollectGalleryActivity;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.support.PersistableBundleCompat;
import com.evernote.AppPrefs;
import com.evernote.client.IntentExtrasHelper;
import com.evernote.util.CardScanLauncher;
import com.evernote.util.NotificationsHeaderProvider;

import java.util.Objects;

import navigation.ActivityNavigator;

import navigation.Destination;

import app.log.AppLogger;

import analytics.CollectAnalyticsEvent;

public class NotificationActionReceiver extends BroadcastReceiver {

    public static final int DEFAULT_ID = 0;

    private static final String ACTION_DELETE = "com.evernote.collect.ACTION_DELETE";
    private static final String ACTION_REVIEW = "com.evernote.collect.ACTION_REVIEW";
    private static final String ACTION_SAVE = "com.evernote.collect.ACTION_SAVE";
    private static final String ACTION_SKIP = "com.evernote.collect.ACTION_SKIP";
    private static final String ACTION_UPDATE_UI = "com.evernote.collect.ACTION_UPDATE_UI";

    private static final String EXTRA_IMAGE_IDS = "EXTRA_IMAGE_IDS";
    private static final String EXTRA_NOTIFICATION_ID = "EXTRA_NOTIFICATION_ID";
    private static final String EXTRA_IS_FLE_REVIEW = "EXTRA_IS_FLE_REVIEW";
    private static final String EXTRA_IMAGE_COUNT = "EXTRA_IMAGE_COUNT";
    private static final String EXTRA_ACTION = "EXTRA_ACTION";
    private static final String EXTRA_ENABLE_BADGE = "EXTRA_ENABLE_BADGE";
    private static final String EXTRA_ITEMS_TO_SAVE = "EXTRA_ITEMS_TO_SAVE";

    /**
     * Explicit intent for this receiver; the action string picks the onReceive branch. Called
     * without ids, the varargs array is empty rather than null, so every intent built here carries
     * an id array.
     */
    private static Intent createBaseIntent(Context context, String action, int notificationId,
            int... imageIds) {
        return new Intent(context, NotificationActionReceiver.class)
                .setAction(action)
                .putExtra(EXTRA_IMAGE_IDS, imageIds)
                .putExtra(EXTRA_NOTIFICATION_ID, notificationId);
    }

    /**
     * Review intents carry no image ids; the count is read back only for the analytics event.
     */
    public static Intent createReviewIntent(Context context, int notificationId, boolean isFleReview, int count) {
        return createBaseIntent(context, ACTION_REVIEW, notificationId)
                .putExtra(EXTRA_IS_FLE_REVIEW, isFleReview)
                .putExtra(EXTRA_IMAGE_COUNT, count);
    }

    /**
     * The ids are read back in the save branch and moved into job extras.
     */
    public static Intent createSaveIntent(Context context, int notificationId, int... imageIds) {
        return createBaseIntent(context, ACTION_SAVE, notificationId, imageIds);
    }

    /**
     * A missing id reads as -1 and skips the cancel. Zero is a valid id, so DEFAULT_ID
     * notifications are cancelled. The close broadcast is sent either way.
     */
    private void cancelNotification(Context context, Intent intent) {
        int notificationId = intent.getIntExtra(EXTRA_NOTIFICATION_ID, -1);
        if (notificationId >= 0) {
            NotificationManagerCompat.from(context).cancel(notificationId);
        }

        // remove the notification popup
        context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        // Intents with a null or empty action are ignored before the switch.
        if (TextUtils.isEmpty(action)) {
            return;
        }

        switch (action) {
            case ACTION_DELETE:
                // Swipe dismissal only logs analytics, and only when an entry source extra is
                // present; nothing is cancelled or saved.
                String entrySource = intent.getStringExtra(EXTRA_ACTION);
                if (!TextUtils.isEmpty(entrySource)) {
                    CollectComponent.getInstance()
                            .trackEvent(new CollectAnalyticsEvent(entrySource, "dismiss_swipe"));
                }
                break;
            case ACTION_SAVE:
                int[] imagesToSave = intent.getIntArrayExtra(EXTRA_IMAGE_IDS);
                // A null extra becomes an empty array, so the length checks and the count in the
                // UI broadcast below still work.
                if (imagesToSave == null) {
                    imagesToSave = new int[0];
                }

                // The notification is cancelled before the id check, so it closes even when there
                // is nothing to save.
                cancelNotification(context, intent);

                if (imagesToSave.length > 0) {
                    // The ids are copied into a persistable bundle because job extras are stored
                    // with the job; the saving runs later in that job, not in this receiver.
                    PersistableBundleCompat bundle = new PersistableBundleCompat();
                    bundle.putIntArray(EXTRA_IMAGE_IDS, imagesToSave);

                    JobRequest.Builder task = new JobRequest.Builder("CollectNotificationActionJob");
                    task.setExtras(bundle);
                    // An exact window of 1 ms makes the job run almost at once.
                    task.setExact(1L);
                    task.build().schedule();
                } else {
                    AppLogger.warn("Called save with an empty array");
                }

                // The action has no component set, so any receiver registered for it gets the
                // update. An empty save reports zero items.
                Intent update = new Intent(ACTION_UPDATE_UI);
                update.putExtra(EXTRA_ENABLE_BADGE, false);
                update.putExtra(EXTRA_ITEMS_TO_SAVE, imagesToSave.length);
                context.sendBroadcast(update);

                break;
            case ACTION_SKIP:
                cancelNotification(context, intent);

                // If the delegate is missing, requireNonNull throws after the notification is
                // already cancelled and before the preference is changed.
                NotificationsHeaderProvider headerProvider =
                        (NotificationsHeaderProvider) CollectComponent.getInstance().getDelegate();
                Objects.requireNonNull(headerProvider);
                AppPrefs.COLLECT_ENABLED.setValue(Boolean.FALSE);
                Destination launchHandler = headerProvider.createLaunchHandler(context);
                // The new-task flag goes on the destination's intent before launch, because a
                // receiver's context is not an Activity.
                launchHandler.getIntent().addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                launchHandler.launch(context, intent);
                CollectComponent.getInstance().trackEvent(new CollectAnalyticsEvent("fle_notification", "dismiss_skip"));
                break;
            case ACTION_REVIEW:
                cancelNotification(context, intent);

                boolean isFleReview = intent.getBooleanExtra(EXTRA_IS_FLE_REVIEW, false);
                int imageCount = intent.getIntExtra(EXTRA_IMAGE_COUNT, 0);
                // CLEAR_TOP reuses a gallery already on the back stack; NEW_TASK is needed to
                // start an activity from a receiver.
                Intent gallery = new CollectGalleryActivity.IntentBuilder(context, "notification").build();
                gallery.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                // Throws if no navigator is available, so the gallery is not started in that case.
                Objects.requireNonNull((CardScanLauncher) ActivityNavigator.Companion.get(context));
                IntentExtrasHelper.copyExtras(intent, gallery);
                context.startActivity(gallery);
                // First-run reviews and regular reviews are tracked as different events; only the
                // regular one includes the image count.
                if (isFleReview) {
                    CollectComponent.getInstance().trackEvent(new CollectAnalyticsEvent("fle_notification", "accept"));
                } else {
                    CollectComponent.getInstance()
                            .trackEvent(new CollectAnalyticsEvent("collect", "notification", "review", imageCount));
                }

                break;
            default:
                break;
        }
    }
}
