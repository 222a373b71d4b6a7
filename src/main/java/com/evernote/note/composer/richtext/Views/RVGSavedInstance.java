package com.evernote.note.composer.richtext.Views;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The saved state of one view group of the composer: its type, whether it had focus and its id.
 * Each kind of group extends it with its own content. In a parcel the three come first, in this
 * order: type, focus as 1 or 0, id.
 */
public abstract class RVGSavedInstance implements Parcelable {
    public String mViewType;
    public boolean mHasFocus;
    public long mViewGroupId;

    protected RVGSavedInstance(long viewGroupId, boolean hasFocus) {
        mViewGroupId = viewGroupId;
        mHasFocus = hasFocus;
    }

    protected RVGSavedInstance(Parcel parcel) {
        mViewType = parcel.readString();
        mHasFocus = parcel.readInt() == 1;
        mViewGroupId = parcel.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mViewType);
        dest.writeInt(mHasFocus ? 1 : 0);
        dest.writeLong(mViewGroupId);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
