/*
 * Handles the offline switch in the notebook dialog. With the offline feature on for the account,
 * it records the choice for submission; otherwise it reverts a check and shows the upgrade prompt.
 */
package com.evernote.ui;

import android.widget.CompoundButton;

import com.evernote.util.FeatureFlags;
import com.evernote.util.Global;

class OfflineNotebookCheckListener implements CompoundButton.OnCheckedChangeListener {
    final NotebookNameDialog dialog;

    OfflineNotebookCheckListener(NotebookNameDialog dialog) {
        this.dialog = dialog;
    }

    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (Global.features().isEnabled(FeatureFlags.Feature.OFFLINE_NOTEBOOK, this.dialog.account)) {
            this.dialog.offlineEnabled = isChecked;
            return;
        }
        if (isChecked) {
            this.dialog.offlineSwitch.setCheckedDontNotify(false);
        }
        // 0 is View.VISIBLE, so the prompt also appears when the switch is turned off.
        this.dialog.upgradeRequiredView.setVisibility(0);
    }
}
