package com.evernote.ui.note;

/**
 * Defers a duplicate call. The handler's fields are read when this runs, not when it is created.
 */
class CeNoteFragment$DuplicateNoteHandler$LaunchRunnable implements Runnable {
  final CeNoteFragment$DuplicateNoteHandler this$0;

  CeNoteFragment$DuplicateNoteHandler$LaunchRunnable(CeNoteFragment$DuplicateNoteHandler handler) {
    this$0 = handler;
  }

  @Override public void run() {
    this$0.this$0.duplicateNoteToNotebook(this$0.guid, this$0.force, this$0.notebookGuid, this$0.linkedNotebookGuid, this$0.title);
  }
}
