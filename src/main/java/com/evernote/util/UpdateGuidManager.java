/*
 * Looks up and stores updated guids, and provides per-guid locks so callers can serialize work on
 * one guid. The single instance comes from a holder class and is created on the first getInstance
 * call. Lookup, save and unlock are synchronized on the instance, and lock() takes the same
 * monitor only briefly around map access, so the lock map is read and changed only under that
 * monitor. A caller must pair lock(guid) with unlock(guid) on the same thread.
 */
package com.evernote.util;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.log.AppLogger;
import com.evernote.client.Account;
import com.evernote.client.EvernoteService;
import com.evernote.client.NoteDbHelper;
import io.reactivex.functions.Function;
import io.reactivex.internal.operators.single.SingleFromCallable;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.Single;

import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.locks.ReentrantLock;
import io.reactivex.schedulers.Schedulers;

public class UpdateGuidManager {

    protected static final AppLogger logger = new AppLogger(UpdateGuidManager.class.getSimpleName(), null);

    /**
     * Holds one lock for each guid that is locked or waited on; unlock removes entries that no
     * thread still needs.
     */
    private HashMap<String, ReentrantLock> lockMap = new HashMap<String, ReentrantLock>();

    public static UpdateGuidManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Looks up the updated guid for the specified guid asynchronously; errors resolve to an empty string.
     */
    public Single<String> fetchUpdateGuidAsync(@NonNull final Account account, @NonNull final String guid) {
        final Callable<String> fetchGuidObservable = new Callable<String>() {
            @Override
            public String call() throws Exception {
                return getUpdateGuid(account, guid);
            }
        };

        // The lookup is deferred until subscription and then runs on the io scheduler.
        return RxJavaPlugins.onAssembly(new SingleFromCallable<>(fetchGuidObservable))
            .subscribeOn(Schedulers.io())
            .onErrorReturn(new Function() {
                @Override
                public Object apply(Object o) throws Exception {
                    Throwable throwable = (Throwable) o;
                    logger.logError("getUpdateGuidObservable() error: ", throwable);
                    return "";
                }
            });
    }

    /**
     * Because this method is synchronized, a running lookup also delays the map access in lock()
     * and unlock() until it returns.
     */
    public synchronized String getUpdateGuid(@Nullable final Account account, String guid) {
        return EvernoteService.getUpdatedGuid(account, guid, 0);
    }

    public void lock(String guid) {
        ReentrantLock lock;
        // The map entry is fetched under the monitor but acquired outside it, so a thread waiting
        // for the lock does not block other threads' map access.
        while (true) {
            synchronized (this) {
                lock = lockMap.get(guid);
                if (lock == null) {
                    lock = new ReentrantLock();
                    lockMap.put(guid, lock);
                }
            }
            lock.lock();
            synchronized (this) {
                // The recheck catches an entry that unlock removed while this thread was waiting
                // on it. Holding such an orphaned lock would let a second thread create a fresh
                // lock for the same guid, so the lock is released and the loop retries.
                if (lockMap.get(guid) == lock) {
                    return;
                }
            }
            lock.unlock();
        }
    }

    public synchronized void saveUpdateGuid(@NonNull final Account account, String oldGuid, String updatedGuid) {
        NoteDbHelper.addGuidUpdate(account, oldGuid, updatedGuid, 0);
    }

    public synchronized void unlock(String guid) throws IOException {
        ReentrantLock lock = lockMap.get(guid);
        if (lock == null) {
            throw new IOException("trying to unlock which was not locked");
        }
        // Waiters are sampled before release, because a waiter may take the lock right after
        // unlock and the entry must then stay in the map.
        boolean hasQueuedThreads = lock.hasQueuedThreads();
        // ReentrantLock.unlock throws IllegalMonitorStateException if the calling thread does not
        // hold the lock.
        lock.unlock();
        // Clean up the lockmap if no one else wants the lock.
        if (!lock.isLocked() && !hasQueuedThreads) {
            lockMap.remove(guid);
        }
    }

    private static class InstanceHolder {
        protected static final UpdateGuidManager INSTANCE = new UpdateGuidManager();
    }
}
