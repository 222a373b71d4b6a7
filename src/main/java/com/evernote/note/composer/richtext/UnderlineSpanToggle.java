/*
 * Creates UnderlineSpans and looks up one covering a selection, for the editor's underline toggle.
 */
package com.evernote.note.composer.richtext;

import android.text.Spannable;
import android.text.style.UnderlineSpan;

public class UnderlineSpanToggle implements SpanFactory {


    @Override
    public Object applySpan(final Spannable s, final int start, final int end, final int flags) {
        Object span = new UnderlineSpan();
        SpanUtils.setSpanIfValid(s, span, start, end, flags);
        return span;
    }


    @Override
    public Object findSpan(Spannable s, int start, int selectionEnd) {
        UnderlineSpan underlineSpans[] = s.getSpans(start, selectionEnd, UnderlineSpan.class);
        // Spans carrying the 0x100 flag are not counted toward coverage; an empty array answers
        // false, so index 0 is read only when spans exist.
        if (SpanUtils.hasSpanInRange(s, start, selectionEnd, underlineSpans, true)) {
            return underlineSpans[0];
        }
        return null;
    }
}
