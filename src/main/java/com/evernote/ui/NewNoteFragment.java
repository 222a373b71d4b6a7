package com.evernote.ui;

import com.evernote.note.composer.richtext.RichTextComposer;
import com.evernote.ui.note.SingleNoteFragment;

public abstract class NewNoteFragment<T extends RichTextComposer> extends SingleNoteFragment {
}
