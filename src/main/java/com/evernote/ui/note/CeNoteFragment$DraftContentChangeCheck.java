package com.evernote.ui.note;

import com.evernote.note.composer.richtext.RichTextComposerCe;
import com.evernote.ui.NewNoteFragment;

/**
 * Falls back to the rich text editor's dirty state when the default check finds no change.
 */
class CeNoteFragment$DraftContentChangeCheck extends NewNoteFragment<RichTextComposerCe>.DraftInterface {
  final CeNoteFragment noteFragment;

  CeNoteFragment$DraftContentChangeCheck(CeNoteFragment noteFragment) {
    noteFragment.super();
    this.noteFragment = noteFragment;
  }

  @Override
  public boolean isContentChanged() {
    // The base check is tried first. The editor's dirty tracker is only asked when that check
    // finds no change.
    if (super.isContentChanged()) {
      return true;
    }
    CeNoteFragment.LOG.debug("DraftInterface: isContentChanged : mEditTextContent.verifyDirtyState() = true");
    // The cast assumes the fragment's editor is a RichTextComposerCe.
    return (Boolean) ((RichTextComposerCe) noteFragment.editor).getDirtyTracker().isDirty();
  }
}
