package com.evernote.asynctask;

/** The kinds of this app's background tasks that hand their result back to the screen that started them. */
public final class ProgressAsyncTask {
    private ProgressAsyncTask() {
    }

    /** A screen told when a task it started ended, with the task's result, and whether it was cancelled. */
    public interface ProgressListener {
        void onTaskResult(Object result, boolean cancelled);
    }
}
