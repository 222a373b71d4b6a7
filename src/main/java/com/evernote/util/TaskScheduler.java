package com.evernote.util;

/** Runs the app's delayed work. */
public interface TaskScheduler {

    /** A piece of work about some data; the thread it prefers is a hint to the scheduler. */
    abstract class DataTask<T> implements Runnable {
        private final int preferredThread;
        private final T data;

        protected DataTask(int preferredThread, T data) {
            this.preferredThread = preferredThread;
            this.data = data;
        }

        public int getPreferredThread() {
            return preferredThread;
        }

        public boolean hasData() {
            return data != null;
        }

        public T getData() {
            return data;
        }
    }
}
