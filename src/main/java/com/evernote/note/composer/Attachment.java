/*
 * Wraps one note resource (a uri plus the mime, name, length, dimensions and hash inherited from
 * DraftResource) as an editor attachment, and fills in whatever the caller left unknown. Each
 * public constructor either runs resolveMetadata, or, for the DraftResource-copy constructor,
 * derives only the type, size text and image bounds. resolveMetadata queries the account's note
 * provider or the platform content resolver, then falls back to the file system and to string
 * resources. The resolved type code then drives thumbnail loading in getBitmap, which caches by
 * requested size, and the payloads built by toJson and toPropertyBag. Reads through the account
 * provider for a known note run inside that note's draft lock, which a finally block releases.
 */
package com.evernote.note.composer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.evernote.Evernote;
import com.evernote.android.edam.AttachmentIcons;
import com.evernote.android.multishotcamera.magic.image.MagicImageFileHelper;
import com.evernote.audio.record.bean.RecordMark;
import com.evernote.client.Account;
import com.evernote.note.composer.draft.DraftConstants;
import com.evernote.note.composer.draft.DraftResource;
import com.evernote.publicinterface.ProviderUris;
import com.evernote.ui.helper.NetworkUtils;
import com.evernote.util.FileNameUtils;
import com.evernote.android.edam.HashUtils;
import com.evernote.util.MimeTypeUtil;
import com.evernote.util.PropertyBag;
import com.evernote.util.FileUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.obnevio.lightnote.R;
import drafts.DraftManager;
import imaging.ImageLoader;
import app.log.AppLogger;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Attachment extends DraftResource {

    protected static final AppLogger LOG = new AppLogger("Attachment", null);
    /**
     * Thumbnail size used by getThumbnail, read from dimension resources once at class
     * initialization, so the application context must already exist when the class loads.
     */
    private static final int BITMAP_WIDTH = (int) Evernote.getAppContext().getResources().getDimension(R.dimen.note_editor_attachment_width);
    private static final int BITMAP_HEIGHT = (int) Evernote.getAppContext().getResources().getDimension(R.dimen.note_editor_attachment_height);
    private static final int[] INVERSE_ORIENTATIONS = { 0, 0, 0, 180, 0, 0, 90, 0, 270, 0 };

    /**
     * Type codes stored in mType, written to parcels and emitted as attachment_type by toJson and
     * toPropertyBag. Zero (TYPE_UNKNOWN) means undetermined and makes the constructors call
     * detectType.
     */
    public static final int TYPE_UNKNOWN = 0;
    public static final int TYPE_NEW_IMAGE = 1;
    public static final int TYPE_NEW_VOICE = 2;
    public static final int TYPE_NEW_VIDEO = 3;
    public static final int TYPE_IMAGE = 4;
    public static final int TYPE_VIDEO = 5;
    public static final int TYPE_AUDIO = 6;
    public static final int TYPE_FILE = 7;
    public static final int TYPE_NEW_SKITCH = 8;
    public static final int TYPE_NEW_POST_IT = 9;
    public static final int TYPE_DOCUMENT = 10;
    public static final int TYPE_INK = 11;
    public static final int TYPE_ARCHIVE = 12;
    public static final int TYPE_MINDMAP_IMAGE = 13;

    /**
     * Upload-state values for the editor payload; toJson always reports UPLOADED.
     */
    public static final String UPLOADING = "uploading";
    public static final String UPLOADED = "uploaded";

    /**
     * One of the TYPE_ codes; zero is replaced by detectType during construction.
     */
    public int mType;
    public boolean canAddThread = false;
    public List<String> threadList = Collections.<String>emptyList();
    /**
     * Display text under the attachment: a formatted file size, a duration such as "2 Mins" for
     * audio and video, or the raw supplied string when it cannot be formatted.
     */
    public String mMetaInfo;
    private Context mContext;
    /**
     * Last decoded bitmap, kept together with the width and height it was requested at (the next
     * two fields), so repeated getBitmap calls at the same size reuse it.
     */
    private Bitmap mBitmap;
    private int mLastBitmapWidth;
    private int mLastBitmapHeight;
    /**
     * Set by resolveMetadata when the uri is an account uri or matches the media kind expected for
     * mType. It gates the provider query there and the video thumbnail load in getBitmap.
     */
    private boolean mbIsSupportedUri = false;
    private String mEnml;
    private List<RecordMark> mark;

    /**
     * Rotation handed to the image loader when building image thumbnails.
     */
    private int mCorrectiveRotation;

    /**
     * Column lists for querying a resource uri. Values are read by column name through
     * getColumnIndex, so only presence matters. The shared list uses the account provider's names
     * (filename, length, mime, width, height), the others use media-store style names, and the
     * audio and video lists have no width or height.
     */
    private static final class Projections {
        protected static final String[] PROJECTION_SHARED = new String[]{
                "filename",
                "filename",
                "length",
                "mime",
                "filename",
                "width",
                "height"
        };

        @SuppressLint("InlinedApi")
        protected static final String[] PROJECTION_IMAGE = {
                "title",
                "_display_name",
                "_size",
                "mime_type",
                "_data",
                "width",
                "height"
        };

        protected static final String[] PROJECTION_AUDIO = new String[]{
                "title",
                "_display_name",
                "_size",
                "mime_type",
                "_data"
        };

        protected static final String[] PROJECTION_VIDEO = new String[]{
                "title",
                "_display_name",
                "_size",
                "mime_type",
                "_data"
        };

    }

    /**
     * Maps mMime to a type code by the first rule that matches. An empty mime gives TYPE_FILE; an
     * image/, audio/ or video/ prefix gives the media types; a substring such as pdf, msword or
     * text/plain gives TYPE_DOCUMENT; an archive mime gives TYPE_ARCHIVE; anything else gives
     * TYPE_FILE. For example "application/vnd.ms-excel" contains "ms-excel" and becomes
     * TYPE_DOCUMENT.
     */
    private int detectType() {
        if (TextUtils.isEmpty(mMime)) {
            return TYPE_FILE;
        }

        if (mMime.startsWith("image/")) {
            return TYPE_IMAGE;
        }
        else if (mMime.startsWith("audio/")) {
            return TYPE_AUDIO;
        }
        else if (mMime.startsWith("video/")) {
            return TYPE_VIDEO;
        }
        else if (mMime.contains("pdf") || mMime.contains("ms-excel") || mMime.contains("ms-powerpoint")
                 || mMime.contains("ms-project") || mMime.contains("msword") || mMime.contains("text/plain")
                 || mMime.contains("text/richtext")) {
            return TYPE_DOCUMENT;
        }
        else if (MimeTypeUtil.isArchiveMimeType(mMime)) {
            return TYPE_ARCHIVE;
        }
        return TYPE_FILE;
    }

    /**
     * Decodes only the image bounds of the uri, so the options carry width, height and the
     * decoder's mime. Account uris of a known note are read inside the note's draft lock, and the
     * finally block releases it even when decoding throws.
     */
    private BitmapFactory.Options readBitmapOptions() throws IOException {
        String noteLocalId = mNoteGuid;
        if (NetworkUtils.isAccountUri(getUri()) && noteLocalId != null) {
            // Hold the note's draft lock while reading through the account provider
            try {
                DraftManager.getInstance().lock(noteLocalId);
                return ImageLoader.decodeBounds(mContext, getUri());
            }
            finally {
                DraftManager.getInstance().unlock(noteLocalId);
            }
        }
        else {
            return ImageLoader.decodeBounds(mContext, getUri());
        }
    }

    /**
     * Fills unset metadata in a fixed order: mime first, then type (which needs the mime), hash,
     * provider or file-system values, per-type defaults, and finally an extension suffix on the
     * name. Caller-supplied fields are kept, except that provider results replace the mime, length
     * and image dimensions. The constructors call this last, after every field is assigned.
     */
    private void resolveMetadata() throws IOException {
        // Without a usable uri there is nothing to resolve
        if (getUri() == null || getUri().toString().equals("null")) {
            setUri(null);
            return;
        }

        Cursor cursor = null;

        if (TextUtils.isEmpty(mMime)) {
            mMime = MimeTypeUtil.getMimeTypeFromUri(getUri(), mContext);
        }

        // Type detection has to follow the mime lookup above, since detectType reads only mMime.
        if (mType == 0) {
            mType = detectType();
        }

        // The hash is computed only when none was passed in. With a note guid the note-aware hash
        // helper is used; otherwise it is the hash of the uri's content from FileUtils.
        if (mResourceHash == null) {
            if (mNoteGuid != null) {
                mResourceHash = HashUtils.computeHash(mNoteGuid, Evernote.getAppContext(), getUri());
            }
            else {
                mResourceHash = FileUtils.computeFileHash(Evernote.getAppContext(), getUri());
            }
        }

        int type = mType;

        // Account uris are always queried. Other uris are queried only when NetworkUtils
        // classifies them as the kind matching mType; file, document, archive and unknown types
        // never set the flag here.
        if (NetworkUtils.isAccountUri(getUri())) {
            mbIsSupportedUri = true;
        }
        else {
            switch (type) {
                case Attachment.TYPE_NEW_IMAGE:
                case Attachment.TYPE_IMAGE:
                case Attachment.TYPE_NEW_SKITCH:
                case Attachment.TYPE_NEW_POST_IT:
                case Attachment.TYPE_MINDMAP_IMAGE:
                case Attachment.TYPE_INK:
                    if (NetworkUtils.isImageUri(getUri())) {
                        mbIsSupportedUri = true;
                    }
                    break;
                case Attachment.TYPE_NEW_VIDEO:
                case Attachment.TYPE_VIDEO:
                    // Video types also accept any content uri.
                    if (NetworkUtils.isVideoUri(getUri()) || NetworkUtils.isContentUri(getUri())) {
                        mbIsSupportedUri = true;
                    }
                    break;
                case Attachment.TYPE_NEW_VOICE:
                case Attachment.TYPE_AUDIO:
                    if (NetworkUtils.isAudioUri(getUri())) {
                        mbIsSupportedUri = true;
                    }
                    break;
            }
        }

        // The projection must match the uri's source, because the columns below are looked up by
        // those names.
        if (mbIsSupportedUri) {
            String[] projection = null;

            if (NetworkUtils.isAccountUri(getUri())) {
                projection = Projections.PROJECTION_SHARED;
            }
            else {
                switch (mType) {
                    case Attachment.TYPE_NEW_IMAGE:
                    case Attachment.TYPE_IMAGE:
                    case Attachment.TYPE_NEW_SKITCH:
                    case Attachment.TYPE_NEW_POST_IT:
                    case Attachment.TYPE_MINDMAP_IMAGE:
                    case Attachment.TYPE_INK:
                        projection = Projections.PROJECTION_IMAGE;
                        break;
                    case Attachment.TYPE_NEW_VIDEO:
                    case Attachment.TYPE_VIDEO:
                        projection = Projections.PROJECTION_VIDEO;
                        break;
                    case Attachment.TYPE_NEW_VOICE:
                    case Attachment.TYPE_AUDIO:
                        projection = Projections.PROJECTION_AUDIO;
                        break;
                }
            }

            try {
                if (NetworkUtils.isAccountUri(getUri())) {
                    // Without an account no cursor is obtained, and the code takes the file-path
                    // branch below.
                    cursor = getAccount() == null ? null : getAccount().getNoteProvider().query(getUri(), projection, null, null, null);
                }
                else {
                    cursor = mContext.getContentResolver().query(getUri(), projection, null, null, null);
                }

                if (cursor != null) {
                    // Only the first row is used.
                    if (cursor.moveToFirst() && cursor.getCount() > 0) {
                        // set the file name
                        if (TextUtils.isEmpty(mFileName)) {
                            mFileName = cursor.getString(cursor.getColumnIndex((
                                    NetworkUtils.isAccountUri(getUri()) ? "filename"
                                            : "_display_name")));
                            if (TextUtils.isEmpty(mFileName))
                                mFileName = cursor.getString(cursor.getColumnIndex(
                                        NetworkUtils.isAccountUri(getUri()) ? "filename"
                                                : "title"));
                        }

                        // Set the mime
                        String mime = cursor.getString(cursor.getColumnIndex((NetworkUtils.isAccountUri(
                                getUri()) ? "mime" : "mime_type")));
                        // A non-empty provider mime replaces the current one after normalization.
                        if (!TextUtils.isEmpty(mime)) {
                            mMime = MimeTypeUtil.normalizeMimeType(mime);
                        }

                        // Set the size
                        mMetaInfo =
                                cursor.getString(cursor.getColumnIndex(
                                        NetworkUtils.isAccountUri(getUri()) ? "length" : "_size"));
                        mLength = Long.parseLong(mMetaInfo);

                        // Set the dimensions if applicable
                        if (hasImageDimensions()) {
                            mWidth = cursor.getInt(cursor.getColumnIndex("width"));
                            mHeight = cursor.getInt(cursor.getColumnIndex("height"));
                        }

                        String friendly = NetworkUtils.formatFileSize(mLength);
                        if (friendly != null) {
                            mMetaInfo = friendly;
                        }
                    }
                }
                else {
                    // set the file name
                    File file = new File(mUri.getPath());
                    // No cursor came back, so the uri path is treated as a local file. Name,
                    // extension-based mime and length come from that file, each only when still
                    // unset.
                    if (TextUtils.isEmpty(mFileName)) {
                        mFileName = file.getName();
                    }

                    if (TextUtils.isEmpty(mMime)) {
                        mMime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(mUri.getPath()));
                    }

                    // A negative length, with -1 as the unknown marker passed by the short
                    // constructor, is replaced by the file length.
                    if (mLength < 0) {
                        mLength = file.length();
                    }

                    // fall back to the raw length
                    if (TextUtils.isEmpty(mMetaInfo)) {
                        // The meta info here is the unformatted byte count, e.g. "2048". The
                        // per-type code below keeps non-empty meta info, so it is not reformatted
                        // later.
                        mMetaInfo = Long.toString(mLength);
                    }

                    if (hasImageDimensions()) {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // inJustDecodeBounds makes decodeFile read only the header and fill
                        // outWidth and outHeight without allocating pixels.
                        options.inJustDecodeBounds = true;

                        BitmapFactory.decodeFile(new File(mUri.getPath()).getAbsolutePath(), options);
                        mWidth = options.outWidth;
                        mHeight = options.outHeight;
                    }

                }
            } catch (Exception e) {
                // Any failure while querying or parsing is logged and swallowed, so construction
                // continues with the per-type defaults below.
                LOG.logError("Attachment()::exception=", e);
            }
            finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

        }

        // Tracks whether a default name is still needed. The cases below fall through into one
        // another and clear the flag once a name is set, so a later case does not overwrite it.
        boolean needsFilename = TextUtils.isEmpty(mFileName);
        switch (mType) {
            case TYPE_NEW_VOICE:
            case TYPE_AUDIO:
                //If the filename is null, check to see if it's a file URI, and extract
                // the file name. If that does not work, just default back to "Audio clip".
                if (needsFilename) {
                    if (getUri().getScheme().toLowerCase().equals("file")) {
                        mFileName = FileNameUtils.getFileName(getUri().getPath());
                    }
                    if (TextUtils.isEmpty(mFileName)) {
                        mFileName = mContext.getResources().getString(R.string.audio_clip);
                    }
                    // Clearing the flag before falling into the video case keeps the audio name.
                    // The video case's length and meta info handling then applies to audio as
                    // well.
                    needsFilename = false;
                }
            case TYPE_VIDEO:
            case TYPE_NEW_VIDEO:

                // Prepare defaults, and adhere to any errors by getting parameters from underlying file system
                if (needsFilename) {
                    if (getUri().getScheme().toLowerCase().equals("file")) {
                        mFileName = FileNameUtils.getFileName(getUri().getPath());
                    }
                    if (TextUtils.isEmpty(mFileName)) {
                        mFileName = mContext.getResources().getString(R.string.video_clip);
                    }
                }

                // -1 still marks an unknown length here, and the size is then fetched through
                // FileUtils.
                if (mLength == -1) {
                    mLength = FileUtils.getFileSize(mContext, getUri());
                }

                // Non-empty meta info is treated as a duration in milliseconds and shortened with
                // integer division. For example 45000 gives "45 Secs", 90000 gives "1 Mins" and
                // 7200000 gives "2 Hrs".
                if (!TextUtils.isEmpty(mMetaInfo)) {
                    int friendly;
                    String friendlyMargin;

                    try {
                        int duration = Integer.parseInt(mMetaInfo); // duration
                        if (duration < 60000) {
                            friendly = duration / 1000;
                            friendlyMargin = " Secs";
                        }
                        else if (duration < 3600000) {
                            friendly = duration / 60000;
                            friendlyMargin = " Mins";
                        }
                        else {
                            friendly = duration / 3600000;
                            friendlyMargin = " Hrs";
                        }
                        mMetaInfo = friendly + friendlyMargin;
                    }
                    catch (Exception ex) {
                        // not a duration: keep the meta info as it is
                    }
                }
                else {
                    // With no meta info the formatted length is shown instead.
                    mMetaInfo = NetworkUtils.formatFileSize(mLength);
                }
                break;
            case TYPE_FILE:
            case TYPE_DOCUMENT:
            case TYPE_ARCHIVE:
                // A name is requested from the uri's provider only for non-file uris and never for
                // the ink mime. The two columns are read by position, so indices 0 and 1 follow
                // the FILE_QUERY order.
                if (needsFilename && !getUri().getScheme().toLowerCase().equals("file")) {
                    if (!TextUtils.equals(mMime, "application/vnd.evernote.ink")) {
                        final String[] FILE_QUERY = {
                                "_display_name",
                                "_size"
                        };

                        try {
                            if (NetworkUtils.isAccountUri(getUri())) {
                                cursor = getAccount() == null ? null : getAccount().getNoteProvider().query(getUri(), FILE_QUERY, null, null, null);
                            }
                            else {
                                cursor = mContext.getContentResolver().query(getUri(), FILE_QUERY, null, null, null);
                            }

                            if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0) {
                                mFileName = cursor.getString(0);
                                if (!TextUtils.isEmpty(mFileName)) {
                                    // Only a non-empty provider name counts as found. The size
                                    // follows the same raw-then-formatted pattern as in the query
                                    // above.
                                    needsFilename = false;
                                }
                                mMetaInfo = cursor.getString(1);
                                mLength = Long.parseLong(mMetaInfo);
                                String friendly = NetworkUtils.formatFileSize(mLength);
                                if (friendly != null) {
                                    mMetaInfo = friendly;
                                }
                            }
                        }
                        catch (Exception e) {
                            LOG.logError("Attachment()::exception=" + e.toString(), e);
                        }
                        finally {
                            if (cursor != null) {
                                cursor.close();
                            }
                        }
                    }
                }

                // The fallback name is derived from the uri string and percent-decoded as UTF-8,
                // so a derived "my%20notes.pdf" becomes "my notes.pdf". An empty result uses the
                // localized file string.
                if (needsFilename) {
                    mFileName = FileNameUtils.getFileName(getUri().toString());

                    if (TextUtils.isEmpty(mFileName)) {
                        mFileName = mContext.getResources().getString(R.string.file);
                    }
                    else {
                        try {
                            mFileName = URLDecoder.decode(mFileName, "UTF-8");
                        }
                        catch (UnsupportedEncodingException e) {
                            // this would be a programming error
                            LOG.logError("Attachment()::implementation error -- passed invalid encoding", null);
                        }
                    }
                }
                if (mLength == -1) {
                    mLength = FileUtils.getFileSize(mContext, getUri());
                }

                if (TextUtils.isEmpty(mMetaInfo)) {
                    mMetaInfo = NetworkUtils.formatFileSize(mLength);
                }
                break;

            // The ink, TYPE_NEW_SKITCH and TYPE_NEW_POST_IT cases each set their own default name
            // and clear the flag. They then fall through into the image handling, so they also get
            // mime narrowing, bounds and length.
            case TYPE_INK:
                if (needsFilename) {
                    mFileName = mContext.getResources().getString(R.string.handwriting);
                    needsFilename = false;
                }
            case TYPE_NEW_SKITCH:
                if (needsFilename) {
                    mFileName = mContext.getResources().getString(R.string.skitch);
                    needsFilename = false;
                }
            case TYPE_NEW_POST_IT:
                if (needsFilename) {
                    mFileName = mContext.getResources().getString(R.string.post_it);
                    needsFilename = false;
                }
            case TYPE_NEW_IMAGE:
            case TYPE_IMAGE:
            case TYPE_MINDMAP_IMAGE:
                BitmapFactory.Options opts = null;

                // A wildcard image mime is narrowed with the mime reported by the decoder. The
                // decoded options are kept in opts so that the bounds step below does not decode a
                // second time.
                if (MimeTypeUtil.isWildcardMimeType(mMime))
                {
                    try {
                        opts = readBitmapOptions();
                        mMime = MimeTypeUtil.narrowWildcardMimeType(mMime, opts.outMimeType);
                    } catch (Exception ex) {
                        LOG.logError("exception while reading mime type", ex);
                    }
                }

                // Zero width means no source gave dimensions. A decoding failure is logged and
                // leaves width and height at zero.
                if (mWidth == 0) {
                    try {
                        if (opts == null) {
                            opts = readBitmapOptions();
                        }
                        if (opts != null) {
                            mWidth = opts.outWidth;
                            mHeight = opts.outHeight;
                        }
                    } catch (Exception ex) {
                        LOG.logError("exception while reading width/height", ex);
                    }
                }

                // Only the plain image types reach this with the flag still set, and they get the
                // localized picture name.
                if (needsFilename) {
                    mFileName = mContext.getResources().getString(R.string.picture);
                }


                try {
                    if (mLength == -1) {
                        mLength = FileUtils.getFileSize(mContext, getUri());
                    }
                }
                catch (Exception e) {
                    LOG.logError("exception while open file: ", e);
                }

                try {
                    if (TextUtils.isEmpty(mMetaInfo)) {
                        mMetaInfo = NetworkUtils.formatFileSize(mLength);
                    }
                }
                catch (Exception e) {
                    LOG.logError("exception while getFriendlySize: ", e);
                }

                break;
            default:
                break;
        }

        // When the name has no extension, one derived from the mime is appended. If no extension
        // is known for the mime, the whole mime string is used as the suffix. This applies to
        // whichever branch set the name, default labels included.
        if (!TextUtils.isEmpty(mMime) && TextUtils.isEmpty(FileNameUtils.getExtension(mFileName))) {
            String ext = MimeTypeUtil.getExtensionForMimeType(mMime) == null ? mMime : MimeTypeUtil.getExtensionForMimeType(mMime);
            mFileName += ("." + ext);
        }

        LOG.logDebug("Attachment()::mFileName=" + mFileName + " mMetaInfo=" + mMetaInfo, null);
    }

    /**
     * Thumbnail at the fixed size read from dimension resources.
     */
    public Bitmap getThumbnail() {
        return getBitmap(BITMAP_WIDTH, BITMAP_HEIGHT);
    }

    /**
     * Returns the cached bitmap when the same size was last requested; otherwise it loads by type.
     * Image types scale the source using the stored dimensions and rotation; video types ask the
     * loader for a frame only when the uri was marked supported; other types use a bundled icon.
     * Image and video fall back to a placeholder icon when loading yields null. Exceptions and
     * OutOfMemoryError are logged, and the current mBitmap, possibly null, is returned. The method
     * is synchronized so concurrent callers do not interleave updates to the cache fields.
     */
    public synchronized Bitmap getBitmap(int width, int height) {
        if (mBitmap != null && mLastBitmapWidth == width && mLastBitmapHeight == height) {
            return mBitmap;
        }
        try {
            mLastBitmapWidth = width;
            mLastBitmapHeight = height;
            // Requests above 500 px in either dimension pass 2 to the video loader and all others
            // pass 1; for example, 600x300 gives 2 and 300x300 gives 1.
            int videoKind = width > 500 || height > 500 ? 2 : 1;

            String noteLocalId = mNoteGuid;
            switch (mType) {
                case Attachment.TYPE_NEW_IMAGE:
                case Attachment.TYPE_IMAGE:
                case Attachment.TYPE_NEW_SKITCH:
                case Attachment.TYPE_NEW_POST_IT:
                case Attachment.TYPE_MINDMAP_IMAGE:
                case Attachment.TYPE_INK:
                    if (NetworkUtils.isAccountUri(getUri()) && noteLocalId != null) {
                        // Hold the note's draft lock while reading through the account provider
                        try {
                            DraftManager.getInstance().lock(noteLocalId);
                            mBitmap = ImageLoader.getInstance().loadThumbnail(mContext, getUri(), width, height, mWidth, mHeight, mCorrectiveRotation);
                        }
                        finally {
                            // The unlock sits in finally so that a failing load never leaves the
                            // note locked.
                            DraftManager.getInstance().unlock(noteLocalId);
                        }
                    }
                    else {
                        mBitmap = ImageLoader.getInstance().loadThumbnail(mContext, getUri(), width, height, mWidth, mHeight, mCorrectiveRotation);
                    }

                    if (mBitmap == null) {
                        LOG.logInfo("getBitmap()::Bitmap was null", null);
                        mBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_thumb_picture);
                    }

                    break;
                case Attachment.TYPE_VIDEO:
                case Attachment.TYPE_NEW_VIDEO:

                    if (mbIsSupportedUri) {
                        if (NetworkUtils.isAccountUri(getUri()) && noteLocalId != null) {
                            // Hold the note's draft lock while reading through the account provider
                            try {
                                DraftManager.getInstance().lock(noteLocalId);
                                mBitmap = ImageLoader.getInstance().loadVideoThumbnail(getAccount(), mContext, getUri(), videoKind, width, height);
                            }
                            finally {
                                DraftManager.getInstance().unlock(noteLocalId);
                            }
                        }
                        else {
                            mBitmap = ImageLoader.getInstance().loadVideoThumbnail(getAccount(), mContext, getUri(), videoKind, width, height);
                        }
                    }

                    if (mBitmap == null) {
                        LOG.logInfo("getBitmap()::Bitmap was null", null);
                        mBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_attachment_video);
                    }
                    break;

                case Attachment.TYPE_AUDIO:
                case Attachment.TYPE_NEW_VOICE:
                    mBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_attachment_audio);
                    break;

                case Attachment.TYPE_FILE:
                case Attachment.TYPE_DOCUMENT:
                    mBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_attachment_file);
                    break;

                case Attachment.TYPE_ARCHIVE:
                    mBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_attachment_zip);
                    break;

                // An unknown type leaves mBitmap as it was, so the previous bitmap, or null, is
                // returned.
                case Attachment.TYPE_UNKNOWN:
                default:
                    break;
            }

        }
        catch (Exception e) {
            LOG.logError("getThumbBitmap()::ex" + e.toString(), e);
        }
        catch (OutOfMemoryError e) {
            LOG.logError("getThumbBitmap()::er" + e.toString(), e);
        }

        return mBitmap;
    }

    /**
     * Returns the cached bitmap only when it was last built at the current thumbnail width from
     * NetworkUtils; the height is not compared. A null result means the caller has to load through
     * getFittedBitmap or getBitmap.
     */
    public Bitmap getCachedBitmap() {
        int width = (int) NetworkUtils.getThumbnailWidth();
        if (mBitmap != null && mLastBitmapWidth == width) {
            return mBitmap;
        }
        return null;
    }

    public String getEnml() {
        return mEnml;
    }

    /**
     * Computes a target size at the thumbnail width that keeps the aspect ratio, then loads
     * through getBitmap. A wider image is scaled down; a narrower one is scaled up only when
     * upscale is set; an unknown width of 0 keeps the stored size. With a thumbnail width of 300,
     * a 1200x900 image gives ratio 4.0 and a 300x225 request, and with upscale a 100x50 image
     * gives ratio about 0.333 and 300x150.
     */
    public Bitmap getFittedBitmap(boolean upscale) {
        // scale to the thumbnail width
        int width = (int) NetworkUtils.getThumbnailWidth();

        int origWidth = mWidth;
        int targetWidth = origWidth;
        int targetHeight = mHeight;
        if (origWidth > 0 && (origWidth > width || (upscale && width > targetWidth))) {
            // get ratio for resampling
            float ratio = (float) origWidth / width;
            targetWidth = width;

            // height after resampling by the same ratio
            float resizeFactor = ratio;
            int resampleHeight = (int) ((float) targetHeight / resizeFactor);

            // new size
            targetHeight = resampleHeight;
        }

        return getBitmap(targetWidth, targetHeight);
    }

    /**
     * True when NetworkUtils sees a content uri that is neither under the app cache directory nor
     * reported by MagicImageFileHelper.isMagicUri. It is also true for any account uri and for any
     * uri whose authority is "media".
     */
    public boolean isExternal(){
        Uri uri = getUri();
        boolean external = NetworkUtils.isContentUri(uri) && !uri.toString().startsWith(Uri.fromFile(Evernote.getAppContext().getCacheDir()).toString()) && !MagicImageFileHelper.isMagicUri(mContext,uri);

    	return external || NetworkUtils.isAccountUri(uri) || "media".equals(uri.getAuthority());
    }

    /** No file of this app is stored encrypted (see NoteFileHelper.openInputStream). */
    public boolean isEncrypted() {
        return false;
    }

    /**
     * These types get their width and height from the provider or file header in resolveMetadata.
     * TYPE_MINDMAP_IMAGE is not among them, so its dimensions come only from the bounds decode in
     * the image branch.
     */
    public boolean hasImageDimensions() {
        int type = mType;

        return mType == Attachment.TYPE_INK || type == Attachment.TYPE_IMAGE || type == Attachment.TYPE_NEW_IMAGE || type == Attachment.TYPE_NEW_SKITCH
                || type == Attachment.TYPE_NEW_POST_IT;
    }

    /**
     * Builds the editor payload for one attachment, and uniqueId fills id, name and hash alike.
     * Ink uses the account's PNG rendering uri when an account exists. TIFF is reported as
     * text/plain with TYPE_FILE, so it takes the non-image branch. Image payloads carry pixel size
     * and the numeric length; others carry icon URIs and either the meta info text or the numeric
     * length, depending on isLengthNumber.
     */
    public JsonObject toJson(final String uniqueId, final boolean isLinked, final boolean isEditable, final boolean isLengthNumber) {
        final JsonObject attachment = new JsonObject();

        final boolean isInk = TextUtils.equals(mMime, "application/vnd.evernote.ink");
        Uri attachmentUri;
        if (isInk && getAccount() != null) {
            attachmentUri = ProviderUris.ResourceUris.inkPngUri(getAccount().getUserId(), isLinked, mGuid);
        }
        else {
            attachmentUri = getUri();
        }

        final boolean isUnsupportedImage = "image/tiff".equalsIgnoreCase(mMime);

        attachment.addProperty("id", uniqueId);
        attachment.addProperty("name", uniqueId);
        attachment.addProperty("hash", uniqueId);
        attachment.addProperty("mime", isUnsupportedImage ? "text/plain" : mMime);
        attachment.addProperty("url", attachmentUri.toString());
        attachment.addProperty("attachment_type", isUnsupportedImage ? TYPE_FILE : mType);
        // Record marks become an array of text and time objects. A mark that fails to convert is
        // skipped and the rest are kept.
        if (mark != null && mark.size() > 0) {
            JsonArray marks = new JsonArray();
            for (RecordMark m : mark) {
                try {
                    JsonObject jsonObject = new JsonObject();
                    jsonObject.addProperty("text", m.getText());
                    jsonObject.addProperty("time", m.getTime());
                    marks.add(jsonObject);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            attachment.add("mark", marks);
        }

        final boolean isImage = (MimeTypeUtil.isImageMimeType(mMime) && !isUnsupportedImage) || isInk;

        if (isImage) {
            attachment.addProperty("width", mWidth);
            attachment.addProperty("height", mHeight);
            attachment.addProperty("filename", mFileName);
            attachment.addProperty("filesize", mLength);
        }
        else {
            attachment.addProperty("thumbnailURL", AttachmentIcons.getTypeIconUri(mMime));
            attachment.addProperty("contextURL", "content://com.obnevio.kollector.yinxiangprovider/overflowicon");
            attachment.addProperty("defaultActionURL", AttachmentIcons.getOpenOrEditIconUri(mMime, isEditable));
            attachment.addProperty("filename", mFileName);

            if (!isLengthNumber) {
                attachment.addProperty("filesize", mMetaInfo);
            }
            else {
                attachment.addProperty("filesize", mLength);
            }
        }

        attachment.addProperty("metaexist", Boolean.TRUE);
        attachment.addProperty("uploadstate", UPLOADED);

        return attachment;
    }

    /**
     * Builds the same fields as toJson, but into a PropertyBag: the marks are built with org.json
     * and the url stays a Uri object. No upload state is added.
     */
    public PropertyBag toPropertyBag(final String uniqueId, final boolean isLinked, final boolean isEditable, final boolean isLengthNumber) {
        final PropertyBag attachment = PropertyBag.create();

        final boolean isInk = TextUtils.equals(mMime, "application/vnd.evernote.ink");
        Uri attachmentUri;
        if (isInk && getAccount() != null) {
            attachmentUri = ProviderUris.ResourceUris.inkPngUri(getAccount().getUserId(), isLinked, mGuid);
        }
        else {
            attachmentUri = getUri();
        }

        final boolean isUnsupportedImage = "image/tiff".equalsIgnoreCase(mMime);

        attachment.put("id", uniqueId);
        attachment.put("name", uniqueId);
        attachment.put("hash", uniqueId);
        attachment.put("mime", isUnsupportedImage ? "text/plain" : mMime);
        attachment.put("url", attachmentUri);
        attachment.put("attachment_type", isUnsupportedImage ? TYPE_FILE : mType);
        if (mark != null && mark.size() > 0) {
            attachment.put("mark", mark);
            JSONArray marks = new JSONArray();
            for (RecordMark m : mark) {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("text", m.getText());
                    jsonObject.put("time", m.getTime());
                    marks.put(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            attachment.put("mark", marks);
        }

        final boolean isImage = (MimeTypeUtil.isImageMimeType(mMime) && !isUnsupportedImage) || isInk;
        if (isImage) {
            attachment.put("width", mWidth);
            attachment.put("height", mHeight);
            attachment.put("filename", mFileName);
            attachment.put("filesize", mLength);
        }
        else {
            attachment.put("thumbnailURL", AttachmentIcons.getTypeIconUri(mMime));
            attachment.put("contextURL", "content://com.obnevio.kollector.yinxiangprovider/overflowicon");
            attachment.put("defaultActionURL", AttachmentIcons.getOpenOrEditIconUri(mMime, isEditable));
            attachment.put("filename", mFileName);

            if (!isLengthNumber) {
                attachment.put("filesize", mMetaInfo);
            }else {
                attachment.put("filesize", mLength);
            }
        }

        attachment.put("metaexist", Boolean.TRUE);

        return attachment;
    }

    // Parcelable methods

    protected Attachment(Parcel in) {
        // Reads fields in exactly the order writeToParcel writes them after the superclass part: a
        // presence flag with meta info, then type, the supported-uri flag and ENML. The context
        // becomes the application context, and the bitmap cache starts empty until getBitmap
        // rebuilds it.
        super(in);
        mContext = Evernote.getAppContext();

        if (in.readInt() == 1) {
            mMetaInfo = in.readString();
        }
        int ii = in.readInt();
        mType = ii;
        mbIsSupportedUri = (in.readInt() > 0);
        mEnml = in.readString();
    }

    /**
     * The fields are positional, so any change here must be mirrored in the Parcel constructor.
     * The 1 or 0 flag lets a null meta info come back as null.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);

        if (mMetaInfo != null) {
            out.writeInt(1);
            out.writeString(mMetaInfo);
        }
        else {
            out.writeInt(0);
        }
        out.writeInt(mType);
        out.writeInt(mbIsSupportedUri ? 1 : 0);
        out.writeString(mEnml);
    }

    public static final Parcelable.Creator<Attachment> CREATOR = new Parcelable.Creator<Attachment>() {
        @Override
        public Attachment createFromParcel(Parcel source) {
            return new Attachment(source);
        }

        @Override
        public Attachment[] newArray(int size) {
            return new Attachment[size];
        }
    };

    /*
     * Throws IOException if the stream of an uncached image resource cannot be opened.
     */
    public Attachment(Context context, int type, String metaInfo, DraftResource atts, boolean sourceAvailable) throws IOException {
        // Copies an existing draft resource. For an uncached image of an account, when
        // sourceAvailable is true, the source stream is opened first as a reachability check, and
        // a null stream throws. The resource row is then looked up by guid in the linked or
        // personal table, and the stream is closed after the lookup. Type, size text and missing
        // image bounds are then derived without running resolveMetadata.
        super(atts);
        mType = type;
        mContext = context;
        mMetaInfo = metaInfo;

        final boolean isImage = !TextUtils.isEmpty(atts.mMime) && atts.mMime.startsWith("image/");

        boolean sourceRequiresLocal = sourceAvailable && !atts.mbCached && isImage && atts.getAccount() != null;
        if (sourceRequiresLocal) {
            InputStream is = mContext.getContentResolver().openInputStream(atts.getUri());
            if (is == null) {
                throw new IOException("res not cached");
            }
            // look the resource up in the account's provider
            final Account account = atts.getAccount();
            DraftResource matchRes = null;
            String guid = atts.mGuid;
            boolean resMeta = atts.mIsLinked;

            int flags = DraftConstants.FLAGS;
            Cursor cursor = null;
            try {
                // The source's linked flag picks which provider table is searched.
                if (resMeta) {
                    cursor = account.getNoteProvider().query(ProviderUris.LinkedResources.contentUri, null, "guid=?", new String[]{guid}, null);
                }
                else {
                    cursor = account.getNoteProvider().query(ProviderUris.Resources2.contentUri, null, "guid=?", new String[]{guid}, null);
                }
                if (cursor != null && cursor.moveToFirst()) {
                    matchRes = new DraftResource(cursor, resMeta);
                    matchRes.setUri(ProviderUris.ResourceUris.noteResourceUri(account.getUserId(), resMeta, matchRes.mNoteGuid, matchRes.getGuid()));
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            try {
                is.close();
            }
            catch (IOException e) {
                LOG.logError("Attachment()", e);
            }

            if (matchRes != null) {
                LOG.logDebug("Attachment(): found new ink, assigning ink", null);
            }
        }

        // A zero type is detected from the copied mime.
        if (mType == 0) {
            mType = detectType();
        }

        // Meta info defaults to the formatted copied length and stays null when formatting returns
        // null.
        if (mMetaInfo == null) {
            String friendly = NetworkUtils.formatFileSize(mLength);
            if (friendly != null) {
                mMetaInfo = friendly;
            }
        }

        // Bounds are decoded only for image mimes with no known width. Failures are logged and
        // leave the size at zero.
        if (mWidth == 0 && isImage) {
            try {
                String noteLocalId = mNoteGuid;

                BitmapFactory.Options opts = null;
                if (NetworkUtils.isAccountUri(getUri()) && noteLocalId != null) {
                    // Hold the note's draft lock while reading through the account provider
                    try {
                        DraftManager.getInstance().lock(noteLocalId);
                        opts = ImageLoader.decodeBounds(mContext, getUri());
                    }
                    finally {
                        DraftManager.getInstance().unlock(noteLocalId);
                    }
                }
                else {
                    opts = ImageLoader.decodeBounds(mContext, getUri());
                }
                if (opts != null) {
                    mWidth = opts.outWidth;
                    mHeight = opts.outHeight;
                }
            } catch (Exception ex) {
                LOG.logError("exception while reading width/height", ex);
            }
        }
    }

    public Attachment(Context context, Uri uri, int type, String fileName, String mime, long length, String metaInfo, byte[] resourceHash) throws IOException {
        // Delegates to the main constructor with no ENML.
        this(context, uri, type, fileName, mime, length, metaInfo, resourceHash, null);
    }

    // Main ctor

    public Attachment(Context context, Uri data, int type, String fileName, String mime, long length, String metaInfo, byte[] resourceHash, String enml) throws IOException {
        // The superclass takes the uri, hash and mime. Every field that resolveMetadata reads is
        // assigned before it runs.
        super(data, resourceHash, mime);
        mType = type;
        mFileName = fileName;
        mMetaInfo = metaInfo;
        mLength = length;
        mContext = context;
        mEnml = enml;
        resolveMetadata();
    }

    public Attachment(Context context, DraftResource data, int type, String fileName, String mime, long length, String metaInfo) throws IOException {
        // Copies the draft resource's fields, then replaces mime, type, name and length with the
        // arguments before resolving.
        super(data);
        mMime = mime;
        mType = type;
        mFileName = fileName;
        // Meta info starts null so that resolveMetadata derives it from the size or duration.
        mMetaInfo = null;
        mLength = length;
        mContext = context;
        resolveMetadata();
    }

    public Attachment(Context context, Uri uri, String mime) throws IOException {
        // Only the uri and mime are known. Type 0 and length -1 mark both as unknown, and name,
        // meta info and hash are null, so resolveMetadata fills everything.
        this(context, uri, 0, null, mime, -1l, null, null);
    }
}
