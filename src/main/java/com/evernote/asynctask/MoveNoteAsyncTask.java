/*
 * Moves one note to another notebook on the worker thread and reports the outcome with a toast on
 * the main thread. When the source is a personal or joined notebook, the note keeps its guid and
 * its local provider rows are rewritten in place: notebook and linked notebook guids, dirty flags
 * and notebook counts. Otherwise the note is copied into the target through a draft editor, which
 * yields a new guid. Both paths broadcast a note-changed link and request a sync, all while the
 * resolved target notebook guid stays locked. Any failure is stored in the exception field, which
 * backgroundWorkCompletedSuccessfully and onPostExecute read afterwards.
 */
package com.evernote.asynctask;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import app.context.EvernoteBroadcasts;
import link.LinkBuilder;
import app.log.AppLogger;
import app.note.ServiceLevel;

import com.evernote.Evernote;
import com.evernote.android.room.types.ShortcutType;
import com.evernote.client.Account;
import com.evernote.client.EvernoteService;
import com.evernote.client.SyncService;
import com.evernote.client.tracker.AnalyticsTracker;
import com.evernote.note.composer.draft.Draft;
import com.evernote.note.composer.draft.DraftNoteEditor;
import com.evernote.provider.NotebookProvider;
import com.evernote.publicinterface.ProviderUris;
import com.evernote.ui.helper.NetworkUtils;
import com.evernote.ui.helper.UiHelper;
import com.evernote.ui.helper.ProgressHelper;
import com.evernote.util.AppComponents;
import com.evernote.util.ErrorReporter;
import com.evernote.util.ReminderUtil;
import com.evernote.util.ToastUtils;
import com.evernote.util.UpdateGuidManager;
import com.obnevio.lightnote.R;

import drafts.DraftManager;
import drafts.DraftStore;
import weltanix.NoteMerger;

import java.io.IOException;

/**
 * Can run as an AsyncTask, or synchronously by calling doInBackgroundWork and then
 * backgroundWorkCompletedSuccessfully and newNoteGuid on the same thread.
 */
public class MoveNoteAsyncTask extends AsyncTask<Void, Void, Void> {
    protected static final AppLogger LOG = new AppLogger("MoveNoteAsyncTask", null);
    /**
     * Shared input for the whole run; doInBackgroundWork overwrites its newNotebookGuid before
     * using it.
     */
    protected MoveNoteParams params;
    /**
     * Set only by the copy path, from Draft.createLinkedNote; it stays null on the in-place path
     * or when the copy fails before that call.
     */
    protected String newGuid;
    /**
     * The exception caught by doInBackgroundWork, or null when nothing failed.
     */
    private Exception exception;

    public MoveNoteAsyncTask(MoveNoteParams params) {
        this.params = params;
    }

    /**
     * Also returns true before the work has run, because the field starts out null.
     */
    public boolean backgroundWorkCompletedSuccessfully() {
        return exception == null;
    }

