package com.evernote.ui.note;

import com.evernote.note.composer.richtext.RichTextComposerCe;

class CeNoteFragment$EditableRunnable$EditableCallback implements RichTextComposerCe.CompletionCallback {
  final CeNoteFragment$EditableRunnable this$0;

  CeNoteFragment$EditableRunnable$EditableCallback(CeNoteFragment$EditableRunnable runnable) {
    this$0 = runnable;
  }

  /**
   * Focus is requested first. The reattach is posted on the editor 100 ms later rather than run
   * here, so it follows the focus request.
   */
  @Override public void onComplete() {
    ((RichTextComposerCe) this$0.noteFragment.editor).focusEditor();
    ((RichTextComposerCe) this$0.noteFragment.editor).postDelayed(new CeNoteFragment$EditableRunnable$EditableCallback$ReattachRunnable(this), 100);
  }
}
