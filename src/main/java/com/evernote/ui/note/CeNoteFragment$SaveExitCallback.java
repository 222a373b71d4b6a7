package com.evernote.ui.note;

import saving.SaveResult;

/**
 * Closes the note once saving has finished, was cancelled or was not needed.
 */
class CeNoteFragment$SaveExitCallback extends CeNoteFragment.SaveAndSyncCallback {
  final CeNoteFragment noteFragment;

  CeNoteFragment$SaveExitCallback(CeNoteFragment noteFragment) {
    noteFragment.super();
    this.noteFragment = noteFragment;
  }

  @Override
  public void onSaveAborted(SaveResult result) {
    // A null result is treated like an unchanged note, and the note simply closes.
    if (result == null || result.status == SaveResult.Status.ERROR_NOTE_NOT_CHANGED) {
      noteFragment.closeNote();
    } else if (result.status == SaveResult.Status.ERROR_EMPTY_NOTE) {
      // An empty note finishes the whole activity rather than only closing the note.
      noteFragment.finishActivity();
    } else {
      super.onSaveAborted(result);
    }
  }

  @Override
  public void onSaveSucceeded() {
    noteFragment.closeNote();
  }

  @Override
  public void onSaveCancelled() {
    noteFragment.closeNote();
  }
}
