package com.evernote.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import app.prefs.CommonUtils;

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
                    && CommonUtils.isDialogIdMatch(id, (BetterFragment<?>) fragment)) {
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

    /** The root of the screen's content. */
    public View getRootView() {
        return findViewById(android.R.id.content);
    }

    /** Shows a fragment as a dialog over this screen. */
    public void showDialogFragment(DialogFragment fragment) {
        fragment.show(getSupportFragmentManager(), fragment.getClass().getSimpleName());
    }

    public Dialog buildProgressDialog(String message, boolean cancelable) {
        ProgressDialog dialog = new ProgressDialog(this);
        dialog.setMessage(message);
        dialog.setIndeterminate(true);
        dialog.setCancelable(cancelable);
        return dialog;
    }

    /** An error message with one button; finish: the screen closes with the dialog. */
    public Dialog buildErrorDialog(String title, String message, String button, boolean finish) {
        return buildErrorDialog(title, message, button, null, finish);
    }

    /** An error message with one button, which runs onClose (may be null) as the dialog goes. */
    public Dialog buildErrorDialog(String title, String message, String button, Runnable onClose, boolean finish) {
        return new AlertDialog.Builder(this).setTitle(title).setMessage(message)
                .setPositiveButton(button, null)
                .setOnDismissListener(dialog -> {
                    if (onClose != null) {
                        onClose.run();
                    }
                    if (finish) {
                        finish();
                    }
                }).create();
    }

    /** An error message with a button that closes it and one that runs action (may be null) first. */
    public Dialog buildErrorNeutralActionDialog(String title, String message, String neutral, String actionText, Runnable action) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(title).setMessage(message)
                .setNeutralButton(neutral, null);
        if (actionText != null) {
            builder.setPositiveButton(actionText, (dialog, which) -> {
                if (action != null) {
                    action.run();
                }
            });
        }
        return builder.create();
    }
}
