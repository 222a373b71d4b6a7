package download;

import android.net.Uri;

import androidx.annotation.Nullable;

import java.util.Map;

/**
 * Downloads files in the background and tells each download's listener how it ended: event 20 with
 * the body's length (-1 when unknown) and the open body at index 1 of the args, 21 when the server
 * answers with an error, 22 when the connection fails, 23 when the download was cancelled.
 */
public abstract class DownloadManager {
    public static final int DOWNLOAD_COMPLETE = 20;
    public static final int DOWNLOAD_HTTP_ERROR = 21;
    public static final int DOWNLOAD_IO_ERROR = 22;
    public static final int DOWNLOAD_CANCELLED = 23;

    /** Starts a download; the args given are handed back at index 0 of the listener's args. */
    public abstract void download(Uri uri, DownloadListener listener, @Nullable Map<String, String> headers, int priority,
                                  @Nullable Object[] args);

    /** Stops the downloads of this address; their listeners get event 23. */
    public abstract void cancel(Uri uri);
}
