package app.presenter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

/**
 * Drives one view: the view is there between attachView and detachView, null otherwise. The
 * presenter is a lifecycle owner that is destroyed with destroy(), so that what it subscribed to
 * while alive stops delivering then.
 */
public abstract class BasePresenter<V> implements LifecycleOwner {
    private final LifecycleRegistry lifecycle = LifecycleRegistry.createUnsafe(this);
    @Nullable
    private V view;

    protected BasePresenter() {
        lifecycle.setCurrentState(Lifecycle.State.CREATED);
    }

    public void attachView(V view) {
        this.view = view;
        lifecycle.setCurrentState(Lifecycle.State.RESUMED);
    }

    public void detachView() {
        view = null;
        lifecycle.setCurrentState(Lifecycle.State.CREATED);
    }

    public void destroy() {
        view = null;
        lifecycle.setCurrentState(Lifecycle.State.DESTROYED);
    }

    @Nullable
    public V getView() {
        return view;
    }

    @Nullable
    public V view() {
        return view;
    }

    @NonNull
    @Override
    public Lifecycle getLifecycle() {
        return lifecycle;
    }
}
