package com.evernote.ui;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.KeyEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

/**
 * Base fragment of an {@link EvernoteFragmentActivity}: the activity hands it new intents, keys,
 * back presses and sync broadcasts, and shows its title.
 */
public class EvernoteFragment extends BetterFragment<EvernoteFragmentActivity> {
    protected boolean mIsMainFragment;

    public void setIsMainFragment(boolean isMainFragment) {
        mIsMainFragment = isMainFragment;
    }

    public boolean isMainFragment() {
        return mIsMainFragment;
    }

    /** A new intent for this screen; true when the fragment took it. */
    public boolean handleNewIntent(Intent intent) {
        return false;
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    /** Back goes up this fragment's back stack, or leaves the screen. */
    public void onBackPressed() {
        if (isAdded() && getParentFragmentManager().getBackStackEntryCount() > 0) {
            getParentFragmentManager().popBackStack();
        } else {
            finishActivity();
        }
    }

    /** A sync broadcast received by the activity; true when handled. */
    public boolean handleSyncEvent(@Nullable Context context, @Nullable Intent intent) {
        return false;
    }

    /** Adds the broadcast actions, besides the sync ones, that this fragment handles. */
    public void registerSyncActions(@NonNull IntentFilter intentFilter) {
    }

    @Nullable
    public String getTitleText() {
        return null;
    }

    @Nullable
    public Toolbar getToolbar() {
        return mActivity == null ? null : mActivity.getToolbar();
    }

    public void refreshToolbar() {
        if (isAttachedToActivity()) {
            mActivity.refreshToolbar();
        }
    }
}
