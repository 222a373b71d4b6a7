/*
 * Converts one note resource between four forms: a database cursor row, the JSON from the markup
 * screen, a copy of another DraftResource, and a Parcel. Each constructor fills only the fields
 * its source carries, and the other fields keep their defaults, such as mLength -1 for an unknown
 * length. setUri keeps uri and mUri equal on every path that sets the Uri. getHash and
 * getResourceKey derive the key that ENML media tags use, and they prefer the guid once the
 * resource has one.
 */
package com.evernote.note.composer.draft;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.evernote.client.Account;
import com.evernote.android.edam.EDAMUtil;
import com.evernote.android.edam.HashUtils;
import com.evernote.util.Global;

import org.json.JSONObject;

/**
 * One resource (an attachment) of a note draft: where its bytes are, its hash and mime type, and
 * the attributes saved with it in the resources table.
 */
public class DraftResource implements Parcelable {

    public String mGuid;
    public String mNoteGuid;
    public String mMime;
    /**
     * -1 means the length is unknown; the cursor and JSON constructors leave it at -1 when the
     * length column or key is absent.
     */
    public long mLength = -1;
    public byte[] mResourceHash;
    public Uri uri;
    public String mFileName;
    public int mWidth;
    public int mHeight;
    public int mUSN;
    public Bundle mAppData;
    public String mCameraMake;
    public String mCameraModel;
    public boolean mIsAttachment;
    public boolean mIsLinked;
    public boolean mbCached;
    /** Same as uri, under the name the attachment code reads. */
    protected Uri mUri;

    /**
     * Hash and mime may be null, as DraftSwapper passes them; getHash then returns null, and so
     * does getResourceKey unless a guid is set later.
     */
    public DraftResource(Uri uri, byte[] resourceHash, String mime) {
        setUri(uri);
        mResourceHash = resourceHash;
        mMime = mime;
    }

    public DraftResource(Uri uri, byte[] resourceHash, String mime, long length) {
        this(uri, resourceHash, mime);
        mLength = length;
    }

    /** A row of the resources or linked_resources table. */
    public DraftResource(Cursor cursor, boolean isLinked) {
        mIsLinked = isLinked;
        mGuid = string(cursor, "guid");
        mNoteGuid = string(cursor, "note_guid");
        mMime = string(cursor, "mime");
        mFileName = string(cursor, "filename");
        // Each column is looked up by name and read only when the cursor has it, so a projection
        // without a column keeps the field's default instead of failing.
        int i = cursor.getColumnIndex("length");
        if (i >= 0) {
            mLength = cursor.getLong(i);
        }
        i = cursor.getColumnIndex("hash");
        if (i >= 0) {
            mResourceHash = cursor.getBlob(i);
        }
        i = cursor.getColumnIndex("cached");
        // cached counts as true only for a stored value above 0; a missing column reads as false.
        mbCached = i >= 0 && cursor.getInt(i) > 0;
        i = cursor.getColumnIndex("width");
        if (i >= 0) {
            mWidth = cursor.getInt(i);
        }
        i = cursor.getColumnIndex("height");
        if (i >= 0) {
            mHeight = cursor.getInt(i);
        }
        i = cursor.getColumnIndex("usn");
        if (i >= 0) {
            mUSN = cursor.getInt(i);
        }
    }

    /** The resource JSON that the markup screen hands back: url, hash (hex), mime, length, filename. */
    public DraftResource(JSONObject json) {
        // Uses the url key first and the uri key second; when neither has a non-empty value, the
        // Uri is null rather than a parsed empty one.
        String url = json.optString("url", json.optString("uri", null));
        setUri(TextUtils.isEmpty(url) ? null : Uri.parse(url));
        String hash = json.optString("hash", null);
        // The hex hash is decoded to bytes, so getHash can turn it back to the same hex; a missing
        // or empty hash leaves the bytes null.
        mResourceHash = TextUtils.isEmpty(hash) ? null : EDAMUtil.hexToBytes(hash);
        mMime = json.optString("mime", null);
        mLength = json.optLong("length", -1);
        mFileName = json.optString("filename", null);
        mGuid = json.optString("guid", null);
    }

