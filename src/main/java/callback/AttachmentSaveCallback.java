package callback;

/**
 * Receives the result of an editor request: the value the editor's script answered with, or the
 * resources it saved.
 */
public interface AttachmentSaveCallback<T> {
    void accept(T result);
}
