/*
 * Creates italic StyleSpans and finds an existing italic span for a selection, for the rich-text
 * editor's italic toggle.
 */
package com.evernote.note.composer.richtext;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.style.StyleSpan;

import java.util.ArrayList;
import java.util.List;

public class ItalicSpanToggle implements SpanFactory {

    @Override
    public Object applySpan(final Spannable s, final int start, final int end, final int flags) {
        final StyleSpan italicSpan = new StyleSpan(Typeface.ITALIC);
        SpanUtils.setSpanIfValid(s, italicSpan, start, end, flags);
        return italicSpan;
    }

    @Override
    public Object findSpan(Spannable s, int start, int selectionEnd) {
        StyleSpan[] italicSpans = s.getSpans(start, selectionEnd, StyleSpan.class);
        final List<StyleSpan> spansInSelection = new ArrayList<>();
        if (italicSpans != null) {
            for (final StyleSpan italicSpan : italicSpans) {
                // Only plain ITALIC counts; BOLD_ITALIC and other StyleSpans are left out.
                if (italicSpan.getStyle() == Typeface.ITALIC) {
                    spansInSelection.add(italicSpan);
                }
            }
        }

        final StyleSpan[] italicSpansInSelection = spansInSelection
                .toArray(new StyleSpan[spansInSelection.size()]);

        // True only when the italic spans together cover the whole selection, or reach the cursor
        // for an empty one; an empty array answers false, so index 0 is never read on it.
        if (SpanUtils.hasSpanInRange(s, start, selectionEnd, italicSpansInSelection, false)) {
            return italicSpansInSelection[0];
        }

        return null;
    }
}
