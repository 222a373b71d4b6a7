/*
 * Supplies avatar bitmaps to UI receivers from three tiers: a shared in-memory bitmap cache keyed
 * by size and uri, a per-user on-disk thumbnail store keyed by the uri's bytes, and a network
 * download. forAccount returns the working implementation for an active account and a shared
 * do-nothing fetcher otherwise. A load runs a GetImageTask on the fetch pool. That task reuses a
 * cached or in-flight decode, joins the waiting list of a fetch already running for the same uri,
 * or creates that list and reads the thumbnail store or starts a download. Raw bytes go through
 * decodeAndDeliver, which queues one decode per requested size on a single decode thread, and
 * background results reach receivers as messages on a main-thread handler. The maps of running
 * tasks, waiting receivers, decode futures and retry state are shared across these threads, and
 * each is accessed under a lock on itself.
 */
package com.evernote.ui.avatar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;

import com.evernote.Evernote;
import com.evernote.client.Account;
import com.evernote.ui.helper.NetworkUtils;
import com.evernote.util.ErrorReporter;
import com.evernote.util.BitmapSizeCalculator;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;
import okio.Source;

import download.DownloadListener;
import download.DownloadManager;
import download.ImageDownloadManager;

import cache.ThumbnailCache;

import logging.Logger;


import storage.ThumbnailStore;

/**
 * Utility class for fetching and decoding avatar bitmaps from the network.
 * This class manages on-disk and memory caches of avatar images.
 */
public abstract class AvatarImageFetcher {

    /**
     * Shared fetcher for inactive accounts that never calls a receiver. Its loadBitmap returns
     * false, the value the working fetcher uses for a load started in the background, and its
     * getBitmapSync returns null at once.
     */
    private static AvatarImageFetcher noOpFetcher = new AvatarImageFetcher() {
        @Override
        public void cancelRequest(Uri uri, AvatarImageFetcher.ImageReceiver imgView, AvatarSize size) {
            // nothing to do
        }

        @Override
        public Bitmap getBitmapSync(Uri uri, AvatarSize size) {
            return null;
        }

        @Override
        public void removeFromCache(String uri) {
            // nothing to do
        }

        @Override
        public void clearCache() {
            // nothing to do
        }

        @Override
        public boolean loadBitmap(Uri uri, ImageReceiver bitmapView, AvatarSize size) {
            return false;
        }
    };

    /**
     * Picks the fetcher by the account's active flag. An active account gets a new implementation
     * on each call, with its own pools, download manager and task maps, while the memory cache it
     * uses is the shared ThumbnailCache instance.
     */
    public static AvatarImageFetcher forAccount(@NonNull Account account) {

        if (account.isActive()) {
            return new AvatarImageFetcherImpl(account);
        } else {
            return noOpFetcher;
        }

    }

    /**
     * In the implementation, true means the request is finished when the call returns: either a
     * memory-cache hit was delivered synchronously, or a null argument was ignored. False means
     * delivery will happen later.
     */
    public abstract boolean loadBitmap(Uri uri, AvatarImageFetcher.ImageReceiver bitmapReceiver, AvatarSize size);

    public abstract void cancelRequest(Uri uri, AvatarImageFetcher.ImageReceiver imgView, AvatarSize size);

    public abstract Bitmap getBitmapSync(Uri uri, AvatarSize size);

    public abstract void removeFromCache(String uri);

    public abstract void clearCache();

    /////////////////////////////////////////////////////////////
    //// Interfaces
    /////////////////////////////////////////////////////////////

    public interface ImageReceiver {
        /**
         * Called on the main thread with the decoded bitmap, or with null when the fetch fails, is
         * cancelled or its task gives up. A memory-cache hit calls it directly on whatever thread
         * called loadBitmap.
         */
        void setBitmap(Bitmap bitmap);
        /**
         * Read back on the main thread for each result, together with getSize. A result is applied
         * only while both still equal the result's uri and size, so a receiver reused for another
         * avatar does not get the old one.
         */
        Uri getUri();
        AvatarSize getSize();
    }

    /////////////////////////////////////////////////////////////
    //// Implementation (must only be used if there's an account)
    /////////////////////////////////////////////////////////////

    private static class AvatarImageFetcherImpl extends AvatarImageFetcher {

        protected static final Logger LOG = Logger.create(AvatarImageFetcher.class.getSimpleName());

        /**
         * Numbers the fetch threads' names; it is static, so the count continues across all
         * fetcher instances.
         */
        protected static int threadCounter = 1;
        /**
         * Static lock that serializes every BitmapFactory decode across all fetcher instances and
         * threads. The download callback also holds it while spooling to the temp file and
         * re-encoding.
         */
        protected static final Object DECODE_LOCK = new Object();

        protected Account account;
        /**
         * Application context, used here only for the network reachability check.
         */
        protected Context context = Evernote.getEvernoteApplicationContext();
        protected ThumbnailCache memoryCache;
        protected Handler handler;

