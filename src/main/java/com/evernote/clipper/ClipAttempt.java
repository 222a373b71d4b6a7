/*
 * Base type for clip attempts. Its two factories map a ClipType to LocalClipper,
 * FullPageAndLocalClipper or FullPageClipper, and the constructor loads the note's stored attempt
 * count from the personal or linked note attribute provider. setAttemptCount writes the count back
 * to the matching attribute table, and subclasses override prepare, getMaxAttempts and
 * getSourceUrl. currentType starts equal to initialType and is protected and not final, so
 * subclasses can change it.
 */
package com.evernote.clipper;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.NonNull;

import app.log.AppLogger;

import com.evernote.client.Account;
import com.evernote.provider.ProviderQuery;
import com.evernote.publicinterface.ProviderUris;

import note.data.NoteDataKind;

import converter.CursorConverter;

/**
 * One attempt to clip a note. The number of attempts is stored in the note's
 * {@code ANDROID_CLIP_ATTEMPT} attribute.
 */

public abstract class ClipAttempt {
    protected static final AppLogger log;

    static {
        final String simpleName = ClipAttempt.class.getSimpleName();
        log = new AppLogger(simpleName, null);
    }

    /**
     * For a new attempt, LOCAL and FULL_PAGE_AND_LOCAL get no source URL; every other type
     * (ARTICLE, FULL_PAGE, LOGIN_REQUIRED) goes to FullPageClipper with the type passed through.
     */
    public static ClipAttempt create(final Account account, final String noteGuid, final String clippedNoteGuid, final String linkedNotebookGuid,
                                     final ClipType clipType, final String sourceApp, final String bytesHash)
    {

        final ClipAttempt attempt;

        switch (clipType) {
            case LOCAL: {
                attempt = new LocalClipper(account, noteGuid, clippedNoteGuid, linkedNotebookGuid, null);
                break;
            }
            case FULL_PAGE_AND_LOCAL: {
                attempt = new FullPageAndLocalClipper(account, noteGuid, clippedNoteGuid, linkedNotebookGuid, sourceApp, null);
                break;
            }
            default: {
                attempt = new FullPageClipper(account, noteGuid, clippedNoteGuid, linkedNotebookGuid, clipType, sourceApp);
                break;
            }
        }

        return attempt;
    }

    /**
     * Rebuilds an attempt from a stored type string via fromDbValue, so an unknown or null string
     * such as "bogus" becomes FULL_PAGE and a FullPageClipper; unlike create, it passes the stored
     * sourceUrl to the local variants.
     */
    public static ClipAttempt createFromDb(final Account account, final String noteGuid, final String clippedNoteGuid, final String linkedNotebookGuid,
                                final String initialType, final String sourceApp, final String sourceUrl)
    {
        final ClipType initialClipType = ClipType.fromDbValue(initialType);
        final ClipAttempt attempt;

        switch (initialClipType) {
            case LOCAL: {
                attempt = new LocalClipper(account, noteGuid, clippedNoteGuid, linkedNotebookGuid, sourceUrl);
                break;
            }
            case FULL_PAGE_AND_LOCAL: {
                attempt = new FullPageAndLocalClipper(account, noteGuid, clippedNoteGuid, linkedNotebookGuid, sourceApp, sourceUrl);
                break;
            }
            default: {
                attempt = new FullPageClipper(account, noteGuid, clippedNoteGuid, linkedNotebookGuid, initialClipType, sourceApp);
                break;
            }
        }

        return attempt;
    }

    protected final String guid;
    protected final String noteGuid;
    /**
     * Null for a note in a personal notebook; isLinked and the table and URI choices all depend on
     * it.
     */
    protected final String linkedNotebookGuid;
    protected final Account account;

    protected final ClipType initialType;
    protected ClipType currentType;
    /**
     * In-memory copy of the stored ANDROID_CLIP_ATTEMPT value; setAttemptCount updates both.
     */
    protected int attemptCount;

    public final int getAttemptCount() {
        return attemptCount;
    }

    public final ClipType getCurrentType() {
        return currentType;
    }

    public final String getLinkedNotebookGuid() {
        return linkedNotebookGuid;
    }

    public final String getNoteGuid() {
        return noteGuid;
    }

    public final String getGuid() {
        return guid;
    }

    public final ClipType getInitialType() {
        return initialType;
    }

    public final boolean isLinked() {
        return linkedNotebookGuid != null;
    }

    /**
     * The field is set before the write, so it changes even when the database write fails, and
     * such errors are only logged. The row goes to the linked or personal attribute table, and
     * CONFLICT_REPLACE replaces a row that clashes on the table's unique constraint instead of
     * failing the insert. The count is stored as text, so 2 becomes "2".
     */
    public final void setAttemptCount(int count) {
        attemptCount = count;
        try {
            final SQLiteDatabase db = account.getDatabaseHelper().getWritableDatabase();
            final String tableName = isLinked() ? "linked_note_attribs_map_data" : "note_attribs_map_data";
            final ContentValues values = new ContentValues();
            values.put("key", "ANDROID_CLIP_ATTEMPT");
            values.put("value", String.valueOf(attemptCount));
            values.put("guid", noteGuid);
            values.put("map_type", NoteDataKind.APP_DATA.getValue());
            if (isLinked()) {
                values.put("linked_notebook_guid", linkedNotebookGuid);
            }
            db.insertWithOnConflict(tableName, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception err) {
            log.error("Error updating clip attempt", err);
        }
    }

    public ClipAttempt(final Account account, final String guid, final String noteGuid, final String linkedNotebookGuid,
                          final ClipType initialType)
    {
        this.account= account;
        this.guid = guid;
        this.noteGuid = noteGuid;
        this.linkedNotebookGuid = linkedNotebookGuid;
        this.initialType = initialType;
        this.currentType = initialType;

        // Runs after linkedNotebookGuid is assigned, because isLinked picks the URI. Reads the
        // value column for this note and key, converts it with CursorConverter.INTEGER and falls
        // back to 0 when no row is found, so a note with no stored value starts at 0 attempts.
        attemptCount = ProviderQuery.select(isLinked()
                        ? ProviderUris.LinkedNoteAttrData.contentUri : ProviderUris.NoteAttrData.contentUri)
                .columns("value")
                .where("guid=? AND key=?")
                .args(noteGuid, "ANDROID_CLIP_ATTEMPT")
                .execute(account)
                .convert(CursorConverter.INTEGER)
                .orElse(0);
    }

    /**
     * Defaults for subclasses: prepare does nothing, at most 3 attempts are allowed and there is
     * no source URL.
     */
    public void prepare() throws Exception {}
    public int getMaxAttempts() { return 3; }
    public String getSourceUrl() { return null; }

    /**
     * Each constant carries the string stored for it in the database.
     */
    public enum ClipType {
        ARTICLE("article"),
        FULL_PAGE("full"),
        LOGIN_REQUIRED("login_required"),
        LOCAL("local"),
        FULL_PAGE_AND_LOCAL("full_and_local");

        private final String mDbValue;

        ClipType(String dbValue) {
            mDbValue = dbValue;
        }

        @NonNull
        public static ClipType fromDbValue(String dbValue) {

            for (ClipType clipType : values()) {
                if (clipType.getDbValue().equals(dbValue)) {
                    return clipType;
                }
            }
            return FULL_PAGE;
        }

        public String getDbValue() {
            return mDbValue;
        }
    }
}
