/*
 * Dialog click handler for renaming a tag. It reads the new name from the text field and dismisses
 * the dialog. When the condition below holds, it records an analytics event and enqueues a
 * RENAME_TAG intent to EvernoteService carrying the tag guid, the new name and the activity's
 * account.
 */
package com.evernote.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evernote.client.EvernoteService;
import com.evernote.client.tracker.AnalyticsTracker;
import com.evernote.util.Global;

class TagRenameDialogClickListener implements DialogInterface.OnClickListener {
    final EvernoteFragment fragment;
    final EditText textField;
    final String tagGuid;
    final EvernoteFragmentActivity activity;
    final TextView view;

    TagRenameDialogClickListener(EditText editText, EvernoteFragment evernoteFragment, TextView textView, EvernoteFragmentActivity evernoteFragmentActivity, String str) {
        this.textField = editText;
        this.fragment = evernoteFragment;
        this.view = textView;
        this.activity = evernoteFragmentActivity;
        this.tagGuid = str;
    }

    public void onClick(DialogInterface dialogInterface, int i) {
        // Trimmed before use, so surrounding spaces never reach the new name, and an entry of only
        // spaces becomes an empty string.
        String trim = this.textField.getText().toString().trim();
        dialogInterface.dismiss();
        // The rename is queued only while the fragment is attached and the view is not VISIBLE.
        // Otherwise the dialog just closes.
        if (this.fragment != null && this.fragment.isAttachedToActivity() && this.view.getVisibility() != View.VISIBLE) {
            AnalyticsTracker.trackEvent("tag-edited", "tag_menu", "tag_renamed");
            // An explicit intent aimed at the service class, built from the activity as its
            // context.
            Intent intent = new Intent("com.obnevio.action.RENAME_TAG", null, this.activity, EvernoteService.class);
            intent.putExtra("tag_guid", this.tagGuid);
            intent.putExtra("tag_name", trim);
            Global.accountManager().putAccountInIntent(intent, this.activity.getAccount());
            EvernoteService.enqueueWork(intent);
        }
    }
}
