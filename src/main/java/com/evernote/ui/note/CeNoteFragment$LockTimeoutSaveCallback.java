package com.evernote.ui.note;

import saving.SaveResult;

/**
 * Runs the given runnable when the save is aborted because the note is empty or unchanged.
 */
class CeNoteFragment$LockTimeoutSaveCallback extends CeNoteFragment.SaveAndSyncCallback {
  final Runnable onComplete;

  final CeNoteFragment noteFragment;

  CeNoteFragment$LockTimeoutSaveCallback(CeNoteFragment this$0, Runnable onComplete) {
    this$0.super();
    this.noteFragment = this$0;
    this.onComplete = onComplete;
  }

  @Override
  public void onSaveAborted(SaveResult result) {
    CeNoteFragment.LOG.debug("lock:handleNoteLockTimeout::onSaveAborted");
    // A non-null result with any other status does nothing, so the runnable is not run. Only a
    // null result reaches the superclass.
    if (result != null) {
      if (result.status == SaveResult.Status.ERROR_EMPTY_NOTE || result.status == SaveResult.Status.ERROR_NOTE_NOT_CHANGED) {
        clearPendingSave();
        onComplete.run();
      }
    } else {
      super.onSaveAborted(result);
    }
  }
}
