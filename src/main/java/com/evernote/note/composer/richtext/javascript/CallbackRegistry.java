package com.evernote.note.composer.richtext.javascript;

import android.os.Handler;
import android.util.SparseArray;

import callback.AttachmentSaveCallback;

/**
 * The callbacks waiting for the editor script's answers, by command id. An answer is handed to its
 * callback on the handler's thread; a one-shot callback is then forgotten.
 */
public class CallbackRegistry<T> {
    private final Handler handler;
    private final SparseArray<AttachmentSaveCallback<T>> callbacks = new SparseArray<>();
    private final SparseArray<Boolean> oneShot = new SparseArray<>();

    public CallbackRegistry(Handler handler) {
        this.handler = handler;
    }

    public synchronized void register(int id, boolean once, AttachmentSaveCallback<T> callback) {
        if (callback == null) {
            return;
        }
        callbacks.put(id, callback);
        oneShot.put(id, once);
    }

    public synchronized void unregister(int id) {
        callbacks.remove(id);
        oneShot.remove(id);
    }

    public void deliver(int id, T value) {
        AttachmentSaveCallback<T> callback;
        synchronized (this) {
            callback = callbacks.get(id);
            if (callback != null && Boolean.TRUE.equals(oneShot.get(id))) {
                unregister(id);
            }
        }
        if (callback != null) {
            handler.post(() -> callback.accept(value));
        }
    }
}
