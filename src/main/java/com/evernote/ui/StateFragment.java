package com.evernote.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.RangedViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.evernote.adapter.EvernoteFragmentPagerAdapter;
import com.evernote.ui.landing.BaseAuthFragment;
import com.obnevio.lightnote.R;

/**
 * A sign-in page that holds other pages, one shown at a time in a pager that only code moves
 * ({@link #setPosition(int)}). The pages come from {@link #createAdapter()}; all are kept alive.
 */
public abstract class StateFragment<T extends BetterFragmentActivity> extends BaseAuthFragment<T> {
    private RangedViewPager mPager;
    private EvernoteFragmentPagerAdapter mAdapter;
    private int mPosition;

    public abstract EvernoteFragmentPagerAdapter createAdapter();

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            mPosition = savedInstanceState.getInt("state_fragment_position", mPosition);
        }
        mPager = new RangedViewPager(inflater.getContext());
        mPager.setId(R.id.state_fragment_pager);
        mPager.setSwipeable(false);
        mAdapter = createAdapter();
        mPager.setOffscreenPageLimit(mAdapter.getCount());
        mPager.setAdapter(mAdapter);
        mPager.setCurrentItem(mPosition, false);
        return mPager;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("state_fragment_position", mPosition);
    }

    public int getPosition() {
        return mPosition;
    }

    /** Shows the inner page of this position. */
    public void setPosition(int position) {
        mPosition = position;
        if (mPager != null) {
            mPager.setCurrentItem(position, false);
        }
    }

    /** The inner page of this position; null while it has not been made. */
    @Nullable
    public Fragment getPageFragment(int position) {
        return mAdapter == null ? null : mAdapter.findFragment(position);
    }

    /** The listener hears when the inner pager has finished its next update. */
    public void setPendingUpdateListener(@Nullable EvernoteFragmentPagerAdapter.UpdateListener listener) {
        if (mAdapter != null) {
            mAdapter.setUpdateListener(listener);
        }
    }

    @Override
    public String getTitle(Context context, int position) {
        Fragment page = getPageFragment(mPosition);
        return page instanceof BaseAuthFragment ? ((BaseAuthFragment<?>) page).getTitle(context, mPosition)
                : super.getTitle(context, position);
    }

    @Override
    public void onPageShown() {
        Fragment page = getPageFragment(mPosition);
        if (page instanceof BaseAuthFragment) {
            ((BaseAuthFragment<?>) page).onPageShown();
        }
    }
}
