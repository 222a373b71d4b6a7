package com.evernote.sync;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;

import com.evernote.client.SyncService;

/** The system's request to sync the app's data: it becomes a sync of the app's accounts. */
public class SyncAdapter extends AbstractThreadedSyncAdapter {

    public SyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
    }

    @Override
    public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider, SyncResult syncResult) {
        SyncService.requestSync(getContext(), new SyncService.SyncOptions(false, SyncService.SyncType.BY_APP_IMP), "system sync");
    }
}
