package functional;

import callback.AttachmentSaveCallback;

/**
 * Receives one answer, often later and from another thread: an editor request's callback under
 * the name the composer uses.
 */
public interface Callback<T> extends AttachmentSaveCallback<T> {

    @Override
    void accept(T value);
}
