package com.evernote.ui.note;

import com.evernote.note.composer.richtext.RichTextComposerCe;

/**
 * Makes the editor editable, then focuses it and reattaches the note. Does nothing if the editor
 * is not ready yet.
 */
class CeNoteFragment$EditableRunnable implements Runnable {
  final String noteTitle;

  final String noteGuid;

  final CeNoteFragment noteFragment;

  CeNoteFragment$EditableRunnable(CeNoteFragment noteFragment, String noteGuid, String title) {
    this.noteFragment = noteFragment;
    this.noteGuid = noteGuid;
    this.noteTitle = title;
  }

  @Override
  public void run() {
    if (((RichTextComposerCe) noteFragment.editor).isEditorReady()) {
      ((RichTextComposerCe) noteFragment.editor).setEditable(true, new CeNoteFragment$EditableRunnable$EditableCallback(this));
    }
  }
}
