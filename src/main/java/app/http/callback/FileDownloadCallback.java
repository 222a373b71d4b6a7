/*
 * Streams a successful response body into a ".temp" file beside the target path, then renames it
 * into place. Reading and writing run on the thread that calls onSuccess, while every listener
 * callback (start, progress, finish or failure) is posted through ErrorLogger.handler, so the
 * callbacks arrive in posting order. Subclasses supply onStart, onProgress and onDownloaded.
 */
package app.http.callback;

import app.network.timeout.ErrorLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import okhttp3.Response;

public abstract class FileDownloadCallback extends ResponseCallback{

    private final String mFilePath;
    /**
     * Running total of bytes written, added to after each read and passed to onProgress.
     */
    private long mRead = 0;
    int mCount;

    public FileDownloadCallback(String filePath) {
        mFilePath = filePath;
    }

    @Override
    public void onSuccess(Response response) {

        try (InputStream is = response.body().byteStream()) {

            // onStart is posted before the temp file is opened, so it arrives ahead of every
            // progress callback.
            ErrorLogger.handler.post(new DeferredCall(this, 0));
            final File file = new File(mFilePath + ".temp");
            try (FileOutputStream fos = new FileOutputStream(file)) {
                // OkHttp reports -1 when the length is unknown, and that value reaches onProgress
                // as the total.
                final long total = response.body().contentLength();
                final byte[] buffer = new byte[10 * 1024];
                while ((mCount = is.read(buffer)) != -1) {
                    mRead += mCount;
                    fos.write(buffer, 0, mCount);
                    final long read = mRead;
                    final int count = mCount;
                    // Each posted lambda runs later while the shared buffer is refilled, so it
                    // gets its own copy of exactly count bytes; a 4000-byte read yields a
                    // 4000-byte chunk.
                    final byte[] chunk = Arrays.copyOf(buffer, count);
                    ErrorLogger.handler.post(() -> onProgress(read, total, chunk, count));
                }
                fos.flush();
            } catch (IOException e) {
                // Removes the partial temp file, then rethrows so the outer catch posts the
                // failure.
                file.delete();
                throw e;
            }

            // Posted after all progress posts, so the rename and onDownloaded or onFailure follow
            // the last progress callback.
            ErrorLogger.handler.post(() -> {
                // 重命名temp文件为目标文件
                File f = new File(mFilePath);
                if (!file.renameTo(f)) {
                    onFailure(response.code(), "b" + "：重命名文件失败");
                } else {
                    onDownloaded(f);
                }
            });

        } catch (IOException e) {
            // Any IOException from reading the body, writing the file or closing either stream
            // ends here.
            ErrorLogger.handler.post(new DownloadFailureNotifier(this, response, 2));
        }
    }

    public abstract void onDownloaded(File file);

    public abstract void onStart();

    public abstract void onProgress(long read, long count, byte[] buffer, int num);

    /**
     * Left empty because this subclass consumes the body as a stream instead of as a string.
     */
    @Override
    public void onSuccess(int status, String body) {
    }

}
