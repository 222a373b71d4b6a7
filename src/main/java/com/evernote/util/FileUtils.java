/*
 * Most copying funnels through copyStream(InputStream, OutputStream), which moves chunks of up to
 * 8192 bytes and counts them. Its File overload adds parent-directory creation and closes both
 * ends, and copyFile, moveFile, copyFilesFiltered and saveAttachment build on it. The reading,
 * writing and stream hashing methods pass IOException on. copyFile(File, File),
 * saveBitmap(Context, …), saveAttachment and getFileSize(Context, Uri) instead report failure as
 * false, null or -1. Digests come back as Hash objects holding MD5 bytes, and FileContents
 * computes one on demand from the bytes it keeps.
 */
package com.evernote.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.OpenableColumns;

import androidx.annotation.Nullable;

import com.evernote.client.Account;
import com.evernote.client.AppAccountInfo;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import app.log.AppLogger;

/**
 * File helpers: read, write, copy, move, delete and list files, sizes and MD5 hashes of files and
 * content URIs, bitmaps saved as PNG.
 */
public class FileUtils {
    public static final AppLogger LOGGER = AppLogger.forClass(FileUtils.class);

    /**
     * Checked, so every caller of checkpoint must handle or declare it.
     */
    public static class FileOperationException extends Exception {
        public FileOperationException(String message) {
            super(message);
        }
    }

    /** Lets a long file operation be stopped between steps. */
    public interface ProgressCallback {
        boolean isCancelled();

        /** Throws when the operation was cancelled; a null callback never cancels. */
        static void checkpoint(@Nullable ProgressCallback callback, String where) throws FileOperationException {
            // Polled between steps, so a cancel takes effect at the next checkpoint, not mid-step;
            // where "copy" gives the message "copy: cancelled".
            if (callback != null && callback.isCancelled()) {
                throw new FileOperationException(where + ": cancelled");
            }
        }
    }

    /** A file's bytes: as text, as data, and their MD5 hash as value. */
    public static class FileContents {
        /**
         * getData hands back this same array, not a copy, so a caller's changes show in later
         * toString and getValue results.
         */
        private final byte[] data;

        FileContents(byte[] data) {
            this.data = data;
        }

        public byte[] getData() {
            return data;
        }

        public byte[] getValue() {
            // Hashes the whole array on every call; nothing is cached.
            return computeMd5(data).digest;
        }

        @Override
        public String toString() {
            // Decodes on every call; byte sequences that are not valid UTF-8 become replacement
            // characters.
            return new String(data, StandardCharsets.UTF_8);
        }
    }

    /** An MD5 hash. */
    public static class Hash {
        /**
         * 16 bytes for MD5; the field and digest() give the same array.
         */
        public final byte[] digest;

        Hash(byte[] digest) {
            this.digest = digest;
        }

        public byte[] digest() {
            return digest;
        }
    }

    // ---- reading

    public static byte[] readBytes(InputStream in) throws IOException {
        // Reads to the end of the stream and holds it all in memory; closing the stream is left to
        // the caller.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        copyStream(in, out);
        return out.toByteArray();
    }

