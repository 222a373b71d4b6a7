/*
 * Holds one album entry's path, uri, MIME type, thumbnail, size, duration, add date and checked
 * flag, and carries it between screens through a Parcel. Identity comes from equals and hashCode:
 * the path decides, and the uri is compared only when both paths are null. This lets lists of
 * checked files find an entry again after it is re-read or rebuilt from a parcel.
 */
package com.obnevio.album.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.Objects;

/**
 * A picture or video of the device's album, as the picker lists and returns it. Two files are
 * equal when they stand for the same path, or the same uri when neither has a path.
 */
public class AlbumFile implements Parcelable {

    private String mPath;
    private String mName;
    private String mUriString;
    private String mMimeType;
    private String mThumbnailPath;
    private long mSize;
    private long mDuration;
    private long mAddDate;
    private boolean isChecked;

    public AlbumFile() {
    }

    public String getPath() {
        return mPath;
    }

    public void setPath(String path) {
        mPath = path;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getUriString() {
        return mUriString;
    }

    public void setUriString(String uriString) {
        mUriString = uriString;
    }

    public String getMimeType() {
        return mMimeType;
    }

    public void setMimeType(String mimeType) {
        mMimeType = mimeType;
    }

    /** The picture to show for this file: its own path unless a thumbnail was found. */
    public String getThumbnailPath() {
        // TextUtils.isEmpty treats null and "" alike, so a file with no thumbnail shows its own
        // path.
        return TextUtils.isEmpty(mThumbnailPath) ? mPath : mThumbnailPath;
    }

    public void setThumbnailPath(String thumbnailPath) {
        mThumbnailPath = thumbnailPath;
    }

    public long getSize() {
        return mSize;
    }

    public void setSize(long size) {
        mSize = size;
    }

    public long getDuration() {
        return mDuration;
    }

    public void setDuration(long duration) {
        mDuration = duration;
    }

    public long getAddDate() {
        return mAddDate;
    }

    public void setAddDate(long addDate) {
        mAddDate = addDate;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public boolean isVideo() {
        // The prefix test is case-sensitive and a null type counts as not video: "video/mp4" is a
        // video, "Video/MP4" is not.
        return mMimeType != null && mMimeType.startsWith("video/");
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof AlbumFile)) {
            return false;
        }
        AlbumFile other = (AlbumFile) o;
        // Once either path is set, paths alone decide, so a file with a path never equals one
        // without, even when their uris match.
        if (mPath != null || other.mPath != null) {
            return Objects.equals(mPath, other.mPath);
        }
        return Objects.equals(mUriString, other.mUriString);
    }

    @Override
    public int hashCode() {
        // Mirrors equals, using the path's hash when set and otherwise the uri's (0 for null), so
        // equal files always hash alike.
        return mPath != null ? mPath.hashCode() : Objects.hashCode(mUriString);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mPath);
        dest.writeString(mName);
        dest.writeString(mUriString);
        dest.writeString(mMimeType);
        dest.writeString(mThumbnailPath);
        dest.writeLong(mSize);
        dest.writeLong(mDuration);
        dest.writeLong(mAddDate);
        // The flag travels as one byte, 1 or 0, and the reader takes any non-zero byte as checked.
        dest.writeByte(isChecked ? (byte) 1 : (byte) 0);
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing either order alone
     * shifts every later value.
     */
    protected AlbumFile(Parcel in) {
        mPath = in.readString();
        mName = in.readString();
        mUriString = in.readString();
        mMimeType = in.readString();
        mThumbnailPath = in.readString();
        mSize = in.readLong();
        mDuration = in.readLong();
        mAddDate = in.readLong();
        isChecked = in.readByte() != 0;
    }

    public static final Creator<AlbumFile> CREATOR = new Creator<AlbumFile>() {
        @Override
        public AlbumFile createFromParcel(Parcel source) {
            return new AlbumFile(source);
        }

        @Override
        public AlbumFile[] newArray(int size) {
            return new AlbumFile[size];
        }
    };
}
