/*
 * Reacts to the offline switch on a notebook's note list. If the OFFLINE_NOTEBOOK feature is off
 * for the account, turning the switch on puts it back off through setCheckedDontNotify and shows
 * the upgrade dialog, while turning it off does nothing. With the feature on, the notebook's
 * offline state is set to match the switch, taking the linked flag into account, and a long toast
 * names the new state.
 */
package com.evernote.ui;

import android.widget.CompoundButton;
import android.widget.Toast;

import com.evernote.util.FeatureFlags;
import com.evernote.util.Global;
import com.evernote.util.ToastUtils;
import com.obnevio.lightnote.R;

class OfflineNotebookCheckedListener implements CompoundButton.OnCheckedChangeListener {
    final NoteListFragment fragment;

    OfflineNotebookCheckedListener(NoteListFragment noteListFragment) {
        this.fragment = noteListFragment;
    }

    public void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        String notebookGuid = this.fragment.getNotebookGuid();
        if (!Global.features().isEnabled(FeatureFlags.Feature.OFFLINE_NOTEBOOK, this.fragment.getAccount())) {
            if (z) {
                this.fragment.offlineSwitch.setCheckedDontNotify(false);
                this.fragment.getAccount().getProviderHelper().showUpgradeDialog(this.fragment.mActivity, this.fragment, 2131, NoteListFragment.LOG, notebookGuid);
            }
        } else {
            this.fragment.getAccount().getProviderHelper().setNotebookOffline(notebookGuid, this.fragment.isLinked, z);
            ToastUtils.showToastText(this.fragment.mActivity.getString(z ? R.string.notebook_available_offline : R.string.notebook_unavailable_offline), Toast.LENGTH_LONG);
        }
    }
}
