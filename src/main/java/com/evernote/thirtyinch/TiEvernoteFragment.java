package com.evernote.thirtyinch;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.evernote.ui.EvernoteFragment;

/**
 * A fragment with a presenter of type P for its view V: made once by {@link #createPresenter()}
 * when the fragment is created, and kept while the fragment lives.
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

    @Nullable
    public P getPresenter() {
        return mPresenter;
    }
}
