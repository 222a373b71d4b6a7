/*
 * Deferred task that refreshes both the general and the Android-top marketing cards for the
 * fragment's account.
 */
package com.evernote.ui;

import app.promotion.PromotionManager;

class NoteListRefreshRunnable implements Runnable {

    final NoteListFragment fragment;

    NoteListRefreshRunnable(NoteListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        PromotionManager.refreshMarketingCard(fragment.getAccount());
        PromotionManager.refreshMarketingCardForAndroidTop(fragment.getAccount());
    }
}
