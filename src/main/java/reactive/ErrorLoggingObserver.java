package reactive;

import app.log.AppLogger;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * Observer for callers that only want the items: errors are logged, the rest is ignored.
 */
public abstract class ErrorLoggingObserver<T> implements Observer<T> {

    private static final AppLogger LOG = AppLogger.forClass(ErrorLoggingObserver.class);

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
