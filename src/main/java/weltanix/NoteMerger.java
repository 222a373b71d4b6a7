/*
 * Reconciles a note fetched from the server with the local copy during sync, and writes the base
 * snapshot that later merges compare against. saveNoteDraft stores the current local row as
 * draft/n1.json under the DraftManager lock, and performMerge later reads that same file back as
 * the common ancestor. performMerge loads the local row into a NoteState, lets an open editor
 * draft try its own merge first, and then handles one of three cases: overwrite by latest
 * timestamp, a three-way merge in applyMerge, or simply saving the server note when nothing local
 * is dirty. applyMerge builds two buildDiff results, base-vs-local and base-vs-server, and folds
 * the local edits into the server Note object before saving it. ValueReader converts the boxed
 * column values held in NoteState.fields to the numeric type each comparison needs.
 */
package weltanix;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.evernote.Evernote;
import com.evernote.android.edam.HexUtil;
import com.evernote.client.Account;
import com.evernote.client.NoteSyncHelper;
import com.evernote.client.SyncListener;
import com.evernote.client.SyncService;
import com.evernote.client.SyncSession;
import com.evernote.client.tracker.AnalyticsTracker;
import com.evernote.note.composer.draft.Draft;
import com.evernote.note.composer.draft.DraftNoteEditor;
import com.evernote.offlineSearch.OfflineSearchQueries;
import com.evernote.provider.ProviderHelper;
import com.evernote.util.ErrorReporter;

import contentclass.ContentClassPolicy;

import drafts.DraftManager;

import app.note.UserResult;
import app.note.Note;
import app.note.NoteAttributes;

