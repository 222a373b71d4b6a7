/*
 * Adds one shortcut (note, notebook, tag or stack) to the account's shortcuts table off the main
 * thread and reports the outcome. A constructor captures the target, either directly or from an
 * Intent's extras; the Intent constructor also enforces the 250-shortcut limit up front.
 * doBackgroundWork resolves linked identifiers, inserts the row, reorders the other rows and
 * updates account counters. It records the outcome in the alreadyExists and succeeded flags, which
 * onPostExecute reads on the main thread to pick a toast and notify the listener.
 */
package com.evernote.util;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.android.room.types.ShortcutType;
import com.evernote.client.Account;
import com.evernote.client.tracker.AnalyticsTracker;
import com.evernote.provider.TagUtil;
import com.evernote.publicinterface.ProviderUris;
import com.obnevio.lightnote.R;

import app.log.AppLogger;

import java.util.Map;

/**
 * Asynchronous task to update shortcuts db/pref on a thread
 */
public final class ShortcutAdditionTask extends AsyncTask<Void, Void, Void> {

    protected static final AppLogger logger = AppLogger.forClass(ShortcutAdditionTask.class);

    /**
     * When no context is given, doBackgroundWork does nothing and succeeded stays false.
     */
    @SuppressLint("StaticFieldLeak")
    private Context context;
    @Nullable
    private ShortcutType shortcutType;
    private String guid;
    private Account account;
    private ShortcutHost.ActivityCallback listener;
    private String linkedNotebookGuid;
    /**
     * succeeded, alreadyExists and overShortcutLimit are written before or during the background
     * work and read afterwards by onPostExecute or by callers of
     * backgroundWorkCompletedSuccessfully.
     */
    private boolean succeeded;
    private boolean isLinked;
    private boolean alreadyExists;
    private boolean overShortcutLimit;

    /**
     * Lets callers that run doBackgroundWork directly, without execute(), read the outcome. It is
     * false until the insert path finishes without an exception.
     */
    public boolean backgroundWorkCompletedSuccessfully() {
        return succeeded;
    }

    /**
     * Adds the shortcut to the shortcuts table and updates the shortcut preferences.
     * Meant to run on a background thread.
     */
    public Void doBackgroundWork(boolean shouldNotifyStorageChanged) {
        // The whole body is skipped when there is no context or the Intent constructor found 250
        // or more shortcuts, which leaves succeeded false.
        if (context != null && !overShortcutLimit) {
            // Linked targets need their identifiers resolved first. For a note only the linked
            // notebook guid is resolved, and for a notebook the guid itself. For a tag the linked
            // notebook guid becomes the tag's notebook name, or is cleared when a business
            // account's sync mode equals the tag's.
            if (isLinked && shortcutType != null) {
                switch (shortcutType) {
                    case NOTE:

                        if (!TextUtils.isEmpty(linkedNotebookGuid)) {
                            linkedNotebookGuid = account.getProviderHelper().resolveNotebookGuid(linkedNotebookGuid);
                        }

                        break;

                    case NOTEBOOK:

                        guid = account.getProviderHelper().resolveNotebookGuid(guid);

                        break;

                    case TAG:

                        final TagUtil.TagNotebookInfo tagNbInfo = account.getWorkspaceProvider().getTagNotebookInfo(guid);

                        if (account.getInfo().isBusinessUserOrMember() && account.getInfo().getSyncMode() == tagNbInfo.syncMode) {
                            linkedNotebookGuid = null;
                        } else {
                            linkedNotebookGuid = tagNbInfo.notebookName;
                        }

                        break;

                }
            }

            ContentValues values = new ContentValues();
            // The new row is inserted at order 1. After a successful insert, every row other than
            // the new one is updated through the increment URI so that the new shortcut comes
            // first.
            values.put("shortcut_order", 1);
            if (shortcutType != null) {
                values.put("shortcut_type", shortcutType.getValue());
            }
            // The identifier falls back to the type value when there is no guid; for example, a
            // shortcut with a null guid stores its type string as its identifier.
            if (guid != null) {
                values.put("identifier", guid);
            } else if (shortcutType != null) {
                values.put("identifier", shortcutType.getValue());
            }
            // linked_notebook_guid is written only for accounts that are not business users or
            // members.
            if (linkedNotebookGuid != null && !account.getInfo().isBusinessUserOrMember()) {
                values.put("linked_notebook_guid", linkedNotebookGuid);
            }
            try {
                // A null insert result is treated as a duplicate row. succeeded is still set to
                // true afterwards, which is why onPostExecute checks alreadyExists first.
                if (account.getTimer().insert(ProviderUris.Shortcuts.shortcutsUri, values) == null) {
                    // The insert failed because the item already exists in the Shortcuts table,
                    // this means an error Toast needs to be displayed
                    alreadyExists = true;
                }
                else {
                    // The insert succeeded, so shift the order of all other shortcuts
                    String where = "not (identifier= ? AND shortcut_type= ?)";
                    // The arguments repeat the inserted row's identifier and type, so the where
                    // clause leaves only that row out of the increment.
                    String[] args = new String[]{values.getAsString("identifier"), shortcutType.getValue()};

                    account.getTimer().update(ProviderUris.Shortcuts.shortcutsIncrementUri, null, where, args);

                    // The account's bookkeeping is updated: last local update time, the
                    // added-shortcut marker, and the shortcut count goes up by one.
                    account.getInfo().setShortcutsLastLocalUpdatedTime(System.currentTimeMillis());
                    account.getInfo().setAddedShortcut();
                    account.getInfo().setNumberOfShortcuts(account.getInfo().getNumberOfShortcuts() + 1);

                    // doInBackground passes true. Direct callers can pass false to skip the
                    // storage change notification.
                    if (shouldNotifyStorageChanged) {
                        account.getStorage().notifyChanged(true);
                    }
                }
                succeeded = true;
            } catch (Exception e) {
                logger.logError("error adding shortcut", e);
                succeeded = false;
            }
        }
        return null;
    }

