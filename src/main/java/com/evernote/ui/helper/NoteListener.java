/*
 * Queues snippet and thumbnail requests for note rows and serves them on the shared background
 * looper. enqueueMessage pushes a request to the front of pendingMessages and posts a wake-up
 * (what 10); each wake-up makes the handler take the newest request and run processMessage.
 * processMessage fills an LRU text cache (bit 2) and the shared thumbnail cache (bit 1), then
 * posts a ThumbnailCallbackRunner or sends message 100 to callbackHandler. completedCount, guarded
 * by counterLock, rises for each request served and falls as callbacks run; above throttleLimit
 * the background thread pauses. clear and trimMemory drop the caches, and the getters recreate
 * them on next use.
 */
package com.evernote.ui.helper;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import androidx.collection.LruCache;

import app.log.AppLogger;
import com.evernote.Evernote;
import com.evernote.client.Account;
import com.evernote.publicinterface.ProviderUris;
import com.evernote.util.DeviceUtils;
import com.evernote.util.ThumbnailUtil;
import com.obnevio.lightnote.R;
import cache.ThumbnailCache;
import content.ContentClasses;

import java.lang.ref.WeakReference;
import java.util.LinkedList;

/**
 * Loads and caches note snippets and resource thumbnails on a background thread and
 * notifies the listener (or the callback handler) when they are ready.
 */
public class NoteListener {

    protected static final AppLogger logger = new AppLogger(NoteListener.class.getSimpleName(), null);

    /**
     * Fallback icons, decoded once per process on first use under the class lock and shared by all
     * instances.
     */
    protected static BitmapDrawable audioIcon = null;
    protected static BitmapDrawable skitchPdfIcon = null;
    protected static BitmapDrawable videoIcon = null;
    protected static BitmapDrawable fileIcon = null;

    protected        Activity                           activity                  = null;
    private          ThumbnailCache                     thumbnailCache            = null;
    private          LruCache<String, String>           memoryCache               = null;
    protected final  Object                             cacheLock                 = new Object();
    protected        ThumbnailListener                  listener                  = null;
    /**
     * Newest request first, bounded in enqueueMessage by maxQueueSize.
     */
    protected        LinkedList<Message>                pendingMessages           = new LinkedList<Message>();
    protected final  Object                             queueLock                 = new Object();
    protected final  Object                             counterLock               = new Object();
    /**
     * Requests served whose callback has not run yet; handleMessage compares it with
     * throttleLimit.
     */
    protected        int                                completedCount            = 0;
    private          int                                maxQueueSize              = 0;
    protected        int                                throttleLimit             = 0;
    /**
     * Runs on the single thread from BackgroundLooperHolder, which every NoteListener shares, so a
     * pause here delays all of them.
     */
    protected Handler handler = new Handler(
            BackgroundLooperHolder.getLooper()) {

        @Override
        public void handleMessage(Message msg) {
            Message m = null;
            int removed = 0;

            try {
                synchronized (queueLock) {
                    // An empty queue means this wake-up outlived its request, for example one
                    // trimmed off the tail, so all remaining wake-ups are dropped.
                    if ((pendingMessages == null) || pendingMessages.isEmpty()) {
                        removeMessages(10);
                    } else {
                        m = pendingMessages.removeFirst();
                    }
                }

                if (m != null) {
                    boolean valid = processMessage(m);
                    synchronized (counterLock) {
                        if (valid) {
                            completedCount++;
                        }
                        removed = completedCount;
                    }
                }

                // Example: with throttleLimit 10, once 11 results await delivery, each later
                // message sleeps 200 ms until callbacks bring the count back down.
                if (removed > throttleLimit) {
                    Thread.sleep(200L);
                }

            } catch (Exception ee) {
                logger.logWarn("handleMessage - failed to process request: " + ee, null);
                ee.printStackTrace();
            }
        }
    };
    private          Uri                                uri                = null;
    protected final Account account;
    protected Handler callbackHandler;

    private static synchronized Bitmap getAudioIcon(Context context) {
        if (audioIcon == null) {
            audioIcon = (BitmapDrawable) context.getResources().getDrawable(R.drawable.ic_attach_audio);
        }
        return audioIcon.getBitmap();
    }

    private static synchronized Bitmap getFileIcon(Context context) {
        if (fileIcon == null) {
            fileIcon = (BitmapDrawable) context.getResources().getDrawable(R.drawable.ic_attach_file);
        }
        return fileIcon.getBitmap();
    }

    private static synchronized Bitmap getSkitchPdfIcon(Context context) {
        if (skitchPdfIcon == null) {
            skitchPdfIcon = (BitmapDrawable) context.getResources().getDrawable(R.drawable.ic_attach_skitch_pdf);
        }
        return skitchPdfIcon.getBitmap();
    }

