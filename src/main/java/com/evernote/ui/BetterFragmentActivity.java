package com.evernote.ui;

import android.app.Dialog;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.prefs.CommonUtilsKt;

/**
 * An activity hosting {@link BetterFragment}s: a dialog id is built by the fragment whose block
 * of dialog ids ({@link BetterFragment#getDialogId()}) holds it.
 */
public class BetterFragmentActivity extends BetterActivity {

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
