package com.evernote.ui;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * How sending a note by email ended, handed back in the EXTRA_RESULT of the email screen's result:
 * failed, succeeded, or neither when the screen was left without sending.
 */
public class EmailActivityResult implements Parcelable {
    private final boolean failure;
    private final boolean success;

    public EmailActivityResult(boolean failure, boolean success) {
        this.failure = failure;
        this.success = success;
    }

    /** The screen was left without sending. */
    public static EmailActivityResult empty() {
        return new EmailActivityResult(false, false);
    }

    public boolean isFailure() {
        return failure;
    }

    public boolean isSuccess() {
        return success;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(failure ? 1 : 0);
        dest.writeInt(success ? 1 : 0);
    }

    public static final Creator<EmailActivityResult> CREATOR = new Creator<EmailActivityResult>() {
        @Override
        public EmailActivityResult createFromParcel(Parcel in) {
            return new EmailActivityResult(in.readInt() == 1, in.readInt() == 1);
        }

        @Override
        public EmailActivityResult[] newArray(int size) {
            return new EmailActivityResult[size];
        }
    };
}
