/*
 * Opens the attachment picker dialog for a NewNoteFragment when this RxJava Action runs, but only
 * while the fragment has not exited and is still attached. The dialog gets the fragment as its
 * target and a flag saying whether to offer recording.
 */
package com.evernote.ui;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.evernote.ui.note.CeNoteFragment;

import io.reactivex.functions.Action;

class AttachmentDialogAction implements Action {
    final NewNoteFragment newNoteFragment;

    AttachmentDialogAction(NewNoteFragment newNoteFragment) {
        this.newNoteFragment = newNoteFragment;
    }

    @Override
    public void run() throws Exception {
        if (!(this.newNoteFragment.mbIsExited || !this.newNoteFragment.isAttachedToActivity())) {
            NewNoteFragment newNoteFragment = this.newNoteFragment;
            // A CeNoteFragment always gets the recording option. Any other fragment gets it only
            // while it is not recording, so isRecording true gives false.
            boolean showRecordOption = !(newNoteFragment instanceof CeNoteFragment) ? !newNoteFragment.isRecording : true;
            FragmentActivity activity = (EvernoteFragmentActivity) this.newNoteFragment.mActivity;
            NoteAttachmentDialog dialog = new NoteAttachmentDialog();
            // The target fragment, with request code 0, is what the dialog can report its choice
            // back to.
            dialog.setTargetFragment(this.newNoteFragment, 0);
            Bundle bundle = new Bundle();
            bundle.putBoolean("EXTRA_SHOW_RECORDING", showRecordOption);
            dialog.setArguments(bundle);
            dialog.show(activity.getSupportFragmentManager(), "NoteAttachmentDialog");
        }
    }
}
