/*
 * Runnable that asks the sharing list fragment to show dialog 33 each time it runs.
 */
package com.evernote.sharing.profile;

class ShowDialogRunnable implements Runnable {
    final ProfileSharingListFragment fragment;

    ShowDialogRunnable(ProfileSharingListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        this.fragment.betterShowDialog(33);
    }
}
