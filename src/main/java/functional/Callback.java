package functional;

/**
 * Receives one answer, often later and from another thread.
 */
public interface Callback<T> {

    void accept(T value);
}
