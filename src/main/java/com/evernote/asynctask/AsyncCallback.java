package com.evernote.asynctask;

/**
 * Hears how a background task ended, on the main thread: with its result or error, or cancelled.
 */
public interface AsyncCallback<T> {
    /** The task finished; exactly one of error and result is usually set. */
    default void onResult(Exception error, T result) {
        onComplete(error, result);
    }

    /** What {@link #onResult} hands on to, for callbacks that take the result under this name. */
    default void onComplete(Exception error, T result) {
    }

    default void onCancelled() {
    }

    /** The task is about to start, on the main thread. */
    default void onStart() {
    }
}
