package com.evernote.adapter;

import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

/**
 * A fragment pager adapter that finds the pages it has made (also those the fragment manager kept
 * across recreation) and tells one listener when the pager has finished its next update, so that a
 * caller can work on the page it has just moved to.
 */
public abstract class EvernoteFragmentPagerAdapter extends FragmentPagerAdapter {

    public interface UpdateListener {
        void onItemCreated(int position, Fragment fragment);

        void onUpdated();

        void onUpdateStarted();
    }

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final FragmentManager mFragmentManager;
    private final SparseArray<Fragment> mItems = new SparseArray<>();
    @Nullable
    private UpdateListener mUpdateListener;
    @Nullable
    private ViewGroup mContainer;
    private int mUpdates;

    @SuppressWarnings("deprecation")
    public EvernoteFragmentPagerAdapter(FragmentManager fm) {
        super(fm);
        mFragmentManager = fm;
    }

    /** The page made for this position, or null while the pager has not made it. */
    @Nullable
    public Fragment findFragment(int position) {
        Fragment fragment = mItems.get(position);
        if (fragment != null) {
            return fragment;
        }
        return mContainer == null ? null
                : mFragmentManager.findFragmentByTag("android:switcher:" + mContainer.getId() + ":" + getItemId(position));
    }

    /**
     * The listener hears of the next update of the pager; when the pager does not move, because it
     * already shows the page asked for, it is told once the current work is done.
     */
    public void setUpdateListener(@Nullable UpdateListener listener) {
        mUpdateListener = listener;
        if (listener != null) {
            final int updates = mUpdates;
            MAIN.post(() -> {
                if (mUpdateListener == listener && mUpdates == updates && mContainer != null && mContainer.isLaidOut()) {
                    listener.onUpdated();
                }
            });
        }
    }

    @Override
    public void startUpdate(@NonNull ViewGroup container) {
        mContainer = container;
        mUpdates++;
        super.startUpdate(container);
        if (mUpdateListener != null) {
            mUpdateListener.onUpdateStarted();
        }
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        mContainer = container;
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        mItems.put(position, fragment);
        if (mUpdateListener != null) {
            mUpdateListener.onItemCreated(position, fragment);
        }
        return fragment;
    }

    @Override
    public void finishUpdate(@NonNull ViewGroup container) {
        super.finishUpdate(container);
        if (mUpdateListener != null) {
            mUpdateListener.onUpdated();
        }
    }
}
