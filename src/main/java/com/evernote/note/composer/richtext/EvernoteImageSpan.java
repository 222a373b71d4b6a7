package com.evernote.note.composer.richtext;

import android.os.Parcel;
import android.text.style.ImageSpan;

import com.evernote.Evernote;

/** An icon from the app's drawables set into the text, such as the lock of an encrypted block. */
public class EvernoteImageSpan extends ImageSpan implements EvernoteCustomSpan {
    private final int resourceId;

    public EvernoteImageSpan(int resourceId) {
        super(Evernote.getAppContext(), resourceId);
        this.resourceId = resourceId;
    }

    public EvernoteImageSpan(Parcel parcel) {
        this(parcel.readInt());
    }

    @Override
    public int getCustomSpanId() {
        return 1003;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(resourceId);
    }
}