    public NoteListener(Activity activity, final Account account, ThumbnailListener thumbnailListener, Handler handler, Uri uri) {
        this.activity = activity;
        this.account = account;
        this.listener = thumbnailListener;

        // cache variables
        final int crashCount = Evernote.crashCount;
        this.thumbnailCache = ThumbnailCache.getInstance();
        this.getMemoryCache();
        this.uri = uri;
        callbackHandler = handler;

        // Because enqueueMessage trims at maxQueueSize, at most 14 requests wait on tablets and 6
        // elsewhere.
        if (DeviceUtils.isTablet()) {
            maxQueueSize = 15;
            throttleLimit = 10;
        } else {
            maxQueueSize = 7;
            throttleLimit = 10;
        }
    }

    private ThumbnailCache getThumbnailCache() {
        ThumbnailCache thumbnailCache = this.thumbnailCache;
        if (thumbnailCache == null) {
            thumbnailCache = ThumbnailCache.getInstance();
            this.thumbnailCache = thumbnailCache;
        }
        return thumbnailCache;
    }

    private LruCache<String, String> getMemoryCache() {
        LruCache<String, String> memoryCache = this.memoryCache;
        if (memoryCache == null) {
            // Holds up to 100 snippets counted by entry, since sizeOf is not overridden.
            memoryCache = new LruCache<String, String>(100);
            this.memoryCache = memoryCache;
        }
        return memoryCache;
    }

    /**
     * Returns only what the cache already holds and never queues a load.
     */
    public Bitmap getThumbnail(String guid) {
        return this.getThumbnailCache().get(guid);
    }

    /**
     * Returns null only for an empty mime type. Otherwise it returns a real thumbnail when the
     * mime is supported and one is found, and a fallback icon chosen by mime prefix when not.
     */
    protected static Bitmap decodeThumbnail(Context context, String resourceGuid, boolean useCache, String mimeType, String extra, int resType, int width, int height, Account account) {
        if (TextUtils.isEmpty(mimeType)) {
            return null;
        }

        Bitmap thumbnail = null;
        if (ThumbnailUtil.isThumbnailSupported(mimeType) && (resourceGuid != null)) {
            thumbnail = ThumbnailUtil.getThumbnail(context, resourceGuid, useCache, width, height, mimeType, extra, resType, false, account);
        }

        // The video icon is loaded inline, under the same class lock the other icon getters use.
        if (thumbnail == null) {
            if ((mimeType != null) && mimeType.startsWith("audio")) {
                thumbnail = getAudioIcon(context);
            } else if ((mimeType != null) && mimeType.startsWith("skitch/pdf")) {
                thumbnail = getSkitchPdfIcon(context);
            } else if ((mimeType != null) && mimeType.startsWith("video")) {
                synchronized (NoteListener.class) {
                    if (videoIcon == null) {
                        videoIcon = (BitmapDrawable) context.getResources().getDrawable(R.drawable.ic_attach_video_snippet);
                    }
                    thumbnail = videoIcon.getBitmap();
                }
            } else {
                thumbnail = getFileIcon(context);
            }
        }

        // Example: a 48x48 icon requested at 96x96 is scaled into a new bitmap, while a width or
        // height of 0 or less keeps the original size.
        if ((thumbnail != null) && (width > 0) && (height > 0) && ((width != thumbnail.getWidth()) || (height != thumbnail.getHeight()))) {
            Bitmap previousThumbnail = thumbnail;
            thumbnail = Bitmap.createScaledBitmap(thumbnail, width, height, false);
            if (thumbnail == null) {
                thumbnail = previousThumbnail;
            }
        }

        return thumbnail;
    }

    /**
     * Unlike decodeThumbnail this never loads anything. A supported mime gets only what the
     * thumbnail cache holds, possibly null, and a video mime without thumbnail support gets the
     * file icon.
     */
    public Bitmap getMimeThumbnail(String resGuid, String mimeType) {
        if (mimeType.startsWith("audio")) {
            return getAudioIcon(activity);
        } else if (mimeType.startsWith("skitch/pdf")) {
            return getSkitchPdfIcon(activity);
        } else if (ThumbnailUtil.isThumbnailSupported(mimeType)) {
            if (resGuid != null) {
                return this.getThumbnailCache().get(resGuid);
            } else {
                return null;
            }
        } else {
            return getFileIcon(activity);
        }
    }

    /**
     * A miss returns null now and queues a snippet request; the text arrives later through the
     * listener or message 100. A null guid returns null without queueing.
     */
    public String getCachedText(String guid) {
        if ((guid != null)) {
            String val = getMemoryCache().get(guid);
            if (val == null) {
                enqueueMessage(2, guid, null, null, 0, -1, null);
            }

            return val;
        }

        return null;
    }

