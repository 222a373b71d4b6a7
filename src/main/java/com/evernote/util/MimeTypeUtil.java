package com.evernote.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.log.AppLogger;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MimeTypeUtil {

    protected static final AppLogger LOG = AppLogger.forClass(MimeTypeUtil.class);

    public static final int NONE = 0;

    /**
     * Preferred extensions, checked before MimeTypeMap in getExtensionForMimeType. It must be
     * declared before EXTENSION_TO_MIME, because static fields initialize in source order and the
     * reverse map reads this one.
     */
    protected static final Map<String, String> MIME_TO_EXTENSION = Collections.unmodifiableMap(new HashMap<String, String>() {{
        put("audio/aac", "");
        put("audio/amr", "");
        put("audio/mp3", "");
        put("audio/mp4", "");
        put("audio/ogg", "");
        put("audio/wav", "wav");
        put("", "");
        put("video/ogg", "");
        put("", "");
        put("application/x-iwork-keynote-sffkey", "key");
        put("application/x-iwork-pages-sffpages", "pages");
        put("application/x-iwork-numbers-sffnumbers", "numbers");
        put("application/vnd.openxmlformats-officedocument.presentationml.presentation", "");
        put("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", "");
        put("application/vnd.openxmlformats-officedocument.wordprocessingml.document", "");
        put("application/vnd.evernote.ink", "inkpng");
        put("application/spd", "");
    }});

    /**
     * Built in the static block before MIME_TO_TYPE_NAME, which copies every entry into itself
     * with the name Archive.
     */
    protected static final Set<String> ARCHIVE_MIME_TYPES;

    /**
     * Display-name prefixes that generateFileName uses for types not caught by its image, audio
     * and video checks.
     */
    private static final Map<String, String> MIME_TO_TYPE_NAME;

    /**
     * Lowercase types tested by isDocumentMime and handed out by getDocumentMimeTypes.
     */
    private static final Set<String> DOCUMENT_MIME_TYPES;

    private static final Map<String, String> EXTENSION_TO_MIME = Collections.unmodifiableMap(new HashMap<String, String>() {{
            // Inverts MIME_TO_EXTENSION. Where several MIME types share one extension only one
            // survives, and which one depends on HashMap iteration order.
            for(String mimeType : MIME_TO_EXTENSION.keySet()) {
                put(MIME_TO_EXTENSION.get(mimeType), mimeType);
            }
    }});

    static {
        // The anonymous HashSet subclass runs its add calls in an instance initializer, and
        // unmodifiableSet then makes any later add throw UnsupportedOperationException.
        ARCHIVE_MIME_TYPES = Collections.unmodifiableSet(new HashSet<String>() {{
            add("application/x-tar");
            add("application/x-bzip2");
            add("application/x-gzip");
            add("application/x-compress");
            add("application/x-7z-compressed");
            add("application/vnd.android.package-archive");
            add("application/x-apple-diskimage");
            add("application/x-rar-compressed");
            add("application/zip");
        }});


        MIME_TO_TYPE_NAME = Collections.unmodifiableMap(new HashMap<String, String>() {{
            put("image/*", "Image");
            put("audio/*", "Audio");
            put("video/*", "Video");

            //Document
            {
                put("application/msword", "Document");
                put("application/doc", "Document");
                put("application/vnd.msword", "Document");
                put("application/winword", "Document");
                put("application/word", "Document");
                put("application/x-msw6", "Document");
                put("application/x-msword", "Document");
                put("application/vnd.openxmlformats-officedocument.wordprocessingml.document",
                        "Document");
                put("appl/text", "Document");
                put("text/plain", "Document");
                put("", "Document");
                put("text/comma-separated-values", "Document");
                put("application/rtf", "Document");
            }

            //Spreadsheet
            {
                //Excel mime type
                put("application/vnd.ms-excel", "Spreadsheet");
                put("application/msexcel", "Spreadsheet");
                put("application/x-msexcel", "Spreadsheet");
                put("application/x-ms-excel", "Spreadsheet");
                put("application/vnd.ms-excel", "Spreadsheet");
                put("application/x-excel", "Spreadsheet");
                put("application/x-dos_ms_excel", "Spreadsheet");
                put("application/xls", "Spreadsheet");
                put("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
                        "Spreadsheet");
                put("application/x-xls", "Spreadsheet");
            }

            //Presentation
            {
                //Powerpoint mime type
                put("application/vnd.ms-powerpoint", "Presentation");
                put("application/mspowerpoint", "Presentation");
                put("application/ms-powerpoint", "Presentation");
                put("application/mspowerpnt", "Presentation");
                put("application/vnd-mspowerpoint", "Presentation");
                put("application/powerpoint", "Presentation");
                put("application/x-powerpoint", "Presentation");
                put("application/x-mspowerpoint", "Presentation");

                put("application/vnd.openxmlformats-officedocument.presentationml.presentation",
                        "Presentation");
                put("application/vnd.openxmlformats-officedocument.presentationml.slideshow",
                        "Presentation");
            }

            put("application/pdf", "PDF");

            // iWork
            {
                put("application/x-iwork-keynote-sffkey", "Keynote");
                put("application/x-iwork-pages-sffpages", "Page");
                put("application/x-iwork-numbers-sffnumbers", "Number");
            }

            put("application/spd", "SNote");

            //Archive
            {
                // Relies on ARCHIVE_MIME_TYPES being assigned earlier in this same static block;
                // moving that assignment below would make this loop throw on null.
                for (String mimeType : ARCHIVE_MIME_TYPES) {
                    put(mimeType, "Archive");
                }
            }
        }});

        DOCUMENT_MIME_TYPES =  Collections.unmodifiableSet(new HashSet<String>() {{
            add("application/pdf");

            //Word mime type
            {
                add("application/msword");
                add("application/doc");
                add("application/vnd.msword");
                add("application/winword");
                add("application/word");
                add("application/x-msw6");
                add("application/x-msword");
                add("application/vnd.openxmlformats-officedocument.wordprocessingml.document");
            }

            add("appl/text");
            add("text/plain");
            add("");

            add("application/rtf");

            //Excel mime type
            {
                add("application/vnd.ms-excel");
                add("application/msexcel");
                add("application/x-msexcel");
                add("application/x-ms-excel");
                add("application/vnd.ms-excel");
                add("application/x-excel");
                add("application/x-dos_ms_excel");
                add("application/xls");
                add("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
                add("application/x-xls");
            }

            add("text/csv");
            add("text/comma-separated-values");

            //Powerpoint mime type
            {
                add("application/vnd.ms-powerpoint");
                add("application/mspowerpoint");
                add("application/ms-powerpoint");
                add("application/mspowerpnt");
                add("application/vnd-mspowerpoint");
                add("application/powerpoint");
                add("application/x-powerpoint");
                add("application/x-mspowerpoint");

                add("application/vnd.openxmlformats-officedocument.presentationml.presentation");
                add("application/vnd.openxmlformats-officedocument.presentationml.slideshow");
            }

        }});


    }

    public static boolean canEditUri(Uri uri, String mimeType) {
        // True when at least one activity answers an ACTION_EDIT intent for this Uri and type;
        // canViewUri does the same for ACTION_VIEW.
        List<ResolveInfo> matches = ActivityHelper.queryIntentActivities(
                new Intent(Intent.ACTION_EDIT).setDataAndType(uri, mimeType));

        return matches.size() > 0;
    }

    public static boolean canViewUri(Uri uri, String mimeType) {
        List<ResolveInfo> matches = ActivityHelper.queryIntentActivities(
                new Intent(Intent.ACTION_VIEW).setDataAndType(uri, mimeType));

        return matches.size() > 0;
    }

    public static boolean isWildcardMimeType(String mimeType) {
        // All wildcard mime types should end with /*
        return !TextUtils.isEmpty(mimeType) && mimeType.endsWith("/*");
    }

    public static String generateFileName(String mimeType) {
        final StringBuilder builder = new StringBuilder();
        if (TextUtils.isEmpty(mimeType)) {
            builder.append("File_");
        } else {
            // The image, audio and video prefixes are tested on the lowercased, trimmed form, but
            // the table lookup below uses the raw mimeType, so a table hit needs the exact case.
            String normalizedMimeType = mimeType.toLowerCase().trim();
            if (normalizedMimeType.startsWith("image")) {
                builder.append("Image_");
            } else if (normalizedMimeType.startsWith("audio")) {
                builder.append("Audio_");
            } else if (normalizedMimeType.startsWith("video")) {
                builder.append("Video_");
            } else if (MIME_TO_TYPE_NAME.containsKey(mimeType)) {
                builder.append(MIME_TO_TYPE_NAME.get(mimeType));
            } else {
                builder.append("File_");
            }
        }
        // The millisecond suffix makes names differ between calls made at least a millisecond
        // apart.
        builder.append(System.currentTimeMillis());
        return builder.toString();
    }

    /**
     * Resolves a mime type received from a given intent. Considerations include:
     * a) If mime type is text/uri-list or null and a uri is given, tries to read the mime type from the uri
     * b) If mime type is still null, defaults to defaultMimeType, or "application/octet-stream" if that is null
     * c) If mime type so far is a wildcard (ends in *) migrates it towards the real mime type
     */
    @NonNull
    public static String resolveMimeType(@Nullable String mimeType, @Nullable String defaultMimeType,
            @Nullable Uri intentData, Context context) {

        // The application/octet-stream fallback applies only when defaultMimeType is null, and the
        // result is used only if mimeType is still null after the Uri step.
        String mimeTypeToLookFor = defaultMimeType;
        if (mimeTypeToLookFor == null) {
            mimeTypeToLookFor = "application/octet-stream";
        }

        //No mime type was specified or they indicate it's actually a uri
        if (mimeType == null || "text/uri-list".equals(mimeType)) {
            // getMimeTypeFromUri never returns null, so with a Uri present the default below is
            // not reached; without one, text/uri-list stays as it is.
            if (intentData != null) {
                mimeType = MimeTypeUtil.getMimeTypeFromUri(intentData, context);
            }
        }

        // If mime type is still null, use the default
        if (mimeType == null) {
            mimeType = mimeTypeToLookFor;
        }

        mimeType = resolveWildcardMimeType(mimeType, intentData, context);

        return mimeType;
    }

    /**
     * Guesses a file extension based on the specified mime type. If the mime type is empty or null, returns null.
     */
    public static String getExtensionForMimeType(String mimeType) {
        if (TextUtils.isEmpty(mimeType)) {
            return null;
        }

        // The class's own table wins over MimeTypeMap, and a type known to neither returns null.
        String extension = MIME_TO_EXTENSION.get(mimeType);
        if (extension == null) {
            extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
        }

        return extension;
    }

    public static Set<String> getDocumentMimeTypes()
    {
        // The set is unmodifiable, so callers that try to change it get
        // UnsupportedOperationException.
        return DOCUMENT_MIME_TYPES;
    }

    /** Pictures, which the app shows itself. */
    public static boolean isInlineViewable(String mimeType) {
        return isImageMimeType(mimeType);
    }

    public static boolean isDocumentMime(@Nullable Context context, String mimeType) {
        // Matching uses the lowercased type, so APPLICATION/PDF counts as a document, and null
        // returns false; isArchiveMimeType works the same way.
        return (mimeType != null) && DOCUMENT_MIME_TYPES.contains(mimeType.toLowerCase());
    }

    public static boolean isArchiveMimeType(String mimeType) {
        return (mimeType != null) && ARCHIVE_MIME_TYPES.contains(mimeType.toLowerCase());
    }

    public static boolean isAudioMimeType(String mimeType) {
        // Prefix check on the lowercased type, so Audio/MP3 is audio and null is not.
        return (mimeType != null) && mimeType.toLowerCase().startsWith("audio/");
    }

    public static boolean isImageMimeType(String mimeType) {
        return (mimeType != null) && mimeType.toLowerCase().startsWith("image/");
    }

    public static boolean isVCardMimeType(String mimeType) {
        boolean isVCardMimeType = false;

        // Unlike the other checks this one is exact and case-sensitive, so text/VCARD, or
        // text/vcard with a charset parameter, returns false.
        if ("text/vcard".equals(mimeType)
                || "text/x-vcard".equals(mimeType)
                || "text/directory;profile=vCard".equals(mimeType)
                || "text/directory".equals(mimeType)) {
            isVCardMimeType = true;
        }

        return isVCardMimeType;
    }

    public static String getMimeTypeForFile(String file) {
        if (TextUtils.isEmpty(file)) {
            // Empty or null names get the generic binary type at once.
            return "application/octet-stream";
        }

        String extension = FileNameUtils.getExtension(file);

        // Check the preferred mime types before MimeTypeMap
        String mimeType = EXTENSION_TO_MIME.get(extension);
        // Example: an extension of key maps to application/x-iwork-keynote-sffkey from the class's
        // own table, while an extension neither table knows ends as application/octet-stream.
        if (TextUtils.isEmpty(mimeType)) {
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }

        if (TextUtils.isEmpty(mimeType)) {
            mimeType = "application/octet-stream";
        }

        LOG.logInfo("mimeTypeForFile()::" + "extension=" + extension + " mimeType=" + mimeType, null);

        return mimeType;
    }

    /**
     * Tries the ContentResolver first. It then treats the Uri's full string as a file name for an
     * extension lookup, then falls back to the generic default, and finally normalizes, so the
     * result is never null or empty.
     */
    public static String getMimeTypeFromUri(Uri uri, Context context) {
        if (uri == null) {
            return "application/octet-stream";
        }

        String mimeType = null;

        // Resolver errors are swallowed so that the extension fallback still runs.
        try {
            // first see if the content resolver can determine the mime type
            mimeType = context.getContentResolver().getType(uri);
        } catch (Exception e) {
        }

        if (TextUtils.isEmpty(mimeType)) {
            mimeType = MimeTypeUtil.getMimeTypeForFile(uri.toString());
        }

        if (TextUtils.isEmpty(mimeType)) {
            mimeType = "application/octet-stream";
        }

        // Normalizing turns a wildcard reported by the resolver into a concrete type, so this
        // method never returns one.
        mimeType = normalizeMimeType(mimeType);

        return mimeType;
    }

    /**
     * Changes the type only when it is a wildcard and both a Uri and a Context are given; anything
     * else, including null, is returned as passed in.
     */
    public static String resolveWildcardMimeType(@Nullable String mimeType, @Nullable Uri intentData, @Nullable Context context) {

        //If our mime type so far is a wildcard mime type, narrow it using the uri's actual type
        if (!TextUtils.isEmpty(mimeType) && MimeTypeUtil.isWildcardMimeType(mimeType) && intentData != null && context != null) {
            // The looked-up type is already normalized, so it is never a wildcard itself.
            String actualMimeType = getMimeTypeFromUri(intentData, context);
            mimeType = narrowWildcardMimeType(mimeType, actualMimeType);
        }
        return mimeType;
    }

    /**
     * Given a <code>wildcardMimeType</code> and an <code>actualMimeType</code>, narrows the <code>wildcardMimeType</code>
     * into <code>actualMimeType</code> unless <code>actualMimeType</code> is empty, a wildcard, or contains a wildcard
     * outside the group of <code>wildcardMimeType</code>. <br/>
     *
     * E.g.
     * <ul>
     * <li>image/* and image/png = image/png</li>
     * <li>image/* and image/* = image/*</li>
     * <li>audio/* and video/* = audio/*</li>
     * <li>image/* and audio/mp3 = audio/mp3</li>
     * </ul>
     *
     * @return resulting narrowed mime type
     */
    public static String narrowWildcardMimeType(@Nullable String wildcardMimeType, @Nullable String actualType) {
        // Both early returns keep the input: a first argument that is not a wildcard, or an actual
        // type that is empty or itself a wildcard.
        if (TextUtils.isEmpty(wildcardMimeType) || !MimeTypeUtil.isWildcardMimeType(wildcardMimeType)) {
            return wildcardMimeType;
        }

        if (TextUtils.isEmpty(actualType) || MimeTypeUtil.isWildcardMimeType(actualType)) {
            return wildcardMimeType;
        }

        // Get part of mime type before wildcard
        String startOfWildcardType = wildcardMimeType.substring(0, wildcardMimeType.length() - 1);
        if (actualType.startsWith(startOfWildcardType)) {
            return actualType;
        }

        // The actual type is in a different group; return it unless it contains a wildcard.
        if (actualType.contains("*")) {
            return wildcardMimeType;
        }
        return actualType;
    }


    /**
     * Normalization method.  If the type is application/excel we map it to application/vnd.ms-excel.  If it is a
     * wildcard type starting with image, we return image/jpeg, and any other wildcard type becomes
     * application/octet-stream.  All other types are returned unchanged.
     */
    public static String normalizeMimeType(String mimeType) {
        // The argument must be non-null, because equals is called on it directly; matching is
        // case-sensitive, so Application/Excel passes through unchanged.
        if (mimeType.equals("application/excel")) {
            mimeType = "application/vnd.ms-excel";
        } else if (mimeType.endsWith("/*")) {
            // We don't really allow wildcards.
            if (mimeType.startsWith("image")) {
                mimeType = "image/jpeg";
            } else {
                mimeType = "application/octet-stream";
            }

        }

        return mimeType;
    }
}
