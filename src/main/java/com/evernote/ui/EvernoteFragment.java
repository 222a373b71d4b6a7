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
    protected Intent mFragmentIntent;
    protected boolean mIsInSecondaryPane;

    public void setIsMainFragment(boolean isMainFragment) {
        mIsMainFragment = isMainFragment;
    }

    public boolean isMainFragment() {
        return mIsMainFragment;
    }

    /** The intent that this fragment shows, set by the activity that places it. */
    public void setFragmentIntent(Intent intent) {
        mFragmentIntent = intent;
    }

    @Nullable
    public Intent getFragmentIntent() {
        return mFragmentIntent;
    }

    /** On a tablet, whether the fragment sits in the right pane beside the main one. */
    public void setInSecondaryPane(boolean inSecondaryPane) {
        mIsInSecondaryPane = inSecondaryPane;
    }

    /** True for a fragment at the top of its navigation, with nothing of its own to go back to. */
    public boolean isTopLevelFragment() {
        return false;
    }

    /** Search mode started or ended; a fragment with a search bar refreshes it. */
    public void updateSearchState() {
    }

    /** The note header shown by this fragment changed. */
    public void onHeaderStateChanged() {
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
