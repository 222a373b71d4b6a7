package com.evernote.messaging.recipient;

import android.os.Parcel;
import android.os.Parcelable;

import app.note.ContactType;
import app.recipients.RecipientSuggestionSource;

import com.evernote.ui.avatar.AvatarInfo;

/**
 * A person to send or share to: the name shown, the contact id with its type (an account id, an
 * email, a phone number ...), and optionally an account id, a photo and an extra line. mSource is
 * the suggestion source that found the person, if any; it does not travel in a parcel.
 */
public class RecipientItem implements Parcelable {

    public RecipientSuggestionSource mSource;
    public String mName;
    public String mContactId;
    public ContactType mContactType;
    public String mPhotoUrl;
    public int mUserId;
    public String mExtra;

    /** A person whose fields the caller fills in. */
    public RecipientItem() {
    }

    public RecipientItem(RecipientSuggestionSource source, String name, String contactId, ContactType contactType) {
        mSource = source;
        mName = name;
        mContactId = contactId;
        mContactType = contactType;
    }

    /** An account's user, by its id. */
    public RecipientItem(AvatarInfo avatar) {
        this(null, avatar.name, String.valueOf(avatar.userId), ContactType.EVERNOTE);
        mUserId = avatar.userId;
        mPhotoUrl = avatar.photoUrl;
    }

    protected RecipientItem(Parcel in) {
        mName = in.readString();
        mContactId = in.readString();
        int type = in.readInt();
        mContactType = type < 0 ? null : ContactType.findByValue(type);
        mPhotoUrl = in.readString();
        mUserId = in.readInt();
        mExtra = in.readString();
    }

    public static final Creator<RecipientItem> CREATOR = new Creator<RecipientItem>() {
        @Override
        public RecipientItem createFromParcel(Parcel in) {
            return new RecipientItem(in);
        }

        @Override
        public RecipientItem[] newArray(int size) {
            return new RecipientItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mName);
        dest.writeString(mContactId);
        dest.writeInt(mContactType == null ? -1 : mContactType.getValue());
        dest.writeString(mPhotoUrl);
        dest.writeInt(mUserId);
        dest.writeString(mExtra);
    }

    @Override
    public String toString() {
        return mName + " <" + mContactId + ">";
    }
}