    /**
     * Performs the whole move on the calling thread.
     */
    public Void doInBackgroundWork(Void... params) {
        // Resolves the target notebook guid from the linked account and the target notebook name,
        // replacing the value passed to the constructor; the lock, the personal-path updates and
        // the draft editor all use this value.
        UpdateGuidManager updateGuidManager = UpdateGuidManager.getInstance();
        this.params.newNotebookGuid = updateGuidManager.getUpdateGuid(this.params.linkedAccount,
                this.params.targetNotebookName);

        try {
            // The lock sits inside the try, so the finally block below releases the same guid
            // whether the move succeeds or fails.
            UpdateGuidManager.getInstance().lock(this.params.newNotebookGuid);
            LOG.debug("starting note move...");
            // In-place path: the note keeps its identity, and only local rows are repointed at the
            // target.
            if (this.params.isPersonalSource || this.params.isJoinedSource) {
                // Looks up the note's current guid; every row update below matches on it, while
                // the broadcast further down still carries params.noteGuid.
                String tmpNoteGuid = EvernoteService.getUpdatedGuid(this.params.account,
                        this.params.noteGuid, 0);
                ContentValues values = new ContentValues();

                // A joined source takes its target from targetNotebook (guid and linked notebook
                // guid), so that object must be set on this path.
                if (this.params.isJoinedSource) {
                    AnalyticsTracker.track("internal_android_option", this.params.userId, "move_business_to_business", 0L);

                    values.put("notebook_guid", this.params.targetNotebook.guid);
                    values.put("linked_notebook_guid",
                            this.params.targetNotebook.linkedNotebookGuid);
                    // dirty flags the row for the next sync, and was_moved marks it as moved
                    // rather than edited.
                    values.put("dirty", true);
                    values.put("was_moved", true);

                    // Saves any open draft of the note before its row is repointed; the flag is
                    // true here and false on the personal path.
                    NoteMerger.saveNoteDraft(this.params.account, tmpNoteGuid, true);

                    // Counts change only when at least one row was updated, so a note that no
                    // longer exists leaves both notebooks untouched: the source count drops by 1
                    // and the target count rises by 1.
                    if (this.params.account.getTimer().update(ProviderUris.LinkedNotes.linkedNotesUri,
                            values, "guid=?", new String[]{tmpNoteGuid}) > 0) {
                        this.params.account.getProviderHelper().updateNotebookStats(
                                this.params.sourceNotebook.guid,
                                this.params.isSourceBusiness,
                                false,
                                1);
                        this.params.account.getProviderHelper().updateNotebookStats(
                                this.params.targetNotebook.guid,
                                this.params.isTargetBusiness,
                                true,
                                1);
                    }

                    // Clearing drops the notebook and dirty columns, so the shortcut rows get only
                    // the linked notebook guid.
                    values.clear();
                    values.put("linked_notebook_guid", this.params.targetNotebook.linkedNotebookGuid);
                    // Only a note-type shortcut for this guid matches; when one changes, the
                    // shortcut timestamp is bumped, storage is marked dirty and listeners get a
                    // shortcuts-updated broadcast.
                    if (this.params.account.getTimer().update(ProviderUris.Shortcuts.shortcutsUri, values, "shortcut_type=? AND identifier=?", new String[]{ShortcutType.NOTE.getValue(), tmpNoteGuid}) > 0) {
                        this.params.account.getInfo().setShortcutsLastLocalUpdatedTime(System.currentTimeMillis());
                        this.params.account.getStorage().setDirty(true);
                        Intent shortcutsUpdatedIntent =
                            new Intent("com.obnevio.action.SHORTCUTS_UPDATED");
                        EvernoteBroadcasts.sendEvernoteBroadcast(this.params.context,
                            shortcutsUpdatedIntent);
                    }

                    values.clear();
                    values.put("linked_notebook_guid", this.params.targetNotebook.linkedNotebookGuid);
                    // The note's attribute row follows the note to the target's linked notebook,
                    // with nothing done if no row matches.
                    this.params.account.getTimer().update(ProviderUris.LinkedNoteAttrData.contentUri, values, "guid=?", new String[]{tmpNoteGuid});

                    values.clear();
                    // Each resource of the note is listed so that its app-data row, keyed by the
                    // resource's own guid, can be repointed; a null cursor skips this step, and
                    // the cursor is closed even if an update throws.
                    Cursor resGuidCursor = this.params.account.getNoteProvider().query(ProviderUris.LinkedResources.contentUri, new String[]{"guid"}, "note_guid =?", new String[]{tmpNoteGuid}, null);
                    if (resGuidCursor != null) {
                        try {
                            if (resGuidCursor.moveToFirst()) {
                                do {
                                    values.put("linked_notebook_guid", this.params.targetNotebook.linkedNotebookGuid);
                                    this.params.account.getTimer().update(ProviderUris.LinkedResourceAppData.contentUri, values, "guid=?", new String[]{resGuidCursor.getString(0)});
                                    // Cleared after each row so that every update sends exactly
                                    // one column.
                                    values.clear();
                                } while (resGuidCursor.moveToNext());
                            }
                        } finally {
                            resGuidCursor.close();
                        }
                    }
                    values.clear();
                    values.put("linked_notebook_guid", this.params.targetNotebook.linkedNotebookGuid);
                    values.put("dirty", true);
                    // The resource rows themselves are then repointed in bulk by note guid and
                    // marked dirty for sync.
                    this.params.account.getTimer().update(ProviderUris.LinkedResources.contentUri, values, "note_guid=?", new String[]{tmpNoteGuid});
                    this.params.account.getWorkspaceProvider().setLinkedNotebookGuidForNote(tmpNoteGuid, this.params.targetNotebook.linkedNotebookGuid);

                } else {
                    // Personal path: the target is the resolved newNotebookGuid, not
                    // targetNotebook, which may be null here.
                    AnalyticsTracker.track("internal_android_option", this.params.userId, "move_personal_to_personal", 0L);

                    values.put("notebook_guid", this.params.newNotebookGuid);
                    values.put("dirty", true);

                    NoteMerger.saveNoteDraft(this.params.account, tmpNoteGuid, false);

                    if (this.params.account.getTimer().update(ProviderUris.Notes.notesUri, values, "guid=?", new String[]{tmpNoteGuid}) > 0) {
                        this.params.account.getProviderHelper().updateNotebookStats(
                                this.params.sourceNotebookGuid,
                                this.params.isSourceBusiness,
                                false,
                                1);
                        this.params.account.getProviderHelper().updateNotebookStats(
                                this.params.newNotebookGuid,
                                this.params.isTargetBusiness,
                                true,
                                1);

                        // Notebook sizes shift by the note's size, for example 2048: the source
                        // gets -2048 and the target +2048.
                        long noteSize = this.params.account.getUiHelper().getNoteSize(tmpNoteGuid);
                        this.params.account.getProviderHelper().updateNotebookSize(this.params.sourceNotebookGuid, -noteSize);
                        this.params.account.getProviderHelper().updateNotebookSize(this.params.newNotebookGuid, noteSize);
                    }
                }

                // Type 4 with only a new guid set; on this path that guid is the unchanged
                // params.noteGuid.
                LinkBuilder noteChangedBuilder = new LinkBuilder();
                noteChangedBuilder.setNewNoteGuid(this.params.noteGuid);
                noteChangedBuilder.setType(4);
                noteChangedBuilder.setNotify(this.params.notifyOnComplete);
                EvernoteBroadcasts.sendEvernoteBroadcast(this.params.context, noteChangedBuilder.build());
            } else {
                if (!this.params.isSourceBusiness) {
                    if (this.params.targetNotebook != null) {
                        if (this.params.targetNotebook.businessId != 0) {
                            AnalyticsTracker.track("internal_android_option", this.params.userId, "move_personal_to_business", 0L);
                        }
                    } else {
                        AnalyticsTracker.track("internal_android_option", this.params.userId, "move_personal_to_joined", 0L);
                    }
                } else if (this.params.sourceNotebook != null) {
                    if (this.params.sourceNotebook.businessId != 0) {
                        AnalyticsTracker.track("internal_android_option", this.params.userId,
                                this.params.isTargetBusiness ? "move_business_to_joined" : "move_business_to_personal",
                                0L);
                    }
                } else if (this.params.isTargetBusiness) {
                    AnalyticsTracker.track("internal_android_option", this.params.userId,
                            this.params.targetNotebook.businessId != 0 ? "move_joined_to_business" : "move_joined_to_joined",
                            0L);
                } else {
                    AnalyticsTracker.track("internal_android_option", this.params.userId, "move_joined_to_personal", 0L);
                }

                String draftNoteGuid = null;
                // guid to release if the draft work stops early; null while no valid guid is held
                String lockedGuid = null;
                // Becomes true after the first lock and stays true, so the finally block unlocks
                // whatever guid lockedGuid holds at that point.
                boolean locked = false;
                try {
                    LOG.debug("checking if resource has been downloaded");

                    UiHelper uiHelper = this.params.account.getUiHelper();
                    // Resources are downloaded before the copy only when the source note has any.
                    if (uiHelper.countResources(this.params.noteGuid, this.params.isSourceBusiness) > 0) {
                        this.params.account.getCookieHelper().ensureResourcesDownloaded(this.params.noteGuid,
                                this.params.sourceNotebookGuid,
                                this.params.isSourceBusiness);
                    }
                    LOG.debug("checking complete - resource has been downloaded");
                    draftNoteGuid = this.params.noteGuid;
                    // The original guid is locked while an existing draft editor is looked up for
                    // it.
                    DraftManager.getInstance().lock(draftNoteGuid);
                    lockedGuid = draftNoteGuid;
                    locked = true;

                    DraftNoteEditor editor = DraftStore.find(this.params.account,
                            this.params.noteGuid,
                            this.params.isSourceBusiness);
                    if (editor != null) {
                        editor.setNoteGuid(this.params.noteGuid);
                    } else {
                        lockedGuid = null;
                        DraftManager.getInstance().unlock(this.params.noteGuid);
                        draftNoteGuid = EvernoteService.getUpdatedGuid(this.params.account,
                                this.params.noteGuid, 0);
                        // An empty result, or one equal to the original, aborts the move; the
                        // outer catch stores the exception and the finally unlocks the target
                        // notebook guid.
                        if (TextUtils.isEmpty(draftNoteGuid) || draftNoteGuid.equals(this.params.noteGuid)) {
                            throw new Exception("old and new guid not valid");
                        }
                        AppLogger appLogger = LOG;
                        StringBuilder stringBuilder = new StringBuilder("changing the note guid to =");
                        stringBuilder.append(draftNoteGuid);
                        appLogger.info(stringBuilder.toString());
                        // The updated guid is locked and used to find the editor, which is bound
                        // to that guid and to the linked account.
                        DraftManager.getInstance().lock(draftNoteGuid);
                        lockedGuid = draftNoteGuid;
                        editor = DraftStore.find(this.params.account,
                                draftNoteGuid,
                                this.params.isSourceBusiness);
                        editor.setNoteGuid(draftNoteGuid);
                        editor.setLinkedAccount(this.params.linkedAccount);
                    }
                    // Source and target notebooks must be on the editor before createLinkedNote,
                    // which creates the note in the target.
                    editor.setNotebook(this.params.sourceNotebookGuid,
                            this.params.isSourceBusiness);
                    editor.setTargetNotebook(this.params.newNotebookGuid,
                            this.params.isTargetBusiness);
                    // Business to business and personal to business set BASIC, business to
                    // personal sets PRO, and personal to personal leaves the level alone; any
                    // error here is only logged, so the move goes on.
                    try {
                        if (this.params.isSourceBusiness) {
                            if (this.params.isTargetBusiness) {
                                editor.setServiceLevel(ServiceLevel.BASIC.getValue());
                            } else {
                                AppComponents.accountManager()
                                        .getAccount()
                                        .getInfo()
                                        .getServiceLevel()
                                        .getValue();
                                editor.setServiceLevel(ServiceLevel.PRO.getValue());
                            }
                        } else if (this.params.isTargetBusiness) {
                            editor.setServiceLevel(ServiceLevel.BASIC.getValue());
                        }
                    } catch (Exception e) {
                        LOG.debug("MoveNoteAsyncTask::set note service level got an exception: " + e);
                    }

                    // The guid returned here is what newNoteGuid reports for this path.
                    newGuid = Draft.createLinkedNote(this.params.context,
                        editor, this.params.account, this.params.linkedAccount);
                    // Unlike the in-place broadcast, this one carries both the old and the new
                    // guid, the target business flag and the linked account, so listeners can swap
                    // the note's identity.
                    LinkBuilder noteChangedBuilder = new LinkBuilder();
                    noteChangedBuilder.setType(4);
                    noteChangedBuilder.setOldNoteGuid(this.params.noteGuid);
                    noteChangedBuilder.setNewNoteGuid(newGuid);
                    noteChangedBuilder.setTargetBusiness(this.params.isTargetBusiness);
                    noteChangedBuilder.setNotify(this.params.notifyOnComplete);
                    noteChangedBuilder.setAccount(this.params.linkedAccount);
                    EvernoteBroadcasts.sendEvernoteBroadcast(this.params.context,
                                                            noteChangedBuilder.build());
                } finally {
                    if (locked) {
                        DraftManager.getInstance().unlock(lockedGuid);
                    }
                }
            }
            // Reminders are refreshed only when the caller asked for it.
            if (this.params.needsSync) {
                int isCrashHappen = Evernote.crashCount;
                ReminderUtil.refreshReminders();
            }
            // Reached on both paths, but only when nothing above threw.
            SyncService.syncAfterMove(Evernote.getAppContext(),
                                      null,
                                      "note move," + getClass().getName());
        } catch (Exception e2) {
            LOG.logError("[POTENTIAL-DATA-LOSS] Move note failed.", e2);
            ErrorReporter.report(e2);
            this.exception = e2;
        } finally {
            try {
                UpdateGuidManager.getInstance().unlock(this.params.newNotebookGuid);
            } catch (IOException e3) {
                // a failed unlock does not affect the result
            }
        }
        return null;
    }

