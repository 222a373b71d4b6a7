package com.evernote.note.composer.richtext;

import android.text.Spannable;

/** Makes and finds one kind of style span, for {@link SpanFormatter}. */
public interface SpanFactory {
    Object applySpan(Spannable s, int start, int end, int flags);

    /** The span of this kind that covers the whole range, or null. */
    Object findSpan(Spannable s, int start, int end);
}
