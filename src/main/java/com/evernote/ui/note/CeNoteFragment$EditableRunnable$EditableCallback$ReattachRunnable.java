package com.evernote.ui.note;

/**
 * Reattaches using the guid and title captured when the outer runnable was created.
 */
class CeNoteFragment$EditableRunnable$EditableCallback$ReattachRunnable implements Runnable {
  final CeNoteFragment$EditableRunnable$EditableCallback this$1;

  CeNoteFragment$EditableRunnable$EditableCallback$ReattachRunnable(CeNoteFragment$EditableRunnable$EditableCallback callback) {
    this$1 = callback;
  }

  @Override public void run() {
    this$1.this$0.noteFragment.reattachEditor(this$1.this$0.noteGuid, this$1.this$0.noteTitle);
  }
}
