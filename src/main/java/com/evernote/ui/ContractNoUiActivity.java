/*
 * Parses the launch intent's link into a share and runs a ViewNoteCallable with it on the io
 * scheduler; the result and any error are only logged. openNote checks the account's notes, and if
 * the note is unknown it starts one sync and waits on a latch for the sync broadcasts before
 * opening the note on the UI thread.
 */
package com.evernote.ui;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.evernote.client.Account;
import com.evernote.client.SyncService;
import com.evernote.ui.helper.NoteListCache;
import com.evernote.util.Global;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.log.AppLogger;
import intents.NoteListIntents;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;
import space.link.LinkUtils;

/**
 * Opens a note link (OPEN_NOTE_LINK) without a screen of its own: a note that isn't here yet is
 * waited for through one sync, then the note opens and this activity finishes.
 */
public class ContractNoUiActivity extends BetterActivity {
    public static final AppLogger LOG = AppLogger.forClass(ContractNoUiActivity.class);
    /**
     * The longest time openNote waits for a sync broadcast; after it the note is looked up again
     * either way.
     */
    private static final long SYNC_WAIT_SECONDS = 30;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        LinkUtils.SingleNoteShare share = LinkUtils.parseNoteLink(getAccount(), intent.getData());
        // An unparsable link still gets a share built from nulls and zero, so its url is kept and
        // the callable still runs.
        if (share == null) {
            share = new LinkUtils.SingleNoteShare(null, null, null, 0);
        }
        share.url = intent.getDataString();
        Single.fromCallable(new ViewNoteCallable(this, share, intent)).subscribeOn(Schedulers.io())
                .subscribe(opened -> LOG.logDebug("note link opened: " + opened, null),
                        error -> LOG.logError("note link failed", (Throwable) error));
    }

    /** Opens the shared note once it is in the account's notes; false when no sync brought it. */
    public boolean openNote(Account account, LinkUtils.SingleNoteShare share) throws InterruptedException {
        if (!isNoteHere(account, share.noteGuid)) {
            // A latch of one, handed to the receiver for both broadcast actions; await returns
            // once it reaches zero or after SYNC_WAIT_SECONDS.
            CountDownLatch latch = new CountDownLatch(1);
            SyncDoneReceiver receiver = new SyncDoneReceiver(this, latch);
            IntentFilter filter = new IntentFilter("com.obnevio.action.SYNC_DONE");
            filter.addAction("com.obnevio.action.METADATA_DONE");
            // Registering before kickOff means a quick broadcast is not missed; the finally block
            // unregisters even if await is interrupted.
            registerReceiver(receiver, filter);
            try {
                SyncService.kickOff(this, new SyncService.SyncOptions(false, SyncService.SyncType.BY_APP_IMP), "note link");
                latch.await(SYNC_WAIT_SECONDS, TimeUnit.SECONDS);
            } finally {
                unregisterReceiver(receiver);
            }
            // A timed-out await raises no error, so the note list is checked again; a note still
            // unknown fails the link with false.
            if (!isNoteHere(account, share.noteGuid)) {
                return false;
            }
        }
        Intent view = new Intent(this, NoteListIntents.noteActivityClass()).putExtra("GUID", share.noteGuid);
        Global.accountManager().putAccount(view, account);
        // openNote blocks for up to the wait, so the start is posted to the UI thread.
        runOnUiThread(new StartActivityRunnable(this, view));
        return true;
    }

    private static boolean isNoteHere(Account account, String noteGuid) {
        return account.getUiHelper().getNoteListType(noteGuid) != NoteListCache.NoteListType.UNKNOWN;
    }
}
