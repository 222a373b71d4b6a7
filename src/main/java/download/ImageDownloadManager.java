/*
 * Runs each download as an OkHttp call on its own pool of daemon threads and reports the outcome
 * to the listener from that worker thread. Each call sits in a concurrent map from call to
 * address, from when it is queued until its task ends, so cancel can reach calls that are queued
 * or running.
 */
package download;

import android.net.Uri;

import androidx.annotation.Nullable;

import com.evernote.client.Account;
import com.evernote.util.Global;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads an account's pictures over HTTP on a few threads of its own, with the account's token in
 * the "auth" header, as the app's file service needs it.
 */
public class ImageDownloadManager extends DownloadManager {
    private final Account account;
    private final ThreadPoolExecutor executor;
    private final Map<Call, Uri> pending = new ConcurrentHashMap<>();

    public ImageDownloadManager(Account account, int threads, String name) {
        this.account = account;
        AtomicInteger count = new AtomicInteger();
        // Core and maximum sizes are equal and the queue is unbounded, so downloads beyond the
        // thread count wait their turn instead of being rejected.
        executor = new ThreadPoolExecutor(threads, threads, 20, TimeUnit.SECONDS, new LinkedBlockingQueue<>(), runnable -> {
            Thread thread = new Thread(runnable, name + "-download-" + count.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        });
        // Lets even core threads end after 20 idle seconds.
        executor.allowCoreThreadTimeOut(true);
    }

    @Override
    public void download(Uri uri, DownloadListener listener, @Nullable Map<String, String> headers, int priority,
                         @Nullable Object[] args) {
        // header() replaces any earlier value, and the caller's headers are set afterwards, so a
        // caller's own "auth" entry overrides the account token.
        Request.Builder request = new Request.Builder().url(uri.toString()).header("auth", account.getAuthToken());
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                request.header(header.getKey(), header.getValue());
            }
        }
        Call call = Global.httpClient().newCall(request.build());
        // Registered before the task is queued, so a cancel while it waits makes execute throw and
        // the listener gets 23.
        pending.put(call, uri);
        executor.execute(() -> {
            // The response is closed when this block ends, so the listener must read the body
            // source before it returns.
            try (Response response = call.execute()) {
                if (!response.isSuccessful()) {
                    listener.onDownloadEvent(uri, DOWNLOAD_HTTP_ERROR, response.code(), -1, new Object[]{args, null});
                } else {
                    listener.onDownloadEvent(uri, DOWNLOAD_COMPLETE, null, response.body().contentLength(),
                            new Object[]{args, response.body().source()});
                }
            } catch (IOException e) {
                listener.onDownloadEvent(uri, call.isCanceled() ? DOWNLOAD_CANCELLED : DOWNLOAD_IO_ERROR, e, -1,
                        new Object[]{args, null});
            } finally {
                pending.remove(call);
            }
        });
    }

    @Override
    public void cancel(Uri uri) {
        // Every pending call whose URI is equal is cancelled, not just the first.
        for (Map.Entry<Call, Uri> entry : pending.entrySet()) {
            if (uri.equals(entry.getValue())) {
                entry.getKey().cancel();
            }
        }
    }
}
