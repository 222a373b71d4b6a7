/*
 * Keeps an on-disk draft of one stored note and edits it under a per-note lock from DraftManager.
 * Construction locks the note guid, and also its replacement guid when getUpdatedGuid returns a
 * different one. It then runs ensureLoaded, which loads metadata, tags, resource rows and their
 * app data, and makes sure the draft directory holds a content.enml. Each edit (appendResource,
 * replaceChecklists, replaceResource, saveComplexRichText) streams content.enml through a
 * ContentProcessor into unsaved_content.enml, then calls commitContent to validate or repair that
 * file and move it over content.enml. getSourceUri renders the draft into note-editable.html, and
 * the static createConflictNote copies a note's draft, cache files and provider rows into a new
 * note with a fresh guid. The state the methods share is draftResources, the ordered resources
 * list, simpleText and the simple/complex flags that ensureLoaded sets.
 */
package com.evernote.note.composer.draft;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.Evernote;
import com.evernote.AppPrefs;
import com.evernote.android.edam.DraftResourceResolver;
import com.evernote.android.edam.note.repair.NoteRepair;
import com.evernote.client.Account;
import com.evernote.client.AppAccountInfo;
import com.evernote.client.EvernoteService;
import com.evernote.client.tracker.AnalyticsTracker;
import com.evernote.messaging.notesoverview.MessageMiscUtils;
import com.evernote.note.composer.NoteSizeException;
import com.evernote.note.composer.NoteSizeUpgradeException;
import com.evernote.note.composer.richtext.RichTextParser;
import com.evernote.provider.NotebookProvider;
import com.evernote.provider.ProviderCacheUtils;
import com.evernote.provider.ProviderQuery;
import com.evernote.publicinterface.ProviderUris.LinkedNoteTags;
import com.evernote.publicinterface.ProviderUris.LinkedNotebooks;
import com.evernote.publicinterface.ProviderUris.LinkedNotes;
import com.evernote.publicinterface.ProviderUris.LinkedResourceAppData;
import com.evernote.publicinterface.ProviderUris.LinkedResources;
import com.evernote.publicinterface.ProviderUris.NoteAttrData;
import com.evernote.publicinterface.ProviderUris.LinkedNoteAttrData;
import com.evernote.publicinterface.ProviderUris.NoteTags;
import com.evernote.publicinterface.ProviderUris.Notes;
import com.evernote.publicinterface.ProviderUris.ResourceAppData;
import com.evernote.publicinterface.ProviderUris.ResourceUris;
import com.evernote.publicinterface.ProviderUris.Resources2;
import com.evernote.publicinterface.ProviderUris.Snippets;
import com.evernote.ui.helper.AttachmentQueries;
import com.evernote.ui.helper.NetworkUtils;
import com.obnevio.lightnote.util.DisplayUtil;
import com.evernote.util.ErrorReporter;
import com.evernote.util.FileUtils;
import com.evernote.android.edam.HashUtils;
import com.evernote.util.MimeTypeUtil;
import com.evernote.util.UpdateGuidManager;
import com.obnevio.lightnote.R;
import com.obnevio.lightnote.util.RestrictionUtil;

import app.context.EvernoteBroadcasts;

import converter.CursorConverter;

import drafts.DraftListener;
import drafts.DraftLoader;
import drafts.DraftManager;

import enml.AlipayCheckListener;
import enml.ContentProcessor;
import enml.HtmlFilter;
import enml.LoginInfo;
import enml.OrderInfo;
import enml.Participant;
import enml.ThumbnailSize;

import errors.LatestNoteException;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.log.AppLogger;

import note.data.NoteDataKind;

import org.xmlpull.v1.XmlPullParserException;

import sync.SyncSettings;

public class DraftNoteEditor extends Draft {

    /**
     * Both projections select only the single "name" column, so the tag loop in ensureLoaded reads
     * each tag with getString(0) whichever projection it used.
     */
    private static final String[] NAME_PROJECTION = {"name"};
    private static final String[] TAG_PROJECTION = {"name"};
    /**
     * One static logger is shared by all instances and by the static createConflictNote.
     */
    protected static final AppLogger log = new AppLogger(DraftNoteEditor.class.getSimpleName(), null);
    /**
     * Every resource row that AttachmentQueries returned for the note in ensureLoaded, in query
     * order. It stays null until then. checkNoteSizeLimit, getTotalResourceSize, replaceResource
     * and the resolver built in getSourceUri all iterate it, so those calls depend on ensureLoaded
     * having run first.
     */
    private List<DraftResource> draftResources = null;
    /**
     * Set from the parser's result only when the draft is not simple rich text. It is reset to
     * null for simple drafts, and callers may also overwrite it through the setter.
     */
    private String sourceDescription = null;
    private Integer sourceId = null;
    /**
     * Becomes true in ensureLoaded only for a linked note whose linked notebook row has the
     * account's business id. It selects the business form of the tag query.
     */
    private boolean isBusinessNote;
    /**
     * Built lazily by computeThumbnailSize and then reused for the life of this editor.
     */
    private ThumbnailSize thumbnailSize;
    /**
     * A value of 1 skips rich-text parsing in ensureLoaded, makes isSimpleRichText read this
     * class's own flag, and makes getTotalResourceSize sum every queried resource. Constructors
     * that take no type pass 0.
     */
    private final int draftType;
    /**
     * -1 disables the check. Any positive value makes ensureLoaded throw LatestNoteException when
     * the loaded usn is lower.
     */
    private int requiredUsn = -1;
    /**
     * Holds the constructor's createNewNote flag and is passed to DraftLoader.load. It is separate
     * from isLinked(), which comes from the notebook.
     */
    private boolean linked;

    public DraftNoteEditor(Context mContext, String guid, String notebookGuid, boolean isLinked, DraftListener origin, Account account) throws Exception {
        // Chains with -1 in the maxNoteSizeMb position.
        this(mContext, guid, notebookGuid, isLinked, origin, account, -1);
    }

    /**
     * Passes draftType 0, and maxNoteSizeMb goes on as the last int argument. In the private
     * constructor that argument is bound to requiredUsn, so this value reaches the usn check in
     * ensureLoaded.
     */
    public DraftNoteEditor(Context context, String guid, String notebookGuid, boolean isLinked, DraftListener origin, Account account, int maxNoteSizeMb) throws Exception {
        this(context, guid, notebookGuid, isLinked, 0, origin, account, maxNoteSizeMb);
    }

    public DraftNoteEditor(Context context, String guid, String notebookGuid, boolean isLinked, int draftType, DraftListener origin, Account account) throws Exception {
        // Same chain with an explicit draft type and requiredUsn -1.
        this(context, guid, notebookGuid, isLinked, draftType, origin, account, -1);
    }

    private DraftNoteEditor(Context context, String guid, String notebookGuid, boolean isLinked, int draftType, DraftListener origin, Account account, int requiredUsn) throws Exception {
        // Fills the remaining options: no new-note flag, no template guid, and content not
        // required.
        this(context, guid, notebookGuid, isLinked, draftType, origin, account, requiredUsn, false, null, false);
    }

