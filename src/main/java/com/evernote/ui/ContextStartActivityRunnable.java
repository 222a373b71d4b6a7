/*
 * Defers a startActivity call: it holds a fragment and an intent and launches the intent from that
 * fragment when run.
 */
package com.evernote.ui;

import android.content.Intent;

class ContextStartActivityRunnable implements Runnable {

    final ContextFragment contextFragment;
    final Intent intent;

    ContextStartActivityRunnable(ContextFragment contextFragment2, Intent intent2) {
        this.contextFragment = contextFragment2;
        this.intent = intent2;
    }

    public void run() {
        this.contextFragment.startActivity(this.intent);
    }
}
