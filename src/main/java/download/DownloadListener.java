package download;

import android.net.Uri;

/** Told of a download's outcome: event 20 is a completed download, whose body the args hold. */
public interface DownloadListener {
    void onDownloadEvent(Uri uri, int event, Object result, long length, Object[] args);
}
