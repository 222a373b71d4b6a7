/*
 * Applies the user's offline and sync choices for notebooks and linked notebooks to the content
 * provider, then triggers a sync and refreshes the notebook fragments. run() first turns the
 * selection bundles into four guid lists, keeping a key only when its flag bundle holds true for
 * it. Each non-empty list becomes one provider update with a guid IN clause. Each update sits in
 * its own try, so a failure is logged and the remaining updates still run. The outcome picks the
 * toast and decides whether a sync is scheduled.
 */
package com.evernote.ui.notebook;

import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import com.evernote.Evernote;
import com.evernote.client.SyncEvent;
import com.evernote.client.SyncService;
import com.evernote.provider.ProviderCacheUtils;
import com.evernote.publicinterface.ProviderUris;
import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.util.ToastUtils;
import com.obnevio.lightnote.R;

import java.util.ArrayList;
import java.util.List;

import types.ShareLevel;

class OfflineNotebookRunnable implements Runnable {

    final NotebookFragment fragment;
    final Bundle offlineSelected;
    final Bundle offlineFlags;
    final Bundle unofflineSelected;
    final Bundle metaSelected;
    final Bundle syncFlags;
    final Bundle syncModes;
    final Bundle syncModeValues;
    final EvernoteFragmentActivity activity;

    OfflineNotebookRunnable(NotebookFragment fragment,
                            Bundle offlineSelected,
                            Bundle offlineFlags,
                            Bundle unofflineSelected,
                            Bundle metaSelected,
                            Bundle syncFlags,
                            Bundle syncModes,
                            Bundle syncModeValues,
                            EvernoteFragmentActivity activity) {

        this.fragment = fragment;
        this.offlineSelected = offlineSelected;
        this.offlineFlags = offlineFlags;
        this.unofflineSelected = unofflineSelected;
        this.metaSelected = metaSelected;
        this.syncFlags = syncFlags;
        this.syncModes = syncModes;
        this.syncModeValues = syncModeValues;
        this.activity = activity;
    }

    @Override
    public void run() {

        List<String> offlineNbks = new ArrayList<>();
        List<String> unofflineNbks = new ArrayList<>();
        List<String> subNbks = new ArrayList<>();
        List<String> offlineSubNbks = new ArrayList<>();

        // offlineSelected and unofflineSelected are filtered by offlineFlags, metaSelected and
        // syncModes by syncFlags. A guid missing from the flag bundle reads as false and is
        // dropped.
        for (String guid : offlineSelected.keySet()) {

            if (offlineFlags.getBoolean(guid)) {
                offlineNbks.add(guid);
            }
        }

        for (String guid : unofflineSelected.keySet()) {

            if (offlineFlags.getBoolean(guid)) {
                unofflineNbks.add(guid);
            }
        }

        for (String guid : metaSelected.keySet()) {

            if (syncFlags.getBoolean(guid)) {
                subNbks.add(guid);
            }
        }

        for (String guid : syncModes.keySet()) {

            // A guid here also needs a stored sync mode whose value does not map to
            // ShareLevel.NONE; a missing int reads as 0.
            if (syncFlags.getBoolean(guid) && ShareLevel.Companion.fromValue(syncModeValues.getInt(guid)) != ShareLevel.NONE) {
                offlineSubNbks.add(guid);
            }
        }

        // Becomes true once any update succeeds. It stays false when every list is empty or every
        // update throws.
        boolean changesMade = false;
        Context context = Evernote.getAppContext();

        ContentValues values = new ContentValues();

        if (offlineNbks.size() > 0) {

            values.put("offline", Boolean.TRUE);
            try {

                // For guids [a, b] the join yields a","b, so the clause becomes guid IN ("a","b").
                fragment.getAccount().getTimer().update(ProviderUris.Notebooks.notebooksUri, values,
                        "guid IN (\"" + TextUtils.join("\",\"", offlineNbks) + "\")", null);

                changesMade = true;

                // Tracking runs only after the update returns; if the update throws, tracking is
                // skipped.
                NotebookFragment.trackDownloadedNotebooks(fragment, offlineNbks);
                changesMade = true;

            } catch (Exception e) {
                NotebookFragment.LOG.logError("downloadOfflineNotebooks()", e);
            }
        }

        if (unofflineNbks.size() > 0) {

            ContentValues unofflineValues = new ContentValues();
            unofflineValues.put("offline", Boolean.FALSE);
            try {

                fragment.getAccount().getTimer().update(ProviderUris.Notebooks.notebooksUri, unofflineValues,
                        "guid IN (\"" + TextUtils.join("\",\"", unofflineNbks) + "\")", null);

                // Cached data for these notebooks is cleared through the activity's account, after
                // the offline flag has been written.
                ProviderCacheUtils.clearCachedNotebooks(activity.getAccount(), unofflineNbks);

                changesMade = true;

            } catch (Exception e) {
                NotebookFragment.LOG.logError("downloadOfflineNotebooks()", e);
            }
        }

        if (subNbks.size() > 0) {

            ContentValues subValues = new ContentValues();
            // Linked notebooks picked here are set to the ALL sync mode in the linked-notebooks
            // table, then tracked like offline notebooks.
            subValues.put("sync_mode", Integer.valueOf(ShareLevel.ALL.getValue()));
            try {

                fragment.getAccount().getTimer().update(ProviderUris.LinkedNotebooks.linkedNotebooksUri, subValues,
                        "guid IN (\"" + TextUtils.join("\",\"", subNbks) + "\")", null);

                changesMade = true;

                NotebookFragment.trackDownloadedNotebooks(fragment, subNbks);
                changesMade = true;

            } catch (Exception e) {
                NotebookFragment.LOG.logError("downloadOfflineNotebooks()", e);
            }
        }

        if (offlineSubNbks.size() > 0) {

            ContentValues offlineSubValues = new ContentValues();
            // These linked notebooks are set to the META sync mode, and their cached
            // linked-notebook data is cleared after the write.
            offlineSubValues.put("sync_mode", Integer.valueOf(ShareLevel.META.getValue()));
            try {

                fragment.getAccount().getTimer().update(ProviderUris.LinkedNotebooks.linkedNotebooksUri, offlineSubValues,
                        "guid IN (\"" + TextUtils.join("\",\"", offlineSubNbks) + "\")", null);

                ProviderCacheUtils.clearCachedLinkedNotebooks(activity.getAccount(), offlineSubNbks);

                changesMade = true;

            } catch (Exception e) {
                NotebookFragment.LOG.logError("downloadOfflineNotebooks()", e);
            }
        }

        // Sync is unblocked whatever the outcome of the updates, before the sync request is
        // logged.
        SyncService.setSyncBlocked(false);

        StringBuilder sb = new StringBuilder().append("downloadOfflineNotebooks,");
        app.text.InfoLogHelper.requestSyncFrom(OfflineNotebookRunnable.class, sb, context, null);

        if (changesMade) {

            ToastUtils.showToastWithGravity(R.string.making_notebooks_offline, Toast.LENGTH_SHORT, Gravity.NO_GRAVITY);
            // A sync is scheduled only when at least one update went through.
            SyncService.scheduleSync(new SyncEvent.NotebookUpdated(fragment.getAccount()), true);

        } else {
            ToastUtils.showToastWithGravity(R.string.no_changes_made, Toast.LENGTH_SHORT, Gravity.NO_GRAVITY);
        }

        // The refresh goes through runOnUiThread so the fragment's views are touched on the UI
        // thread, after all provider writes above have finished.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                fragment.refreshFragments();
            }
        });
    }
}
