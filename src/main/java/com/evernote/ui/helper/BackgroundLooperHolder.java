/*
 * Creates one background-priority HandlerThread on the first request and hands its Looper to every
 * caller. The synchronized getter makes concurrent first calls start only one thread.
 */
package com.evernote.ui.helper;

import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;

public class BackgroundLooperHolder {

    private static Looper looper;

    // lazily created looper; a single background thread limits concurrent execution
    public synchronized static Looper getLooper() {
        if (looper == null) {
            HandlerThread handlerThread = new HandlerThread(BackgroundLooperHolder.class.getName(), Process.THREAD_PRIORITY_BACKGROUND);
            handlerThread.start();
            looper = handlerThread.getLooper();
        }
        return looper;
    }

}