    @Override
    protected Void doInBackground(Void... params) {
        return doBackgroundWork(true);
    }

    @Override
    protected void onPostExecute(Void param) {
        // Runs on the main thread after the background work. The duplicate toast wins over the
        // success toast because both flags can be true.
        if (alreadyExists) {
            ToastUtils.showToast(R.string.shortcut_already_exists);
        } else if (succeeded) {
            ShortcutHost.notifyShortcutsChanged(context, "Shortcuts addition task");
            ToastUtils.showToast(R.string.shortcut_added);
        }

        if (listener != null) {
            listener.onShortcutsChanged();
        }
    }

    public ShortcutAdditionTask(Context context, Account account, @NonNull ShortcutType type, String guid, String linkedNotebookGuid, boolean isLinked,
                                ShortcutHost.ActivityCallback listener) {
        this.context = context;
        shortcutType = type;
        this.guid = guid;
        this.account = account;
        this.listener = listener;
        this.isLinked = isLinked;
        this.linkedNotebookGuid = linkedNotebookGuid;
    }

    public ShortcutAdditionTask(Context context,Account account, Intent data, ShortcutHost.ActivityCallback listener) {
        this.context = context;
        this.account = account;
        this.listener = listener;
        // The limit check uses the storage's shortcuts map, read here on the constructing thread
        // before any background work starts.
        Map<String, Boolean> mapTagSelected = account.getStorage().getShortcuts();
        String type = data.getStringExtra("TYPE");
        shortcutType = ShortcutType.Companion.fromValue(type);
        guid = data.getStringExtra("guid");
        linkedNotebookGuid = data.getStringExtra("linked_notebook_guid");
        boolean isLinkedFlag = data.getBooleanExtra("is_linked_flag", false);
        // A target counts as linked when a linked notebook guid is present or the explicit flag is
        // set.
        isLinked = !TextUtils.isEmpty(linkedNotebookGuid) || isLinkedFlag;

        if (shortcutType != null) {
            switch (shortcutType) {
                case NOTE:
                    break;
                // For notebooks, the notebook's own guid is what gets resolved later, so the
                // linked notebook guid is dropped.
                case NOTEBOOK:
                    linkedNotebookGuid = null;
                    break;
                case TAG:
                    break;
                // Stack shortcuts use the stack name from the extras as their identifier instead
                // of a guid.
                case STACK:
                    guid = data.getStringExtra("stack_name");
                    break;
            }
        }

        logger.logDebug("attempting to add shortcut...", null);

        // At 250 or more existing shortcuts, the user sees a toast right away, the listener is
        // notified, and doBackgroundWork later does nothing. For example, 250 entries block the
        // addition and 249 let it proceed.
        if (mapTagSelected.size() >= 250) {
            AnalyticsTracker.trackEventWithValue("internal_android_click", "ShortcutsFragment",
                    "tooManyShortcuts", 0L);
            ToastUtils.showToast(R.string.shortcuts_too_many_title);
            overShortcutLimit = true;
            if (listener != null) {
                listener.onShortcutsChanged();
            }
        } else {
            logger.logDebug("current shortcuts: " + mapTagSelected.size(), null);

            AnalyticsTracker.trackEventWithValue("internal_android_click", "ShortcutsFragment",
                    "addShortcut" + shortcutType, 0L);
        }
    }
}
