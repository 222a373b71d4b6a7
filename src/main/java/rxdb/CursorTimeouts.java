package rxdb;

import java.util.concurrent.TimeUnit;

import io.reactivex.Maybe;
import io.reactivex.MaybeTransformer;
import io.reactivex.functions.Consumer;

/**
 * Bounds how long a search waits for a cursor.
 */
public final class CursorTimeouts {
    private CursorTimeouts() {
    }

    /**
     * Completes without a value once the time has passed, after telling onTimeout; a value that
     * arrives later is dropped.
     */
    public static <T> MaybeTransformer<T, T> timeout(long time, TimeUnit unit, Consumer<T> onTimeout) {
        return upstream -> upstream.timeout(time, unit,
                Maybe.<T>empty().doOnComplete(() -> onTimeout.accept(null)));
    }
}
