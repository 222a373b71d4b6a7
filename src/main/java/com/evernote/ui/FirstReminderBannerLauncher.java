/*
 * Runnable that opens the first-reminder banner screen, using the fragment's activity as the
 * Intent context.
 */
package com.evernote.ui;

import android.content.Intent;

import com.evernote.ui.widget.FirstReminderBannerActivity;

/**
 * Starts activity with the first reminder banner.
 */
final class FirstReminderBannerLauncher implements Runnable {

    final NewNoteFragment fragment;

    FirstReminderBannerLauncher(final NewNoteFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // Started for a result with request code 6, so the reply comes back through the fragment's
        // onActivityResult.
        this.fragment.startActivityForResult(new Intent(this.fragment.mActivity,
                FirstReminderBannerActivity.class), 6);
    }
}
