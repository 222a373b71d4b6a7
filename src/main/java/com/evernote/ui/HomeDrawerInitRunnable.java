/*
 * Defers HomeDrawerFragment.init() into a Runnable so the fragment's initialization can be queued
 * and run later.
 */
package com.evernote.ui;

class HomeDrawerInitRunnable implements Runnable {
    final HomeDrawerFragment fragment;

    HomeDrawerInitRunnable(HomeDrawerFragment homeDrawerFragment) {
        this.fragment = homeDrawerFragment;
    }

    @Override
    public void run() {
        this.fragment.init();
    }
}
