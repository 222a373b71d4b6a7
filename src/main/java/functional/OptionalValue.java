/*
 * Wraps a possibly null reference; null means absent, so a present value is never null.
 */
package functional;

import java.util.NoSuchElementException;

/**
 * A value that may be absent.
 */
public final class OptionalValue<T> {

    /**
     * One shared empty instance. empty() casts it to any type, which touches no value because it
     * holds none.
     */
    private static final OptionalValue<?> EMPTY = new OptionalValue<>(null);

    private final T value;

    private OptionalValue(T value) {
        this.value = value;
    }

    @SuppressWarnings("unchecked")
    public static <T> OptionalValue<T> empty() {
        return (OptionalValue<T>) EMPTY;
    }

    /** A present value; null gives an empty one. */
    public static <T> OptionalValue<T> of(T value) {
        return value == null ? empty() : new OptionalValue<>(value);
    }

    public boolean isPresent() {
        return value != null;
    }

    /**
     * Throws NoSuchElementException when empty; orElse returns its argument instead, which may
     * itself be null.
     */
    public T get() {
        if (value == null) {
            throw new NoSuchElementException("No value present");
        }
        return value;
    }

    public T orElse(T other) {
        return value != null ? value : other;
    }
}