import logging.Logger;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class NoteMerger {
    /**
     * One logger shared by all the static methods, tagged with the simple class name.
     */
    protected static final Logger LOG = new Logger(NoteMerger.class.getSimpleName(), null);

    /**
     * Column values in NoteState.fields arrive as different boxed numeric types, and these helpers
     * convert them to the type the caller needs. Any other type throws. A missing or null value
     * also ends in an exception, because getClass() is then called on null. Every column read
     * through these helpers must therefore be present and non-null.
     */
    private static class ValueReader {
        /**
         * Accepts any boxed Double, Float, Long, Short or Integer. For example, Integer 7 becomes
         * 7.0. Byte and other types are not accepted.
         */
        public static double getDouble(HashMap<String, Object> map, String column) {
            Object obj = map.get(column);
            if (obj instanceof Double) {
                return ((Double) obj).doubleValue();
            }
            if (obj instanceof Float) {
                return ((Float) obj).doubleValue();
            }
            if (obj instanceof Long) {
                return ((Long) obj).doubleValue();
            }
            if (obj instanceof Short) {
                return ((Short) obj).doubleValue();
            }
            if (obj instanceof Integer) {
                return ((Integer) obj).doubleValue();
            }
            throw new RuntimeException("bad param" + obj.getClass().toString());
        }

        /**
         * A Long is narrowed with intValue(), so values beyond the int range wrap; for example,
         * 4294967297L becomes 1. Floating-point values are rejected rather than truncated.
         */
        public static int getInt(HashMap<String, Object> map, String column) {
            Object obj = map.get(column);
            if (obj instanceof Integer) {
                return ((Integer) obj).intValue();
            }
            if (obj instanceof Long) {
                return ((Long) obj).intValue();
            }
            if (obj instanceof Short) {
                return ((Short) obj).intValue();
            }
            throw new RuntimeException("bad param" + obj.getClass().toString());
        }

        /**
         * Widens Integer and Short to long. Double and Float values are rejected.
         */
        public static long getLong(HashMap<String, Object> map, String column) {
            Object obj = map.get(column);
            if (obj instanceof Long) {
                return ((Long) obj).longValue();
            }
            if (obj instanceof Integer) {
                return ((Integer) obj).longValue();
            }
            if (obj instanceof Short) {
                return ((Short) obj).longValue();
            }
            throw new RuntimeException("bad param" + obj.getClass().toString());
        }
    }

    /**
     * Returned by buildDiff. applyMerge builds one for local edits and one for server edits since
     * the snapshot, then checks each field against the other result.
     */
    public static class MergeResult {
        // Columns whose values differ between the two compared states.
        public ArrayList<String> changedFields = new ArrayList<>();
        // Tags of the current snapshot that the other state no longer has.
        public ArrayList<String> tagChanges = new ArrayList<>();
    }

    // diffType 2 compares current with the old snapshot, diffType 1 compares current with the server note.
    private static MergeResult buildDiff(int diffType, Note serverNote, NoteState old, NoteState current, boolean isBusiness) {
        // Each tracked column is compared in turn. The new value always comes from current.fields.
        // The old value comes from old.fields when diffType is 2, or from the server Note and its
        // attributes when diffType is 1, so only one of old and serverNote is read and the other
        // may be null. Any other diffType throws at the first column. A column's name is appended
        // whenever the two values differ.
        String creatorIdField;
        String lastEditorIdField;
        MergeResult mergeResult = new MergeResult();
        // The creator and last-editor id columns are compared only for business notes. For
        // personal notes the names stay null and the block near the end is skipped.
        if (isBusiness) {
            creatorIdField = "creator_id";
            lastEditorIdField = "last_editor_id";
        } else {
            creatorIdField = null;
            lastEditorIdField = null;
        }
        // The order of names follows the order of comparison below. applyMerge dispatches by name,
        // so that order has no effect on the merge.
        ArrayList<String> changedFields = new ArrayList<>();
        String newTitle = (String) current.fields.get("title");
        String oldTitle = null;
        if (diffType == 2) {
            oldTitle = (String) old.fields.get("title");
        } else if (diffType == 1) {
            oldTitle = serverNote.getTitle();
        } else {
            throw new RuntimeException();
        }
        // TextUtils.equals treats two nulls as equal, so null against null is not a change, while
        // null against an empty string is a change.
        if (!TextUtils.equals(newTitle, oldTitle)) {
            changedFields.add("title");
        }
        long newCreated = ValueReader.getLong(current.fields, "created");
        long oldCreated = 0;
        if (diffType == 2) {
            oldCreated = ValueReader.getLong(old.fields, "created");
        } else if (diffType == 1) {
            oldCreated = serverNote.getCreated();
        } else {
            throw new RuntimeException();
        }
        if (newCreated != oldCreated) {
            changedFields.add("created");
        }
        long newUpdated = ValueReader.getLong(current.fields, "updated");
        long oldUpdated = 0;
        if (diffType == 2) {
            oldUpdated = ValueReader.getLong(old.fields, "updated");
        } else if (diffType == 1) {
            oldUpdated = serverNote.getUpdated();
        } else {
            throw new RuntimeException();
        }
        if (newUpdated != oldUpdated) {
            changedFields.add("updated");
        }
        long newDeleted = ValueReader.getLong(current.fields, "deleted");
        long oldDeleted = 0;
        if (diffType == 2) {
            oldDeleted = ValueReader.getLong(old.fields, "deleted");
        } else if (diffType == 1) {
            oldDeleted = serverNote.getDeleted();
        } else {
            throw new RuntimeException();
        }
        if (newDeleted != oldDeleted) {
            changedFields.add("deleted");
        }
        // is_active is stored as an integer in the row, and any positive value means true. For
        // example, 2 and 1 compare as equal here.
        boolean newActive = ValueReader.getInt(current.fields, "is_active") > 0;
        boolean oldActive = false;
        if (diffType == 2) {
            if (ValueReader.getInt(old.fields, "is_active") > 0) {
                oldActive = true;
            }
        } else if (diffType == 1) {
            oldActive = serverNote.isActive();
        } else {
            throw new RuntimeException();
        }
        if (newActive != oldActive) {
            changedFields.add("is_active");
        }
        String newNotebookGuid = (String) current.fields.get("notebook_guid");
        String oldNotebookGuid = null;
        if (diffType == 2) {
            oldNotebookGuid = (String) old.fields.get("notebook_guid");
        } else if (diffType == 1) {
            oldNotebookGuid = serverNote.getNotebookGuid();
        } else {
            throw new RuntimeException();
        }
        if (!TextUtils.equals(newNotebookGuid, oldNotebookGuid)) {
            changedFields.add("notebook_guid");
        }
        // Attributes are fetched only when a server note is given. With diffType 1 they are read
        // without a null check below, so the server note must carry attributes. With diffType 2,
        // attr stays null and is never read.
        NoteAttributes attr = null;
        if (serverNote != null) {
            attr = serverNote.getAttributes();
        }
        long newTaskDate = ValueReader.getLong(current.fields, "task_date");
        long oldTaskDate = 0;
        if (diffType == 2) {
            oldTaskDate = ValueReader.getLong(old.fields, "task_date");
        } else if (diffType == 1) {
            oldTaskDate = attr.getReminderOrder();
        } else {
            throw new RuntimeException();
        }
        if (newTaskDate != oldTaskDate) {
            changedFields.add("task_date");
        }
        int newTitleQuality = ValueReader.getInt(current.fields, "titleQuality");
        int oldTitleQuality = 0;
        if (diffType == 2) {
            oldTitleQuality = ValueReader.getInt(old.fields, "titleQuality");
        } else if (diffType == 1) {
            // An unset server title quality is mapped to -1, so a row value of -1 matches an unset
            // attribute. applyMerge uses the same -1 convention when it chooses the title.
            oldTitleQuality = attr.isSetNoteTitleQuality() ? attr.getNoteTitleQuality() : -1;
        } else {
            throw new RuntimeException();
        }
        if (newTitleQuality != oldTitleQuality) {
            changedFields.add("titleQuality");
        }
        long newTaskDueDate = ValueReader.getLong(current.fields, "task_due_date");
        long oldTaskDueDate = 0;
        if (diffType == 2) {
            oldTaskDueDate = ValueReader.getLong(old.fields, "task_due_date");
        } else if (diffType == 1) {
            oldTaskDueDate = attr.getReminderTime();
        } else {
            throw new RuntimeException();
        }
        if (newTaskDueDate != oldTaskDueDate) {
            changedFields.add("task_due_date");
        }
        long newTaskCompleteDate = ValueReader.getLong(current.fields, "task_complete_date");
        long oldTaskCompleteDate = 0;
        if (diffType == 2) {
            oldTaskCompleteDate = ValueReader.getLong(old.fields, "task_complete_date");
        } else if (diffType == 1) {
            oldTaskCompleteDate = attr.getReminderDoneTime();
        } else {
            throw new RuntimeException();
        }
        if (newTaskCompleteDate != oldTaskCompleteDate) {
            changedFields.add("task_complete_date");
        }
        // Coordinates are compared with exact double equality, so any difference in the stored
        // value counts as a change.
        double newLatitude = ValueReader.getDouble(current.fields, "latitude");
        double oldLatitude = 0.0;
        if (diffType == 2) {
            oldLatitude = ValueReader.getDouble(old.fields, "latitude");
        } else if (diffType == 1) {
            oldLatitude = attr.getLatitude();
        } else {
            throw new RuntimeException();
        }
        if (newLatitude != oldLatitude) {
            changedFields.add("latitude");
        }
        double newLongitude = ValueReader.getDouble(current.fields, "longitude");
        double oldLongitude = 0.0;
        if (diffType == 2) {
            oldLongitude = ValueReader.getDouble(old.fields, "longitude");
        } else if (diffType == 1) {
            oldLongitude = attr.getLongitude();
        } else {
            throw new RuntimeException();
        }
        if (newLongitude != oldLongitude) {
            changedFields.add("longitude");
        }
        double newAltitude = ValueReader.getDouble(current.fields, "altitude");
        double oldAltitude = 0.0;
        if (diffType == 2) {
            oldAltitude = ValueReader.getDouble(old.fields, "altitude");
        } else if (diffType == 1) {
            oldAltitude = attr.getAltitude();
        } else {
            throw new RuntimeException();
        }
        if (newAltitude != oldAltitude) {
            changedFields.add("altitude");
        }
        String newAuthor = (String) current.fields.get("author");
        String oldAuthor = null;
        if (diffType == 2) {
            oldAuthor = (String) old.fields.get("author");
        } else if (diffType == 1) {
            oldAuthor = attr.getAuthor();
        } else {
            throw new RuntimeException();
        }
        if (!TextUtils.equals(newAuthor, oldAuthor)) {
            changedFields.add("author");
        }
        String newSource = (String) current.fields.get("source");
        String oldSource = null;
        if (diffType == 2) {
            oldSource = (String) old.fields.get("source");
        } else if (diffType == 1) {
            oldSource = attr.getSource();
        } else {
            throw new RuntimeException();
        }
        if (!TextUtils.equals(newSource, oldSource)) {
            changedFields.add("source");
        }
        String newSourceApp = (String) current.fields.get("source_app");
        String oldSourceApp = null;
        if (diffType == 2) {
            oldSourceApp = (String) old.fields.get("source_app");
        } else if (diffType == 1) {
            oldSourceApp = attr.getSourceApplication();
        } else {
            throw new RuntimeException();
        }
        if (!TextUtils.equals(newSourceApp, oldSourceApp)) {
            changedFields.add("source_app");
        }
        String newSourceUrl = (String) current.fields.get("source_url");
        String oldSourceUrl = null;
        if (diffType == 2) {
            oldSourceUrl = (String) old.fields.get("source_url");
        } else if (diffType == 1) {
            oldSourceUrl = attr.getSourceURL();
        } else {
            throw new RuntimeException();
        }
        if (!TextUtils.equals(newSourceUrl, oldSourceUrl)) {
            changedFields.add("source_url");
        }
        long newSubjectDate = ValueReader.getLong(current.fields, "subject_date");
        long oldSubjectDate = 0;
        if (diffType == 2) {
            oldSubjectDate = ValueReader.getLong(old.fields, "subject_date");
        } else if (diffType == 1) {
            oldSubjectDate = attr.getSubjectDate();
        } else {
            throw new RuntimeException();
        }
        if (newSubjectDate != oldSubjectDate) {
            changedFields.add("subject_date");
        }
        long newNoteShareDate = ValueReader.getLong(current.fields, "note_share_date");
        long oldNoteShareDate = 0;
        if (diffType == 2) {
            oldNoteShareDate = ValueReader.getLong(old.fields, "note_share_date");
        } else if (diffType == 1) {
            oldNoteShareDate = attr.getShareDate();
        } else {
            throw new RuntimeException();
        }
        if (newNoteShareDate != oldNoteShareDate) {
            changedFields.add("note_share_date");
        }
        String newContentClass = (String) current.fields.get("content_class");
        String oldContentClass = null;
        if (diffType == 2) {
            oldContentClass = (String) old.fields.get("content_class");
        } else if (diffType == 1) {
            oldContentClass = attr.getContentClass();
        } else {
            throw new RuntimeException();
        }
        if (!TextUtils.equals(newContentClass, oldContentClass)) {
            changedFields.add("content_class");
        }
        String newPlaceName = (String) current.fields.get("place_name");
        String oldPlaceName = null;
        if (diffType == 2) {
            oldPlaceName = (String) old.fields.get("place_name");
        } else if (diffType == 1) {
            oldPlaceName = attr.getPlaceName();
        } else {
            throw new RuntimeException();
        }
        if (!TextUtils.equals(newPlaceName, oldPlaceName)) {
            changedFields.add("place_name");
        }
        String newConflictGuid = (String) current.fields.get("conflict_guid");
        String oldConflictGuid = null;
        if (diffType == 2) {
            oldConflictGuid = (String) old.fields.get("conflict_guid");
        } else if (diffType == 1) {
            oldConflictGuid = attr.getConflictSourceNoteGuid();
        } else {
            throw new RuntimeException();
        }
        if (!TextUtils.equals(newConflictGuid, oldConflictGuid)) {
            changedFields.add("conflict_guid");
        }
        if (isBusiness) {
            int newCreatorId = ValueReader.getInt(current.fields, creatorIdField);
            int oldCreatorId = 0;
            if (diffType == 2) {
                oldCreatorId = ValueReader.getInt(old.fields, creatorIdField);
            } else if (diffType == 1) {
                oldCreatorId = attr.getCreatorId();
            } else {
                throw new RuntimeException();
            }
            if (newCreatorId != oldCreatorId) {
                changedFields.add(creatorIdField);
            }
            int newLastEditorId = ValueReader.getInt(current.fields, lastEditorIdField);
            int oldLastEditorId = 0;
            if (diffType == 2) {
                oldLastEditorId = ValueReader.getInt(old.fields, lastEditorIdField);
            } else if (diffType == 1) {
                oldLastEditorId = attr.getLastEditorId();
            } else {
                throw new RuntimeException();
            }
            if (newLastEditorId != oldLastEditorId) {
                changedFields.add(lastEditorIdField);
            }
        }
        // Replaces the empty list that MergeResult was created with.
        mergeResult.changedFields = changedFields;
        // Tag changes are one-directional: only tags present in current but absent from the other
        // side are reported, and tags the other side added are ignored. For example, current {a,b}
        // against old {b,c} gives [a].
        if (diffType == 2) {
            for (String tagGuid : current.tagGuids) {
                if (!old.tagGuids.contains(tagGuid)) {
                    mergeResult.tagChanges.add(tagGuid);
                }
            }
        } else {
            // A null server tag list makes every current tag count as missing on the server.
            List<String> serverTags = serverNote.getTagGuids();
            for (String currentTag : current.tagGuids) {
                if (serverTags == null || !serverTags.contains(currentTag)) {
                    mergeResult.tagChanges.add(currentTag);
                }
            }
        }
        return mergeResult;
    }

    /**
     * Three ways out: an open editor whose draft merge reports an outcome is handled first;
     * otherwise a dirty local note is either overwritten by the newer side or merged three-way;
     * otherwise the server note is simply stored. serverNote must have attributes, because they
     * are read unconditionally below. Several branches return early without running the final
     * refresh calls.
     */
    public static void performMerge(Account account, String guid, boolean isBusiness, Note serverNote, SyncSession syncService, SyncListener syncListener, SyncSession linkedSyncService, UserResult linkedContext, String notebookGuid, String traceId) throws Exception {
        Context context = Evernote.getAppContext();
        // Loads the current local row. Its fields drive the branch choice, and the same object is
        // passed on as the local side of the diffs.
        NoteState localContents = new NoteState(account, guid, isBusiness);
        byte[] localContentHash;
        double latitude;
        double longitude;
        String contentClass;
        long localUpdated;
        boolean dirty;
        boolean cached;
        long localContentLength;
        // Both branches read the same set of columns from the local row.
        if (!isBusiness) {
            cached = ValueReader.getInt(localContents.fields, "cached") > 0;
            // The stored hex content hash is turned into bytes so NoteSyncHelper.contentsEqual can
            // compare it with the server's hash and length.
            localContentHash = HexUtil.hexToBytes((String) localContents.fields.get("content_hash"));
            localContentLength = ValueReader.getLong(localContents.fields, "content_length");
            latitude = ValueReader.getDouble(localContents.fields, "latitude");
            longitude = ValueReader.getDouble(localContents.fields, "longitude");
            contentClass = (String) localContents.fields.get("content_class");
            localUpdated = ValueReader.getLong(localContents.fields, "updated");
            dirty = ValueReader.getInt(localContents.fields, "dirty") > 0;
            String localNotebookGuid = (String) localContents.fields.get("notebook_guid");
        } else {
            cached = ValueReader.getInt(localContents.fields, "cached") > 0;
            localContentHash = HexUtil.hexToBytes((String) localContents.fields.get("content_hash"));
            localContentLength = ValueReader.getLong(localContents.fields, "content_length");
            latitude = ValueReader.getDouble(localContents.fields, "latitude");
            longitude = ValueReader.getDouble(localContents.fields, "longitude");
            contentClass = (String) localContents.fields.get("content_class");
            localUpdated = ValueReader.getLong(localContents.fields, "updated");
            dirty = ValueReader.getInt(localContents.fields, "dirty") > 0;
            String localNotebookGuid = (String) localContents.fields.get("notebook_guid");
        }
        // With no policy for the content class, the value defaults to 2. That value enables the
        // in-editor merge below, and every value except 5 leads to the three-way merge when the
        // note is dirty. Policy 5 selects overwrite-by-latest.
        ContentClassPolicy policy = ContentClassPolicy.forContentClass(contentClass);
        int contentConflictPolicy = policy != null ? policy.getPolicy() : 2;
        NoteAttributes attrs = serverNote.getAttributes();
        // Counts as a location change only when the local latitude and longitude are both non-zero
        // and either one differs from the server. For example, a local (0.0, 10.0) never counts,
        // whatever the server holds.
        boolean locationChanged = latitude != 0.0 && longitude != 0.0 && (attrs.getLatitude() != latitude || attrs.getLongitude() != longitude);
        boolean isEditorActive = DraftManager.getInstance().isOpenInEditor(guid);
        LOG.logDebug("performMerge:Note conflict...policy=" + app.text.AppStringHelper.conflictPolicyText(contentConflictPolicy) + "::editing=" + isEditorActive + "::dirty=" + dirty, null);
        // Path of the snapshot JSON. It is the same draft/n1.json file that saveNoteDraft writes,
        // and it serves as the merge base.
        String draftFile = app.text.TextJoinHelper.concatThree(account.getFileHelper().getNotePath(guid, isBusiness, false), "/draft/", "n1.json");
        File draftF = new File(draftFile);
        NoteState draftLocalContents = null;
        if (isEditorActive) {
            Draft draft = DraftManager.getInstance().getDraft(guid);
            boolean abort = false;
            boolean applyLocal = false;
            if (contentConflictPolicy == 2 && isEditorActive) {
                try {
                    // For a dirty note, the saved snapshot stands in for the draft contents;
                    // otherwise the local row is used. The type 1 diff then compares that state
                    // with the server note, and Draft.mergeServerNote runs only when some field or
                    // tag differs.
                    draftLocalContents = dirty ? new NoteState(draftF) : localContents;
                    if (draft != null) {
                        MergeResult mergeResult = buildDiff(1, serverNote, localContents, draftLocalContents, isBusiness);
                        if (!mergeResult.changedFields.isEmpty() || !mergeResult.tagChanges.isEmpty()) {
                            // 3 returns at once without saving anything. 4 or 2 set applyLocal,
                            // and 6 sets abort. Any other code falls through to the dirty or clean
                            // handling below.
                            int merge = draft.mergeServerNote(context, serverNote);
                            if (merge == 3) {
                                return;
                            }
                            applyLocal = merge == 4 || merge == 2;
                            abort = merge == 6;
                        }
                    }
                } catch (Exception e) {
                    // The failure is logged and swallowed, so both flags stay false and control
                    // continues into the normal paths. draftLocalContents may already be set at
                    // this point and is reused as the merge base.
                    LOG.logError("performMerge:Error in handing merge for in-editing note", e);
                }
            }
            // Both outcomes store the server note with content marked as not equal and then
            // refresh the provider. On abort, the stored draft is also reset and discarded. draft
            // is non-null here, because both flags are set only inside the draft != null block.
            if (applyLocal || abort) {
                if (isBusiness) {
                    NoteSyncHelper.saveLinkedNote(context, account, guid, serverNote, false, locationChanged, notebookGuid, linkedSyncService, linkedContext, 0, false);
                } else {
                    NoteSyncHelper.saveNote(context, account, guid, serverNote, false, locationChanged, true, syncService, syncListener, 0, false);
                }
                ProviderHelper.refreshNote(account, guid, isBusiness);
                if (abort) {
                    ProviderHelper.resetNoteDraft(account, guid, isBusiness);
                    draft.discard();
                }
                return;
            }
        }
        // Local edits are pending, so the server version cannot simply replace the local one.
        if (dirty) {
            // True when the server content hash and length match the local row's.
            boolean contentsEqual = NoteSyncHelper.contentsEqual(serverNote, localContentHash, localContentLength);
            if (contentConflictPolicy == 5) {
                LOG.logDebug("performMerge:content class policy is to overwrite", null);
                // Overwrite by latest: if the server's updated time is not newer, local wins and
                // the method returns without saving. This also skips finishMerge and the refresh,
                // so the note stays dirty. For example, server 1000 against local 1000 keeps the
                // client version.
                if (serverNote.getUpdated() <= localUpdated) {
                    LOG.logDebug("performMerge::OVERWRITE_WITH_LATEST::client wins::skip the update", null);
                    return;
                }
                LOG.logDebug("performMerge::OVERWRITE_WITH_LATEST::server wins", null);
                if (isBusiness) {
                    NoteSyncHelper.overwriteLinkedNote(context, account, guid, serverNote, contentsEqual, locationChanged, notebookGuid, linkedSyncService);
                } else {
                    NoteSyncHelper.overwriteNote(account, guid, serverNote, contentsEqual, locationChanged, syncService, syncListener);
                }
            } else {
                try {
                    // Reuses the state loaded in the editor path if one exists; otherwise reads
                    // the snapshot file as the base. Any failure loading it, or anywhere in
                    // applyMerge, lands in the catch below.
                    NoteState snapshotContents = draftLocalContents == null ? new NoteState(draftF) : draftLocalContents;
                    // contentsEqual is passed both as the content comparison and as
                    // contentUpToDate, and hasWon is true.
                    applyMerge(context, account, guid, isBusiness, contentsEqual, serverNote, snapshotContents, localContents, syncService, syncListener, linkedSyncService, linkedContext, notebookGuid, locationChanged, contentsEqual, true);
                } catch (Throwable tr) {
                    LOG.logError("3way merge failed, forking", tr);
                    ErrorReporter.report(new Exception("3way fail:" + tr.toString()));
                    try {
                        DraftNoteEditor.createConflictNote(context, account, guid, notebookGuid, isBusiness);
                    } catch (Throwable tr2) {
                        LOG.logError("3way merge forking failed:", tr2);
                        ErrorReporter.report(new Exception("3 way merge forking failed,err:" + tr2.toString()));
                    }
                    if (isBusiness) {
                        NoteSyncHelper.saveLinkedNote(context, account, guid, serverNote, contentsEqual, locationChanged, notebookGuid, linkedSyncService, linkedContext, 0, false);
                    } else {
                        NoteSyncHelper.saveNote(context, account, guid, serverNote, contentsEqual, locationChanged, true, syncService, syncListener, 0, false);
                    }
                    SyncService.requestSync(context, null, "3way-merge-err-fork");
                    AnalyticsTracker.trackEvent("internal_android", "note_forked_err", tr.toString(), 0L);
                }
            }
            // Runs after both the overwrite and the merge branches, including the fork fallback.
            // It finishes the merge bookkeeping, refreshes the provider and marks the note for
            // offline search reindexing.
            NoteSyncHelper.finishMerge(account, guid);
            ProviderHelper.refreshNote(account, guid, isBusiness);
            OfflineSearchQueries.markDirty(null, guid, null);
        } else {
            // Nothing local is pending. Content counts as equal only if the note body is also
            // cached, so an uncached note is saved as if its content changed.
            boolean contentsEqual = cached && NoteSyncHelper.contentsEqual(serverNote, localContentHash, localContentLength);
            LOG.logDebug("performMerge:Cached & contentsEqual = " + contentsEqual, null);
            if (isBusiness) {
                NoteSyncHelper.saveLinkedNote(context, account, guid, serverNote, contentsEqual, locationChanged, notebookGuid, linkedSyncService, linkedContext, 0, false);
            } else {
                NoteSyncHelper.saveNote(context, account, guid, serverNote, contentsEqual, locationChanged, true, syncService, syncListener, 0, false);
            }
            // The provider is refreshed only when the stored content actually changed.
            if (!contentsEqual) {
                ProviderHelper.refreshNote(account, guid, isBusiness);
            }
        }
    }

    /**
     * Three-way merge with snapshotContents as the common base, localContents as the local side,
     * and newLocalNote, the server note, as the other side. newLocalNote and its attributes are
     * changed in place into the merged result and then saved. When both sides changed the note
     * body, the note is forked instead.
     */
    private static void applyMerge(Context context, Account account, String guid, boolean isBusiness, boolean contentsEqual, Note newLocalNote, NoteState snapshotContents, NoteState localContents, SyncSession syncService, SyncListener syncListener, SyncSession linkedSyncService, UserResult linkedContext, String notebookGuid, boolean locationChanged, boolean contentUpToDate, boolean hasWon) throws Exception {
        boolean contentUnchanged;
        // When local and server content differ, the server content is compared with the snapshot.
        // If the server body also changed since the snapshot, both sides edited it and the note
        // forks. Otherwise only the local body changed, and contentUnchanged makes the local hash
        // and length carry over below.
        if (!contentsEqual) {
            byte[] hash = newLocalNote.getContentHash();
            int length = newLocalNote.getContentLength();
            if (ValueReader.getInt(snapshotContents.fields, "content_length") != length || !Arrays.equals(hash, HexUtil.hexToBytes((String) snapshotContents.fields.get("content_hash")))) {
                // Content changed on both sides: fork into a conflict note.
                DraftNoteEditor.createConflictNote(context, account, guid, notebookGuid, isBusiness);
                if (isBusiness) {
                    NoteSyncHelper.saveLinkedNote(context, account, guid, newLocalNote, contentUpToDate, locationChanged, notebookGuid, linkedSyncService, linkedContext, 0, false);
                } else {
                    NoteSyncHelper.saveNote(context, account, guid, newLocalNote, contentUpToDate, locationChanged, hasWon, syncService, syncListener, 0, false);
                }
                SyncService.requestSync(context, null, "3way-merge-fork");
                AnalyticsTracker.trackEvent("internal_android", "note_forked", "", 0L);
                return;
            }
            LOG.logDebug("performMerge: content has not changed on server, local only", null);
            contentUnchanged = true;
        } else {
            contentUnchanged = false;
        }
        // localDiff lists columns the local row changed since the snapshot, and its tagChanges are
        // snapshot tags no longer present locally. serverDiff gives the same for the server note.
        // Both use the snapshot as the current side.
        MergeResult localDiff = buildDiff(2, null, localContents, snapshotContents, isBusiness);
        MergeResult serverDiff = buildDiff(1, newLocalNote, null, snapshotContents, isBusiness);
        String creatorIdField;
        String lastEditorIdField;
        if (!isBusiness) {
            creatorIdField = null;
            lastEditorIdField = null;
        } else {
            creatorIdField = "creator_id";
            lastEditorIdField = "last_editor_id";
        }
        long serverUpdated = newLocalNote.getUpdated();
        long localUpdated = ValueReader.getLong(localContents.fields, "updated");
        boolean localWins;
        // Tie-break rule: local wins when its updated time is at least the server's, and the
        // merged note then takes the local time. For example, local 2000 against server 1500 sets
        // localWins and gives updated 2000.
        if (localUpdated >= serverUpdated) {
            newLocalNote.setUpdated(localUpdated);
            localWins = true;
        } else {
            localWins = false;
        }
        NoteAttributes attrs = newLocalNote.getAttributes();
        // General rule for each field changed locally: if the server left it alone, the local
        // value is taken; if both sides changed it, the local value is taken only when localWins.
        // Title, deleted and task_complete_date follow their own rules.
        for (String field : localDiff.changedFields) {
            // Title is decided by title quality, not by serverDiff. If the qualities differ, a
            // local -1 takes the local title and a server -1 (unset) keeps the server one;
            // otherwise localWins decides. Taking the local title clears the server's quality
            // attribute.
            if (field.equals("title")) {
                int localTitleQuality = ValueReader.getInt(localContents.fields, "titleQuality");
                int currentTitleQuality;
                if (attrs.isSetNoteTitleQuality()) {
                    currentTitleQuality = attrs.getNoteTitleQuality();
                } else {
                    currentTitleQuality = -1;
                }
                boolean takeLocalTitle;
                if (localTitleQuality != currentTitleQuality) {
                    if (localTitleQuality == -1) {
                        takeLocalTitle = true;
                    } else if (currentTitleQuality == -1) {
                        takeLocalTitle = false;
                    } else {
                        takeLocalTitle = localWins;
                    }
                } else {
                    takeLocalTitle = localWins;
                }
                if (takeLocalTitle) {
                    newLocalNote.setTitle((String) localContents.fields.get("title"));
                    attrs.setNoteTitleQualityIsSet(false);
                }
            } else if (field.equals("created")) {
                if (serverDiff.changedFields.contains("created")) {
                    if (localWins) {
                        newLocalNote.setCreated(ValueReader.getLong(localContents.fields, "created"));
                    }
                } else {
                    newLocalNote.setCreated(ValueReader.getLong(localContents.fields, "created"));
                }
            } else if (field.equals("notebook_guid")) {
                if (serverDiff.changedFields.contains("notebook_guid")) {
                    if (localWins) {
                        newLocalNote.setNotebookGuid((String) localContents.fields.get("notebook_guid"));
                    }
                } else {
                    newLocalNote.setNotebookGuid((String) localContents.fields.get("notebook_guid"));
                }
            } else if (field.equals("deleted")) {
                // Keeps the smaller deletion time of the two. For example, server 500 against
                // local 300 gives 300, and a local 0 against server 500 gives 0.
                long noteDeleted = newLocalNote.getDeleted();
                long localDeleted = ValueReader.getLong(localContents.fields, "deleted");
                if (localDeleted < noteDeleted) {
                    newLocalNote.setDeleted(localDeleted);
                }
            } else if (field.equals("is_active")) {
                if (serverDiff.changedFields.contains("is_active")) {
                    if (localWins) {
                        newLocalNote.setActive(ValueReader.getInt(localContents.fields, "is_active") > 0);
                    }
                } else {
                    newLocalNote.setActive(ValueReader.getInt(localContents.fields, "is_active") > 0);
                }
            } else if (field.equals("task_date")) {
                if (serverDiff.changedFields.contains("task_date")) {
                    if (localWins) {
                        attrs.setReminderOrder(ValueReader.getLong(localContents.fields, "task_date"));
                    }
                } else {
                    attrs.setReminderOrder(ValueReader.getLong(localContents.fields, "task_date"));
                }
            } else if (field.equals("task_complete_date")) {
                // When both sides changed the completion time, the later one wins regardless of
                // localWins. For example, local 900 against server 700 sets 900.
                long localReminderDoneTime = ValueReader.getLong(localContents.fields, "task_complete_date");
                if (serverDiff.changedFields.contains("task_complete_date")) {
                    if (localReminderDoneTime > attrs.getReminderDoneTime()) {
                        attrs.setReminderDoneTime(localReminderDoneTime);
                    }
                } else {
                    attrs.setReminderDoneTime(localReminderDoneTime);
                }
            } else if (field.equals("task_due_date")) {
                if (serverDiff.changedFields.contains("task_due_date")) {
                    if (localWins) {
                        attrs.setReminderTime(ValueReader.getLong(localContents.fields, "task_due_date"));
                    }
                } else {
                    attrs.setReminderTime(ValueReader.getLong(localContents.fields, "task_due_date"));
                }
            } else if (field.equals("subject_date")) {
                if (serverDiff.changedFields.contains("subject_date")) {
                    if (localWins) {
                        attrs.setSubjectDate(ValueReader.getLong(localContents.fields, "subject_date"));
                    }
                } else {
                    attrs.setSubjectDate(ValueReader.getLong(localContents.fields, "subject_date"));
                }
            } else if (field.equals("latitude")) {
                if (serverDiff.changedFields.contains("latitude")) {
                    if (localWins) {
                        attrs.setLatitude(ValueReader.getDouble(localContents.fields, "latitude"));
                    }
                } else {
                    attrs.setLatitude(ValueReader.getDouble(localContents.fields, "latitude"));
                }
            } else if (field.equals("longitude")) {
                if (serverDiff.changedFields.contains("longitude")) {
                    if (localWins) {
                        attrs.setLongitude(ValueReader.getDouble(localContents.fields, "longitude"));
                    }
                } else {
                    attrs.setLongitude(ValueReader.getDouble(localContents.fields, "longitude"));
                }
            } else if (field.equals("altitude")) {
                if (serverDiff.changedFields.contains("altitude")) {
                    if (localWins) {
                        attrs.setAltitude(ValueReader.getDouble(localContents.fields, "altitude"));
                    }
                } else {
                    attrs.setAltitude(ValueReader.getDouble(localContents.fields, "altitude"));
                }
            } else if (field.equals("author")) {
                if (serverDiff.changedFields.contains("author")) {
                    if (localWins) {
                        attrs.setAuthor((String) localContents.fields.get("author"));
                    }
                } else {
                    attrs.setAuthor((String) localContents.fields.get("author"));
                }
            } else if (field.equals("source")) {
                if (serverDiff.changedFields.contains("source")) {
                    if (localWins) {
                        attrs.setSource((String) localContents.fields.get("source"));
                    }
                } else {
                    attrs.setSource((String) localContents.fields.get("source"));
                }
            } else if (field.equals("source_url")) {
                if (serverDiff.changedFields.contains("source_url")) {
                    if (localWins) {
                        attrs.setSourceURL((String) localContents.fields.get("source_url"));
                    }
                } else {
                    attrs.setSourceURL((String) localContents.fields.get("source_url"));
                }
            } else if (field.equals("source_app")) {
                if (serverDiff.changedFields.contains("source_app")) {
                    if (localWins) {
                        attrs.setSourceApplication((String) localContents.fields.get("source_app"));
                    }
                } else {
                    attrs.setSourceApplication((String) localContents.fields.get("source_app"));
                }
            } else if (field.equals("note_share_date")) {
                if (serverDiff.changedFields.contains("note_share_date")) {
                    if (localWins) {
                        attrs.setShareDate(ValueReader.getLong(localContents.fields, "note_share_date"));
                    }
                } else {
                    attrs.setShareDate(ValueReader.getLong(localContents.fields, "note_share_date"));
                }
            } else if (field.equals("place_name")) {
                if (serverDiff.changedFields.contains("place_name")) {
                    if (localWins) {
                        attrs.setPlaceName((String) localContents.fields.get("place_name"));
                    }
                } else {
                    attrs.setPlaceName((String) localContents.fields.get("place_name"));
                }
            } else if (field.equals("content_class")) {
                if (serverDiff.changedFields.contains("content_class")) {
                    if (localWins) {
                        attrs.setContentClass((String) localContents.fields.get("content_class"));
                    }
                } else {
                    attrs.setContentClass((String) localContents.fields.get("content_class"));
                }
            } else if (field.equals(creatorIdField)) {
                if (serverDiff.changedFields.contains(creatorIdField)) {
                    if (localWins) {
                        attrs.setCreatorId(ValueReader.getInt(localContents.fields, creatorIdField));
                    }
                } else {
                    attrs.setCreatorId(ValueReader.getInt(localContents.fields, creatorIdField));
                }
            } else if (field.equals(lastEditorIdField)) {
                if (serverDiff.changedFields.contains(lastEditorIdField)) {
                    if (localWins) {
                        attrs.setLastEditorId(ValueReader.getInt(localContents.fields, lastEditorIdField));
                    }
                } else {
                    attrs.setLastEditorId(ValueReader.getInt(localContents.fields, lastEditorIdField));
                }
            } else if (field.equals("conflict_guid")) {
                if (serverDiff.changedFields.contains("conflict_guid")) {
                    if (localWins) {
                        attrs.setConflictSourceNoteGuid((String) localContents.fields.get("conflict_guid"));
                    }
                } else {
                    attrs.setConflictSourceNoteGuid((String) localContents.fields.get("conflict_guid"));
                }
            }
        }
        // If only the server changed is_active and local wins, the merged note is forced active
        // and its deletion time is cleared. This applies whatever value the server set.
        for (String field : serverDiff.changedFields) {
            if (field.equals("is_active") && !localDiff.changedFields.contains("is_active") && localWins) {
                newLocalNote.setActive(true);
                newLocalNote.setDeleted(0L);
                newLocalNote.setDeletedIsSet(false);
            }
        }
        // Tags are the union of local and server, minus any tag either side dropped since the
        // snapshot. For example, snapshot {a,b}, local {a,c} and server {a,b,d} give the union
        // {a,b,c,d}, and removing the locally dropped b leaves {a,c,d}. HashSet does not keep the
        // original order.
        HashSet<String> combinedTags = new HashSet<>();
        combinedTags.addAll(localContents.tagGuids);
        List<String> newTags = newLocalNote.getTagGuids();
        if (newTags != null) {
            combinedTags.addAll(newTags);
        }
        for (String tag : serverDiff.tagChanges) {
            combinedTags.remove(tag);
        }
        for (String tag : localDiff.tagChanges) {
            combinedTags.remove(tag);
        }
        newLocalNote.setTagGuids(new ArrayList<>(combinedTags));
        newLocalNote.setAttributes(attrs);
        // The server body matches the snapshot, so the local body is kept by copying its length
        // and hash, and the save treats the content as current.
        if (contentUnchanged) {
            newLocalNote.setContentLength(ValueReader.getInt(localContents.fields, "content_length"));
            newLocalNote.setContentHash(HexUtil.hexToBytes((String) localContents.fields.get("content_hash")));
            contentUpToDate = true;
        }
        // This save passes true as its last argument, while every save call in performMerge passes
        // false. The offline search index is marked only for personal notes.
        if (isBusiness) {
            NoteSyncHelper.saveLinkedNote(context, account, guid, newLocalNote, contentUpToDate, locationChanged, notebookGuid, linkedSyncService, linkedContext, 0, true);
        } else {
            NoteSyncHelper.saveNote(context, account, guid, newLocalNote, contentUpToDate, locationChanged, hasWon, syncService, syncListener, 0, true);
            if (contentUnchanged) {
                OfflineSearchQueries.markDirty(null, guid, null);
            }
        }
        AnalyticsTracker.trackEvent("internal_android", "note_merged", "", 0L);
    }

    /**
     * Writes the current local row to draft/n1.json, which performMerge later reads as the merge
     * base. The write happens under the DraftManager lock for this guid and is skipped when the UI
     * helper says so. Any error is logged and swallowed, and the unlock runs in finally whatever
     * happens.
     */
    public static void saveNoteDraft(@NonNull Account account, String guid, boolean isBusiness) {
        try {
            DraftManager.getInstance().lock(guid);
            if (!account.getUiHelper().shouldSkipSnapshot(guid, isBusiness)) {
                String foldersFile = account.getFileHelper().getNotePath(guid, isBusiness, false);
                File folder = new File(foldersFile + "/draft");
                // The result of mkdirs is not checked. If the folder cannot be created, the write
                // below fails and is logged by the catch.
                if (!folder.exists()) {
                    folder.mkdirs();
                }
                LOG.logDebug("writing n2c json", null);
                new NoteState(account, guid, isBusiness).writeToFile(new File(foldersFile + "/draft/n1.json"));
                LOG.logDebug("written n2c json", null);
            }
        } catch (Throwable th) {
            LOG.logError(th, null);
        } finally {
            try {
                DraftManager.getInstance().unlock(guid);
            } catch (IOException e) {
                // unlock failures are ignored
            }
        }
    }
}