    public boolean handleSyncBroadcast(String guid, String action) {
        // Returns true for an empty guid and for the thumbnail-done action. The content, save and
        // snippet actions evict and re-request the snippet but return false, and unknown actions
        // return false with no effect.
        if (TextUtils.isEmpty(guid)) {
            return true; // this was handled
        }

        if ("com.obnevio.action.THUMBNAIL_DONE".equals(action)) {
            logger.logDebug("mSyncBroadcastReceiver= removing thumbnail", null);
            getThumbnailCache().remove(guid);
            // Request 3 has both bits set, so processMessage handles it as both a snippet and a
            // thumbnail request. It carries no mime type, which the thumbnail load looks up.
            enqueueMessage(3, guid, null, null, 0, -1, null);
            return true;
        } else if ("com.obnevio.action.CONTENT_DONE".equals(action) || "com.obnevio.action.SAVE_NOTE_DONE".equals(action)) {
            getMemoryCache().remove(guid);
            enqueueMessage(2, guid, null, null, 0, -1, null);
        } else if ("com.obnevio.action.ACTION_SNIPPET_UPDATED".equals(action)) {
            getMemoryCache().remove(guid);
            enqueueMessage(2, guid, null, null, 0, -1, null);
        }

        return false;
    }


    public boolean hasThumbnail(String guid) {
        return getThumbnailCache().contains(guid);
    }

    /**
     * Reads the resource guid, mime, extra and type from columns 0, 26, 31 and 7 of the row at
     * position, and decodes synchronously on the caller's thread. Width and height go through
     * NetworkUtils.toPixels first.
     */
    public static Bitmap getResourceThumbnail(Context context, NoteListCache noteList, int position, boolean useCache, int width, int height, Account account) {

        String resourceGuid = noteList.getStringColumn(position, 0);
        String resMime = noteList.getStringColumn(position, 26);
        String resExtra = noteList.getStringColumn(position, 31);
        int bitMask = noteList.getIntColumn(position, 32);
        int resType = noteList.getIntColumn(position, 7);

        return decodeThumbnail(context, resourceGuid, useCache, resMime, resExtra, resType, NetworkUtils.toPixels(width), NetworkUtils.toPixels(height), account);
    }

    public static interface ThumbnailCallback {
        void onBitmapReady(Bitmap bitmap);
    }

    /**
     * Reads its inputs from row 0 of noteList and starts a new thread for each call; the callback
     * runs on that thread, not on the caller's.
     */
    public static void requestSnippetThumbnail(final Context context, NoteListCache noteList, final boolean useCache, final int width, final int height, ThumbnailCallback callback) {
        final String resourceGuid = noteList.getGuid(0);
        final String resMime = noteList.getThumbnailMime(0);
        final String resExtra = noteList.getResGuid(0);
        final int bitMask = noteList.getBitMask(0);
        final int resType = noteList.getUsn(0);

        if (callback == null) {
            logger.logWarn("getSnippetThumbnailAsync - callback interface is null; aborting", null);
            return;
        }

        // the callback is held weakly so the loading thread does not keep its owner alive
        WeakReference<ThumbnailCallback> callbackWeakRef = new WeakReference<ThumbnailCallback>(callback);
        new Thread(new ThumbnailTask(context, resourceGuid, useCache, resMime, resExtra, bitMask, resType, width, height, callbackWeakRef)).start();
    }


    /**
     * Afterwards processMessage returns false for every request, because activity and
     * callbackHandler are null; the caches come back empty the next time a getter runs.
     */
    public void clear() {

        synchronized (cacheLock) {
            handler.removeMessages(1);
            handler.removeMessages(2);
            handler.removeMessages(3);
            thumbnailCache = null;
            memoryCache = null;
            activity = null;
            callbackHandler = null;
        }

    }


    /**
     * noteSource must be a NoteListCache, and callbackHandler must still be set, which clear
     * undoes. The new base URI decides in processMessage whether notes are looked up as linked.
     */
    public void setNoteSource(NoteListCallbacks noteSource) {

        handler.removeMessages(1);
        handler.removeMessages(2);
        handler.removeMessages(3);
        callbackHandler.removeMessages(100);

        synchronized (cacheLock) {
            if (noteSource != null)
                uri = ((NoteListCache) noteSource).baseUri;
        }
    }

    /**
     * Example: on a phone (limit 7), adding the seventh request pushes out the oldest, so at most
     * six wait. Each call posts one wake-up 50 ms later, and each wake-up serves one request.
     */
    public void enqueueMessage(int requestToken, String guid, String mime, String extra, int bitMask, int resType, Object token) {

        ThumbnailMessage object = new ThumbnailMessage();
        object.guid = guid;
        object.payload = token;
        object.mimeType = mime;
        object.extra = extra;
        object.index = resType;
        Message msg = handler.obtainMessage(requestToken, object);

        synchronized (queueLock) {
            pendingMessages.addFirst(msg);
            int size = pendingMessages.size();
            if (size >= maxQueueSize) {
                pendingMessages.removeLast();
            }
        }
        handler.sendEmptyMessageDelayed(10, 50L);
    }


