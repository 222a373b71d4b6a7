/*
 * Toggles the group list under the permission row on each click: a visible list becomes gone, and
 * any other state, gone or invisible, becomes visible, so two clicks bring a shown list back to
 * shown.
 */
package com.evernote.sharing.qzone;

import android.view.View;
import android.widget.TextView;

/**
 * Opens or closes the list of permission groups under the permission row.
 */
class PermissionSelectListener implements View.OnClickListener {
    final YXQzoneDialogBuilder builder;
    final View toggles;
    final TextView permission;

    PermissionSelectListener(YXQzoneDialogBuilder builder, View toggles, TextView permission) {
        this.builder = builder;
        this.toggles = toggles;
        this.permission = permission;
    }

    @Override
    public void onClick(View v) {
        toggles.setVisibility(toggles.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }
}
