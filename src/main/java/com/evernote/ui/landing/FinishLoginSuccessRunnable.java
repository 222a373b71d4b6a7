/*
 * Runnable that calls LandingActivityV7.handleFinishLoginSuccess on whichever thread runs it.
 */
package com.evernote.ui.landing;

class FinishLoginSuccessRunnable implements Runnable {
    final LandingActivityV7 activity;

    FinishLoginSuccessRunnable(LandingActivityV7 activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.handleFinishLoginSuccess();
    }
}
