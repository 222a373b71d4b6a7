/*
 * Turns three app broadcasts into a WebClipperService.enqueue call for the account named in the
 * intent, or for the current account when the intent names none. Null intents and null actions are
 * logged and ignored; any other action is ignored silently.
 */
package com.evernote.clipper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.log.AppLogger;

import com.evernote.client.Account;
import com.evernote.client.AccountManager;
import com.evernote.client.SyncService;
import com.evernote.util.Global;

import content.ContentClasses;

public class ClipperBroadcastReceiver extends BroadcastReceiver {
    protected static final AppLogger log = AppLogger.forClass(ClipperBroadcastReceiver.class);

    @Override
    public void onReceive(final Context context, final Intent intent) {
        if (intent == null) {
            log.error("onReceive - intent is null; aborting", null);
            return;
        }


        final String action = intent.getAction();
        androidx.appcompat.view.a_2.logDebugWithValue("onReceive action = ", action, log, null);
        if (action == null) {
            log.error("onReceive - action is null; aborting", null);
            return;
        }

        switch (action) {
            // A finished sync is a trigger, except for a foreground sync
            case "com.obnevio.action.SYNC_DONE":
                // A missing sync_type reads as -1 and still triggers; only a sync reported as
                // FOREGROUND is skipped.
                final int ordinal = intent.getIntExtra("sync_type", -1);
                if (ordinal != -1 && ordinal == SyncService.SyncType.FOREGROUND.ordinal()) {
                    break;
                }
                final AccountManager accountManager = Global.accountManager();
                final Account account = accountManager.getAccountFromIntent(intent);
                WebClipperService.enqueue(account == null ? accountManager.getAccount() : account);
                break;
            case "com.obnevio.action.APP_STARTED":
                final AccountManager accountManager1 = Global.accountManager();
                final Account account1 = accountManager1.getAccountFromIntent(intent);
                WebClipperService.enqueue(account1 == null ? accountManager1.getAccount() : account1);
                break;
            case "com.obnevio.action.NOTE_UPLOADED":
                // An upload triggers only when the intent's content class is WEB_CLIP.
                if (ContentClasses.getContentClass(intent).equals(ContentClasses.WEB_CLIP)) {
                    final AccountManager accountManager2 = Global.accountManager();
                    final Account account2 = accountManager2.getAccountFromIntent(intent);
                    WebClipperService.enqueue(account2 == null ? accountManager2.getAccount() : account2);
                }
                break;
        }
    }
}