    public static FileContents readFile(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            return new FileContents(readBytes(in));
        }
    }

    public static FileContents readFile(String path) throws IOException {
        return readFile(new File(path));
    }

    public static CharSequence readAll(Reader reader) throws IOException {
        StringBuilder sb = new StringBuilder();
        char[] buffer = new char[8192];
        int n;
        // Reader.read returns -1 at the end, which ends the loop; the reader is not closed here.
        while ((n = reader.read(buffer)) > 0) {
            sb.append(buffer, 0, n);
        }
        return sb;
    }

    /** The text of a reader; maxChars of 0 or less reads it all. */
    public static CharSequence readText(Reader reader, String name, int maxChars) throws IOException {
        // Closing the BufferedReader also closes the reader passed in. The whole text is read
        // before the limit applies: maxChars 5 on "abcdefgh" gives "abcde", while all eight
        // characters were held.
        try (BufferedReader in = new BufferedReader(reader)) {
            CharSequence text = readAll(in);
            return maxChars > 0 && text.length() > maxChars ? text.subSequence(0, maxChars) : text;
        }
    }

    public static StringBuilder readText(File file) throws IOException {
        return new StringBuilder(readFile(file).toString());
    }

    public static CharSequence readRawResource(Context context, int resId) throws IOException {
        try (InputStream in = context.getResources().openRawResource(resId)) {
            return new String(readBytes(in), StandardCharsets.UTF_8);
        }
    }

    // ---- writing

    public static void writeBytes(String path, byte[] data) throws IOException {
        File file = new File(path);
        // The result of mkdirs is ignored; if the directory can't be made, opening the stream
        // throws FileNotFoundException instead.
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        // Opened without append, so any existing content is replaced.
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
    }

    public static void writeFile(String path, @Nullable String text) throws IOException {
        writeBytes(path, (text == null ? "" : text).getBytes(StandardCharsets.UTF_8));
    }

    public static void writeToFile(String path, @Nullable String text) throws IOException {
        writeFile(path, text);
    }

    public static void appendToFile(String path, String text) throws IOException {
        // Opens in append mode and creates the file if it is absent, but makes no parent
        // directories, so a missing directory makes the open fail.
        try (OutputStream out = new FileOutputStream(path, true)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }

    public static long copyStream(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        long total = 0;
        int n;
        // Loops until read returns -1. Neither stream is closed, so the caller owns both; a
        // 20000-byte stream returns 20000.
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
            total += n;
        }
        return total;
    }

    /** Writes the stream into the file and closes the stream. */
    public static long copyStream(InputStream in, File file) throws IOException {
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        // Declaring in as a resource makes it close too, even when opening the file fails after
        // it.
        try (InputStream source = in; OutputStream out = new FileOutputStream(file)) {
            return copyStream(source, out);
        }
    }

    public static long copyStreamToFile(InputStream in, File file) throws IOException {
        return copyStream(in, file);
    }

    public static long writeStreamToFile(InputStream in, File file) throws IOException {
        return copyStream(in, file);
    }

    public static long copy(InputStream in, File file) throws IOException {
        return copyStream(in, file);
    }

    /** Copies the file; false (and logged) when it can't. */
    public static boolean copyFile(File from, File to) {
        try {
            // A source that can't be opened throws FileNotFoundException, an IOException, so that
            // case also ends in false.
            copyStream(new FileInputStream(from), to);
            return true;
        } catch (IOException e) {
            LOGGER.logWarn("copyFile - failed " + from, e);
            return false;
        }
    }

    public static void copyFile(File from, OutputStream to) throws IOException {
        // Only the input is closed; the output stays open for the caller.
        try (InputStream in = new FileInputStream(from)) {
            copyStream(in, to);
        }
    }

    public static void copyDirectory(File from, File to) throws IOException {
        copyFilesFiltered(from, null, true, to);
    }

    /** Copies the files of a directory that the filter accepts; subdirectories too when recursive. */
    public static void copyFilesFiltered(File from, @Nullable FilenameFilter filter, boolean recursive, File to) throws IOException {
        // The target is made first, so an empty or unreadable source still leaves an empty target
        // directory.
        to.mkdirs();
        File[] files = from.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            // Directories bypass the filter; with recursive they are copied into a subdirectory of
            // the same name, otherwise they are skipped.
            if (file.isDirectory()) {
                if (recursive) {
                    copyFilesFiltered(file, filter, true, new File(to, file.getName()));
                }
            } else if (filter == null || filter.accept(from, file.getName())) {
                if (!copyFile(file, new File(to, file.getName()))) {
                    // The first failed copy ends the whole call, and the files copied before it
                    // stay in place.
                    throw new IOException("copyFilesFiltered - failed " + file);
                }
            }
        }
    }

    /** Renames the file, or copies and deletes it where renaming can't move it. */
    public static void moveFile(File from, File to) throws IOException {
        if (to.getParentFile() != null) {
            to.getParentFile().mkdirs();
        }
        // renameTo returns false when it can't move the file, for example across file systems; the
        // file is then copied and the source deleted.
        if (!from.renameTo(to)) {
            if (!copyFile(from, to)) {
                throw new IOException("moveFile - failed " + from);
            }
            // The delete result is ignored, so the source can remain beside its copy.
            deleteFile(from);
        }
    }

    public static void moveFile(String from, String to) throws IOException {
        moveFile(new File(from), new File(to));
    }

    // ---- deleting

    public static boolean deleteFile(@Nullable File file) {
        // A file that is already absent counts as deleted; only null or a failed delete give
        // false.
        return file != null && (!file.exists() || file.delete());
    }

    public static boolean deleteFile(@Nullable String path) {
        return path != null && deleteFile(new File(path));
    }

    public static boolean deleteDirectory(@Nullable File dir) {
        if (dir == null || !dir.exists()) {
            return true;
        }
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    // Child results are ignored. Any child left behind makes the final dir.delete
                    // fail, so the return value reflects the whole tree.
                    deleteDirectory(file);
                } else {
                    file.delete();
                }
            }
        }
        return dir.delete();
    }

    public static boolean deleteDirectory(@Nullable String path) {
        // Here null gives true, whereas deleteFile(String) gives false for null.
        return path == null || deleteDirectory(new File(path));
    }

    public static boolean deleteRecursively(@Nullable File dir) {
        return deleteDirectory(dir);
    }

    /** Deletes the files under dir last changed longer than maxAgeMillis ago; dir itself too when asked. */
    public static void deleteOlderThan(File dir, long maxAgeMillis, boolean deleteDir) {
        // Each recursive call reads the clock again, so deeper levels use a slightly later limit.
        // With maxAgeMillis of seven days, files last changed more than seven days before the call
        // are deleted.
        long limit = System.currentTimeMillis() - maxAgeMillis;
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    // Subdirectories always get deleteDir true, so any that end up empty are
                    // removed whatever their own age.
                    deleteOlderThan(file, maxAgeMillis, true);
                } else if (file.lastModified() < limit) {
                    file.delete();
                }
            }
        }
        if (deleteDir) {
            String[] left = dir.list();
            // A null listing, from a directory that can't be read, also leads to the delete
            // attempt.
            if (left == null || left.length == 0) {
                dir.delete();
            }
        }
    }

    // ---- listing and sizes

    /** The files in a directory, and in its subdirectories when recursive; null when it can't be read. */
    @Nullable
    public static List<File> listFiles(File dir, boolean recursive) {
        File[] files = dir.listFiles();
        // Null only for this directory; an unreadable subdirectory is skipped without notice.
        if (files == null) {
            return null;
        }
        List<File> result = new ArrayList<>();
        for (File file : files) {
            // Directories never appear in the result, only the files inside them.
            if (file.isDirectory()) {
                if (recursive) {
                    List<File> inner = listFiles(file, true);
                    if (inner != null) {
                        result.addAll(inner);
                    }
                }
            } else {
                result.add(file);
            }
        }
        return result;
    }

    @Nullable
    public static List<File> listFiles(String dir, boolean recursive) {
        return listFiles(new File(dir), recursive);
    }

    public static List<File> listFilesWithPrefix(File dir, String prefix, boolean recursive) {
        List<File> result = new ArrayList<>();
        List<File> files = listFiles(dir, recursive);
        if (files != null) {
            for (File file : files) {
                // Matched on the name alone and case-sensitive; an unreadable dir gives an empty
                // list, never null.
                if (file.getName().startsWith(prefix)) {
                    result.add(file);
                }
            }
        }
        return result;
    }

    public static long getFileSize(@Nullable String path) {
        // File.length gives 0 for a missing file, so a missing file and an empty one look the
        // same.
        return path == null ? 0 : new File(path).length();
    }

    public static long fileLength(@Nullable String path) {
        return getFileSize(path);
    }

    /** The size of a file or content URI; -1 when it can't be told. */
    public static long getFileSize(Context context, @Nullable Uri uri) {
        if (uri == null) {
            return -1;
        }
        // A URI with no scheme is treated as a plain path; here a missing file gives 0, not -1.
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme()) || uri.getScheme() == null) {
            return new File(uri.getPath()).length();
        }
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.SIZE}, null, null, null)) {
            // A provider may leave SIZE null when it does not know it; that case falls through to
            // reading the stream.
            if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) {
                return cursor.getLong(0);
            }
        } catch (RuntimeException e) {
            // A provider that rejects the query throws at runtime; the failure is logged, and the
            // stream is counted instead.
            LOGGER.logWarn("getFileSize - no size column for " + uri, e);
        }
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            // Counts the bytes by reading the content to the end, gathering them in memory before
            // they are dropped; a 3 MB file gives 3145728.
            return in == null ? -1 : copyStream(in, new ByteArrayOutputStream());
        } catch (IOException e) {
            return -1;
        }
    }

    // ---- hashes

    public static Hash computeMd5(byte[] data) {
        try {
            // MD5 is a digest every Java platform must provide, so the exception branch is not
            // expected to run.
            return new Hash(MessageDigest.getInstance("MD5").digest(data));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static Hash computeMd5(InputStream in) throws IOException {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int n;
            // Reads until -1; the stream stays open for the caller.
            while ((n = in.read(buffer)) > 0) {
                md.update(buffer, 0, n);
            }
            return new Hash(md.digest());
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static Hash computeMd5(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            return computeMd5(in);
        }
    }

    public static byte[] computeFileHash(Context context, Uri uri) throws IOException {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            // A provider can return null instead of a stream; that is turned into
            // FileNotFoundException.
            if (in == null) {
                throw new FileNotFoundException(uri.toString());
            }
            return computeMd5(in).digest;
        }
    }

    // ---- bitmaps and attachments

    public static File saveBitmap(Bitmap bitmap, File file) throws IOException {
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Saves the bitmap as a PNG of the given name in the app's cache; null (and logged) when it can't. */
    public static File saveBitmap(Context context, String name, Bitmap bitmap) {
        try {
            // The name resolves against the app's cache directory, and an existing file there is
            // replaced.
            return saveBitmap(bitmap, new File(context.getCacheDir(), name));
        } catch (IOException e) {
            LOGGER.logWarn("saveBitmap - failed " + name, e);
            return null;
        }
    }

    /**
     * Declares IOException but delegates to the logging version, so failure arrives as null, not
     * as an exception.
     */
    public static File saveBitmapToFile(Context context, String name, Bitmap bitmap) throws IOException {
        return saveBitmap(context, name, bitmap);
    }

    /** Copies an attachment of a note into dir, and gives the path of the copy; null (and logged) when it can't. */
    public static String saveAttachment(Account account, Context context, String uri, boolean linked, String dir) {
        Uri source = Uri.parse(uri);
        // The URI's last segment names the copy; when the URI has none, the current time in
        // milliseconds does.
        String name = source.getLastPathSegment() != null ? source.getLastPathSegment() : String.valueOf(System.currentTimeMillis());
        // getName keeps only the text after the last separator, since the decoded segment can
        // itself contain '/'.
        File target = new File(dir, new File(name).getName());
        try {
            InputStream in = context.getContentResolver().openInputStream(source);
            if (in == null) {
                throw new FileNotFoundException(uri);
            }
            // copyStream closes the input; a file with the same name already in dir is
            // overwritten.
            copyStream(in, target);
            return target.getPath();
        } catch (IOException e) {
            LOGGER.logWarn("saveAttachment - failed " + uri, e);
            return null;
        }
    }

    /** Checks that an attachment to import can be read, and gives its size; -1 when it can't. */
    public static long importAttachment(Context context, AppAccountInfo info, Uri uri, long time, boolean linked) {
        // The result is exactly what getFileSize gives, so a file URI of a missing file gives 0
        // rather than -1.
        return getFileSize(context, uri);
    }
}