    public String newNoteGuid() {
        // The in-place path keeps the original guid; the copy path returns newGuid, which is null
        // if the copy did not finish.
        return (this.params.isPersonalSource || this.params.isJoinedSource) ? this.params.noteGuid : this.newGuid;
    }

    /**
     * Plain holder read field by field by the task; newNotebookGuid is replaced at the start of
     * doInBackgroundWork.
     */
    public static class MoveNoteParams {
        protected Context context;
        protected Account account;
        protected Account linkedAccount;
        protected String noteGuid;
        protected String sourceNotebookGuid;
        protected boolean isSourceBusiness;
        protected String targetNotebookName;
        protected boolean isTargetBusiness;
        protected ProgressHelper progressDialog;
        protected String sourceNotebookLabel;
        protected String targetNotebookLabel;
        protected String userId;
        protected String newNotebookGuid;
        protected boolean isPersonalSource;
        protected boolean isJoinedSource;
        protected NotebookProvider.NotebookInfo sourceNotebook;
        protected NotebookProvider.NotebookInfo targetNotebook;
        protected boolean notifyOnComplete;
        protected boolean needsSync;

        public MoveNoteParams(Context context,
                              Account account,
                              Account linkedAccount,
                              String noteGuid,
                              String sourceNotebookGuid,
                              boolean isSourceBusiness,
                              String targetNotebookName,
                              boolean isTargetBusiness,
                              ProgressHelper progressDialog,
                              String sourceNotebookLabel,
                              String targetNotebookLabel,
                              String userId,
                              Exception exception,
                              String newNotebookGuid,
                              boolean isPersonalSource,
                              boolean isJoinedSource,
                              NotebookProvider.NotebookInfo sourceNotebook,
                              NotebookProvider.NotebookInfo targetNotebook,
                              boolean notifyOnComplete,
                              boolean needsSync) {
            this.context = context;
            this.account = account;
            // A null linked account falls back to the main account, so steps that pass
            // linkedAccount get that account instead of null.
            this.linkedAccount = linkedAccount != null ? linkedAccount : account;
            this.noteGuid = noteGuid;
            this.sourceNotebookGuid = sourceNotebookGuid;
            this.isSourceBusiness = isSourceBusiness;
            this.targetNotebookName = targetNotebookName;
            this.isTargetBusiness = isTargetBusiness;
            this.progressDialog = progressDialog;
            this.sourceNotebookLabel = sourceNotebookLabel;
            this.targetNotebookLabel = targetNotebookLabel;
            this.userId = userId;
            this.newNotebookGuid = newNotebookGuid;
            this.isPersonalSource = isPersonalSource;
            this.isJoinedSource = isJoinedSource;
            this.sourceNotebook = sourceNotebook;
            this.targetNotebook = targetNotebook;
            this.notifyOnComplete = notifyOnComplete;
            this.needsSync = needsSync;
        }
    }

