/*
 * Confirm button of the attachment warning shown by SingleNoteShareObserver. It dismisses the
 * warning, then opens the share dialog with the fragment's note details and the observer's share
 * type.
 */
package com.evernote.ui.note;

import android.content.DialogInterface;

import com.obnevio.share.dialog.ShareNoteDialog;

class ShareConfirmClickListener implements DialogInterface.OnClickListener {

    final SingleNoteShareObserver owner;

    ShareConfirmClickListener(SingleNoteShareObserver owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        SingleNoteFragment fragment = owner.fragment;
        ShareNoteDialog.Companion.showDialog(fragment.mActivity, fragment.getGuid(), fragment.getNoteStoreUrl(), fragment.isLinkedNote(),
                fragment.noteHeaderView.isSharePrivilegeValid(), owner.shareType, fragment.shareListener, fragment.isShareWithAttachments());
    }
}
