package k8;

import app.log.AppLogger;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * Observer for callers that only want the items: errors are logged, the rest is ignored.
 */
public abstract class a_2<T> implements Observer<T> {

    private static final AppLogger LOG = AppLogger.forClass(a_2.class);

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onError(Throwable e) {
        LOG.logError("onError", e);
    }

    @Override
    public void onComplete() {
    }
}