    /**
     * Recreates the caches if clear or trimMemory nulled them; the locals exist only to run the
     * lazy getters.
     */
    public void resetCaches() {

        synchronized (cacheLock) {
            ThumbnailCache thumbnailCache = getThumbnailCache();
            LruCache<String, String> memoryCache = getMemoryCache();
        }
    }


    /**
     * Unlike clear, this keeps activity and callbackHandler, so requests go on being served into
     * fresh empty caches.
     */
    public void trimMemory() {

        handler.removeMessages(1);
        handler.removeMessages(2);
        handler.removeMessages(3);
        synchronized (cacheLock) {
            thumbnailCache = null;
            memoryCache = null;
        }
        System.gc();
    }


    public boolean processMessage(Message msg) {

        // Once clear has run, every request is rejected here without counting.
        if ((activity == null) || (callbackHandler == null)) return false;

        ThumbnailCache cache = getThumbnailCache();
        String guid = null;
        String mime = null;
        String extra = null;
        Object payload = null;
        int index = -1;
        Object object = msg.obj;
        int status = 0;
        if (object instanceof ThumbnailMessage) {
            ThumbnailMessage holder = (ThumbnailMessage) object;
            guid = holder.guid;
            mime = holder.mimeType;
            extra = holder.extra;
            payload = holder.payload;
            index = holder.index;

        } else {
            // A bare String payload is taken as the guid, with no mime, so the thumbnail branch
            // always applies to it.
            guid = (String) object;
        }

        if (TextUtils.isEmpty(guid)) return false;

        LruCache<String, String> memoryCache = getMemoryCache();
        String cached = memoryCache.get(guid);
        // uri must be non-null here; only the linked-notes URI counts as linked.
        boolean linked = uri.equals(ProviderUris.LinkedNotes.linkedNotesUri);
        // Bit 2 covers what 2 and 3. A snippet that is already cached skips the lookup, but that
        // alone does not mark the request as served.
        if (((msg.what == 2) || ((msg.what & 2) == 2)) && (cached == null)) {
            boolean isTodo = false;
            if (account != null && !(guid == null || guid.length() == 0)) {

                try {
                    String noteContent = account.getUiHelper().getNoteContentClass(guid, linked);
                    if (!(noteContent == null || noteContent.length() == 0)) {
                        isTodo = kotlin.text.StringsKt.equals(ContentClasses.TODO.toString(), noteContent, true);
                    }
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
            // To-do notes get no snippet; if the content-class lookup throws, the note is treated
            // as not to-do.
            if (!isTodo) {
                String snippet = this.account.getUiHelper().getSnippet(guid);
                if (snippet != null) {
                    memoryCache.put(guid, snippet);
                    status = 1;
                }
            }
        }

        // Bit 1 covers what 1 and 3. A null mime is tried and an unsupported one skipped, and a
        // thumbnail already in the cache counts as served.
        if (((msg.what == 1) || ((msg.what & 1) == 1))
                && (mime == null || ThumbnailUtil.isThumbnailSupported(mime))) {
            boolean thumbnailCached = cache.contains(guid);
            if (!thumbnailCached) {
                Bitmap thb = ThumbnailUtil.getThumbnail(this.activity, guid, linked, -1, -1, mime, extra, index, false, account);
                if (thb != null) {
                    cache.put(guid, thb);
                    status = 1;
                }
            } else {
                status = 1;
            }
        }

        // Nothing was loaded or found, so nothing is delivered and completedCount is left as it
        // was.
        if (status == 0) {
            return false;
        }

        // With a listener, ThumbnailCallbackRunner decrements completedCount on the callback
        // thread and reports guid, what and payload. Without one, message 100 is sent unless the
        // handler has requests of all three kinds pending.
        if (listener != null) {
            callbackHandler.post(new ThumbnailCallbackRunner(this, guid, msg.what, payload));
        } else if (!handler.hasMessages(1)
                || !handler.hasMessages(3)
                || !handler.hasMessages(2)) {

            callbackHandler.sendEmptyMessageDelayed(100, 50L);
        }

        return true;
    }

    public interface ThumbnailListener {
        /**
         * requestTokens receives the message's what (1, 2 or 3), and token receives the payload
         * given to enqueueMessage.
         */
        public void onThumbnailReady(String guid, int requestTokens, Object token);
    }

    public class ThumbnailMessage {
        public String guid;
        public String mimeType;
        public String extra;
        public Object payload;
        /**
         * Carries the resType from enqueueMessage on to the thumbnail load.
         */
        public int index;

    }


}
