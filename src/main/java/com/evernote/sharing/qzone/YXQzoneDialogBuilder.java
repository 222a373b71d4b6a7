/*
 * Builds the Qzone share dialog. It inflates the layout, fills in the note title and url from the
 * presenter, and wires the confirm, cancel, permission-select and three permission-group views to
 * listeners that all receive this builder. selectedLevel is the shared state: it starts at 1, and
 * QzoneOkListener reads it on confirm and passes it to publishWithPermission.
 */
package com.evernote.sharing.qzone;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.obnevio.lightnote.R;

/**
 * @see AlertDialog.Builder  Builder pattern
 */
public class YXQzoneDialogBuilder extends ENAlertDialogBuilder {
    /**
     * Typed as QzoneShareTarget, but cast to QzonePresenter here and in QzoneOkListener, so any
     * other implementation throws ClassCastException.
     */
    QzoneShareTarget presenter;
    /**
     * The permission level sent as rightType when publishing. The group listeners get this builder
     * along with the icon and label views.
     */
    int selectedLevel = 1;

    public YXQzoneDialogBuilder(QzoneShareTarget p, Context context) {
        super(context);
        this.presenter = p;
        View dialogView = LayoutInflater.from(getContext().getApplicationContext().getApplicationContext())
                .inflate(R.layout.qzone_share_dialog, null);

        // This dialog is built only so it can be handed to the cancel listener.
        AlertDialog dialog = setView(dialogView).create();
        TextView permission = (TextView) dialogView.findViewById(R.id.qzone_permission_text);
        TextView shareTitle = (TextView) dialogView
                .findViewById(R.id.qzone_dlg_title);
        shareTitle.setText(((QzonePresenter) presenter).getNoteTitle());
        TextView shareBrief = (TextView) dialogView
                .findViewById(R.id.qzone_dlg_intro);
        shareBrief.setText(((QzonePresenter) presenter).getNoteUrl());
        View ok = dialogView
                .findViewById(R.id.qzone_ok);
        ok.setOnClickListener(new QzoneOkListener(this));

        View cancle = dialogView
                .findViewById(R.id.qzone_cancel);
        cancle.setOnClickListener(new QzoneCancelListener(this, dialog));
        View toggles = dialogView
                .findViewById(R.id.qzone_permission_list);
        View select = dialogView.findViewById(R.id.qzone_permission_select);
        // The selector gets the permission list view and the label, so it can work with both.
        select.setOnClickListener(new PermissionSelectListener(this, toggles, permission));
        /*
         * permission images
         */
        View publicImg = dialogView.findViewById(R.id.qzone_public_img);
        View privateImg = dialogView.findViewById(R.id.qzone_private_img);
        View friendImg = dialogView.findViewById(R.id.qzone_friend_img);

        // Each group listener gets all three icons and the label, so a choice can update every
        // icon, not only its own.
        dialogView.findViewById(R.id.qzone_permission_public_group).setOnClickListener(new PublicGroupListener(this, publicImg, privateImg, friendImg, permission));
        dialogView.findViewById(R.id.qzone_permission_private_group).setOnClickListener(new PrivateGroupListener(this, publicImg, privateImg, friendImg, permission));
        dialogView.findViewById(R.id.qzone_permission_friend_group).setOnClickListener(new FriendGroupListener(this, publicImg, privateImg, friendImg, permission));
    }
}
