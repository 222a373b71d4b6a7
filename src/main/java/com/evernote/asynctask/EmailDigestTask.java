package com.evernote.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import com.evernote.client.AppAccountInfo;

/**
 * Turns the account's reminder email digests on or off off the main thread; the result tells
 * whether the setting was stored.
 */
public class EmailDigestTask extends AsyncTask<Boolean, Void, Boolean> {
    protected final Context context;
    protected final AppAccountInfo accountInfo;

    public EmailDigestTask(Context context, AppAccountInfo accountInfo) {
        this.context = context;
        this.accountInfo = accountInfo;
    }

    @Override
    protected Boolean doInBackground(Boolean... enable) {
        boolean on = enable.length > 0 && Boolean.TRUE.equals(enable[0]);
        return accountInfo.getPreferences().edit().putBoolean("reminder_email_digests", on).commit();
    }
}