        /**
         * Maps uri to size to receiver hashCode to a weak receiver. A uri key exists while one
         * task owns the fetch for it, and later tasks for that uri only add themselves here. Weak
         * references let a discarded receiver be collected while its request is pending.
         */
        protected final Map<Uri, Map<AvatarSize, Map<Integer, WeakReference<ImageReceiver>>>> waitingReceivers;
        /**
         * In-flight decode futures keyed by cacheKey, so a later request for the same size can
         * wait on the running decode instead of decoding again.
         */
        protected final Map<String, FutureTask<Bitmap>> decodingTasks;
        /**
         * Holds at most one fetch task per receiver, keyed by the receiver's hashCode, so a new
         * load for a receiver replaces and cancels its previous task.
         */
        protected final Map<Integer, AsyncTask> runningTasks;
        /**
         * Per-uri network failure history used to hold off refetches; a successful download clears
         * it.
         */
        protected final Map<Uri, RetryState> retryStates;

        /**
         * Performs the network fetches and reports through the DownloadListener each GetImageTask
         * supplies; cancelRequest cancels it by uri.
         */
        protected DownloadManager downloadManager;

        private ThreadPoolExecutor fetchExecutor;
        private ThreadPoolExecutor decodeExecutor;
        /**
         * Also passed to the download manager as its thread count.
         */
        final private static int MAX_FETCHER_THREADS = 3;

        AvatarImageFetcherImpl(Account account) {

            this.account = account;

            downloadManager = new ImageDownloadManager(account, MAX_FETCHER_THREADS, "avatars");

            // No core threads and a 20 second idle timeout, so the pool holds no threads while
            // unused; daemon threads do not keep the process alive.
            fetchExecutor = new ThreadPoolExecutor(
                    0,
                    MAX_FETCHER_THREADS,
                    20,
                    TimeUnit.SECONDS,
                    new LinkedBlockingQueue<Runnable>(),
                    new ThreadFactory() {
                        @Override
                        public Thread newThread(@NonNull Runnable runnable) {
                            Thread thread = new Thread(runnable);
                            thread.setDaemon(true);
                            thread.setName("AvatarImageFetcher-get-image-" + (threadCounter++));
                            return thread;
                        }
                    }
            );

            // Process-wide memory cache, so bitmaps decoded by one fetcher are visible to every
            // other.
            memoryCache = ThumbnailCache.getInstance();

            // Bound to the main looper, so ReceiverHandler calls setBitmap on the UI thread.
            handler = new ReceiverHandler(Looper.getMainLooper());
            waitingReceivers = new HashMap<>();
            decodingTasks = new HashMap<>();

            // Allows at most one decode thread, so queued decode tasks run one after another.
            decodeExecutor = new ThreadPoolExecutor(
                    0,
                    1,
                    20,
                    TimeUnit.SECONDS,
                    new LinkedBlockingQueue<Runnable>(),
                    new ThreadFactory() {
                        @Override
                        public Thread newThread(@NonNull Runnable runnable) {
                            Thread thread = new Thread(runnable);
                            thread.setDaemon(true);
                            thread.setName("AvatarImageFetcher-decode-bitmap");
                            return thread;
                        }
                    }
            );
            runningTasks = new HashMap<>();
            retryStates = new HashMap<>();
        }

        /**
         * The memory cache is checked first, so a hit needs no thread. Only on a miss is the
         * receiver's earlier request cancelled. The new GetImageTask is then stored and started
         * under the runningTasks lock, so cancelRequest cannot run between the put and the start.
         */
        public boolean loadBitmap(Uri uri, ImageReceiver bitmapReceiver, AvatarSize size) {

            // Null arguments are reported as finished, and the receiver is not called.
            if (uri == null || bitmapReceiver == null || size == null) {
                return true;
            }

            // if we already have the bitmap in memory, return it immediately
            String cacheKey = cacheKey(uri, size);
            Bitmap bitmap = memoryCache.get(cacheKey);
            if (bitmap != null) {
                bitmapReceiver.setBitmap(bitmap);
                return true;
            }

            // Stops whatever task this receiver had running, whatever its uri. It also drops the
            // receiver from the waiting list for this uri and size, so a reused receiver does not
            // keep two live requests.
            cancelRequest(uri, bitmapReceiver, size);
            synchronized (runningTasks) {
                AsyncTask task = new GetImageTask(
                        bitmapReceiver.hashCode(),
                        uri,
                        bitmapReceiver,
                        size);
                // Keyed by hashCode, so two receivers with equal hash codes share one slot, and
                // the later load cancels the earlier one.
                runningTasks.put(bitmapReceiver.hashCode(), task);
                task.executeOnExecutor(fetchExecutor);
            }
            // False tells the caller the bitmap will arrive later through setBitmap.
            return false;
        }

        /**
         * Sums the receivers over all sizes, because cancelRequest leaves emptied per-size maps in
         * place. A null map, an empty map, or a map of only empty lists all count as no receivers.
         * For example, two sizes with zero and one receivers sum to 1, so the result is false.
         */
        private boolean hasNoReceivers(Map<AvatarSize, Map<Integer, WeakReference<ImageReceiver>>> sizeToReceiverListMap) {
            if (sizeToReceiverListMap == null || sizeToReceiverListMap.isEmpty()) {
                return true;
            }
            int count = 0;
            for (Map<Integer, WeakReference<ImageReceiver>> receiverList : sizeToReceiverListMap.values()) {
                count += receiverList.size();
            }
            return count <= 0;
        }

