package com.evernote.ui.note;

import java.io.IOException;

/**
 * Reloads the note content into the editor, leaves edit mode and releases the note lock.
 */
class CeNoteFragment$LockTimeoutCallback$LockTimeoutRunnable implements Runnable {
  final CeNoteFragment$LockTimeoutCallback this$0;

  CeNoteFragment$LockTimeoutCallback$LockTimeoutRunnable(CeNoteFragment$LockTimeoutCallback callback) {
    this$0 = callback;
  }

  @Override public void run() {
    try {
      CeNoteFragment.LOG.debug("lock:handleNoteLockTimeout(): setRichTextFromNote");
      CeNoteFragment fragment = this$0.noteFragment;
      // When there is no attachment cache, null is passed to buildAttachmentMap.
      fragment.getContentFromAttachments(fragment.buildAttachmentMap(fragment.attachmentCache != null ? this$0.noteFragment.attachmentCache.getAttachments() : null));
    } catch (IOException e) {
      CeNoteFragment.LOG.error("lock:failed to exit edit mode", e);
    }
    // Edit mode is still left and the lock still released if reloading fails with an IOException.
    this$0.noteFragment.exitEditMode2();
    this$0.releaseNoteLock();
  }
}