    /**
     * Loads the draft while both the original and any updated guid are locked. finishDraft and
     * initialized run only after the locks are released and only if loading threw nothing, so a
     * failed load leaves initialized unset.
     */
    public DraftNoteEditor(Context context, String originalGuid, String notebookGuid, boolean isLinked, int draftType, DraftListener origin, Account account,
                           int requiredUsn, boolean createNewNote, String templateGuid, boolean isContentRequired) throws Exception {
        super(context, notebookGuid, isLinked, false, origin, account, templateGuid, isContentRequired);
        this.requiredUsn = requiredUsn;
        String updatedGuid = originalGuid;
        boolean updateGuid = false;
        try {
            log.d("DraftNewE()::abt to lock++" + originalGuid, null);
            // The original guid is locked before the lookup so that no other editor can work on
            // the draft while its guid may be remapped.
            DraftManager.getInstance().lock(originalGuid);
            log.d("DraftNewE()::locked++", null);
            // If the returned guid is non-empty and differs, the editor works under the new guid
            // and holds both locks. An empty result falls back to the original guid.
            updatedGuid = EvernoteService.getUpdatedGuid(this.account, originalGuid, 0);
            if (!TextUtils.isEmpty(updatedGuid) && !updatedGuid.equals(originalGuid)) {
                log.i("changing the note guid to =" + updatedGuid, null);
                log.d("DraftNewE()::abt to lock++" + updatedGuid, null);
                DraftManager.getInstance().lock(updatedGuid);
                log.d("DraftNewE()::locked++", null);
                updateGuid = true;
            } else {
                updatedGuid = originalGuid;
            }
            // ensureLoaded reads the note guid and account from metaInfo, so both must be set
            // before it is called.
            metaInfo.setNoteGuid(updatedGuid);
            metaInfo.setAccount(account);
            // draftType and linked are assigned before ensureLoaded because it reads both. The
            // final draftType is assigned inside the try, and a throw there aborts construction
            // entirely.
            this.draftType = draftType;
            this.linked = createNewNote;
            ensureLoaded();
            // Set after loading, so the notebook passed in is what metaInfo holds when initDraft
            // runs.
            metaInfo.setNotebook(notebookGuid, isLinked);
            initDraft();
        } finally {
            // The updated guid is unlocked only if it was actually locked. The original guid is
            // always unlocked, including when ensureLoaded throws LatestNoteException.
            if (updateGuid) {
                DraftManager.getInstance().unlock(updatedGuid);
                log.d("DraftNewE()::unlocked++" + updatedGuid, null);
            }
            DraftManager.getInstance().unlock(originalGuid);
            log.d("DraftNewE()::unlocked++" + originalGuid, null);
        }
        finishDraft();
        initialized = true;
    }

