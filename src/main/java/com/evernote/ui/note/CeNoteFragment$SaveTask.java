package com.evernote.ui.note;

import com.evernote.note.composer.richtext.RichTextComposerCe;
import com.evernote.ui.NewNoteFragment;

/**
 * Background task that starts a save unless one is already running, then runs the given runnable.
 */
class CeNoteFragment$SaveTask extends NewNoteFragment<RichTextComposerCe>.BackgroundTask {
  final Runnable onComplete;

  final CeNoteFragment noteFragment;

  CeNoteFragment$SaveTask(CeNoteFragment noteFragment, Runnable onComplete) {
    noteFragment.super();
    this.noteFragment = noteFragment;
    this.onComplete = onComplete;
  }

  @Override
  protected void onTaskFinished() {
    if (onComplete != null) {
      onComplete.run();
    }
  }

  @Override
  public Boolean doInBackground() throws Exception {
    // This runs on every call, before the lock is taken, whether or not a save is started.
    noteFragment.noteLinkOpened();
    synchronized (noteFragment.saveLock) {
      // Only start a save if no other save is running.
      if (noteFragment.saveTask == null) {
        noteFragment.startSave(false);
      }

    }
    // Always reports success. onComplete still runs when the save was skipped because another save
    // was running.
    return true;
  }
}
