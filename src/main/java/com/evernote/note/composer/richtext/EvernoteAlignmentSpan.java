/*
 * Holds a fixed paragraph alignment and stores it in a Parcel as its enum ordinal, under custom id
 * 1008.
 */
package com.evernote.note.composer.richtext;

import android.os.Parcel;
import android.text.Layout;
import android.text.style.AlignmentSpan;

/** A paragraph's text-align of the note's markup. */
public class EvernoteAlignmentSpan implements AlignmentSpan, EvernoteCustomSpan {
    private final Layout.Alignment alignment;

    public EvernoteAlignmentSpan(Layout.Alignment alignment) {
        this.alignment = alignment;
    }

    public EvernoteAlignmentSpan(Parcel parcel) {
        // Looks up the stored ordinal in Layout.Alignment.values(), so both ends must see the same
        // enum order; a value outside that range throws.
        this(Layout.Alignment.values()[parcel.readInt()]);
    }

    @Override
    public Layout.Alignment getAlignment() {
        return alignment;
    }

    @Override
    public int getCustomSpanId() {
        return 1008;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(alignment.ordinal());
    }
}
