/*
 * Splits a shared-note https URL into note guid, note key, shard id and the note store URL for
 * that shard, and can be passed between components as a Parcelable. fromUri reads through a
 * ten-entry LRU cache. The cache's create hook builds an instance only when isValidUri accepts the
 * URI, so rejected URIs yield null and are not stored. resolveUserNote looks the note up for an
 * account and keeps the answer, and writeToParcel carries that answer along.
 */
package com.evernote.publicinterface;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.LruCache;

import app.log.AppLogger;

import com.evernote.client.Account;
import com.evernote.constants.AppConstants;

import java.util.List;

public class PublicNoteUrl implements Parcelable {
    protected static final AppLogger LOGGER = AppLogger.forClass(PublicNoteUrl.class);
    /**
     * Keyed by the Uri itself, so equal URIs share one instance, including its mUserNote. At most
     * 10 entries are kept, and the least recently used one is evicted first.
     */
    private static final LruCache<Uri, PublicNoteUrl> CACHE = new LruCache<Uri, PublicNoteUrl>(10) {
        @Override
        protected PublicNoteUrl create(Uri key) {
            return isValidUri(key) ? new PublicNoteUrl(key) : null;
        }
    };

    private final Uri mUri;
    private final String mNoteGuid;
    private final String mNoteKey;
    private final String mShardId;
    private final Uri mNoteStoreUrl;
    private Boolean mUserNote;

    /**
     * Relies on the five-segment shape that isValidUri checks: segment 1 is the shard, 3 the guid
     * and 4 the key. For the path /shard/s1/sh/G/K, the note store URL gets the path
     * /shard/s1/notestore. Its scheme, host, query and fragment come from the input.
     */
    protected PublicNoteUrl(@NonNull Uri uri) {

        final List<String> segments = uri.getPathSegments();
        mUri = uri;
        mNoteGuid = segments.get(3);
        mNoteKey = segments.get(4);
        mShardId = segments.get(1);
        mNoteStoreUrl = uri.buildUpon().path(segments.get(0)).appendPath(segments.get(1)).appendPath("notestore").build();
    }


    /**
     * Returns null for a null URI. Otherwise the cache returns the stored instance or builds a new
     * one, and it gives null for a URI that fails isValidUri.
     */
    public static PublicNoteUrl fromUri(Uri uri) {
        if (uri == null) {
            return null;
        } else {
            return CACHE.get(uri);
        }
    }

    /**
     * Accepts only a null-free https URI on a host AppConstants trusts, with exactly five segments,
     * where the first is "shard" and the third is "sh".
     */
    public static boolean isValidUri(@Nullable Uri uri) {
        if (uri == null) {
            return false;
        } else if (!AppConstants.isTrustedHost(uri.getHost())) {
            return false;
        } else if (!"https".equals(uri.getScheme())) {
            return false;
        } else {
            List<String> pathSegments = uri.getPathSegments();
            // The size must be exactly five because the constructor reads indices 0 through 4
            // without bounds checks.
            if (pathSegments.size() != 5) {
                return false;
            }

            String shard = pathSegments.get(0);
            String sx = pathSegments.get(2);

            return shard.equals("shard") && sx.equals("sh");
        }
    }

    public String getNoteGuid() {
        return mNoteGuid;
    }

    public String getNoteKey() {
        return mNoteKey;
    }

    public Uri getNoteStoreUrl() {
        return mNoteStoreUrl;
    }

    public String getShardId() {
        return mShardId;
    }

    public Uri getUri() {
        return mUri;
    }

    /**
     * False when indexOfNote gives a negative row. Otherwise true only when getPublicUrlString returns an
     * empty or null string. A failed read counts as false. The result is stored in mUserNote.
     */
    public boolean resolveUserNote(@NonNull Account account) {
        // indexOfNote returns a negative row when the account's UI helper does not list the guid.
        int noteRow = account.getUiHelper().indexOfNote(mNoteGuid);
        if (noteRow < 0) {
            mUserNote = false;
        } else {
            boolean res = false;
            try {
                res = TextUtils.isEmpty(account.getSession().getPublicUrlString(mNoteGuid));
            } catch (Exception e) {
                LOGGER.logError("Could not read value from db", e);
            }
            mUserNote = res;
        }

        return mUserNote;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.mUri, flags);
        dest.writeString(this.mNoteGuid);
        dest.writeString(this.mNoteKey);
        dest.writeString(this.mShardId);
        dest.writeParcelable(this.mNoteStoreUrl, flags);
        // A null mUserNote is written as 0, so an unresolved URL reads back as false, not null,
        // after unparceling.
        dest.writeByte(Boolean.TRUE.equals(this.mUserNote) ? (byte) 1 : (byte) 0);
    }

    protected PublicNoteUrl(Parcel in) {
        // Fields must be read in exactly the order writeToParcel wrote them, or each value lands
        // in the wrong field.
        this.mUri = in.readParcelable(Uri.class.getClassLoader());
        this.mNoteGuid = in.readString();
        this.mNoteKey = in.readString();
        this.mShardId = in.readString();
        this.mNoteStoreUrl = in.readParcelable(Uri.class.getClassLoader());
        this.mUserNote = 1 == in.readByte();
    }

    public static final Creator<PublicNoteUrl> CREATOR = new Creator<PublicNoteUrl>() {
        @Override
        public PublicNoteUrl createFromParcel(Parcel source) {
            return new PublicNoteUrl(source);
        }

        @Override
        public PublicNoteUrl[] newArray(int size) {
            return new PublicNoteUrl[size];
        }
    };
}
