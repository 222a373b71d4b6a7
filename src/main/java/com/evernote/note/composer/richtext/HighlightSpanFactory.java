package com.evernote.note.composer.richtext;

import android.graphics.Color;
import android.text.Spannable;

public class HighlightSpanFactory implements SpanFactory {
    /**
     * Pale yellow highlight colour, parsed once.
     */
    public static final int HIGHLIGHT_COLOR = Color.parseColor("#fffaa5");

    @Override
    public Object applySpan(Spannable spannable, int i, int i2, int i3) {
        EvernoteHighlightSpan createHighlightSpan = SpanUtils.createHighlightSpan();
        // The new span is returned whatever setSpanIfValid decides.
        SpanUtils.setSpanIfValid(spannable, createHighlightSpan, i, i2, i3);
        return createHighlightSpan;
    }

    @Override
    public Object findSpan(Spannable spannable, int i, int i2) {
        EvernoteHighlightSpan[] evernoteHighlightSpanArr = spannable.getSpans(i, i2, EvernoteHighlightSpan.class);
        if (SpanUtils.hasSpanInRange(spannable, i, i2, evernoteHighlightSpanArr, false)) {
            // Only the first found span is returned, even when several cover the range.
            return evernoteHighlightSpanArr[0];
        }
        return null;
    }
}