        /**
         * Undoes a request in layers, from the receiver outward. First it cancels the receiver's
         * own task and removes the receiver from its size's waiting list. Then it cancels the
         * decode for that size once nobody waits for it, and the download once nobody waits for
         * any size of the uri.
         */
        public void cancelRequest(Uri uri, ImageReceiver imgView, AvatarSize size) {

            synchronized (runningTasks) {
                AsyncTask task = runningTasks.remove(imgView.hashCode());
                if (task != null) {
                    // cancel(false) does not interrupt a running doInBackground. The task notices
                    // isCancelled at its checkpoints, and AsyncTask then runs onCancelled instead
                    // of onPostExecute.
                    task.cancel(false);
                }
            }

            synchronized (waitingReceivers) {
                Map<AvatarSize, Map<Integer, WeakReference<ImageReceiver>>> sizeMap = waitingReceivers.get(uri);
                if (sizeMap != null) {
                    Map<Integer, WeakReference<ImageReceiver>> imgMap = sizeMap.get(size);
                    if (imgMap != null) {
                        imgMap.remove(imgView.hashCode());
                        // if there are no more image views waiting for this size, then cancel the task
                        if (imgMap.isEmpty()) {
                            // Nested inside the waitingReceivers lock; decodeAndDeliver takes the
                            // same two locks in the same order.
                            synchronized (decodingTasks) {
                                FutureTask<Bitmap> future = decodingTasks.remove(cacheKey(uri, size));
                                if (future != null) {
                                    // A decode already running still posts its results and caches
                                    // its bitmap, since it does both inside call. cancel(false)
                                    // only keeps a queued decode from starting and makes get()
                                    // throw CancellationException for waiters.
                                    future.cancel(false);
                                }
                            }
                        }
                    }
                    // if there are no more image views waiting for any size, then remove it from download manager
                    if (hasNoReceivers(sizeMap)) {
                        waitingReceivers.remove(uri);
                        // Removing the uri entry lets the next request for this uri start its own
                        // fetch instead of joining a list nobody serves.
                        downloadManager.cancel(uri);
                    }
                }
            }
        }