    @Override
    protected void onCancelled() {
        if (this.params.progressDialog != null) {
            this.params.progressDialog.dismiss();
        }
    }

    @Override
    protected Void doInBackground(Void... voids) {
        return doInBackgroundWork(voids);
    }

    @Override
    protected void onPostExecute(Void result) {
        if (this.params.progressDialog != null) {
            this.params.progressDialog.dismiss();
        }

        if (this.exception != null) {
            LOG.logError("move note failed", this.exception);
            // A failure while offline gets the network-unreachable message, and any other failure
            // gets the generic one.
            if (NetworkUtils.isOffline(this.params.context)) {
                ToastUtils.showToastText(
                    this.params.context.getResources().getString(R.string.network_is_unreachable),
                    Toast.LENGTH_LONG);
            } else {
                ToastUtils.showToastText(
                    this.params.context.getResources().getString(R.string.operation_failed),
                    Toast.LENGTH_LONG);
            }
        } else {
            // The placeholders are filled by literal text replacement rather than format parsing:
            // %1$s becomes the source label and %2$s the target label.
            ToastUtils.showToastText(this.params.context.getResources().getString(R.string.note_moved)
                                            .replace("%1$s", this.params.sourceNotebookLabel)
                                            .replace("%2$s", this.params.targetNotebookLabel),
                                     Toast.LENGTH_LONG);
        }
    }
}
