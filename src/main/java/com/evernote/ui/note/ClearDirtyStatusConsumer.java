/*
 * Singleton callback that receives a Boolean result and only writes it to the note fragment's
 * debug log, taking no other action.
 */
package com.evernote.ui.note;

import callback.AttachmentSaveCallback;

public final class ClearDirtyStatusConsumer implements AttachmentSaveCallback {

    public static final ClearDirtyStatusConsumer INSTANCE = new ClearDirtyStatusConsumer();

    private ClearDirtyStatusConsumer() {
    }

    @Override
    public final void accept(Object obj) {
        // A non-Boolean argument fails this cast with ClassCastException.
        Boolean cleared = (Boolean) obj;
        CeNoteFragment.LOG.logDebug("【CeNoteFragment】 clearCEDirtyStatus : clearCEDirtyStatus = " + cleared, null);
    }
}
