/*
 * Marks quoted paragraphs with QuoteSpan's default stripe and is parcelled under custom id 1006
 * with no data.
 */
package com.evernote.note.composer.richtext;

import android.os.Parcel;
import android.text.style.QuoteSpan;

/** A blockquote of the note's markup. */
public class EvernoteBlockQuoteSpan extends QuoteSpan implements EvernoteCustomSpan {
    public EvernoteBlockQuoteSpan() {
    }

    /**
     * Reads nothing, matching writeToParcel, which writes nothing; the id alone identifies the
     * span.
     */
    public EvernoteBlockQuoteSpan(Parcel parcel) {
    }

    @Override
    public int getCustomSpanId() {
        return 1006;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
