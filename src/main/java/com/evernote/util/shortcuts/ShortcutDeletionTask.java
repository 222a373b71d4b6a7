/*
 * Deletes one shortcut row matched by guid and type through the account's provider, then on the
 * main thread broadcasts that shortcuts changed and calls the optional listener. doInBackground
 * always asks for storage notification; callers running doBackgroundWork directly pick the flag
 * and read backgroundWorkCompletedSuccessfully afterwards.
 */
package com.evernote.util.shortcuts;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;

import androidx.annotation.Nullable;

import com.evernote.android.room.types.ShortcutType;
import com.evernote.client.Account;
import com.evernote.publicinterface.ProviderUris;
import com.evernote.util.ShortcutHost;

import app.log.AppLogger;

/**
 * Removes a shortcut from the account's shortcuts table on a background thread, and tells the
 * shortcut screens.
 */
public class ShortcutDeletionTask extends AsyncTask<Void, Void, Void> {
    protected static final AppLogger logger = AppLogger.forClass(ShortcutDeletionTask.class);

    /**
     * Held until onPostExecute, which needs it for the broadcast.
     */
    @SuppressLint("StaticFieldLeak")
    private final Context context;
    private final Account account;
    private final ShortcutType shortcutType;
    private final String guid;
    @Nullable
    private final ShortcutHost.ActivityCallback listener;
    /**
     * Set once the delete call returns without throwing, even when no row matched; an exception
     * leaves it false.
     */
    private boolean succeeded;

    public ShortcutDeletionTask(Context context, Account account, ShortcutType type, String guid, @Nullable String linkedNotebookGuid,
                                boolean isLinked, @Nullable ShortcutHost.ActivityCallback listener) {
        this.context = context;
        this.account = account;
        this.shortcutType = type;
        this.guid = guid;
        this.listener = listener;
    }

    /** Deletes the shortcut; tells the account's shortcuts they changed when asked. */
    public Void doBackgroundWork(boolean shouldNotifyStorageChanged) {
        // The type's stored value fills the second placeholder, so only a shortcut of this type
        // with this guid is removed.
        String[] args = {guid, shortcutType.getValue()};
        try {
            int deleted = account.getTimer().delete(ProviderUris.Shortcuts.shortcutsUri,
                    "identifier=? AND shortcut_type=?", args);
            // Storage listeners hear of it only when a row was really removed.
            if (deleted > 0 && shouldNotifyStorageChanged) {
                account.getStorage().notifyChanged(true);
            }
            succeeded = true;
        } catch (Exception e) {
            logger.logError("error removing shortcut", e);
        }
        return null;
    }

    public boolean backgroundWorkCompletedSuccessfully() {
        return succeeded;
    }

    @Override
    protected Void doInBackground(Void... params) {
        return doBackgroundWork(true);
    }

    @Override
    protected void onPostExecute(Void result) {
        // Runs whether or not the deletion succeeded.
        ShortcutHost.notifyShortcutsChanged(context, "Shortcut deletion task");
        if (listener != null) {
            listener.onShortcutsChanged();
        }
    }
}