    /**
     * Copies by reference, so the hash array and the mAppData Bundle are shared with other, and a
     * change to their contents shows in both objects.
     */
    public DraftResource(DraftResource other) {
        mGuid = other.mGuid;
        mNoteGuid = other.mNoteGuid;
        mMime = other.mMime;
        mLength = other.mLength;
        mResourceHash = other.mResourceHash;
        // Goes through setUri so that mUri matches uri in the copy as well.
        setUri(other.uri);
        mFileName = other.mFileName;
        mWidth = other.mWidth;
        mHeight = other.mHeight;
        mUSN = other.mUSN;
        mAppData = other.mAppData;
        mCameraMake = other.mCameraMake;
        mCameraModel = other.mCameraModel;
        mIsAttachment = other.mIsAttachment;
        mIsLinked = other.mIsLinked;
        mbCached = other.mbCached;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them, with booleans carried as
     * ints 1 or 0; a change to the order on one side must be made on the other too.
     */
    protected DraftResource(Parcel in) {
        mGuid = in.readString();
        mNoteGuid = in.readString();
        mMime = in.readString();
        mLength = in.readLong();
        mResourceHash = in.createByteArray();
        setUri(in.readParcelable(Uri.class.getClassLoader()));
        mFileName = in.readString();
        mWidth = in.readInt();
        mHeight = in.readInt();
        mUSN = in.readInt();
        mAppData = in.readBundle(getClass().getClassLoader());
        mIsLinked = in.readInt() == 1;
        mbCached = in.readInt() == 1;
        mCameraMake = in.readString();
        mCameraModel = in.readString();
        mIsAttachment = in.readInt() == 1;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(mGuid);
        out.writeString(mNoteGuid);
        out.writeString(mMime);
        out.writeLong(mLength);
        out.writeByteArray(mResourceHash);
        out.writeParcelable(uri, flags);
        out.writeString(mFileName);
        out.writeInt(mWidth);
        out.writeInt(mHeight);
        out.writeInt(mUSN);
        out.writeBundle(mAppData);
        out.writeInt(mIsLinked ? 1 : 0);
        out.writeInt(mbCached ? 1 : 0);
        out.writeString(mCameraMake);
        out.writeString(mCameraModel);
        out.writeInt(mIsAttachment ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DraftResource> CREATOR = new Creator<DraftResource>() {
        @Override
        public DraftResource createFromParcel(Parcel in) {
            return new DraftResource(in);
        }

        @Override
        public DraftResource[] newArray(int size) {
            return new DraftResource[size];
        }
    };

    /**
     * Returns null when the cursor has no such column, so optional text columns stay unset.
     */
    private static String string(Cursor cursor, String column) {
        int i = cursor.getColumnIndex(column);
        return i >= 0 ? cursor.getString(i) : null;
    }

    public Uri getUri() {
        return uri;
    }

    /**
     * Sets both fields so that code reading either name sees the same Uri; assigning uri alone
     * would leave mUri stale.
     */
    public void setUri(Uri uri) {
        this.uri = uri;
        this.mUri = uri;
    }

    public void setResourceUri(Uri uri) {
        setUri(uri);
    }

    public String getGuid() {
        return mGuid;
    }

    /** The hash in hex, which the ENML media tags and resource file names use. */
    public String getHash() {
        return mResourceHash == null ? null : HashUtils.bytesToHex(mResourceHash);
    }

    /** The key of the resource under its note: the guid once synced, else the hash. */
    public String getResourceKey() {
        // TextUtils.isEmpty treats a null guid and an empty guid alike, so a resource that is not
        // yet synced is keyed by the hex of its hash.
        return TextUtils.isEmpty(mGuid) ? getHash() : mGuid;
    }

    /** The account whose database holds the resource: the active one, or none without a sign-in. */
    public Account getAccount() {
        // A resource with no guid yields null without asking the account manager; otherwise the
        // result is the manager's current account.
        return mGuid == null ? null : Global.accountManager().getAccount();
    }
}
