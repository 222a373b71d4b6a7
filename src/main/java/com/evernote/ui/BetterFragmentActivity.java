package com.evernote.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;

import app.prefs.CommonUtilsKt;

/**
 * An activity hosting {@link BetterFragment}s: a dialog id is built by the fragment whose block
 * of dialog ids ({@link BetterFragment#getDialogId()}) holds it.
 */
public class BetterFragmentActivity extends BetterActivity {
    @Nullable
    protected Toolbar mToolbar;
    private boolean mSoftKeyboardVisible;

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        View root = getWindow().getDecorView();
        root.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            WindowInsetsCompat insets = ViewCompat.getRootWindowInsets(root);
            boolean visible = insets != null && insets.isVisible(WindowInsetsCompat.Type.ime());
            if (visible != mSoftKeyboardVisible) {
                mSoftKeyboardVisible = visible;
                onSoftKeyboardStateChanged(visible);
            }
        });
    }

    /** The soft keyboard opened or closed; the fragments hear of it. True when one of them acted. */
    public boolean onSoftKeyboardStateChanged(boolean visible) {
        boolean handled = false;
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof BetterFragment && ((BetterFragment<?>) fragment).onSoftKeyboardStateChanged(visible)) {
                handled = true;
            }
        }
        return handled;
    }

    @Nullable
    protected BetterFragment<?> findDialogFragment(int id) {
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof BetterFragment && fragment.isAdded()
                    && CommonUtilsKt.isDialogIdMatch(id, (BetterFragment<?>) fragment)) {
                return (BetterFragment<?>) fragment;
            }
        }
        return null;
    }

    @Nullable
    @Override
    protected Dialog buildDialog(int id) {
        BetterFragment<?> fragment = findDialogFragment(id);
        return fragment != null ? fragment.buildDialog(id) : super.buildDialog(id);
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        BetterFragment<?> fragment = findDialogFragment(id);
        if (fragment != null) {
            fragment.onPrepareDialog(id, dialog);
        }
    }
}
