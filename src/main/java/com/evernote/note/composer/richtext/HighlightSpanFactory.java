/*
 * Creates highlight spans on a Spannable and looks up existing ones over a range, relying on
 * SpanUtils for the range checks.
 */
package com.evernote.note.composer.richtext;

import android.graphics.Color;
import android.text.Spannable;

public class HighlightSpanFactory implements SpanFactory {
    /**
     * Parsed once when the class loads; Color.parseColor throws IllegalArgumentException on a
     * malformed string.
     */
    public static final int HIGHLIGHT_COLOR = Color.parseColor("#fffaa5");

    @Override
    public Object applySpan(Spannable spannable, int start, int end, int flags) {
        EvernoteHighlightSpan highlightSpan = SpanUtils.createHighlightSpan();
        SpanUtils.setSpanIfValid(spannable, highlightSpan, start, end, flags);
        // The new span is returned even if setSpanIfValid declines to attach it.
        return highlightSpan;
    }

    @Override
    public Object findSpan(Spannable spannable, int start, int end) {
        EvernoteHighlightSpan[] spans = spannable.getSpans(start, end, EvernoteHighlightSpan.class);
        if (SpanUtils.hasSpanInRange(spannable, start, end, spans, false)) {
            // When several spans match, only the first from getSpans is returned.
            return spans[0];
        }
        return null;
    }
}
