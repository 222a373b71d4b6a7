package com.evernote.ui.notebook;

import android.view.View;

import com.obnevio.lightnote.R;

import app.note.NotebookPrivilege;
import notestore.SharePrivilege;

/** Picks what the invited people may do: view, edit, or edit and invite others. */
class PermissionPickerClickListener implements View.OnClickListener {

    final NotebookShareActivity activity;

    PermissionPickerClickListener(NotebookShareActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        final SharePermissionDialog dialog = new SharePermissionDialog(activity, activity.getString(R.string.share_permission));
        dialog.setViewVisibility(R.id.stop_sharing, View.GONE);
        dialog.setPermission(NotebookPrivilege.valueOf(activity.permission.name()));
        dialog.setCancelListener(view -> dialog.dismiss());
        dialog.setOkListener(view -> {
            int selected = dialog.getSelectedId();
            if (selected == R.id.can_edit_n_invite) {
                activity.permission = SharePrivilege.FULL_ACCESS;
                activity.permissionPickerText.setText(R.string.can_edit_and_invite);
            } else if (selected == R.id.can_edit) {
                activity.permission = SharePrivilege.MODIFY_NOTEBOOK_PLUS_ACTIVITY;
                activity.permissionPickerText.setText(R.string.can_edit);
            } else if (selected == R.id.can_view) {
                activity.permission = SharePrivilege.READ_NOTEBOOK_PLUS_ACTIVITY;
                activity.permissionPickerText.setText(R.string.can_view);
            }
            dialog.dismiss();
        });
        dialog.show();
    }
}
