/*
 * Holds one-off data fixes that run outside the table rebuilds. upgradeAfterMessageSyncSuccessful
 * drives two of them: copying note restrictions into linked_notes, and copying the same_business
 * flag from user profiles to identities. Each is guarded by a stored preference, so it repeats on
 * later calls until it succeeds. Those two fixes catch their own exceptions, report them and
 * return false instead of throwing. recomputeNoteSizesWithLocalValues stands apart: it rewrites
 * the size of every note and notebook from a per-note size computed by the account.
 */
package com.evernote.provider.dbupgrade;

import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.Evernote;
import com.evernote.AppPreferences;
import com.evernote.client.Account;
import com.evernote.client.AppAccountInfo;
import com.evernote.publicinterface.ProviderUris;
import com.evernote.util.ErrorReporter;
import com.evernote.util.Global;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import converter.CursorConverter;
import query.QueryResult;
import com.evernote.provider.ProviderQuery;

import app.log.AppLogger;

public class MiscUpgrade {

    /**
     * Compared with the stored MSG_UPGRADE_VERSION preference; raising this value makes
     * fixIsSameBusiness run again wherever the stored value is lower, until it succeeds.
     */
    private static final int MSG_UPGRADE_VERSION = 1;

    private static final boolean DEBUG = Global.features().isEnabled();

    protected static final AppLogger LOGGER = new AppLogger("MiscUpgrade", null);

    /**
     * Marks identities as same_business when their user_id belongs to a user profile
     * that is already marked as same_business.
     */
    public static boolean fixIsSameBusiness() {
        // Returns true with no changes when the account info is missing, the account is not a
        // business user or member, or no profile is marked same_business. It returns false only
        // when an exception is caught.
        try {
            AppAccountInfo accountInfo = Global.accountManager().getAccount().getInfo();

            if (accountInfo == null || !accountInfo.isBusinessUserOrMember()) {
                return true;
            }

            Set<Integer> sameBusinessUserIds = new HashSet<Integer>();
            String[] sameBusinessUserColumns = new String[]{"user_id"};
            String sameBusinessWhere = "same_business=1";
            Cursor cursor = null;
            try {
                cursor = Global.defaultAccount().getNoteProvider().query(ProviderUris.UserProfiles.contentUri, sameBusinessUserColumns, sameBusinessWhere, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        sameBusinessUserIds.add(cursor.getInt(0));
                    } while (cursor.moveToNext());
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                    // Clearing the reference stops the second finally from closing this cursor
                    // again if the identity query throws before cursor is reassigned.
                    cursor = null;
                }
            }

            if (sameBusinessUserIds.isEmpty()) {
                return true;
            }

            String[] identityUserColumns = new String[]{"user_id"};
            // Only identities that have a user_id and are not yet flagged are scanned, so a repeat
            // run skips identities already fixed.
            String identityUserWhere = "user_id NOT NULL AND same_business=0";

            try {
                ContentValues cv = new ContentValues();
                cursor = Global.defaultAccount().getNoteProvider().query(ProviderUris.Identities.contentUri, identityUserColumns, identityUserWhere, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        int userId = cursor.getInt(0);
                        if (sameBusinessUserIds.contains(userId)) {
                            cv.clear();
                            cv.put("same_business", Boolean.TRUE);
                            String identityWhere = "user_id=?";
                            String[] identityArgs = {Long.toString(userId)};
                            // The update matches every identity with this user_id, so its count
                            // can differ from one. Any count other than 1 is logged as an error
                            // but does not fail the method.
                            int rowsUpdated = Global.defaultAccount().getTimer().update(ProviderUris.Identities.contentUri, cv, identityWhere, identityArgs);
                            if (DEBUG) {
                                LOGGER.d("Updated identity, rowsUpdated is " + rowsUpdated, null);
                            }
                            if (rowsUpdated != 1) {
                                // This really should not happen.
                                LOGGER.e("Update of identity didn't go as expected.  RowsUpdated is " + rowsUpdated, null);
                            }
                        }
                    } while (cursor.moveToNext());
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            ErrorReporter.reportError(e);
            LOGGER.e("error", e);
            return false;
        }

        return true;
    }

