package com.evernote.client;

import android.net.Uri;

import com.evernote.Evernote;
import com.evernote.publicinterface.PublicNoteUrl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.log.AppLogger;
import download.DownloadListener;

/**
 * Downloads the files of an account's note resources from the service into local paths. The
 * extras say which note store the note is read from: a single shared note's or a public note's,
 * else the account's own.
 */
public class ResourceDownloader {
    private static final AppLogger LOGGER = AppLogger.forClass(ResourceDownloader.class);
    /** The events a listener is told of: the file is complete, or it could not be downloaded. */
    public static final int DOWNLOAD_COMPLETE = 20;
    public static final int DOWNLOAD_FAILED = 21;

    private final Account account;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public ResourceDownloader(Account account) {
        this.account = account;
    }

    public void downloadSync(Uri uri, String path, Map<String, Object> extras) throws Exception {
        AbstractSyncSession session = sessionFor(extras);
        try (OutputStream out = new FileOutputStream(path)) {
            session.readResource(uri.toString(), out);
        } catch (Exception e) {
            new File(path).delete();
            throw e;
        }
    }

    public void downloadAsync(final Uri uri, final String path, final DownloadListener listener, Object tag,
            final Map<String, Object> extras) {
        executor.execute(() -> {
            try {
                downloadSync(uri, path, extras);
                listener.onDownloadEvent(uri, DOWNLOAD_COMPLETE, null, new File(path).length(), new Object[]{path});
            } catch (Exception e) {
                LOGGER.logError("download of " + uri + " failed", e);
                listener.onDownloadEvent(uri, DOWNLOAD_FAILED, e, 0, null);
            }
        });
    }

    private AbstractSyncSession sessionFor(Map<String, Object> extras) throws Exception {
        EvernoteSession session = EvernoteService.getSession2(Evernote.getAppContext(), account);
        Object singleNoteStoreUrl = extras == null ? null : extras.get("SINGLE_NOTE_STORE_URL");
        if (singleNoteStoreUrl != null) {
            return session.getSingleSession((String) singleNoteStoreUrl, (String) extras.get("note_guid"));
        }
        Object publicNoteUrl = extras == null ? null : extras.get("PUBLIC_NOTE_URL");
        if (publicNoteUrl != null) {
            return session.getSingleSessionForPublicNote(PublicNoteUrl.fromUri(Uri.parse((String) publicNoteUrl)));
        }
        return session;
    }
}
