/*
 * Completes the offline dialog when done is tapped. The checkbox picks the share level, ALL when
 * checked and META otherwise, and logs a matching analytics event. It then links the notebook held
 * by the owning AddToListClickListener and dismisses the dialog.
 */
package com.evernote.ui.notebook;

import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;

import com.evernote.client.tracker.AnalyticsTracker;

import types.ShareLevel;

class OfflineDoneClickListener implements View.OnClickListener {
    final AddToListClickListener this$1;
    final CheckBox val$offlineCheckBox;
    final Dialog val$offlineDialog;

    OfflineDoneClickListener(AddToListClickListener this$1, CheckBox checkBox, Dialog dialog) {
        this.this$1 = this$1;
        this.val$offlineCheckBox = checkBox;
        this.val$offlineDialog = dialog;
    }

    @Override
    public void onClick(View v) {
        ShareLevel shareLevel;
        // The checkbox is read at tap time, so it reflects the user's final choice.
        if (this.val$offlineCheckBox.isChecked()) {
            AnalyticsTracker.trackEvent("shared_notebook", "recipient", "set_offline", 0);
            shareLevel = ShareLevel.ALL;
        } else {
            shareLevel = ShareLevel.META;
            AnalyticsTracker.trackEvent("shared_notebook", "recipient", "ignore_offline", 0);
        }
        this.this$1.fragment.linkSharedNotebook(this.this$1.record, shareLevel);
        this.val$offlineDialog.dismiss();
    }
}
