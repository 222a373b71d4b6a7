package com.evernote.asynctask;

/**
 * A background task told as a callback: the work itself (under either name, runInBackground or
 * doInBackground; a callback writes one of them), and what to do before and after it.
 */
public interface BackgroundTaskCallback<T> extends AsyncCallback<T> {
    default void onPreExecute() {
        onStart();
    }

    default T runInBackground() throws Exception {
        return doInBackground();
    }

    default T doInBackground() throws Exception {
        return runInBackground();
    }

    @Override
    default void onResult(Exception error, T result) {
        onPostExecute(error, result);
    }

    default void onPostExecute(Exception error, T result) {
        onComplete(error, result);
    }
}