    /**
     * For each notebook guid, sums computeNoteSize over the notes whose notebook_guid matches,
     * writes each note's size, then writes the total into the notebook. A notebook with no notes
     * gets size 0, and notes whose notebook_guid is not in notebooks are left unchanged.
     * Exceptions propagate to the caller.
     */
    public static void recomputeNoteSizesWithLocalValues(SQLiteDatabase db, Account account) {
        class NoteMeta {
            String guid;
            long contentLength;
        }

        List<String> allNotebookGuids = QueryResult.of(ProviderQuery.from("notebooks")
                .select("guid").on(db)).fetchAll(CursorConverter.STRING_CONVERTER);

        // Reads columns by name, so the select list must include guid and content_length.
        CursorConverter<NoteMeta> converter = new CursorConverter<NoteMeta>() {
            @Nullable
            @Override
            public NoteMeta convert(@NonNull Cursor cursor) {
                NoteMeta meta = new NoteMeta();
                meta.guid = cursor.getString(cursor.getColumnIndex("guid"));
                meta.contentLength = cursor.getLong(cursor.getColumnIndex("content_length"));
                return meta;
            }
        };
        // The ContentValues and the one-element argument array are reused for every update, so
        // each use clears or overwrites them first.
        ContentValues cv = new ContentValues();
        String[] noteUpdateArgs = new String[1];

        for (String notebookGuid : allNotebookGuids) {
            long notebookSize = 0;
            for (NoteMeta note : QueryResult.of(ProviderQuery.from("notes")
                    .select("guid", "content_length")
                    .where("notebook_guid=?")
                    .bind(notebookGuid)
                    .on(db)).fetchAll(converter)) {
                long noteSize = account.getUiHelper().computeNoteSize(note.guid, note.contentLength, db);
                notebookSize += noteSize;
                cv.clear();
                cv.put("size", noteSize);
                noteUpdateArgs[0] = note.guid;
                db.update("notes", cv, "guid=?", noteUpdateArgs);
            }
            cv.clear();
            cv.put("size", notebookSize);
            noteUpdateArgs[0] = notebookGuid;
            db.update("notebooks", cv, "guid=?", noteUpdateArgs);
        }
    }

    public static void upgradeAfterMessageSyncSuccessful() {
        SharedPreferences prefs = AppPreferences.getPreferences(Evernote.getAppContext());

        // Fill in restriction values for linked_notes while that upgrade is still pending.
        if (prefs.getBoolean("UPGRADE_6_1_FILL_NOTE_RESTRICTIONS", false)) {
            boolean result = MiscUpgrade.upgradeToVersion_97();
            if (result) {
                // The flag is removed only after success, so a failed copy runs again on the next
                // call.
                prefs.edit().remove("UPGRADE_6_1_FILL_NOTE_RESTRICTIONS").commit();
            }
        }

        // A missing preference reads as 0, which is below MSG_UPGRADE_VERSION (1), so the fix
        // runs. After it succeeds, 1 is stored and later calls skip it.
        int msgUpgradeVersion = prefs.getInt("MSG_UPGRADE_VERSION", 0);

        if (msgUpgradeVersion < MSG_UPGRADE_VERSION) {
            boolean result = fixIsSameBusiness();
            if (result) {
                prefs.edit().putInt("MSG_UPGRADE_VERSION", MSG_UPGRADE_VERSION).commit();
            }
        }
    }

    /**
     * Copies the note_restrictions values of notes into the matching rows of linked_notes.
     */
    public static boolean upgradeToVersion_97() {
        boolean result = true;
        try {
            Account account = Global.accountManager().getAccount();
            SQLiteDatabase db = account.getDatabaseHelper().getWritableDatabase();
            final String[] sharedNoteColumns = {
                    "notes.guid",
                    "notes.note_restrictions"
            };
            final String noteRestrictionsClause =
                    "notes.note_restrictions>?";
            final String[] noteRestrictionArgs = {String.valueOf(0)};

            Cursor cursor = null;
            try {
                // The WHERE on notes.note_restrictions drops linked notes that have no matching
                // note, because their NULL restriction never compares greater than 0. Linked notes
                // whose note has restriction 0 are not written and keep whatever value they
                // already hold.
                cursor = db.query("linked_notes LEFT JOIN notes ON notes.guid=linked_notes.guid", sharedNoteColumns, noteRestrictionsClause, noteRestrictionArgs, null, null, null);
                ContentValues cv = new ContentValues();
                String[] updateArgs = new String[1];
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        String noteGuid = cursor.getString(0);
                        int noteRestrictions = cursor.getInt(1);
                        cv.clear();
                        cv.put("note_restrictions", noteRestrictions);
                        updateArgs[0] = noteGuid;
                        // Writes the note's restriction value into every linked_notes row that
                        // shares the guid.
                        db.update("linked_notes", cv, "guid=?", updateArgs);
                    } while (cursor.moveToNext());
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } catch (Exception ex) {
            ErrorReporter.reportError(ex);
            LOGGER.e("error", ex);
            result = false;
        }
        return result;
    }
}