        /**
         * Blocks the caller for up to two seconds by giving loadBitmap a throwaway receiver that
         * stores the bitmap and opens a latch. A memory-cache hit returns at once. Other results
         * arrive through the main-thread handler, so they can release the latch only when the
         * caller is not on the main thread. On timeout or interrupt, whatever the holder has, null
         * if nothing arrived, is returned.
         */
        public Bitmap getBitmapSync(Uri uri, AvatarSize size) {
            // create a blocking call
            final CountDownLatch latch = new CountDownLatch(1);
            final ResultHolder holder = new ResultHolder();
            loadBitmap(uri, new ImageReceiver() {
                @Override
                public void setBitmap(Bitmap bitmap) {
                    holder.bitmap = bitmap;
                    latch.countDown();
                }

                @Override
                public Uri getUri() {
                    return uri;
                }

                @Override
                public AvatarSize getSize() {
                    return size;
                }
            }, size);

            try {
                // The await result is not checked, so a timeout looks the same to the caller as a
                // null bitmap.
                latch.await(2, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                LOG.warn("thread interrupted while waiting for AvatarImageFetcher", e);
                // Restores the interrupt flag so callers further up can still see the
                // interruption.
                Thread.currentThread().interrupt();
            }

            return holder.bitmap;
        }

        /**
         * Drops the avatar from both caches. The thumbnail store entry is keyed by the uri
         * string's bytes, as the download callback stores it. The memory entry is removed for
         * every AvatarSize, because memory-cache keys include the size.
         */
        public void removeFromCache(String uri) {

            // remove the bitmap in the thumbnail store
            ThumbnailStore cache = openThumbnailStore();
            try {
                cache.delete(uri.getBytes());
            } catch (Exception e) {
                LOG.error(null, e);
            }

            for (AvatarSize size: AvatarSize.values()) {
                String cacheKey = cacheKey(Uri.parse(uri), size);
                if (memoryCache.contains(cacheKey)) {
                    memoryCache.remove(cacheKey);
                }
            }
        }

        /**
         * Clears only the memory cache, which is the shared instance, so entries put by other
         * fetchers go too; the thumbnail store is untouched.
         */
        public void clearCache() {
            memoryCache.clear();
        }

        /**
         * Fills the caller's two-element array with the target width and height, 384 by 384, used
         * when downsampling downloads for the thumbnail store.
         */
        protected void setDefaultSize(int[] size) {
            size[0] = 384;
            size[1] = 384;
        }

        /**
         * Returns null, after logging, when the store for the account's user cannot be opened.
         */
        protected ThumbnailStore openThumbnailStore() {
            ThumbnailStore cache = null;
            try {
                cache = ThumbnailStore.open(account.getUserId());
            } catch (Exception e) {
                LOG.warn("exception while loading memory map cache", e);
            }
            return cache;
        }

        /**
         * Size text first, then uri text: a size whose toString is S and a uri whose toString is U
         * give the key SU. The same key names memory-cache entries and decodingTasks entries.
         */
        protected String cacheKey(Uri uri, AvatarSize size) {
            return size.toString() + uri.toString();
        }

        /**
         * Turns one download or store hit into one decode per size waiting on the uri. Each decode
         * is a FutureTask registered in decodingTasks before it is queued, so a request arriving
         * meanwhile finds it and waits on it. Each size's receivers are handed to its task, and
         * the uri entry is removed from waitingReceivers. Null data returns without touching the
         * waiting lists.
         */
        protected void decodeAndDeliver(Uri uri, byte[] data) {
            if (data == null) {
                return;
            }
            synchronized (waitingReceivers) {
                Map<AvatarSize, Map<Integer, WeakReference<ImageReceiver>>> sizeMap = waitingReceivers.get(uri);
                if (sizeMap != null) {
                    for (Map.Entry<AvatarSize, Map<Integer, WeakReference<ImageReceiver>>> entry: sizeMap.entrySet()) {
                        AvatarSize size = entry.getKey();
                        Map<Integer, WeakReference<ImageReceiver>> receiverMap = entry.getValue();
                        FutureTask<Bitmap> task = new FutureTask<>(
                                new DecodeTask(
                                        data,
                                        uri,
                                        size,
                                        receiverMap.values()
                                )
                        );
                        synchronized (decodingTasks) {
                            decodingTasks.put(cacheKey(uri, size), task);
                        }
                        decodeExecutor.execute(task);
                        waitingReceivers.remove(uri);
                    }
                }
            }
        }

        /**
         * Removes the uri's whole waiting list at once and posts a null-bitmap result to every
         * receiver still alive, for every size; collected receivers are skipped. With the entry
         * gone, the next request for the uri starts its own fetch, subject to the retry delay.
         */
        protected void notifyFetchFailed(Uri uri) {

            LOG.debug("onFetchFailure uri = " + uri + " started", null);

            synchronized (waitingReceivers) {
                Map<AvatarSize, Map<Integer, WeakReference<ImageReceiver>>> sizeMap = waitingReceivers.remove(uri);
                if (sizeMap != null) {
                    for (Map.Entry<AvatarSize, Map<Integer, WeakReference<ImageReceiver>>> entry: sizeMap.entrySet()) {
                        Map<Integer, WeakReference<ImageReceiver>> receivers = entry.getValue();
                        for (WeakReference<ImageReceiver> receiverWeakReference: receivers.values()) {
                            ImageReceiver receiver = receiverWeakReference.get();
                            if (receiver != null) {
                                LOG.debug("onFetchFailure uri = " + uri + " setting bitmap to null for " + receiver, null);
                                Message msg = Message.obtain(handler, 1, new ResultMessage(receiverWeakReference, uri, entry.getKey(), null));
                                handler.sendMessage(msg);
                            }
                        }
                    }
                }
            }
        }

        /**
         * Byte limit, 500 * 1024 = 512000, for keeping downloaded bytes as they are; a larger or
         * unknown length goes through the temp-file path.
         */
        protected long getMaxStoreSize() {
            return 500*1024;
        }

        private class ReceiverHandler extends Handler {

            ReceiverHandler(Looper looper) {
                super(looper);
            }

            @Override
            public void handleMessage(Message msg) {
                // Code 1 is the only message code this fetcher posts, and each such message
                // carries a ResultMessage.
                if (msg.what == 1) {
                    Object obj = msg.obj;
                    if (obj != null && obj instanceof ResultMessage) {
                        ResultMessage rm = (ResultMessage) obj;

                        // only set the bitmap if the receiver is still alive and still wants this uri and size
                        WeakReference<ImageReceiver> ref = rm.receiverRef;
                        ImageReceiver receiver = ref != null ? ref.get() : null;
                        if (receiver != null && rm.uri != null && rm.size != null && rm.uri.equals(receiver.getUri()) && rm.size.equals(receiver.getSize())) {
                            receiver.setBitmap(rm.bitmap);
                        }

                        // release the bitmap
                        rm.bitmap = null;
                    }
                }
            }
        }

        /**
         * Mutable box that lets getBitmapSync's anonymous receiver pass the bitmap back to the
         * waiting thread; the latch's countDown and await make the write visible there.
         */
        private static class ResultHolder {
            Bitmap bitmap;
        }

        /**
         * One delivery to one receiver, where a null bitmap signals failure; the handler drops the
         * bitmap reference after use.
         */
        private static class ResultMessage {
            Bitmap bitmap;
            Uri uri;
            WeakReference<ImageReceiver> receiverRef;
            AvatarSize size;

            ResultMessage(WeakReference<ImageReceiver> receiverRef, Uri uri, AvatarSize size, Bitmap bitmap) {
                this.bitmap = bitmap;
                this.receiverRef = receiverRef;
                this.uri = uri;
                this.size = size;
            }
        }

        /**
         * lastFailedAt is set only by the first failure, and each later failure doubles
         * backoffMultiplier, so the refetch block is measured from that first failure.
         */
        private static class RetryState {
            long lastFailedAt = 0;
            int backoffMultiplier = 1;
        }

        private class DecodeTask implements Callable<Bitmap> {

            byte[] data;
            Uri uri;
            AvatarSize size;
            Collection<WeakReference<ImageReceiver>> receivers;

            DecodeTask(byte[] data, Uri uri, AvatarSize size, Collection<WeakReference<ImageReceiver>> receivers) {
                this.data = data;
                this.uri = uri;
                this.size = size;
                this.receivers = receivers;
            }

            @Override
            public Bitmap call() throws Exception {
                Bitmap bitmap = null;

                try {

                    BitmapFactory.Options options = new BitmapFactory.Options();

                    // get the actual bitmap bounds
                    options.inJustDecodeBounds = true;
                    synchronized (DECODE_LOCK) {
                        BitmapFactory.decodeByteArray(data, 0, data.length, options);
                    }

                    int width = size.getWidthPx();
                    int height = size.getHeightPx();

                    options.inSampleSize = BitmapSizeCalculator.calculateInSampleSize(options, width, height);
                    options.inJustDecodeBounds = false;
                    synchronized (DECODE_LOCK) {
                        bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
                    }

                    // A null from the decoder, as for bytes that are not an image, is still
                    // posted, so these receivers get null.
                    for (WeakReference<ImageReceiver> receiver: receivers) {
                        // send the bitmap to the ui thread
                        Message msg = Message.obtain(handler, 1, new ResultMessage(
                                receiver,
                                uri,
                                size,
                                bitmap
                        ));
                        handler.sendMessage(msg);
                    }

                    // remove the decode task and cache the bitmap
                    synchronized (decodingTasks) {
                        decodingTasks.remove(cacheKey(uri, size));
                        memoryCache.put(cacheKey(uri, size), bitmap);
                    }

                    return bitmap;
                } catch (OutOfMemoryError e) {
                    LOG.warn("exception while decoding bitmap", e);
                    ErrorReporter.report(e);
                } catch (Exception e) {
                    LOG.warn("exception while decoding bitmap", e);
                    ErrorReporter.report(e);
                }

                return null;
            }
        }

        /**
         * Name of the query parameter to add to the url.
         */
        private static final String URL_IMAGE_SIZE_QUERY_FMT = "size";

        /**
         * Downloads the images from a url and sets it in the given image view.
         */
        private class GetImageTask extends AsyncTask<Void, Void, Boolean> {

            /**
             * The receiver's hashCode when the task was created; it is the runningTasks key the
             * task removes itself under when done.
             */
            int requestId;
            Uri uri;
            /**
             * Weak, so a pending task does not keep a discarded receiver alive.
             */
            WeakReference<ImageReceiver> receiverRef;
            AvatarSize size;

            public GetImageTask(int requestId, Uri uri, ImageReceiver receiver, AvatarSize size) {
                super();
                this.requestId = requestId;
                this.uri = uri;
                this.receiverRef = new WeakReference<>(receiver);
                this.size = size;
            }

            /**
             * Adds a size query parameter only when the uri text contains the account's service
             * host; other hosts are fetched as given. Width is capped at 600, so 800 px requests
             * size=600 and 300 px requests size=300. Any exception leaves the uri unchanged. Only
             * the download request uses the result; caches and waiting lists keep the plain uri.
             */
            private Uri appendSizeParameter(Uri uri) {

                try {
                    String evernoteDomain = account.getInfo().getServiceHost();

                    if (uri.toString().contains(evernoteDomain)) {
                        int width = size.getWidthPx();

                        // limit the requested size
                        if (width > 600) {
                            width = 600;
                        }

                        uri = uri.buildUpon()
                                .appendQueryParameter(URL_IMAGE_SIZE_QUERY_FMT, String.valueOf(width))
                                .build();
                    }
                } catch (Exception e) {
                    LOG.warn("error checking url to add image size", e);
                }

                return uri;
            }

            /**
             * Builds the listener that finishes a fetch. On completion it stores the bytes in the
             * thumbnail store and hands them to decodeAndDeliver. On the failure codes it records
             * retry state. Whenever nothing was delivered, it fails all waiting receivers for the
             * uri.
             */
            private DownloadListener getDownloadNotificationCallback() {
                return new DownloadListener() {

                    @Override
                    public void onDownloadEvent(Uri uri, int evt, Object errorCode, long length, Object[] content) {

                        log("download callback started");

                        FileOutputStream fos = null;

                        // Set only when data reached decodeAndDeliver; every other outcome ends in
                        // notifyFetchFailed below.
                        boolean sentBroadcast = false;
                        switch (evt) {
                            // Event 20, which the code logs as download completion; the content
                            // array carries the body as an okio Source at index 1.
                            case 20: {
                                log("download callback event is DOWNLOAD_COMPLETE");

                                // successful request. We remove it from the map of past requests
                                // so that if we need to refetch in the future, we can.
                                synchronized (retryStates) {
                                    retryStates.remove(GetImageTask.this.uri);
                                }

                                Source source = (Source) content[1];
                                try {
                                    byte[] dataToStore = null;

                                    // we store it in the thumbnail store to avoid future fetches
                                    // if the original avatar size is small enough and the size is known
                                    synchronized (DECODE_LOCK) {
                                        // For example, a length of 600000 or -1 takes the
                                        // temp-file path, 20000 is read straight into memory, and
                                        // 0 matches neither branch, which leaves the data null.
                                        if (length > getMaxStoreSize() || length < 0) {
                                            log("download callback : size is too big or we don't know the size, so generate a thumbnail and store the thumbnail instead");
                                            // if the size is unknown, then we don't know how much memory to allocate,
                                            // so save it to a temp file and decode it from there.
                                            File tmpFile = NetworkUtils.getFile(GetImageTask.this.uri.getLastPathSegment() + ".tmp", true);
                                            fos = new FileOutputStream(tmpFile);
                                            BufferedSink sink = Okio.buffer(Okio.sink(fos));
                                            sink.writeAll(source);
                                            sink.flush();
                                            // flush writes the buffered bytes to the file before
                                            // the decoder reads it by path; sync also forces them
                                            // to storage.
                                            fos.getFD().sync();
                                            sink.close();

                                            BitmapFactory.Options options = new BitmapFactory.Options();
                                            options.inJustDecodeBounds = true;
                                            // Bounds-only decode: it fills outWidth and outHeight
                                            // without allocating pixels.
                                            BitmapFactory.decodeFile(tmpFile.getAbsolutePath(), options);

                                            int[] defaultSize = new int[2];
                                            setDefaultSize(defaultSize);

                                            long tmpFilesize = tmpFile.length();

                                            // if it will definitely fit in the thumbnail store, don't bother resizing
                                            // it will store the unmodified file instead.
                                            if (options.outWidth < defaultSize[0] && options.outHeight < defaultSize[0] && length < 0 && tmpFilesize < getMaxStoreSize()) {
                                                // A zero result from length() is treated as an
                                                // error, and the throw leads to the failure path.
                                                if (tmpFile.length() <= 0L) {
                                                    throw new IOException("error while querying temp avatar file size");
                                                }

                                                dataToStore = new byte[(int) tmpFile.length()];
                                                BufferedInputStream bis = null;
                                                try {
                                                    bis = new BufferedInputStream(new FileInputStream(tmpFile));
                                                    bis.read(dataToStore);
                                                } finally {
                                                    if (bis != null) {
                                                        bis.close();
                                                    }
                                                }
                                            } else {

                                                // decode again, downsampled
                                                options.inSampleSize = BitmapSizeCalculator.calculateInSampleSize(options, defaultSize[0], defaultSize[1]);
                                                options.inJustDecodeBounds = false;
                                                Bitmap bitmap = BitmapFactory.decodeFile(tmpFile.getAbsolutePath(), options);

                                                // compress it to a jpeg for storage in the thumbnail store
                                                // use the estimated size
                                                ByteArrayOutputStream baos = new ByteArrayOutputStream(bitmap.getByteCount() / 20);
                                                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
                                                dataToStore = baos.toByteArray();
                                            }

                                        } else if (length > 0) {
                                            log("download callback : size is small enough, store it in the mmap");
                                            // we know exactly how much to read, and it's small. So read it
                                            // directly into a byte array
                                            BufferedSource bufferedSource = Okio.buffer(source);
                                            // readByteArray(length) reads exactly length bytes or
                                            // throws if the source ends early, and that exception
                                            // leads to the failure path.
                                            dataToStore = bufferedSource.readByteArray(length);

                                            if (dataToStore.length != length) {
                                                // assert the sizes are the same
                                                dataToStore = null;
                                            } else {
                                                // assert there are some non-zero bytes
                                                boolean allZeroes = true;
                                                // Scans every byte, unlike the store lookup in
                                                // doInBackground, which checks only the first 100.
                                                for (byte b : dataToStore) {
                                                    if (b != 0) {
                                                        allZeroes = false;
                                                    }
                                                }
                                                if (dataToStore.length == length && allZeroes) {
                                                    dataToStore = null;
                                                }
                                            }
                                        }
                                    }

                                    // store the jpeg in the thumbnail store
                                    log("download callback : store the compressed jpeg into the memory map cache");
                                    // Stored under the plain uri's bytes, the key that
                                    // doInBackground and removeFromCache use, not under the sized
                                    // download uri.
                                    ThumbnailStore mmap = openThumbnailStore();
                                    if (mmap != null && dataToStore != null) {
                                        mmap.put(GetImageTask.this.uri.toString().getBytes(), dataToStore);
                                    }

                                    // decode the bitmaps to the appropriate sizes for each request
                                    // and send it to the ui thread
                                    log("download callback : decode the bitmaps to the appropriate sizes for each request");
                                    // The key is the task's own uri, the one waitingReceivers and
                                    // the thumbnail lookup in doInBackground use, not the
                                    // callback's uri parameter. Null data, as when length is 0 or
                                    // the bytes were all zero, delivers nothing and is reported
                                    // as a failure below.
                                    decodeAndDeliver(GetImageTask.this.uri, dataToStore);
                                    sentBroadcast = dataToStore != null;
                                } catch (OutOfMemoryError e) {
                                    LOG.warn("oom while decoding bitmap " + GetImageTask.this.uri, e);
                                } catch (Exception e) {
                                    LOG.warn("error while decoding bitmap " + GetImageTask.this.uri, e);
                                } finally {
                                    // Closes the temp-file stream on every exit, including when
                                    // writing or decoding threw before the sink was closed.
                                    if (fos != null) {
                                        try {
                                            fos.close();
                                        } catch (Exception e) {
                                            // do nothing
                                        }
                                    }
                                }
                                break;
                            }

                            // The three codes handled as download failures. They only update retry
                            // state here; the receivers are failed below, because sentBroadcast
                            // stays false.
                            case 21:
                            case 22:
                            case 23: {

                                log("error");

                                // set the retry state
                                synchronized (retryStates) {
                                    // The first failure stamps the time with multiplier 1. Later
                                    // failures double the multiplier but keep the first timestamp.
                                    RetryState retryState = retryStates.get(GetImageTask.this.uri);
                                    if (retryState == null) {
                                        retryState = new RetryState();
                                        retryState.lastFailedAt = System.currentTimeMillis();
                                        retryStates.put(GetImageTask.this.uri, retryState);
                                    } else {
                                        retryState.backoffMultiplier *= 2;
                                    }
                                }

                                break;
                            }
                        }

                        // Every path that did not deliver data ends here: the error events, any
                        // other event code, null data, and exceptions thrown while storing or
                        // decoding. All receivers waiting on this uri, of every size, get a null
                        // bitmap.
                        if (!sentBroadcast) {
                            log("fetch failed");
                            // send a message to the handler to set all image views to null for this uri
                            notifyFetchFailed(GetImageTask.this.uri);
                        }
                    }
                };
            }

            /**
             * Clears only this task's own receiver, and only while it still wants this uri and
             * size, so a receiver already given a newer request keeps its image. Runs on the main
             * thread from onCancelled and onPostExecute.
             */
            private void setImageReceiverToNull() {

                ImageReceiver receiver = receiverRef.get();
                if (receiver != null && receiver.getUri() != null && receiver.getSize() != null && receiver.getUri().equals(uri) && receiver.getSize().equals(size)) {
                    log("setting image receiver bitmap to null.");
                    receiver.setBitmap(null);
                }
            }

            @Override
            public void onCancelled() {
                log("Image retrieval cancelled.");
                setImageReceiverToNull();
            }

            @Override
            protected Boolean doInBackground(Void... params) {

                log("doInBackground started");

                try {

                    // check for a future
                    Bitmap bitmap = null;
                    FutureTask<Bitmap> decodeTask = null;

                    // we check for tasks and cancellation AND start tasks
                    synchronized (decodingTasks) {
                        if (isCancelled()) {
                            log("doInBackground cancelled 1");
                            return false;
                        }

                        // if there's a bitmap in the memory cache
                        bitmap =  memoryCache.get(cacheKey(uri, size));
                        if (bitmap != null) {
                            log("bitmap in in-memory cache!");
                        } else {
                            // if a task is already running, wait for it
                            if (decodingTasks.containsKey(cacheKey(uri, size))) {
                                decodeTask = decodingTasks.get(cacheKey(uri, size));
                                log("bitmap is already decoding!");
                            }
                        }
                    }

                    if (decodeTask != null) {
                        try {
                            log("getting the bitmap from the decode future...");
                            // Blocks this fetch thread until the decode finishes. A cancelled or
                            // failed decode leaves bitmap null, and the task carries on as a cache
                            // miss.
                            bitmap = decodeTask.get();
                        } catch (CancellationException e) {
                            // the decode task was cancelled
                        } catch (Exception e) {
                            LOG.warn("exception while calling get() on decode bitmap task (uri=" + uri + ")", e);
                        }
                    }

                    if (bitmap != null) {
                        // we have the bitmap. return it immediately
                        log("we have the bitmap. set to image view. Sending the bitmap to the UI thread");
                        Message msg = Message.obtain(handler, 1, new ResultMessage(
                                receiverRef,
                                uri,
                                size,
                                bitmap
                        ));
                        handler.sendMessage(msg);
                        return true;
                    }

                    ImageReceiver receiver = receiverRef.get();

                    if (receiver == null) {
                        // the image view is gc'ed. we don't need this task anymore.
                        log("image view is garbage collected, cancel this task");
                        // Returns false, but since the receiver is gone, onPostExecute's clear
                        // finds nothing to set.
                        return false;
                    }

                    // add the image view to the collection of receivers
                    synchronized (waitingReceivers) {
                        // Checked again under this lock, so a cancelRequest that has already run
                        // does not see its receiver added back afterwards.
                        if (isCancelled()) {
                            log("doInBackground cancelled 2");
                            return false;
                        }

                        // Another task owns the fetch for this uri. This receiver only joins that
                        // task's list and is served by its decodeAndDeliver or notifyFetchFailed.
                        if (waitingReceivers.containsKey(uri)) {
                            log("There are img receivers waiting for this URI");
                            Map<AvatarSize, Map<Integer, WeakReference<ImageReceiver>>> sizeMap = waitingReceivers.get(uri);
                            if (sizeMap.containsKey(size)) {
                                log("There are img receivers waiting for this particular size, add this receiver to the waiting list");
                                Map<Integer, WeakReference<ImageReceiver>> receivers = sizeMap.get(size);
                                // Keyed by hashCode, so loading the same receiver again replaces
                                // its entry rather than adding a second one.
                                receivers.put(receiver.hashCode(), receiverRef);
                            } else {
                                log("There are img receivers waiting for a different size. Create a new waiting list for this size.");
                                Map<Integer, WeakReference<ImageReceiver>> receivers = new HashMap<>();
                                receivers.put(receiver.hashCode(), receiverRef);
                                sizeMap.put(size, receivers);
                            }
                            // another task is already running, let that one finish
                            return true;
                        } else {
                            log("There are no img receivers waiting for this URI. Create a new waiting list for this URI and size.");
                            Map<AvatarSize, Map<Integer, WeakReference<ImageReceiver>>> sizeMap = new HashMap<>();
                            Map<Integer, WeakReference<ImageReceiver>> receivers = new HashMap<>();
                            receivers.put(receiver.hashCode(), receiverRef);
                            sizeMap.put(size, receivers);
                            // From here this task owns the fetch for the uri; the list it created
                            // is emptied by decodeAndDeliver, notifyFetchFailed or cancelRequest.
                            waitingReceivers.put(uri, sizeMap);
                        }
                    }

                    // get bitmap from memory map first.
                    byte[] data = null;
                    ThumbnailStore cache = openThumbnailStore();
                    if (cache != null) {
                        try {
                            // Same key the download callback stores under: the plain uri string's
                            // bytes.
                            data = cache.get(uri.toString().getBytes());
                        } catch (Exception e) {
                            LOG.warn("Exception while getting avatar image from thumbnail store", e);
                        }
                    }
                    if (data != null) {
                        log("Found the jpeg in the thumbnail store.");
                        boolean allZeroes = true;
                        // Only the first 100 bytes are tested: 40 bytes of data test all 40, and
                        // 5000 bytes test 100. An entry whose checked bytes are all zero is not
                        // decoded, and the task falls through to the network.
                        int numBytesToCheck = data.length > 100 ? 100 : data.length;
                        for (int index = 0; index < numBytesToCheck; index++) {
                            if (data[index] != 0) {
                                allZeroes = false;
                            }
                        }
                        if (allZeroes) {
                            log("BUT the jpeg was empty??");
                        } else {
                            // A store hit decodes for every receiver on the list, including those
                            // that joined from other tasks.
                            decodeAndDeliver(uri, data);
                            return true;
                        }
                    }

                    if (isCancelled()) {
                        log("doInBackground cancelled 3");
                        return false;
                    }

                    // get the bitmap from the server
                    if (NetworkUtils.isNetworkUnreachable(context)) {
                        log("doInBackground cancelled due to no network");
                        notifyFetchFailed(uri);
                        return false;
                    }

                    synchronized (retryStates) {
                        RetryState retryState = retryStates.get(uri);
                        // check if we're allowed to retry
                        if (retryState != null) {
                            log("we failed to get this image from the network previously");
                            // Example: a first failure at T with multiplier 1 blocks refetches
                            // until T+1000 ms. After a second failure the multiplier is 2, and the
                            // block lasts until T+2000 ms; a third makes it T+4000.
                            long when = retryState.lastFailedAt + retryState.backoffMultiplier * 1000L;
                            if (System.currentTimeMillis() < when) {
                                log("not allowed to retry, don't spam the server");
                                notifyFetchFailed(uri);
                                return false;
                            }
                        }
                    }

                    try {
                        DownloadListener callback = getDownloadNotificationCallback();
                        // add a size parameter to the url
                        downloadManager.download(appendSizeParameter(uri), callback, null, 10, null);
                    } catch (Exception e) {
                        LOG.warn("error while executing download", e);
                        ErrorReporter.report(e);
                        return false;
                    }
                    // True hands completion to the listener, so the receiver gets its bitmap or
                    // null from the callback, not from this task.
                    return true;
                } finally {
                    synchronized (runningTasks) {
                        // Removes the entry only if it still maps to this task. A newer load for
                        // the same receiver may already have replaced it, and removing that one
                        // would stop cancelRequest from reaching it.
                        if (runningTasks.get(requestId) == this) {
                            runningTasks.remove(requestId);
                        }
                    }
                }
            }

            @Override
            public void onPostExecute(Boolean ok) {
                if (!ok) {
                    log("Image retrieval failed.");
                    setImageReceiverToNull();
                }
            }

            /**
             * Drops its argument, so the log calls in GetImageTask produce no output.
             */
            private void log(String msg) {
            }
        }
    }
}
