/*
 * Creates and finds bold StyleSpans for a rich-text toggle: applySpan sets a new bold span through
 * SpanUtils, and findSpan reports whether bold covers a range.
 */
package com.evernote.note.composer.richtext;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.style.StyleSpan;

import java.util.ArrayList;
import java.util.List;

/** Toggles bold text, StyleSpan with Typeface.BOLD. */
public class BoldSpanToggle implements SpanFactory {
    @Override
    public Object applySpan(Spannable s, int start, int end, int flags) {
        StyleSpan span = new StyleSpan(Typeface.BOLD);
        SpanUtils.setSpanIfValid(s, span, start, end, flags);
        return span;
    }

    @Override
    public Object findSpan(Spannable s, int start, int end) {
        List<StyleSpan> bold = new ArrayList<>();
        for (StyleSpan span : s.getSpans(start, end, StyleSpan.class)) {
            // Italic and other StyleSpan styles are filtered out, so only bold spans decide
            // whether the range counts as bold.
            if (span.getStyle() == Typeface.BOLD) {
                bold.add(span);
            }
        }
        StyleSpan[] spans = bold.toArray(new StyleSpan[0]);
        // Returns the first bold span found when SpanUtils says bold covers the range, and null
        // otherwise.
        return SpanUtils.hasSpanInRange(s, start, end, spans, false) ? spans[0] : null;
    }
}
