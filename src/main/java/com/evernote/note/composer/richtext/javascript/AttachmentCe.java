package com.evernote.note.composer.richtext.javascript;

import android.content.Context;
import android.net.Uri;
import android.os.Parcel;

import androidx.annotation.Nullable;

import com.evernote.android.edam.HexUtil;
import com.evernote.note.composer.Attachment;
import com.evernote.note.composer.AttachmentList;

import org.json.JSONObject;

import java.io.IOException;

/**
 * An attachment as the editor page knows it: a resource with the page's reference to it and the
 * state of its download.
 */
public class AttachmentCe extends Attachment {
    public String mCeReference;
    public String mDownloadState;

    public AttachmentCe(Context context, Uri uri, String fileName, String mime, long length, byte[] hash,
                        String reference, String downloadState) throws IOException {
        super(context, uri, 0, fileName, mime, length, null, hash);
        mCeReference = reference;
        mDownloadState = downloadState;
    }

    protected AttachmentCe(Parcel in) {
        super(in);
        mCeReference = in.readString();
        mDownloadState = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(mCeReference);
        dest.writeString(mDownloadState);
    }

    /**
     * The attachment of one resource the page reported: its "reference", "url", "mime", "filename"
     * and "size". An attachment the list already holds under this reference is returned as it is.
     */
    public static AttachmentCe fromJson(Context context, @Nullable String noteGuid, JSONObject json, String hash,
                                        @Nullable AttachmentList attachments) throws IOException {
        String reference = json.optString("reference");
        if (attachments != null) {
            Attachment known = attachments.getAttachmentByRef(reference);
            if (known instanceof AttachmentCe) {
                return (AttachmentCe) known;
            }
        }
        String url = json.optString("url", null);
        return new AttachmentCe(context, url == null ? null : Uri.parse(url), json.optString("filename", null),
                json.optString("mime", null), json.optLong("size", -1L), HexUtil.hexToBytes(hash), reference,
                json.optString("state", null));
    }

    public static AttachmentCe createResource(Context context, @Nullable String noteGuid, JSONObject json, String hash,
                                              @Nullable AttachmentList attachments) throws IOException {
        return fromJson(context, noteGuid, json, hash, attachments);
    }
}
