/*
 * Single enum instance that owns at most one background keyword-indexing thread and decides when
 * it runs. startSearchIndex and stopSearchIndex post messages 1 and 2 to a main-looper Handler,
 * which later calls startSearchIndexThread or stopSearchIndexThread. Pause, resume and clean act
 * on the thread directly. The static msRunningSearchIndexStopped flag is set when indexing is
 * paused, stopped, cleared or skipped for a sync, and startSearchIndex only schedules a start
 * while it is true or when forced. All public methods synchronize on the instance, so the
 * handler's calls and outside calls don't interleave.
 */
package com.evernote.offlineSearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.log.AppLogger;

import com.evernote.Evernote;
import com.evernote.client.Account;
import com.evernote.client.SyncService;
import com.evernote.util.SearchUtil;

public enum SearchIndexManager {
    INSTANCE;

    protected static final AppLogger LOGGER = AppLogger.forClass(SearchIndexManager.class);
    protected static boolean msRunningSearchIndexStopped = false;
    private KeywordIndexThread mKeywordThread;
    /**
     * Runs on the main thread. Message 1 starts a fresh thread unless a sync is in progress, in
     * which case it only sets the stopped flag so a later startSearchIndex tries again. Message 2
     * stops the thread, and other values are ignored.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            int i10 = message.what;
            if (i10 != 1) {
                if (i10 == 2) {
                    SearchIndexManager.LOGGER.logInfo("MSG_STOP_SEARCH_INDEX", null);
                    SearchIndexManager.this.stopSearchIndexThread();
                    return;
                }
                return;
            }
            if (!SyncService.isSyncing()) {
                SearchIndexManager.this.startSearchIndexThread(Evernote.getAppContext());
            } else {
                SearchIndexManager.msRunningSearchIndexStopped = true;
            }
        }
    };

    public synchronized void cleanSearchDB(Account account) {
        LOGGER.logInfo("cleanSearchDB()", null);
        // Interrupt first so the thread is not indexing while cleanSearchDb empties the database.
        KeywordIndexThread keywordIndexThread = this.mKeywordThread;
        if (keywordIndexThread != null && keywordIndexThread.isAlive()) {
            LOGGER.logInfo("stopSearchIndexThread()::stoping a running thread", null);
            this.mKeywordThread.interrupt();
            this.mKeywordThread = null;
        }
        OfflineSearchQueries.cleanSearchDb(account);
    }

    public synchronized void clearSearchIndex(Account account) {
        LOGGER.logInfo("clearSearchIndex()", null);
        Handler handler = this.mHandler;
        // Dropping queued messages keeps a pending start from rebuilding the index right after it
        // is cleaned. Setting the flag afterwards lets the next startSearchIndex schedule indexing
        // again.
        handler.removeMessages(2);
        handler.removeMessages(1);
        INSTANCE.cleanSearchDB(account);
        msRunningSearchIndexStopped = true;
    }

    public synchronized boolean isRunning() {
        boolean z4;
        KeywordIndexThread keywordIndexThread = this.mKeywordThread;
        if (keywordIndexThread != null && keywordIndexThread.isAlive()) {
            z4 = true;
        } else {
            z4 = false;
        }
        LOGGER.logInfo("isRunning:" + z4, null);
        return z4;
    }

    public synchronized void pauseSearchIndexThread() {
        LOGGER.logInfo("pauseSearchIndexThread()::pausing", null);
        if (isRunning()) {
            KeywordIndexThread keywordIndexThread = this.mKeywordThread;
            if (!keywordIndexThread.isPaused()) {
                LOGGER.logInfo("pauseSearchIndexThread()::Thread was running", null);
                keywordIndexThread.pause();
            } else {
                LOGGER.logInfo("pauseSearchIndexThread()::Thread was already paused", null);
            }
        } else {
            LOGGER.logDebug("pauseSearchIndexThread()::thread not running", null);
        }
        // Set even when no thread existed, so the next startSearchIndex will schedule a start.
        msRunningSearchIndexStopped = true;
    }

    public synchronized void resumeSearchIndexThread(Context context) {
        // A live paused thread is resumed in place; with no live thread a new one is started.
        if (isRunning()) {
            KeywordIndexThread keywordIndexThread = this.mKeywordThread;
            if (keywordIndexThread.isPaused()) {
                LOGGER.logInfo("pauseSearchIndexThread()::resuming a paused thread", null);
                keywordIndexThread.resumeIndexing();
            }
        } else {
            startSearchIndexThread(context);
        }
        msRunningSearchIndexStopped = false;
    }

    /**
     * z4 picks a delayed start (20000 ms) over an immediate one, and z10 forces scheduling even
     * when the flag is false. Example: flag false and z10 false removes only the pending stop.
     * Flag true and z4 true queues a start unless one is already waiting, so repeated calls don't
     * push the delay back.
     */
    public synchronized void startSearchIndex(boolean z4, boolean z10) {
        Handler handler = this.mHandler;
        // Cancel any queued stop so it can't end the thread this call is about to start.
        handler.removeMessages(2);
        if (msRunningSearchIndexStopped || z10) {
            if (z4) {
                if (!handler.hasMessages(1)) {
                    handler.sendEmptyMessageDelayed(1, 20000L);
                }
            } else {
                handler.removeMessages(1);
                handler.sendEmptyMessage(1);
            }
            msRunningSearchIndexStopped = false;
        }
    }

    public synchronized void startSearchIndexThread(Context context) {
        if (!SearchUtil.isSearchIndexEnabled()) {
            return;
        }
        // Stopping the old thread first keeps at most one indexing thread alive.
        stopSearchIndexThread();
        this.mKeywordThread = new KeywordIndexThread(context);
        this.mKeywordThread.start();
    }

    public synchronized void stopSearchIndex() {
        // The actual stop happens later, when the handler processes message 2 on the main thread.
        if (isRunning()) {
            msRunningSearchIndexStopped = true;
            LOGGER.logInfo("stopSearchIndex(): stopping a running search", null);
            Handler handler = this.mHandler;
            handler.removeMessages(1);
            handler.removeMessages(2);
            handler.sendEmptyMessage(2);
        }
    }

    public synchronized void stopSearchIndexThread() {
        if (isRunning()) {
            LOGGER.logInfo("stopSearchIndexThread()::stopping a running thread", null);
            this.mKeywordThread.interrupt();
            this.mKeywordThread = null;
        }
    }
}
