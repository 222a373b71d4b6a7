package com.evernote.thirtyinch;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.evernote.ui.EvernoteFragment;

import app.presenter.BasePresenter;

/**
 * A fragment with a presenter of type P for its view V: made once by {@link #createPresenter()}
 * when the fragment is created, and kept while the fragment lives. The fragment is the presenter's
 * view while it is started, and the presenter is destroyed with it.
 */
public abstract class TiEvernoteFragment<P, V> extends EvernoteFragment {
    @Nullable
    private P mPresenter;

    protected abstract P createPresenter();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mPresenter == null) {
            mPresenter = createPresenter();
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onStart() {
        super.onStart();
        if (mPresenter instanceof BasePresenter) {
            ((BasePresenter<Object>) mPresenter).attachView(this);
        }
    }

    @Override
    public void onStop() {
        if (mPresenter instanceof BasePresenter) {
            ((BasePresenter<?>) mPresenter).detachView();
        }
        super.onStop();
    }

    @Override
    public void onDestroy() {
        if (mPresenter instanceof BasePresenter) {
            ((BasePresenter<?>) mPresenter).destroy();
        }
        super.onDestroy();
    }

    @Nullable
    public P getPresenter() {
        return mPresenter;
    }
}
