package com.evernote.sync;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/** Calls to the service that failed, sent again a minute later, until each is done. */
public final class SyncQueue {
    /** One deferred call; true when it is done. */
    public interface Task {
        boolean run();
    }

    private static final ScheduledExecutorService RETRIES = Executors.newSingleThreadScheduledExecutor(runnable -> {
        Thread thread = new Thread(runnable, "SyncQueue");
        thread.setDaemon(true);
        return thread;
    });

    private SyncQueue() {
    }

    public static void enqueue(Task task) {
        RETRIES.schedule(() -> {
            if (!task.run()) {
                enqueue(task);
            }
        }, 1, TimeUnit.MINUTES);
    }
}
