/*
 * Changes the reminder subscription level of a linked notebook row, then updates the note list on
 * its UI handler. The posted step runs only if the fragment is still attached and still shows the
 * same notebook. It then stores the new level as the fragment's reminder filter, can show a toast
 * with the notebook title, and asks for a refresh.
 */
package com.evernote.ui;

import android.content.ContentValues;
import android.text.TextUtils;
import android.widget.Toast;

import com.evernote.publicinterface.ProviderUris;
import com.evernote.util.ToastUtils;
import com.obnevio.lightnote.R;
import types.NotificationLevel;

class ReminderSubscriptionRunnable implements Runnable {

    final String noteGuid;
    final NoteListFragment noteListFragment;
    final boolean showToast;
    final NotificationLevel subscriptionState;

    ReminderSubscriptionRunnable(NoteListFragment noteListFragment2, NotificationLevel subscriptionState2, String noteGuid2, boolean showToast2) {
        this.noteListFragment = noteListFragment2;
        this.subscriptionState = subscriptionState2;
        this.noteGuid = noteGuid2;
        this.showToast = showToast2;
    }

    public void run() {
        ContentValues values = new ContentValues();
        // Both columns are written in one update: the dirty flag as 1 and the level as its int
        // value.
        values.put("are_subscription_settings_dirty", Integer.valueOf(1));
        values.put("subscription_settings", Integer.valueOf(this.subscriptionState.getValue()));
        try {
            // The selection matches the row whose guid equals noteGuid, and skips it when it
            // already holds this level. With level value 2 the arguments are noteGuid and "2". The
            // UI step is posted whatever the update count.
            this.noteListFragment.getAccount().getTimer().update(ProviderUris.LinkedNotebooks.linkedNotebooksUri, values, "guid= ? AND subscription_settings != ?", new String[]{this.noteGuid, "" + this.subscriptionState.getValue()});
            this.noteListFragment.uiHandler.post(new Runnable() {

                public void run() {
                    // The fragment may have detached before the posted step runs.
                    if (ReminderSubscriptionRunnable.this.noteListFragment.isAttachedToActivity()) {
                        ReminderSubscriptionRunnable reminderSubscriptionRunnable = ReminderSubscriptionRunnable.this;
                        // If the fragment now shows another notebook, the write stays but its UI
                        // is untouched.
                        if (reminderSubscriptionRunnable.noteListFragment.linkedNotebookGuid != null && reminderSubscriptionRunnable.noteListFragment.linkedNotebookGuid.equals(reminderSubscriptionRunnable.noteGuid)) {
                            ReminderSubscriptionRunnable reminderSubscriptionRunnable2 = ReminderSubscriptionRunnable.this;
                            reminderSubscriptionRunnable2.noteListFragment.reminderFilter = reminderSubscriptionRunnable2.subscriptionState;
                            if (reminderSubscriptionRunnable2.showToast) {
                                // NONE picks the unsubscribed message; every other level picks the
                                // subscribed one.
                                int messageId = ReminderSubscriptionRunnable.this.subscriptionState == NotificationLevel.NONE ? R.string.unsubscribed_to_reminders_in : R.string.subscribed_to_reminders_in;
                                // No toast is shown when the cached title is empty or the activity
                                // is gone. The title fills the string's format placeholder.
                                if (!TextUtils.isEmpty(ReminderSubscriptionRunnable.this.noteListFragment.cachedTitle)) {
                                    BetterFragmentActivity mActivity = ReminderSubscriptionRunnable.this.noteListFragment.mActivity;
                                    if (mActivity != null) {
                                        ToastUtils.showToastText(String.format(mActivity.getString(messageId), ReminderSubscriptionRunnable.this.noteListFragment.cachedTitle), Toast.LENGTH_SHORT);
                                    }
                                }
                            }
                            ReminderSubscriptionRunnable.this.noteListFragment.needsRefresh();
                        }
                    }
                }
            });
        } catch (Exception e) {
            NoteListFragment.LOG.logError("unable to update reminder subscription: ", e);
        }
    }
}
