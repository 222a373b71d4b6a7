/*
 * Builds the picker result for the list row at the given position and hands it back to the calling
 * activity. The linked notebook GUID and the note GUID come from the fragment's list helper. If
 * the note has resources, the first one's data URI is attached as an image. Setting the result and
 * finishing are posted to the fragment's handler.
 */
package com.evernote.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;

/**
 * Builds the picker result for the chosen note and finishes the activity.
 */
class PickerResultRunnable implements Runnable {

    final NoteListPickerFragment fragment;

    final int position;

    PickerResultRunnable(final NoteListPickerFragment fragment, final int position) {
        this.fragment = fragment;
        this.position = position;
    }

    @Override
    public void run() {
        final Intent intent = new Intent();
        intent.putExtra(
                "LINKED_NOTEBOOK_GUID",
                this.fragment.noteListHelper.getLinkedNotebookGuid(this.position));
        final String guid =
                this.fragment.noteListHelper.getGuid(
                        this.position);
        intent.putExtra("note_guid", guid);
        final ArrayList<Uri> uris =
                this.fragment.noteListHelper.getResourceUris(
                        this.position,
                        null);
        Uri contentUri = null;
        // Only the first resource URI is used; with none, the intent carries just the GUIDs and no
        // data.
        if (uris != null && uris.size() > 0) {
            final Uri noteUri = uris.get(0);
            contentUri = Uri.withAppendedPath(noteUri, "data");
            intent.setDataAndType(contentUri, "image/*");
            // Lets the receiving app read the content URI without holding its own permission.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        NoteListPickerFragment.LOGGER.logDebug("picker giving guid: " + guid + ", resource uri: "
                + contentUri, null);
        this.fragment.handler.post(new Runnable() {

            @Override
            public void run() {
                // The fragment may have detached by the time the post runs; then no result is set
                // and nothing is finished.
                if (!PickerResultRunnable.this.fragment.isAttachedToActivity()) {
                    return;
                }
                PickerResultRunnable.this.fragment.mActivity.setResult(
                        Activity.RESULT_OK, intent);
                PickerResultRunnable.this.fragment.mActivity.finish();
            }
        });
    }
}
