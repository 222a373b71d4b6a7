package com.evernote.ui;

import android.net.Uri;

/**
 * Holds the addUriAttachment arguments, fixed when it is built, so the call can run later when it is
 * posted.
 */
class AddUriAttachmentRunnable implements Runnable {
    final NewNoteFragment fragment;
    final Uri uri;
    final int position;
    final String fileName;
    final String mimeType;
    final long length;
    final String guid;

    AddUriAttachmentRunnable(NewNoteFragment fragment, Uri uri, int position, String fileName, String mimeType,
                             long length, String guid) {
        this.fragment = fragment;
        this.uri = uri;
        this.position = position;
        this.fileName = fileName;
        this.mimeType = mimeType;
        this.length = length;
        this.guid = guid;
    }

    @Override
    public void run() {
        NewNoteFragment.LOG.debug("****** addAttachment(): Posting runnable " + uri, null);
        fragment.addUriAttachment(uri, position, fileName, mimeType, length, guid);
    }
}
