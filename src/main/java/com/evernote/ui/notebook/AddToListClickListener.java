/*
 * Handles a tap that adds a shared notebook to the user's list. It logs an analytics event, clears
 * the pending link launch action, then takes one of two paths. If the offline-notebook feature is
 * off for the fragment's account, it links the notebook at META level right away. If the feature
 * is on, it shows a dialog whose done and cancel listeners finish the link later.
 */
package com.evernote.ui.notebook;

import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;

import com.evernote.client.NotebookRecord;
import com.evernote.client.tracker.AnalyticsTracker;
import com.evernote.util.FeatureFlags;
import com.evernote.util.AppComponents;
import com.obnevio.lightnote.R;

import types.ShareLevel;

class AddToListClickListener implements View.OnClickListener {
    final NotebookFragment fragment;
    final NotebookRecord record;

    AddToListClickListener(NotebookFragment fragment, NotebookRecord record) {
        this.fragment = fragment;
        this.record = record;
    }

    @Override
    public void onClick(View v) {
        AnalyticsTracker.trackEvent("shared_notebook", "recipient", " add_to list", 0);
        this.fragment.clearLaunchAction("ACTION_LINK_NOTEBOOK");
        // When the feature is off, no dialog is shown and nothing more is asked of the user.
        if (AppComponents.features().isFeatureEnabledFor(FeatureFlags.Feature.OFFLINE_NOTEBOOK, this.fragment.getAccount())) {
            AnalyticsTracker.trackPageView("/setOfflineSharedNotebook");
            View dialogView = this.fragment.mActivity.getLayoutInflater().inflate(R.layout.offline_notebook_dialog, null);
            Dialog dialog = new Dialog(this.fragment.mActivity);
            // The no-title feature must be requested before setContentView.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(dialogView);
            CheckBox offlineCheckBox = (CheckBox) dialogView.findViewById(androidx.appcompat.R.id.checkbox);
            ((Button) dialogView.findViewById(R.id.done)).setOnClickListener(new OfflineDoneClickListener(this, offlineCheckBox, dialog));
            // Cancelling the dialog still links the notebook, so dismissing it never drops the
            // add.
            dialog.setOnCancelListener(new OfflineDialogCancelListener(this));
            dialog.show();
        } else {
            this.fragment.linkSharedNotebook(this.record, ShareLevel.META);
        }
        // This runs on both paths, and on the dialog path it runs before the user answers, since
        // show returns at once.
        this.fragment.removeDialog(90);
        this.fragment.pendingLinkIntent = null;
    }
}