    /**
     * Streams the draft's ENML into the listener's write method together with orderInfo while the
     * note guid is locked. An XmlPullParserException is logged and not rethrown, so getSourceUri
     * still appends the closing tags after it. An IOException still propagates.
     */
    private void writeHtmlNote2(Writer out, OrderInfo orderInfo, AlipayCheckListener alipayCheckListener) throws IOException {
        String guid = metaInfo.getNoteGuid();
        Reader reader = null;
        try {
            DraftManager.getInstance().lock(guid);
            reader = openEnmlReader(true);
            alipayCheckListener.write(orderInfo, out, reader);
        } catch (XmlPullParserException e) {
            log.e("writeHtmlNote()::error", e);
        } finally {
            // The reader is closed before the lock is released, and close failures are ignored.
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                }
            }
            DraftManager.getInstance().unlock(guid);
        }
    }

    /**
     * Throws when swapping srcRes for the file behind dstRes would push the note past the
     * account's maximum size. Only growth is checked. An error with no message is raised when the
     * source size or the destination file length cannot be found.
     */
    private void checkNoteSizeLimit(DraftResource srcRes, DraftResource dstRes, AppAccountInfo accountInfo) throws Exception {
        long srcSize = -1;
        long dstSize = -1;
        // The source length is taken from the first draftResources entry whose hash bytes equal
        // srcRes's. If no entry matches, srcSize stays -1 and an IOException follows.
        for (DraftResource res : draftResources) {
            if (Arrays.equals(res.mResourceHash, srcRes.mResourceHash)) {
                srcSize = res.mLength;
                break;
            }
        }
        if (srcSize < 0) {
            throw new IOException();
        }
        try {
            String path = dstRes.uri.toString();
            if (path.indexOf("file:/") != -1) {
                path = path.substring(7);
            }
            File f = new File(path);
            // File.length returns 0 for a missing file, so a missing destination gives a negative
            // delta and the method returns without throwing.
            dstSize = f.length();
        } catch (Exception e) {
            throw new IOException();
        }
        if (dstSize < 0) {
            throw new IOException();
        }
        long deltaSize = dstSize - srcSize;
        // A replacement that is the same size or smaller never hits the limit.
        if (deltaSize <= 0) {
            return;
        }
        // The current size comes from getTotalResourceSize: the base size plus resource lengths.
        long curSize = getTotalResourceSize();
        boolean upgradeable = accountInfo.isUpsellEligible();
        long maxNoteSize = accountInfo.getNoteSizeMax();
        String msg = "current notesize:" + curSize + " required:" + (curSize + deltaSize)
                + " maxAllowed:" + maxNoteSize + " upgradeable:" + upgradeable;
        // Example: curSize 24,900,000, delta 200,000 and a maximum of 25,000,000 gives 25,100,000
        // required, so this throws NoteSizeUpgradeException when upsell is possible and
        // NoteSizeException otherwise.
        if (maxNoteSize < (curSize + deltaSize)) {
            if (upgradeable) {
                throw new NoteSizeUpgradeException(msg);
            }
            throw new NoteSizeException(msg);
        }
    }

    /**
     * Promotes unsaved_content.enml, which every edit writes through createUnsavedWriter, to
     * content.enml. The validate-and-repair step may substitute another file. Any Throwable from
     * that step is only logged, and the move still happens.
     */
    private void commitContent() throws IOException {
        String cPath = getDraftPath() + "/content.enml";
        String n1 = getDraftPath() + "/unsaved_content.enml";
        // The autosave callback is turned on at every commit, before the content file is swapped.
        autoSaveCallback.setEnabled(true);
        try {
            RepairResult repairResult = validateAndRepairEnml(n1);
            // When repair produced its result at another path, the unrepaired unsaved file is
            // deleted and the repaired file is the one moved into place.
            if (!TextUtils.equals(repairResult.path, n1)) {
                File f = new File(n1);
                if (f.exists())
                    f.delete();
                n1 = repairResult.path;
            }
            // On a failed repair the current content.enml is kept as content.enml.prev and the
            // draft state is set with the values 1 and 0. On success any earlier .prev backup is
            // removed.
            if (repairResult.repairFailed) {
                File checkFile = new File(cPath);
                if (checkFile.exists()) {
                    File f = new File(cPath + ".prev");
                    checkFile.renameTo(f);
                }
                account.getUiHelper().updateDraftState(metaInfo.getNoteGuid(), isLinked(), 1, 0);
            } else {
                File checkFile = new File(cPath + ".prev");
                if (checkFile.exists())
                    checkFile.delete();
            }
        } catch (Throwable ex) {
            log.e(ex, null);
        }
        // The old content.enml is deleted first so the moved file takes its place.
        new File(cPath).delete();
        FileUtils.moveFile(n1, cPath);
        // Removes whatever still exists at n1 after the move.
        new File(n1).delete();
        // The draft state is set with the values 0 and 4 only when sync is enabled for the source
        // key and the stored note size is below the account's maximum. A failure there is only
        // logged.
        if (SyncSettings.isSyncEnabled(metaInfo.getSourceKey()) &&
                account.getUiHelper().getNoteSize(metaInfo.getNoteGuid(),
                        isLinked() ? metaInfo.getLinkedNotebookGuid() : null) < account.getInfo().getNoteSizeMax()) {
            try {
                account.getUiHelper().updateDraftState(metaInfo.getNoteGuid(), isLinked(), 0, 4);
            } catch (Throwable e) {
                log.e(e, null);
            }
        }
    }

    /**
     * Copies a note into a new note with a fresh guid and a prefixed title, and returns that guid.
     * The copy receives the draft files, cache files and the note, attribute, resource, resource
     * app data, tag and snippet rows. Afterwards the source's ENML and HTML caches and its cache
     * directory are cleared. Both guids stay locked until the end, and IOException is thrown if
     * the source row is missing or the copied content is empty.
     */
    public static String createConflictNote(Context context, Account account,
                                            String guid, String notebookGuid, boolean isLinked) throws IOException {
        log.debug("CopyDraftToNewNote()::+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++");
        log.debug("CopyDraftToNewNote()::noteGuid=" + guid + "::notebookGuid=" + notebookGuid + "::isLinked=" + isLinked);
        try {
            // The analytics label is note_business_notelocking for a linked note with a business
            // lock, note_notelocking for any other locked note, and note otherwise. Failures there
            // are logged and never stop the copy.
            String event = "note";
            if (isLinked) {
                if (account.getUiHelper().isBusinessNoteLocked(guid)) {
                    event = "note_business_notelocking";
                } else {
                    event = "note_notelocking";
                }
            } else if (account.getUiHelper().isNoteLocked(guid, false)) {
                event = "note_notelocking";
            }
            AnalyticsTracker.trackEvent("note", "merge_conflict", event);
        } catch (Throwable ex) {
            log.e("error sending tracker event", ex);
        }

        // The new guid is generated first so that lockAll can hold the source and copy guids
        // together for the whole operation.
        String conflictNoteGuid = Evernote.generateUuid();
        try {
            DraftManager.getInstance().lockAll(guid, conflictNoteGuid);
            ContentValues values = new ContentValues();
            Cursor c = null;
            String sourceDirPath;
            String conflictNoteTitle;
            String noteContentDirPath;
            boolean hrExists = false;
            boolean nbNotWritable = false;
            Integer restriction = null;
            String targetNotebookGuid = null;

            try {
                if (isLinked) {
                    // A linked note is read from the linked table limited to its notebook, and a
                    // personal note by guid alone.
                    c = account.getNoteProvider().query(Uri.withAppendedPath(LinkedNotes.linkedNotesUri, guid),
                            null, "linked_notebook_guid=?", new String[]{notebookGuid}, null);
                } else {
                    c = account.getNoteProvider().query(Uri.withAppendedPath(Notes.notesUri, guid),
                            null, null, null, null);
                }

                // A missing row aborts before any file or row is written. The outer finally still
                // unlocks both guids.
                if ((c == null) || (!c.moveToFirst())) {
                    throw new IOException("CopyDraftToNewNote()::note not found");
                }
                // values now holds every column of the source row and becomes the base of the
                // copy's note insert.
                NetworkUtils.copyRowToValues(c, values);

            } finally {
                if (c != null) {
                    c.close();
                    c = null;
                }
            }

            // Two source directories are involved: the draft directory, with the edited
            // content.enml and .dat files, and the note's cache directory.
            noteContentDirPath = account.getFileHelper().getDraftDirectory(guid, isLinked, false);
            sourceDirPath = account.getFileHelper().getNotePath(guid, isLinked, false);
            // A null or empty title falls back to the untitled string, and the conflict title
            // prefix is joined with a space. Example: an empty title gives the conflict prefix, a
            // space, then the untitled text.
            String title = values.getAsString("title") == null ? "" : values.getAsString("title");
            if (TextUtils.isEmpty(title)) {
                title = context.getString(R.string.untitled_note);
            }
            conflictNoteTitle = context.getString(R.string.note_conflict_title) + " " + title;

            restriction = values.getAsInteger("note_restrictions");
            // A restriction counts only when the column is present and RestrictionUtil reports a
            // restriction.
            hrExists = (restriction != null && RestrictionUtil.hasRestriction(restriction));

            // Only linked notes can land in a read-only notebook, and that case also sends the
            // copy elsewhere.
            if (isLinked && !account.getProviderHelper().isNotebookWritable(notebookGuid)) {
                nbNotWritable = true;
            }

            // From here on the copy cannot stay where the source lives: a linked row is converted
            // by prepareValues and isLinked flips to false, so every later branch, path and insert
            // for the copy uses the personal-note tables, while the source's own files and caches
            // are cleared with sourceLinked.
            boolean sourceLinked = isLinked;
            if (nbNotWritable || hrExists) {
                if (isLinked) {
                    NetworkUtils.prepareValues(account, values);
                    isLinked = false;
                }
                // The default notebook is used unless it has a row in shared_nb, in which case
                // findNotebookForNote picks one by title. A failed shared_nb query counts as
                // private, so the default is kept.
                String defaultNotebookGuid = account.getInfo().getDefaultNotebookGuid();
                targetNotebookGuid = defaultNotebookGuid;
                boolean isDefaultNbPrivate = false;
                try {
                    isDefaultNbPrivate = ProviderQuery.from("shared_nb").columns("notebook_guid").where("notebook_guid=?")
                            .args(targetNotebookGuid).account(account).query(CursorConverter.DEFAULT).isEmpty();
                } catch (Exception querySharedNbExcept) {
                    log.e("Failed to query default notebook share status", querySharedNbExcept);
                    isDefaultNbPrivate = true;
                }
                if (!isDefaultNbPrivate) {
                    NotebookProvider.Result result = account.getProviderHelper().findNotebookForNote(conflictNoteTitle, false);
                    targetNotebookGuid = result.guid;
                    // When the provider returned an intent, it is sent as an ordered broadcast
                    // before the copy is placed.
                    if (result.intent != null) {
                        EvernoteBroadcasts.sendOrderedEvernoteBroadcast(context, result.intent);
                    }
                }
                // A null result is reported and replaced with the default notebook guid, so
                // notebook_guid is never written as null here.
                if (targetNotebookGuid == null) {
                    log.error("failed to find a good notebook to add conflict note... adding to default notebook");
                    ErrorReporter.reportError(new IllegalStateException("failed to find a good notebook to add conflict note... adding to default notebook"));
                    targetNotebookGuid = defaultNotebookGuid;
                }
                values.put("notebook_guid", targetNotebookGuid);
                // The copy is written without the source's restrictions.
                values.put("note_restrictions", 0);
            }

            // Uses the possibly flipped isLinked, so a redirected linked note gets a personal-note
            // path.
            String conflictNoteContentDir = account.getFileHelper().getNotePath(conflictNoteGuid, isLinked, true);

            File oldCacheDir = new File(sourceDirPath);
            File draftFileDir = new File(noteContentDirPath);
            File newCacheDir = new File(conflictNoteContentDir);

            // Only .dat files and content.enml are taken from the draft directory. All cache files
            // except n1.json are then copied into the same target directory.
            FileUtils.copyFilesFiltered(draftFileDir, new FilenameFilter() {
                                             @Override
                                             public boolean accept(File dir, String filename) {
                                                 return !TextUtils.isEmpty(filename) && (filename.endsWith(".dat") || filename.equalsIgnoreCase("content.enml"));
                                             }
                                         }, false, newCacheDir
            );
            if (oldCacheDir.exists() && oldCacheDir.isDirectory()) {
                FileUtils.copyFilesFiltered(oldCacheDir, new FilenameFilter() {

                                                 @Override
                                                 public boolean accept(File dir, String filename) {
                                                     return !TextUtils.isEmpty(filename) && !filename.equalsIgnoreCase("n1.json");
                                                 }
                                             }, false, newCacheDir
                );
            }

            // Called with the source and copy guids once the files are in place.
            moveDirectory(guid, conflictNoteGuid);

            // cache size and hash
            final String contentFilePath = conflictNoteContentDir + "/content.enml";
            // An empty content file or a null value from readFile aborts before any row is
            // inserted.
            long contentLength = FileUtils.fileLength(contentFilePath);
            // The value held by readFile's result is stored below as the copy's content_hash,
            // beside contentLength.
            byte[] contentHash = FileUtils.readFile(contentFilePath).getValue();
            if (contentLength == 0 || contentHash == null) {
                throw new IOException();
            }

            // copy note metadata (using current values object)
            values.put("title", conflictNoteTitle);
            // The copy is a new unsynced note: dirty, usn 0, created and updated set to now, and
            // share date zeroed only when the source row had that column.
            values.put("guid", conflictNoteGuid);
            values.put("dirty", true);
            if (isLinked) {
                values.put("conflict_guid", guid);
            } else {
                values.put("conflict_guid", guid);
            }
            values.put("usn", 0);
            values.put("created", System.currentTimeMillis());
            values.put("updated", System.currentTimeMillis());
            if (values.containsKey("note_share_date")) {
                values.put("note_share_date", 0);
            }
            values.put("content_length", contentLength);
            values.put("content_hash", contentHash);

            String targetNoteUri = null;
            if (isLinked) {
                // After a successful insert the target notebook's stats are incremented by one.
                // targetNoteUri holds the notebook guid, which is used later for the notebook size
                // update.
                Uri res = account.getTimer().insert(LinkedNotes.linkedNotesUri, values);
                if (res == null) {
                    targetNoteUri = null;
                } else {
                    targetNoteUri = values.getAsString("notebook_guid");
                    account.getProviderHelper().updateNotebookStats(targetNoteUri, isLinked, true, 1);
                }
            } else {
                Uri res = account.getTimer().insert(Notes.notesUri, values);
                if (res == null) {
                    targetNoteUri = null;
                } else {
                    targetNoteUri = values.getAsString("notebook_guid");
                    account.getProviderHelper().updateNotebookStats(targetNoteUri, isLinked, true, 1);
                }
            }

            // Counts the resource rows copied. The snippet row uses the count.
            int resourceCount = 0;
            try {
                // copy note attributes
                if (isLinked) {
                    // Attribute rows of the APP_DATA kind are copied with only their guid changed.
                    // The query uses the original guid and notebook even when the copy goes to
                    // personal tables.
                    c = account.getNoteProvider().query(LinkedNoteAttrData.contentUri, null,
                            "guid=? and linked_notebook_guid=? AND map_type=?",
                            new String[]{guid, notebookGuid, NoteDataKind.APP_DATA.getValue()}, null);
                } else {
                    c = account.getNoteProvider().query(NoteAttrData.contentUri, null,
                            "guid=? AND map_type=?",
                            new String[]{guid, NoteDataKind.APP_DATA.getValue()}, null);
                }
                if (c != null && c.moveToFirst()) {
                    do {
                        values.clear();
                        NetworkUtils.copyRowToValues(c, values);
                        values.put("guid", conflictNoteGuid);
                        if (isLinked) {
                            account.getTimer().insert(LinkedNoteAttrData.contentUri, values);
                        } else {
                            account.getTimer().insert(NoteAttrData.contentUri, values);
                        }
                    } while (c.moveToNext());
                }
            } finally {
                if (c != null) {
                    c.close();
                    c = null;
                }
            }

            try {
                // copy the classification data
                if (isLinked) {
                    // CLASSIFICATION_DATA attribute rows are copied the same way.
                    c = account.getNoteProvider().query(LinkedNoteAttrData.contentUri, null,
                            "guid=? and linked_notebook_guid=? AND map_type=?",
                            new String[]{guid, notebookGuid, NoteDataKind.CLASSIFICATION_DATA.getValue()}, null);
                } else {
                    c = account.getNoteProvider().query(NoteAttrData.contentUri, null, "guid=? AND map_type=?",
                            new String[]{guid, NoteDataKind.CLASSIFICATION_DATA.getValue()}, null);
                }
                if (c != null && c.moveToFirst()) {
                    do {
                        values.clear();
                        NetworkUtils.copyRowToValues(c, values);
                        values.put("guid", conflictNoteGuid);
                        if (isLinked) {
                            account.getTimer().insert(LinkedNoteAttrData.contentUri, values);
                        } else {
                            account.getTimer().insert(NoteAttrData.contentUri, values);
                        }
                    } while (c.moveToNext());
                }
            } finally {
                if (c != null) {
                    c.close();
                    c = null;
                }
            }

            try {
                if (isLinked) {
                    // Each resource row is copied with a new guid and marked dirty with usn 0 and
                    // reco_cached false. Its app data is then re-keyed to that new guid.
                    c = account.getNoteProvider().query(LinkedResources.contentUri, null, "note_guid=? and linked_notebook_guid=?", new String[]{guid, notebookGuid}, null);
                } else {
                    c = account.getNoteProvider().query(Resources2.contentUri, null, "note_guid=?", new String[]{guid}, null);
                }

                if (c != null && c.moveToFirst()) {
                    do {
                        // copy the resource
                        values.clear();
                        NetworkUtils.copyRowToValues(c, values);
                        // The source's dirty flag is read before values is overwritten. An
                        // unsynced source resource is deleted afterwards so that only the copy
                        // carries it.
                        boolean dirty = values.containsKey("dirty") && values.getAsInteger("dirty") > 0;
                        values.put("note_guid", conflictNoteGuid);
                        values.put("dirty", true);
                        values.put("reco_cached", false);
                        values.put("usn", 0);
                        // sourceGuid keeps the old resource guid so the app data can still be
                        // found after the source row is deleted.
                        String resourceGuid = Evernote.generateUuid();
                        String sourceGuid = values.getAsString("guid");
                        values.put("guid", resourceGuid);
                        if (isLinked) {
                            account.getTimer().insert(LinkedResources.contentUri, values);
                        } else {
                            account.getTimer().insert(Resources2.contentUri, values);
                        }
                        resourceCount++;
                        if (dirty) {
                            if (isLinked) {
                                account.getSyncHelper().delete(LinkedResources.contentUri, "guid=? AND dirty > 0", new String[]{sourceGuid});
                            } else {
                                account.getSyncHelper().delete(Resources2.contentUri, "guid=? AND dirty > 0", new String[]{sourceGuid});
                            }
                        }
                        Cursor appDataCursor = null;
                        try {
                            // copy resource attributes
                            if (isLinked) {
                                appDataCursor = account.getNoteProvider().query(LinkedResourceAppData.contentUri, null, "guid=? and linked_notebook_guid=?",
                                        new String[]{sourceGuid, notebookGuid}, null);
                            } else {
                                appDataCursor = account.getNoteProvider().query(ResourceAppData.contentUri, null, "guid=?", new String[]{sourceGuid}, null);
                            }

                            if (appDataCursor != null && appDataCursor.moveToFirst()) {
                                do {
                                    // Each app data row is cleared into values and re-inserted
                                    // under the new resource guid.
                                    values.clear();
                                    NetworkUtils.copyRowToValues(appDataCursor, values);
                                    values.put("guid", resourceGuid);
                                    if (isLinked) {
                                        account.getTimer().insert(LinkedResourceAppData.contentUri, values);
                                    } else {
                                        account.getTimer().insert(ResourceAppData.contentUri, values);
                                    }
                                } while (appDataCursor.moveToNext());
                                // Source app data is deleted only for dirty resources, and only
                                // when at least one app data row was copied.
                                if (dirty) {
                                    if (isLinked) {
                                        account.getSyncHelper().delete(LinkedResourceAppData.contentUri, "guid=?", new String[]{sourceGuid});
                                    } else {
                                        account.getSyncHelper().delete(ResourceAppData.contentUri, "guid=?", new String[]{sourceGuid});
                                    }
                                }
                            }
                        } finally {
                            if (appDataCursor != null) {
                                appDataCursor.close();
                            }
                        }
                    } while (c.moveToNext());
                }
            } finally {
                if (c != null) {
                    c.close();
                    c = null;
                }
            }

            // copy tags
            try {
                if (isLinked) {
                    c = account.getNoteProvider().query(LinkedNoteTags.contentUri, null, "note_guid=? and linked_notebook_guid=?", new String[]{guid, notebookGuid}, null);
                } else {
                    c = account.getNoteProvider().query(NoteTags.contentUri, null, "note_guid=?", new String[]{guid}, null);
                }

                if (c != null && c.moveToFirst()) {
                    do {
                        values.clear();
                        NetworkUtils.copyRowToValues(c, values);
                        if (isLinked) {
                            // Tag rows keep every column except note_guid, which is pointed at the
                            // copy.
                            values.put("note_guid", conflictNoteGuid);
                            account.getTimer().insert(LinkedNoteTags.contentUri, values);
                        } else {
                            values.put("note_guid", conflictNoteGuid);
                            account.getTimer().insert(NoteTags.contentUri, values);
                        }
                    } while (c.moveToNext());
                }
            } finally {
                if (c != null) {
                    c.close();
                    c = null;
                }
            }

            // copy snippet
            values.clear();
            // The snippet is built from the resource count. Example: two copied resources give
            // res_count 2 and has_multiple_mime_types true, while zero gives 0 and false.
            values.put("note_guid", conflictNoteGuid);
            values.putNull("mime_type");
            values.put("usn", 0);
            values.put("has_multiple_mime_types", (resourceCount > 0));
            values.put("res_count", resourceCount);
            values.putNull("res_guid");
            values.put("bit_mask", 0);
            account.getTimer().insert(Snippets.snippetsUri, values);

            // The copy is repaired before the source is touched.
            NoteRepair.repairNote(account, conflictNoteGuid, isLinked);

            try {
                values.clear();
                // The source's snippet text is nulled with usn 0. The rest of this block resets
                // the source's ENML cache, and errors are only logged.
                values.put("usn", 0);
                values.putNull("snippet");
                account.getTimer().update(Snippets.snippetsUri, values, "note_guid=?", new String[]{guid});

                try {
                    try {
                        // The source's ENML cache is cleared under its guid lock using the
                        // source's original linked flag. The stream is then opened and closed at
                        // once, and failures are logged before the source is repaired.
                        DraftManager.getInstance().lock(guid);
                        ProviderCacheUtils.clearEnml(account, guid, sourceLinked);
                    } finally {
                        DraftManager.getInstance().unlock(guid);
                    }
                    account.getFileHelper().openEnmlStream(guid, sourceLinked).close();
                } catch (Throwable ex) {
                    log.error(ex);
                }
                NoteRepair.repairNote(account, guid, sourceLinked);
            } catch (Throwable ex) {
                log.error(ex);
            }
            // Size is written only for a personal copy: the content size goes to size and
            // size_delta, and the target notebook's size is updated when the insert succeeded.
            if (!isLinked) {
                try {
                    long noteSize = account.getUiHelper().getNoteContentSize(conflictNoteGuid);
                    values.clear();
                    values.put("size", noteSize);
                    values.put("size_delta", noteSize);
                    account.getTimer().update(Notes.notesUri, values, "guid=?", new String[]{conflictNoteGuid});
                    if (targetNoteUri != null) {
                        account.getProviderHelper().updateNotebookSize(targetNoteUri, noteSize);
                    }
                } catch (Exception ex) {
                    log.error(ex);
                }
            }

            // The source's cache directory and HTML cache are removed last. Both guids are
            // unlocked in finally, even on error.
            FileUtils.deleteDirectory(sourceDirPath);
            ProviderCacheUtils.clearHtml(account, guid, sourceLinked);
            return conflictNoteGuid;
        } finally {
            DraftManager.getInstance().unlock(guid);
            DraftManager.getInstance().unlock(conflictNoteGuid);
        }
    }

    /**
     * Opens the draft's unsaved_content.enml for writing, replacing any earlier unsaved file, with
     * an 8192-character buffer and the platform default charset. Callers wrap it again and must
     * close it before commitContent.
     */
    private Writer createUnsavedWriter() throws IOException {
        String nPath = getDraftPath() + "/unsaved_content.enml";
        File tmpFile = new File(nPath);
        return new BufferedWriter(new OutputStreamWriter(new FileOutputStream(tmpFile)), 8192);
    }

    /**
     * A square thumbnail side in density-independent units: the shorter screen side divided by
     * density, minus 10. Example: 1080x1920 at density 3.0 gives 360 - 10 = 350, so 350x350. It is
     * computed once per editor.
     */
    private ThumbnailSize computeThumbnailSize() {
        if (thumbnailSize == null) {
            Display display = DisplayUtil.getWindowManager(context).getDefaultDisplay();
            Point point = new Point();
            display.getSize(point);
            DisplayMetrics displayMetrics = new DisplayMetrics();
            display.getMetrics(displayMetrics);
            int size = (int) (((float) Math.min(point.x, point.y)) / displayMetrics.density);
            size = size - 10;
            thumbnailSize = new ThumbnailSize(size, size);
        }
        return thumbnailSize;
    }

    /**
     * Loads the draft in a fixed order: metadata and usn, the business flag, tags, the simple or
     * complex decision, resource rows with app data, the content.enml file, then the plain text or
     * complex content path. The resource and tag queries use the guid already placed in metaInfo.
     */
    @Override
    public void ensureLoaded() throws IOException {
        String updatedGuid = metaInfo.getLinkedNotebookGuid();
        try {
            // The UpdateGuidManager lock is keyed by the linked notebook guid and held only while
            // DraftLoader fills metaInfo. Unlock errors are ignored.
            UpdateGuidManager.getInstance().lock(updatedGuid);
            DraftLoader.load(account, metaInfo.getNoteGuid(), isLinked(), linked, metaInfo, true);
            metaInfo.refreshMetaInfo();
            usn = metaInfo.getLatestUsn();
            // Example: requiredUsn 120 and a loaded usn of 118 throw LatestNoteException. The lock
            // is still released, and the constructor then unlocks its guids.
            if (requiredUsn > 0) {
                if (usn < requiredUsn) {
                    throw new LatestNoteException(Evernote.getAppContext().getString(R.string.note_latest_unavailable));
                }
            }
        } finally {
            try {
                UpdateGuidManager.getInstance().unlock(updatedGuid);
            } catch (Exception exc) {
            }
        }
        log.i("mUSN=" + usn + " mGuid=" + metaInfo.getNoteGuid(), null);
        Cursor c = null;
        Reader in = null;

        try {
            // A linked note counts as a business note only when a linked notebook row exists with
            // the account's business id.
            if (isLinked()) {
                c = account.getNoteProvider().query(LinkedNotebooks.linkedNotebookUriFor(
                        metaInfo.getLinkedNotebookGuid()),
                        new String[]{"business_id"},
                        "business_id=?",
                        new String[]{String.valueOf(account.getInfo().getBusinessId())}, null);
                if (c != null && c.moveToFirst()) {
                    isBusinessNote = true;
                }
            }
        } finally {
            if (c != null) {
                c.close();
                c = null;
            }
        }

        try {
            // Business tags are queried with the business id as the notebook argument and id_type
            // 1, other linked tags by the notebook guid, and personal tags with no filter.
            if (isBusinessNote) {
                c = account.getNoteProvider().query(Uri.withAppendedPath(LinkedNotes.linkedNotesUri, metaInfo.getNoteGuid() + "/tags"),
                        TAG_PROJECTION, "linked_notebook_guid=? AND id_type=?",
                        new String[]{String.valueOf(account.getInfo().getBusinessId()), String.valueOf(1)}, null);
            } else if (isLinked()) {
                c = account.getNoteProvider().query(Uri.withAppendedPath(LinkedNotes.linkedNotesUri, metaInfo.getNoteGuid() + "/tags"),
                        TAG_PROJECTION, "linked_notebook_guid=?",
                        new String[]{metaInfo.getLinkedNotebookGuid()}, null);
            } else {
                c = account.getNoteProvider().query(Uri.withAppendedPath(Notes.notesUri, metaInfo.getNoteGuid() + "/tags"),
                        NAME_PROJECTION, null, null, null);
            }
            if (c != null && c.moveToFirst()) {
                while (!c.isAfterLast()) {
                    // Tag names are appended to the inherited tags collection in cursor order.
                    // That collection is not cleared here.
                    tags.add(c.getString(0));
                    c.moveToNext();
                }
            }
        } finally {
            if (c != null) {
                c.close();
                c = null;
            }
        }
        try {
            ContentProcessor contentProcessor = new ContentProcessor();
            // Type 1 drafts are never parsed. They are forced into complex mode while still using
            // app resource paths.
            if (draftType == 1) {
                simpleRichText = false;
                usesEvernotePaths = true;
            } else {

                in = openEnmlReader(false);
                // The parse result receives the source information. Web clips and automation runs
                // skip parsing and are marked complex with a fixed description and source id -1,
                // while all other notes go through RichTextParser.parse.
                ContentProcessor.ContentResult info = new ContentProcessor.ContentResult();
                if ("web.clip".equals(metaInfo.getSourceApplication())) {
                    simpleRichText = false;
                    info.sourceId = -1;
                    info.sourceDescription = "web.clip source";
                } else if (Evernote.needsMigrationCheck()) {
                    simpleRichText = RichTextParser.parse(in, info);
                } else if (AppPrefs.Test.automation.isEnabled()) {
                    simpleRichText = false;
                    info.sourceId = -1;
                    info.sourceDescription = "automation_testing";
                } else {
                    simpleRichText = RichTextParser.parse(in, info);
                }

                // Complex drafts keep the parser's source details and stop using app resource
                // paths. Simple drafts clear both.
                if (!isSimpleRichText()) {
                    usesEvernotePaths = false;
                    sourceDescription = info.sourceDescription;
                    sourceId = info.sourceId;
                } else {
                    usesEvernotePaths = true;
                    sourceId = null;
                    sourceDescription = null;
                }

                try {
                    in.close();
                    in = null;
                } catch (Exception e) {
                }
            }

            in = openEnmlReader(false);
            // The ENML is read a second time, because parsing consumed the first reader. The ids
            // found here select and order the resources.
            List<String> ids = contentProcessor.extractIds(in);
            try {
                in.close();
                in = null;
            } catch (Exception e) {
            }
            // Every resource row of the note that AttachmentQueries returns for these ids, each
            // wrapped as a DraftResource with the note's linked flag.
            draftResources = AttachmentQueries.queryResources(account, metaInfo.getNoteGuid(),
                    isLinked(), ids, new CursorConverter<DraftResource>() {

                        @Nullable
                        @Override
                        public DraftResource convert(@NonNull Cursor cursor) {
                            return new DraftResource(cursor, DraftNoteEditor.this.isLinked());
                        }
                    });
            HashMap<String, DraftResource> guidMap = new HashMap<>();
            for (DraftResource res : draftResources) {
                // Only in simple mode does each resource get a provider uri and an entry in
                // guidMap. App data is loaded for every resource either way.
                if (isSimpleRichText()) {
                    String guid = res.getGuid();
                    res.setResourceUri(ResourceUris.noteResourceUri(account.getUserId(), isLinked(), metaInfo.getNoteGuid(), guid));
                    guidMap.put(guid, res);
                }
                try {
                    if (isLinked()) {
                        c = account.getNoteProvider().query(LinkedResourceAppData.contentUri, new String[]{"key", "value"},
                                "guid=? AND linked_notebook_guid=?", new String[]{res.mGuid, metaInfo.getLinkedNotebookGuid()}, null);
                    } else {
                        c = account.getNoteProvider().query(
                                ResourceAppData.contentUri, new String[]{"key", "value"},
                                "guid=?", new String[]{res.mGuid}, null);
                    }
                    if (c != null && c.moveToFirst()) {
                        Bundle data = new Bundle();
                        while (!c.isAfterLast()) {
                            // Each key/value row becomes a Bundle entry. A repeated key keeps the
                            // last row's value, and a resource with no rows keeps its existing
                            // mAppData.
                            data.putString(c.getString(0), c.getString(1));
                            c.moveToNext();
                        }
                        res.mAppData = data;
                    }
                } finally {
                    if (c != null) {
                        c.close();
                        c = null;
                    }
                }
            }

            this.resources = new ArrayList<>();
            // resources follows ENML order, and unknown ids are skipped. Example: ids [b, a, x]
            // with guidMap {a, b} gives [b, a]; an id listed twice adds its resource twice.
            if (isSimpleRichText() && !guidMap.isEmpty() && !ids.isEmpty()) {
                for (String guid : ids) {
                    DraftResource res = guidMap.get(guid);
                    if (res != null) {
                        this.resources.add(res);
                    }
                }
            }

            String path = getDraftPath();
            File file = new File(path, "content.enml");
            // An existing draft is discarded when the note is neither dirty nor locked, so stale
            // draft content is replaced by the stored note. Resetting draftPath makes
            // getDraftPath resolve the path again. On error the old draft is kept.
            if (file.exists()) {
                try {
                    // An existing draft is discarded only when the note is neither dirty nor
                    // locked. Any error leaves the existing draft untouched.
                    boolean noteContentDirty = account.getUiHelper().isDirty(metaInfo.getNoteGuid(), isLinked());
                    boolean noteLocked = DraftManager.getInstance().isLocked(metaInfo.getNoteGuid());
                    if (!noteContentDirty && !noteLocked) {
                        FileUtils.deleteDirectory(path);
                        draftPath = null;
                        file = new File(getDraftPath(), "content.enml");
                    }
                } catch (Throwable ex) {
                    log.e(ex, null);
                }
            }

            // A missing content.enml is copied from the stored note's ENML stream into the draft
            // path.
            if (!file.exists()) {
                FileUtils.copyStream(account.getFileHelper().openEnmlStream(metaInfo.getNoteGuid(), isLinked()),
                        new File(getDraftPath() + "/content.enml"));
            }

            // Complex drafts drop the text and resource list and set up the content path. Simple
            // drafts read the whole ENML into simpleText.
            if (!isSimpleRichText()) {
                simpleText = null;
                resources.clear();
                ensureContentPath();
            } else {

                in = openEnmlReader(false);
                // Reads in 2048-character chunks. A read of 0 is skipped, and only -1 ends the
                // loop.
                final char[] buffer = new char[2048];
                StringBuilder out = new StringBuilder("");
                int read;
                while (true) {
                    read = in.read(buffer);
                    if (read < 0) {
                        break;
                    }
                    if (read > 0) {
                        out.append(buffer, 0, read);
                    }
                }
                simpleText = out.toString();
            }
        } finally {
            if (in != null) {
                try {
                    in.close();
                    in = null;
                } catch (Exception e) {
                }
            }
        }
    }

    @Override
    public boolean isSimpleRichText() {
        // For type 1 the answer is this class's own flag, which ensureLoaded set to false. Other
        // types defer to the parent.
        if (draftType == 1)
            return simpleRichText;
        return super.isSimpleRichText();
    }

    /**
     * Adds a resource reference to the draft under the note lock. It does nothing once the editor
     * has exited. The hash and MIME type are computed only when the resource lacks them, so values
     * already set are kept.
     */
    public void appendResource(Context context, DraftResource res) throws Exception {
        Reader in = null;
        Writer out = null;
        String noteGuid = metaInfo.getNoteGuid();
        try {
            log.d("appendResource::CRT::abt to get lock", null);
            DraftManager.getInstance().lock(noteGuid);
            log.d("appendResource::CRT::got lock", null);
            if (exited) {
                return;
            }
            try {
                in = new BufferedReader(openEnmlReader(true), 1024);
                // The unsaved file is truncated and rewritten from the current content.enml while
                // the content is streamed through.
                out = new BufferedWriter(createUnsavedWriter(), 1024);
                ContentProcessor contentProcessor = new ContentProcessor();
                if (res.mResourceHash == null) {
                    res.mResourceHash = HashUtils.computeHash(noteGuid, context, res.uri);
                }
                if (TextUtils.isEmpty(res.mMime)) {
                    res.mMime = MimeTypeUtil.getMimeTypeFromUri(res.uri, context);
                }
                // The content processor copies the ENML from in to out and adds a reference built
                // from the resource's hash and MIME type.
                contentProcessor.appendResourceTo(
                        in, out, new ContentProcessor.ResourceMeta(res.mResourceHash, res.mMime));
                // Streams are closed before addResource and commitContent so the unsaved file is
                // complete when it is promoted. The closes in finally repeat harmlessly.
                out.flush();
                out.close();
                in.close();
                // The resource row is added and the rewritten content is promoted, in that order,
                // while the lock is still held.
                addResource(context, res, true);
                commitContent();
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                    }
                }
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e2) {
                    }
                }
            }
        } finally {
            // Released in finally, so an exit, an exception or a normal return all unlock the
            // guid.
            DraftManager.getInstance().unlock(noteGuid);
            log.d("appendResource::CRT::released lock", null);
        }
    }

    /**
     * Null for simple drafts unless the setter was called.
     */
    public String getSourceDescription() {
        return sourceDescription;
    }

    public Integer getSourceId() {
        return sourceId;
    }

    /**
     * Base size plus resource lengths. draftType 1 and complex drafts sum every queried resource;
     * other drafts sum only the resources list built from the ENML.
     */
    public long getTotalResourceSize() throws Exception {
        // Holds the note lock while summing. An empty guid returns -1 and the lock is still
        // released.
        log.d("getTotalResourceSizeInDraft", null);
        String noteGuid = metaInfo.getNoteGuid();
        try {
            log.d("saveComplexRichText::CRT::abt to get lock", null);
            DraftManager.getInstance().lock(noteGuid);
            log.d("saveComplexRichText::CRT::got lock", null);
            if (TextUtils.isEmpty(noteGuid)) {
                return -1;
            }
            long totalSize = 0;
            // Example: base size 1,000 with resources of 2,000 and 3,000 bytes returns 6,000.
            totalSize += metaInfo.getBaseSize();
            if (draftType == 1 || !isSimpleRichText()) {
                for (DraftResource res : draftResources) {
                    totalSize += res.mLength;
                }
            } else {
                for (DraftResource res : resources) {
                    totalSize += res.mLength;
                }
            }
            return totalSize;
        } finally {
            DraftManager.getInstance().unlock(noteGuid);
        }
    }

    /**
     * Rewrites checklist items from a map of item index to checked state under the note lock, then
     * commits. An exited editor leaves the draft unchanged. Any Throwable is logged and rethrown,
     * and the lock is still released.
     */
    public void replaceChecklists(Map<Integer, Boolean> checkItemStateMap) throws Exception {
        String noteGuid = metaInfo.getNoteGuid();
        try {
            log.d("replaceChecklists::CRT::abt to get lock", null);
            DraftManager.getInstance().lock(noteGuid);
            log.d("replaceChecklists::CRT::got lock", null);
            if (!exited) {
                Reader in = null;
                BufferedWriter out = null;
                try {
                    in = new BufferedReader(openEnmlReader(true), 1024);
                    out = new BufferedWriter(createUnsavedWriter(), 1024);
                    // The map is applied while the ENML is streamed from in to out.
                    new ContentProcessor().replaceChecklistItems(checkItemStateMap, out, in);
                    out.flush();
                    // Each stream is nulled after closing so the finally block skips it. A stream
                    // that failed to close is retried there.
                    in.close();
                    in = null;
                    out.close();
                    out = null;
                    commitContent();
                } catch (Throwable t) {
                    log.e(t.toString() + " ", t);
                    throw t;
                } finally {
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException e) {
                        }
                    }
                    if (out != null) {
                        try {
                            out.close();
                        } catch (IOException e2) {
                        }
                    }
                }
            }
        } finally {
            DraftManager.getInstance().unlock(noteGuid);
            log.d("replaceChecklists::CRT::released lock", null);
        }
    }

    /**
     * Swaps srcRes for dstRes in the draft under the note lock and returns the destination
     * resource's provider uri. The size check runs before any file is written and throws size
     * exceptions. Null is returned when exited.
     */
    public String replaceResource(Context context, DraftResource srcRes, DraftResource dstRes, AppAccountInfo accountInfo) throws Exception {
        String noteGuid = metaInfo.getNoteGuid();
        try {
            Reader in = null;
            Writer out = null;
            log.d("replaceResource::CRT::abt to get lock", null);
            DraftManager.getInstance().lock(noteGuid);
            log.d("replaceResource::CRT::got lock", null);
            if (exited) {
                return null;
            }
            log.d("checking valid upload size...", null);
            checkNoteSizeLimit(srcRes, dstRes, accountInfo);
            log.d("okay, valid size, continuing to try to swap resources", null);
            try {
                // Missing hashes are computed from each resource's uri. When the two hashes match,
                // nothing is rewritten, but the uri is still returned.
                if (srcRes.mResourceHash == null) {
                    srcRes.mResourceHash = HashUtils.computeHash(noteGuid, context, srcRes.uri);
                }
                if (dstRes.mResourceHash == null) {
                    dstRes.mResourceHash = HashUtils.computeHash(noteGuid, context, dstRes.uri);
                }
                if (!Arrays.equals(srcRes.mResourceHash, dstRes.mResourceHash)) {
                    in = new BufferedReader(openEnmlReader(true), 1024);
                    out = new BufferedWriter(createUnsavedWriter(), 1024);
                    ContentProcessor contentProcessor = new ContentProcessor();
                    // The old hash as hex is what replaceResourceHash looks for in the ENML.
                    String origHashHex = MessageMiscUtils.bytesToHex(srcRes.mResourceHash);
                    if (TextUtils.isEmpty(dstRes.mMime)) {
                        dstRes.mMime = MimeTypeUtil.getMimeTypeFromUri(dstRes.uri, context);
                    }
                    contentProcessor.replaceResourceHash(in, out, origHashHex,
                            new ContentProcessor.ResourceMeta(dstRes.mResourceHash, dstRes.mMime));
                    out.flush();
                    out.close();
                    in.close();
                    String oldHashHex = origHashHex;

                    // The source resource is removed first. Any values removeResource returns are
                    // applied to the new resource by its hash.
                    ContentValues cv = removeResource(srcRes, true, true);
                    addResource(context, dstRes, true);
                    if (cv.size() > 0) {
                        updateResource(dstRes.mResourceHash, cv);
                    }
                    // Every draftResources entry with the old hash now carries the new one, so
                    // later size checks and rendering see the swap.
                    for (DraftResource res : draftResources) {
                        if (Arrays.equals(res.mResourceHash, srcRes.mResourceHash)) {
                            res.mResourceHash = dstRes.mResourceHash;
                        }
                    }
                    if (simpleText != null) {
                        String newHashHex = MessageMiscUtils.bytesToHex(dstRes.mResourceHash);
                        // Only hex values wrapped in double quotes are replaced. Example: "ab12"
                        // inside quotes becomes "cd34". Hex digits and quotes have no special
                        // meaning in the regex, so the match is literal.
                        simpleText = simpleText.replaceAll("\"" + oldHashHex + "\"", "\"" + newHashHex + "\"");
                    }
                    // The rewritten ENML is committed only after the rows and in-memory state have
                    // been updated.
                    commitContent();
                }
                // Built as the notes or linked-notes uri, then /guid/resources/ and the
                // destination guid.
                return (isLinked() ? LinkedNotes.linkedNotesUri : Notes.notesUri) + "/" + noteGuid + "/resources/" + dstRes.getGuid();
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                    }
                }
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e2) {
                    }
                }
            }
        } finally {
            DraftManager.getInstance().unlock(noteGuid);
            log.d("replaceResource::CRT::released lock", null);
        }
    }

    @Override
    public synchronized Uri getSourceUri(Context context) throws IOException {
        if (isSimpleRichText()) {
            simpleRichText = false;
            usesEvernotePaths = false;
            simpleText = null;
            resources.clear();
            ensureContentPath();
        }
        // The resolver receives draftResources, so this must run after ensureLoaded.
        OrderInfo app = new LoginInfo(true, computeThumbnailSize(), new DraftResourceResolver(context, draftResources, isLinked(), account));
        String prefix = context.getString(R.string.insert_text_html_editor);
        // The same localized prefix string is passed as both constructor arguments, and output
        // passes through an HtmlFilter.
        Participant pr = new Participant(prefix, prefix);
        pr.filter = new HtmlFilter();
        File file = new File(getDraftPath(), "note-editable.html");
        FileWriter fileWriter = null;
        try {
            fileWriter = new FileWriter(file);
            // The file is the style resource, then the rendered body, then the closing tags.
            // FileWriter replaces any earlier file.
            fileWriter.write(ErrorReporter.readRawResource(context, R.raw.note_style_editable));
            writeHtmlNote2(fileWriter, app, pr);
            fileWriter.write("</body></html>");
        } finally {
            if (fileWriter != null) {
                fileWriter.close();
            }
        }
        return Uri.fromFile(file);
    }

    /**
     * Applies a checklist change at checkedAtPosition and removes the deleted checked items. It
     * then commits, sets up the content path and returns the freshly rendered HTML uri, all under
     * the note lock. It returns null once exited.
     */
    public Uri saveComplexRichText(Context context, String[] deletedCheckedItems, int checkedAtPosition) throws Exception {
        log.d("saveComplexRichText()::index=" + checkedAtPosition + "::mbIsExited=" + exited, null);
        String noteGuid = metaInfo.getNoteGuid();
        try {
            log.d("saveComplexRichText::CRT::abt to get lock", null);
            DraftManager.getInstance().lock(noteGuid);
            log.d("saveComplexRichText::CRT::got lock", null);
            if (exited) {
                return null;
            }
            Reader in = null;
            Writer out = null;
            try {
                in = new BufferedReader(openEnmlReader(true), 1024);
                out = new BufferedWriter(createUnsavedWriter(), 1024);
                new ContentProcessor().applyComplexRichText(checkedAtPosition, deletedCheckedItems, out, in);
                out.flush();
                in.close();
                in = null;
                out.close();
                out = null;
                commitContent();
                ensureContentPath();
                // getSourceUri runs while this method still holds the guid lock, and
                // writeHtmlNote2 inside it takes the same guid's lock again.
                return getSourceUri(context);
            } catch (Throwable t) {
                log.e(t.toString() + " ", t);
                throw t;
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                    }
                }
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e2) {
                    }
                }
            }
        } finally {
            DraftManager.getInstance().unlock(noteGuid);
            log.d("saveComplexRichText::CRT::released lock", null);
        }
    }

    /**
     * Overrides the value that ensureLoaded derived from parsing.
     */
    public void setSourceDescription(String sourceDescription) {
        this.sourceDescription = sourceDescription;
    }

    public void setSourceId(Integer sourceId) {
        this.sourceId = sourceId;
    }

}
