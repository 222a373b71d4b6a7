package com.evernote.asynctask;

import android.os.AsyncTask;

import androidx.annotation.Nullable;

import java.util.concurrent.Executor;

/**
 * Runs an {@link BackgroundTaskCallback}'s work off the main thread and gives it the result, or the
 * exception the work threw, on the main thread.
 */
public class GenericAsyncTask<T> extends AsyncTask<Object, Void, T> {
    private final BackgroundTaskCallback<T> callback;
    @Nullable
    private Exception error;

    public GenericAsyncTask(BackgroundTaskCallback<T> callback) {
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        callback.onPreExecute();
    }

    @Override
    protected T doInBackground(Object... params) {
        try {
            return callback.runInBackground();
        } catch (Exception e) {
            error = e;
            return null;
        }
    }

    @Override
    protected void onPostExecute(T result) {
        callback.onResult(error, result);
    }

    @Override
    protected void onCancelled(T result) {
        callback.onCancelled();
    }

    /** Starts the task on the executor, the shared thread pool when none is given. */
    public GenericAsyncTask<T> executeOn(@Nullable Executor executor) {
        executeOnExecutor(executor != null ? executor : AsyncTask.THREAD_POOL_EXECUTOR);
        return this;
    }

    /** Starts the callback's work; a task already started runs it again as a new task. */
    public GenericAsyncTask<T> executeTask(@Nullable Object param) {
        return getStatus() == Status.PENDING ? executeOn(null) : new GenericAsyncTask<>(callback).executeOn(null);
    }
}
