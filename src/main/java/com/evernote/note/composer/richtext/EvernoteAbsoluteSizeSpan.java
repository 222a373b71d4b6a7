/*
 * Extends AbsoluteSizeSpan so that its size can be written to a Parcel and read back under custom
 * id 1007.
 */
package com.evernote.note.composer.richtext;

import android.os.Parcel;
import android.text.style.AbsoluteSizeSpan;

/** A font size in pixels given by the note's markup. */
public class EvernoteAbsoluteSizeSpan extends AbsoluteSizeSpan implements EvernoteCustomSpan {
    public EvernoteAbsoluteSizeSpan(int size) {
        super(size);
    }

    /**
     * Reads back only the int that writeToParcel writes; the int constructor treats it as pixels.
     */
    public EvernoteAbsoluteSizeSpan(Parcel parcel) {
        this(parcel.readInt());
    }

    @Override
    public int getCustomSpanId() {
        return 1007;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(getSize());
    }
}
