/*
 * Deferred task that starts the clipper upsell dialog activity, using the fragment's activity as
 * the intent context.
 */
package com.evernote.ui;

import android.content.Intent;

import com.evernote.messages.ClipperUpsellDialogActivity;

class ClipperUpsellRunnable implements Runnable {

    final NewNoteFragment fragment;

    ClipperUpsellRunnable(NewNoteFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.startActivity(new Intent(fragment.mActivity, ClipperUpsellDialogActivity.class));
    }
}
