package com.evernote.note.composer.richtext;

import android.os.Parcel;

/**
 * A span of the editor's own that is saved with the text. Its id (1000 to 1008) tells the readers
 * of a parcel which span class reads the data that follows.
 */
public interface EvernoteCustomSpan {
    int getCustomSpanId();

    void writeToParcel(Parcel dest, int flags);
}
