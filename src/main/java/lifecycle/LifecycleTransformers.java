/*
 * Ends a stream at the owner's ON_DESTROY: bindUntilDestroy cuts the upstream with takeUntil on
 * destroyed(owner), whose observer is added and removed on the main thread.
 */
package lifecycle;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import io.reactivex.Observable;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * Ties a stream to a screen's life: the stream ends when the owner is destroyed.
 */
public final class LifecycleTransformers {

    private LifecycleTransformers() {
    }

    public static <T> ObservableTransformer<T, T> bindUntilDestroy(LifecycleOwner owner) {
        // takeUntil completes the stream and disposes its upstream on the first ON_DESTROY event.
        return upstream -> upstream.takeUntil(destroyed(owner));
    }

    private static Observable<Lifecycle.Event> destroyed(LifecycleOwner owner) {
        return Observable.<Lifecycle.Event>create(emitter -> {
            LifecycleEventObserver observer = (source, event) -> {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    emitter.onNext(event);
                }
            };
            owner.getLifecycle().addObserver(observer);
            // Removes the observer once takeUntil disposes this source, after destroy or when the
            // stream ends first.
            emitter.setCancellable(() -> owner.getLifecycle().removeObserver(observer));
        }).subscribeOn(AndroidSchedulers.mainThread()).unsubscribeOn(AndroidSchedulers.mainThread());
    }
}
