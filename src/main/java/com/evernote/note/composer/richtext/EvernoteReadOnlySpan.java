package com.evernote.note.composer.richtext;

import android.os.Parcel;

/** Marks text that typing and deleting may not change. */
public class EvernoteReadOnlySpan implements EvernoteCustomSpan {
    public EvernoteReadOnlySpan() {
    }

    public EvernoteReadOnlySpan(Parcel parcel) {
    }

    @Override
    public int getCustomSpanId() {
        return 1002;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
