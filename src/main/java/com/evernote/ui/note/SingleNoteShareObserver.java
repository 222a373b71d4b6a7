/*
 * Takes the Boolean from the attachment check and starts sharing the single note. On true it shows
 * a warning dialog and stores a preference flag, and the dialog's confirm button then opens the
 * share dialog through ShareConfirmClickListener. On false it opens the share dialog at once.
 * Subscribe, error and complete events are ignored.
 */
package com.evernote.ui.note;

import android.app.AlertDialog;

import com.obnevio.lightnote.R;
import com.obnevio.share.dialog.ShareNoteDialog;
import com.obnevio.utils.AccountPrefs;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

class SingleNoteShareObserver implements Observer {

    final SingleNoteFragment fragment;

    /**
     * Passed unchanged to ShareNoteDialog on both paths.
     */
    final int shareType;

    SingleNoteShareObserver(SingleNoteFragment singleNoteFragment, int i) {
        this.fragment = singleNoteFragment;
        this.shareType = i;
    }

    public void onSubscribe(Disposable disposable) {
    }

    public void onNext(Object obj) {
        if ((Boolean) obj) {
            new AlertDialog.Builder(this.fragment.mActivity).setMessage(R.string.note_share_attachments_type_file).setPositiveButton(R.string.got_it, new ShareConfirmClickListener(this)).create().show();
            // The flag is stored when the warning appears, not when it is confirmed.
            AccountPrefs.putBoolean(this.fragment.mActivity, "share_note_with_attachment_file", true);
            return;
        }
        ShareNoteDialog.Companion.showDialog(this.fragment.mActivity, this.fragment.getGuid(), this.fragment.getNoteStoreUrl(), this.fragment.isLinkedNote(),
                this.fragment.noteHeaderView.isSharePrivilegeValid(), this.shareType, this.fragment.shareListener, this.fragment.isShareWithAttachments());
    }

    public void onError(Throwable th) {
    }

    public void onComplete() {
    }
}
