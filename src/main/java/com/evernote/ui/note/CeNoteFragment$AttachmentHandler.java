package com.evernote.ui.note;

import com.evernote.note.composer.Attachment;
import com.evernote.note.composer.richtext.RichTextComposerCe;
import com.evernote.ui.NewNoteFragment;
import com.evernote.util.MimeUtils;

class CeNoteFragment$AttachmentHandler extends NewNoteFragment<RichTextComposerCe>.AttachmentListener {
  final CeNoteFragment noteFragment;

  CeNoteFragment$AttachmentHandler(CeNoteFragment noteFragment) {
    noteFragment.super();
    this.noteFragment = noteFragment;
  }

  @Override
  public boolean onAttachmentClicked(Attachment attachment, boolean isInkNote) {
    // The attachment is stored before the ignore check, so it is remembered even when the click is
    // ignored.
    noteFragment.pendingAttachment = attachment;
    if (noteFragment.shouldIgnoreAttachment()) {
      return true;
    }

    if (MimeUtils.isInlineViewable(attachment.mMime)) {
      noteFragment.viewAttachmentWithFlags(noteFragment.pendingAttachment, true, isInkNote);
    } else if (!attachment.isEncrypted() && MimeUtils.isDocumentMime(null, noteFragment.pendingAttachment.mMime)) {
      noteFragment.openAttachmentInApp(noteFragment.pendingAttachment, isInkNote);
    } else {
      noteFragment.viewAttachmentDirect(noteFragment.pendingAttachment);
    }
    // The click is always reported as handled, including when it was ignored.
    return true;
  }
}
