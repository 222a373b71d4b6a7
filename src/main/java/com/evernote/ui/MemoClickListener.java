/*
 * Opens the memo screen from the note list, then dismisses the dialog that holds the clicked view.
 */
package com.evernote.ui;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.obnevio.lightnote.ui.MemoMainActivity;

/**
 * Intent to the memo activity
 */
class MemoClickListener implements View.OnClickListener {

    final NoteListFragment fragment;

    final AlertDialog dialog;

    MemoClickListener(
            final NoteListFragment fragment,
            final AlertDialog dialog
    ) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // A detached fragment has no context, so the click is ignored and the dialog stays open.
        if (fragment.getContext() == null) return;
        Intent intent = new Intent();
        // Clear-top reuses a memo activity already in the task and closes the activities above it,
        // instead of stacking a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("FRAGMENT_ID", 6375);
        intent.setClass(fragment.getContext(), MemoMainActivity.class);
        fragment.startActivity(intent);
        dialog.dismiss();
    }
}
