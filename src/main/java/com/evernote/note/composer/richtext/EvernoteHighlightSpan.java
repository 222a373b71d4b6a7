package com.evernote.note.composer.richtext;

import android.text.style.BackgroundColorSpan;

/** Highlighted text, written to the note as a background colour. */
public class EvernoteHighlightSpan extends BackgroundColorSpan {
    public EvernoteHighlightSpan(int color) {
        super(color);
    }
}
