package com.evernote.ui.notebook;

import android.content.ContentValues;
import android.content.Context;

import com.evernote.client.SyncService;
import com.evernote.publicinterface.ProviderUris;

import java.util.List;

import types.NotificationLevel;

/**
 * Writes the reminder subscriptions chosen in the notebook list to the linked notebooks: the
 * removals get NONE, the selections NOTIFICATION or EMAIL_AND_NOTIFICATION. Each row is marked
 * dirty so that sync sends it; the lists are refreshed on the UI thread afterwards.
 */
class ReminderSubscriptionSyncer implements Runnable {
    final NotebookFragment fragment;
    final List<String> removalKeys;
    final List<String> selectionKeys;
    final List<String> selectionKeysWithEmail;
    final Context context;

    ReminderSubscriptionSyncer(NotebookFragment fragment, List<String> removalKeys, List<String> selectionKeys,
            List<String> selectionKeysWithEmail, Context context) {
        this.fragment = fragment;
        this.removalKeys = removalKeys;
        this.selectionKeys = selectionKeys;
        this.selectionKeysWithEmail = selectionKeysWithEmail;
        this.context = context;
    }

    @Override
    public void run() {
        try {
            setLevel(removalKeys, NotificationLevel.NONE);
            setLevel(selectionKeys, NotificationLevel.NOTIFICATION);
            setLevel(selectionKeysWithEmail, NotificationLevel.EMAIL_AND_NOTIFICATION);
            SyncService.startSync(context, null, "reminderSubscriptions," + getClass().getName());
        } catch (Exception e) {
            NotebookFragment.LOG.logError("unable to update reminder subscriptions", e);
        }
        if (fragment.isAttachedToActivity()) {
            fragment.mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (fragment.isAttachedToActivity()) {
                        fragment.refreshFragments();
                    }
                }
            });
        }
    }

    private void setLevel(List<String> guids, NotificationLevel level) {
        ContentValues values = new ContentValues();
        values.put("are_subscription_settings_dirty", 1);
        values.put("subscription_settings", level.getValue());
        for (String guid : guids) {
            fragment.getAccount().getTimer().update(ProviderUris.LinkedNotebooks.linkedNotebooksUri, values, "guid=?", new String[]{guid});
        }
    }
}
