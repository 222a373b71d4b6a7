/*
 * Counts the shared latch down once for each sync-done or metadata-done broadcast and logs the
 * action, so any thread waiting on the latch is released when the count reaches zero. Other
 * actions are ignored, and an intent with no action throws NullPointerException.
 */
package com.evernote.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.text.CommonUtils;

import java.util.Objects;
import java.util.concurrent.CountDownLatch;

class SyncDoneReceiver extends BroadcastReceiver {
    final CountDownLatch latch;

    SyncDoneReceiver(ContractNoUiActivity contractNoUiActivity, CountDownLatch countDownLatch) {
        this.latch = countDownLatch;
    }

    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Objects.requireNonNull(action);
        if (action.equals("com.obnevio.action.SYNC_DONE") || action.equals("com.obnevio.action.METADATA_DONE")) {
            this.latch.countDown();
            ContractNoUiActivity.LOG.logDebug(CommonUtils.newStringBuilder("ContractNoUiActivity: delayedNoteAction sync wait ended for action: ").append(intent.getAction()).toString(), null);
        }
    }
}
