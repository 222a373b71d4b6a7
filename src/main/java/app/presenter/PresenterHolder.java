package app.presenter;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The presenters of one screen, in a fixed order: the screen's view is attached to, detached
 * from, and destroyed with each of them.
 */
public class PresenterHolder<V> extends BasePresenter<V> {
    private final List<BasePresenter<? super V>> presenters;

    @SafeVarargs
    public PresenterHolder(BasePresenter<? super V>... presenters) {
        this.presenters = Collections.unmodifiableList(Arrays.asList(presenters));
    }

    public List<BasePresenter<? super V>> getPresenters() {
        return presenters;
    }

    @Override
    public void attachView(V view) {
        super.attachView(view);
        for (BasePresenter<? super V> presenter : presenters) {
            presenter.attachView(view);
        }
    }

    @Override
    public void detachView() {
        super.detachView();
        for (BasePresenter<? super V> presenter : presenters) {
            presenter.detachView();
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        for (BasePresenter<? super V> presenter : presenters) {
            presenter.destroy();
        }
    }
}
