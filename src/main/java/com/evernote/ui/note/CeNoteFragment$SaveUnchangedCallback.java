package com.evernote.ui.note;

import saving.SaveResult;

/**
 * Clears the pending save and runs the given runnable when the note is unchanged.
 */
class CeNoteFragment$SaveUnchangedCallback extends CeNoteFragment.SaveAndSyncCallback {
  final Runnable onComplete;

  final CeNoteFragment noteFragment;

  CeNoteFragment$SaveUnchangedCallback(CeNoteFragment this$0, Runnable onComplete) {
    this$0.super();
    this.noteFragment = this$0;
    this.onComplete = onComplete;
  }

  @Override
  public void onSaveAborted(SaveResult result) {
    // A null result or any other status falls through to the superclass handling.
    if (result != null && result.status == SaveResult.Status.ERROR_NOTE_NOT_CHANGED) {
      clearPendingSave();
      onComplete.run();
    } else {
      super.onSaveAborted(result);
    }
  }
}
