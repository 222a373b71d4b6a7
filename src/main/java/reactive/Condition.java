package reactive;

import io.reactivex.functions.Predicate;

/**
 * A test on the values, or errors, of a stream.
 */
public interface Condition extends Predicate<Object> {
}
