/*
 * Decides whether the thread can be left. If the pager's info page has entries in its addedItems
 * or removedItems lists, it shows dialog 3842 and clears the given info fragment's
 * onLoadedCallback. Otherwise it calls leaveThread.
 */
package com.evernote.messaging;

import java.util.List;

class SuggestionsCheckRunnable implements Runnable {
    final MessageThreadInfoFragment infoFragment;
    final MessageThreadFragment threadFragment;

    SuggestionsCheckRunnable(MessageThreadFragment messageThreadFragment, MessageThreadInfoFragment messageThreadInfoFragment) {
        this.threadFragment = messageThreadFragment;
        this.infoFragment = messageThreadInfoFragment;
    }

    @Override // java.lang.Runnable
    public void run() {
        MessagePagerAdapter pagerAdapter = this.threadFragment.pagerAdapter;
        // Without a pager adapter, its info fragment or that fragment's thread info, nothing
        // counts as pending and the thread is left.
        if (pagerAdapter != null) {
            MessageThreadInfoFragment currentInfoFragment = pagerAdapter.getInfoFragment();
            boolean hasPendingChanges = false;
            if (currentInfoFragment != null) {
                ThreadInfo threadInfo = currentInfoFragment.threadInfo;
                if (threadInfo != null) {
                    List<ThreadParticipants.Entry> addedItems = threadInfo.addedItems;
                    // A non-empty list of either kind counts; if both are null or empty, the leave
                    // goes ahead.
                    if (addedItems == null || addedItems.size() <= 0) {
                        List<ThreadParticipants.Entry> removedItems = currentInfoFragment.threadInfo.removedItems;
                        if (removedItems != null && removedItems.size() > 0) {
                            hasPendingChanges = true;
                        }
                    } else {
                        hasPendingChanges = true;
                    }
                }
            }
            if (hasPendingChanges) {
                this.threadFragment.betterShowDialog(3842);
                // Clears the callback on the fragment passed in, which need not be the one checked
                // above.
                this.infoFragment.onLoadedCallback = null;
                return;
            }
        }
        this.threadFragment.leaveThread();
    }
}
