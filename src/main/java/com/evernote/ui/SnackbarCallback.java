/*
 * Snackbar callback that tells the note list fragment's skittle controller when a snackbar appears
 * or is dismissed, then lets the base callback run.
 */
package com.evernote.ui;

import android.support.design.widget.HackedSnackbar;

import com.google.android.material.snackbar.BaseTransientBottomBar;

/**
 * Notifies the fragment's controller when the snackbar is shown or dismissed.
 */
final class SnackbarCallback extends BaseTransientBottomBar.BaseCallback {

    final NoteListFragment fragment;

    SnackbarCallback(final NoteListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDismissed(final Object obj, final int event) {
        // The cast assumes only HackedSnackbar instances report here; any other type throws
        // ClassCastException.
        final HackedSnackbar snackbar = (HackedSnackbar) obj;
        this.fragment.skittleController.onSnackbarDismissed();
        super.onDismissed(snackbar, event);
    }

    @Override
    public void onShown(final Object obj) {
        final HackedSnackbar snackbar = (HackedSnackbar) obj;
        this.fragment.skittleController.onSnackbarShown();
        super.onShown(snackbar);
    }
}
