package com.evernote.ui.note;

import saving.SaveResult;

/**
 * On lock timeout, leaves edit mode and gives up the note lock. After a successful save, it first
 * reloads the content.
 */
class CeNoteFragment$LockTimeoutCallback extends CeNoteFragment.SaveAndSyncCallback {
  final CeNoteFragment noteFragment;

  CeNoteFragment$LockTimeoutCallback(CeNoteFragment noteFragment) {
    noteFragment.super();
    this.noteFragment = noteFragment;
  }

  @Override
  public void onSaveAborted(SaveResult result) {
    CeNoteFragment.LOG.debug("lock:handleNoteLockTimeout::onSaveAborted");
    if (result != null) {
      // An empty or unchanged note needs no save; leave edit mode right away.
      if (result.status == SaveResult.Status.ERROR_EMPTY_NOTE || result.status == SaveResult.Status.ERROR_NOTE_NOT_CHANGED) {
        noteFragment.exitEditMode2();
        releaseNoteLock();
      }
    } else {
      super.onSaveAborted(result);
    }
  }

  @Override
  public void onSaveSucceeded() {
    // The reload and lock release are posted to the fragment's handler instead of running on the
    // calling thread.
    noteFragment.mHandler.post(new CeNoteFragment$LockTimeoutCallback$LockTimeoutRunnable(this));
  }

  /**
   * Does nothing unless this note's lock is held. When it is, the timer stops and the lock is
   * replaced by a new entry for the same note and notebooks.
   */
  protected void releaseNoteLock() {
    if (noteFragment.getAccount().getNoteLockManager().hasLock(noteFragment.getNoteGuid())) {
      CeNoteFragment.LOG.debug("lock:note lock time out -- releasing the lock");
      noteFragment.stopLockTimer();

      noteFragment.getAccount().getNoteLockManager().removeLock(noteFragment.getNoteGuid());
      SingleNoteFragment fragment = noteFragment;
      noteFragment.getAccount().getNoteLockManager().addLock(noteFragment.getNoteGuid(), fragment.notebookGuid, fragment.linkedNotebookGuid, null);
    }
  }
}
