/*
 * Stores local clip content as an HTML file in the app cache, one file per local id. As a clip
 * attempt, it deletes that file when prepared.
 */
package com.evernote.clipper;

import app.log.AppLogger;
import app.text.StringUtil2;

import android.text.TextUtils;

import com.evernote.Evernote;
import com.evernote.client.Account;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class LocalClipper extends ClipAttempt {

    protected static final AppLogger LOG = new AppLogger(LocalClipper.class.getSimpleName(), null);

    protected final String localId;
    protected String sourceLabel;

    public LocalClipper(Account account, String clipGuid, String noteGuid, String nbGuid, String localId) {
        super(account, clipGuid, noteGuid, nbGuid, ClipType.LOCAL);
        this.localId = localId;
        this.sourceLabel = "local file";
    }

    public static File getLocalFile(String localId) {
        // The path is the cache dir, then local-web-clipper, then the localId plus .html, so the
        // same id always maps to the same file.
        return new File(new File(Evernote.getAppContext().getCacheDir(), "local-web-clipper"), StringUtil2.concat(localId, ".html"));
    }

    public static void writeLocalClip(String localId, String title, CharSequence content) {
        OutputStream os = null;
        try {
            File path = getLocalFile(localId);
            File dir = path.getParentFile();
            // Creates the folder and the file if they are missing. If either cannot be created,
            // the catch below logs it and nothing is written.
            if (!(dir.exists() || dir.mkdirs())) {
                throw new IOException();
            } else if (!(path.exists() || path.createNewFile())) {
                throw new IOException();
            } else {
                os = new FileOutputStream(path);
                if (!TextUtils.isEmpty(title)) {
                    // The title bytes go first, ahead of any html wrapper. Title and content are
                    // encoded in the platform default charset.
                    os.write(title.getBytes());
                }
                // Wrap the content in an html body unless it already is a full document
                boolean fragment = !content.subSequence(0, Math.min(10, content.length())).toString().startsWith("<html>");
                if (fragment) {
                    os.write("<html><head></head><body>".getBytes());
                }
                // Content is converted and written in slices of at most 4096 chars that never split a
                // surrogate pair. For example, 10,000 chars with no pairs are written as 4096, 4096 and 1808.
                int NCHUNK = 4096;
                int l = content.length();
                for (int i = 0; i < l; ) {
                    int end = Math.min(i + NCHUNK, l);
                    // Ending a slice on a high surrogate would encode half a pair, so stepping
                    // back one char keeps the pair whole for the next slice.
                    if (end < l && Character.isHighSurrogate(content.charAt(end - 1))) {
                        end--;
                    }
                    os.write(content.subSequence(i, end).toString().getBytes());
                    i = end;
                }
                if (fragment) {
                    os.write("</body></html>".getBytes());
                }
                os.flush();
            }
        } catch (IOException e2) {
            LOG.logError("Could not write local clip info", e2);
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                }
            }
        }
    }

    @Override
    public void prepare() throws IOException {
        // File.delete also returns false when the file is already missing, so a second prepare
        // throws.
        if (!getLocalFile(this.localId).delete()) {
            throw new IOException("could not delete file");
        }
    }
}
