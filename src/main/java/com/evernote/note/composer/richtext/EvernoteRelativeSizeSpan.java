package com.evernote.note.composer.richtext;

import android.os.Parcel;
import android.text.style.RelativeSizeSpan;

/** A font size relative to the editor's, kept as the proportion that the note's markup gave. */
public class EvernoteRelativeSizeSpan extends RelativeSizeSpan implements EvernoteCustomSpan {
    public final float mProportion;
    /** Set on size spans inside decrypted text, which are saved with the encrypted block. */
    public boolean mPartOfEncryptedSpan;

    public EvernoteRelativeSizeSpan(float proportion) {
        super(proportion);
        mProportion = proportion;
    }

    public EvernoteRelativeSizeSpan(Parcel parcel) {
        this(parcel.readFloat());
        mPartOfEncryptedSpan = parcel.readInt() == 1;
    }

    @Override
    public int getCustomSpanId() {
        return 1004;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(mProportion);
        dest.writeInt(mPartOfEncryptedSpan ? 1 : 0);
    }
}
