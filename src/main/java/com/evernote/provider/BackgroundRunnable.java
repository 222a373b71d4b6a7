package com.evernote.provider;

import com.evernote.client.AppAccountInfo;

/**
 * Started by the version 74 upgrade step while linked_notes is rebuilt. The copy gives every
 * linked note 0 as creator and last editor, so the account is asked to sync its linked notebooks
 * again, which fills both in.
 */
class BackgroundRunnable implements Runnable {
    private final DatabaseHelper helper;

    BackgroundRunnable(DatabaseHelper helper) {
        this.helper = helper;
    }

    @Override
    public void run() {
        if (helper.account.isActive()) {
            helper.account.getInfo().setFlag(AppAccountInfo.BackgroundTask.SYNC_LINKED_NOTEBOOKS);
        }
    }
}
