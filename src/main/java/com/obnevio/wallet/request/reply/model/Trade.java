/*
 * Moves a trade across a Parcel as five values. The Parcel constructor reads them in the same
 * order that writeToParcel writes them.
 */
package com.obnevio.wallet.request.reply.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One use of transcription time: the note it made, when, how long it took in seconds and how it
 * stands (a ConvertStatus ordinal).
 */
public class Trade implements Parcelable {

    public String tradeNumber;
    public String noteGuid;
    public long createTime;
    public long convertTime;
    public int convertStatus;

    public Trade() {
    }

    /**
     * The order here must match writeToParcel: tradeNumber, noteGuid, createTime, convertTime,
     * convertStatus. A new field must go at the same place in both methods, or every later value
     * is read from the wrong position.
     */
    protected Trade(Parcel in) {
        tradeNumber = in.readString();
        noteGuid = in.readString();
        createTime = in.readLong();
        convertTime = in.readLong();
        convertStatus = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(tradeNumber);
        dest.writeString(noteGuid);
        dest.writeLong(createTime);
        dest.writeLong(convertTime);
        dest.writeInt(convertStatus);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Trade> CREATOR = new Creator<Trade>() {
        @Override
        public Trade createFromParcel(Parcel in) {
            return new Trade(in);
        }

        @Override
        public Trade[] newArray(int size) {
            return new Trade[size];
        }
    };
}
