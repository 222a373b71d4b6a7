/*
 * Checks whether the server copy of the fragment's note has a higher update sequence number than
 * the local one, and shows or hides the sync banner to match. The server number comes from the
 * note store client and the local one from the account's UI helper. A banner update is posted to
 * the UI thread only when the banner's current state disagrees.
 */
package com.evernote.ui;

import app.note.Note;

import notestore.NoteStoreClientFactory;

/**
 * Compares the server note's update sequence number with the local one and toggles the banner.
 */
class LowMemoryChecker implements Runnable {

    final NewNoteFragment fragment;

    LowMemoryChecker(final NewNoteFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        try {
            final Note edamNote =
                    NoteStoreClientFactory.getInstance().getNote(
                            this.fragment.getAccount(),
                            this.fragment.getNoteTitle());
            final int currentUsn =
                    this.fragment.getAccount().getUiHelper().latestUsn(
                            this.fragment.getNoteTitle(),
                            this.fragment.linkedNotebook);
            NewNoteFragment.LOG.logDebug(
                    "checkLowMemoryState:   ============= edamNote.getUpdateSequenceNum() > currentUsn  = "
                            + (edamNote.getUpdateSequenceNum() > currentUsn), null);
            final boolean isBannerShowing = this.fragment.isBannerShowing();
            // A server number greater than the local one means the banner should show; an equal or
            // smaller one means it should hide.
            if (isBannerShowing != (edamNote.getUpdateSequenceNum() > currentUsn)) {
                ((EvernoteFragmentActivity) this.fragment.mActivity)
                        .runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                LowMemoryChecker.this.fragment
                                        .updateSyncBanner(!isBannerShowing);
                            }
                        });
            }
        } catch (final Throwable e) {
            // Any Throwable, from the fetch, the lookups or the activity cast, is logged and
            // leaves the banner unchanged.
            NewNoteFragment.LOG.logError(
                    "checkLowMemoryState: fail", e);
        }
    }
}
