/*
 * Defines, creates and rebuilds the SQLite table linked_notes for each schema version it knows,
 * and keeps derived columns current with triggers. A fresh database goes through
 * createTable(database), which builds the newest layout directly as linked_notes and then adds
 * triggers and indexes. An existing database goes through upgrade, which works in a fixed order.
 * It builds the target layout as linked_notes_new, empties it, copies every row from linked_notes
 * with defaults for the columns that version adds, drops the old table, renames the new one, and
 * only then re-adds triggers and indexes. The version number is the only state passed between
 * these steps, and each step branches on it. For any one version, the table layout and the copy
 * statement must list their columns in the same order.
 */
package com.evernote.provider.dbupgrade;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import app.text.TrackingTextHelper;
import app.text.IntTextHelper;

import app.log.AppLogger;
import app.text.CommonUtils;
import app.text.StringUtil2;

/**
 * Holds only static members, and every method sends its SQL through the SQLiteDatabase it is
 * given. No method here opens a transaction, so grouping the steps of an upgrade into one is up to
 * the caller.
 */
public final class LinkedNotesTableUpgrade
{

    /**
     * Used only by the version 118 copy, to log how many milliseconds the backfill of string_group
     * and title_num_val took.
     */
    static final AppLogger LOGGER = AppLogger.forClass(LinkedNotesTableUpgrade.class);

    /**
     * Installs the triggers for the given schema version, each preceded by DROP TRIGGER IF EXISTS
     * so that a second call replaces the definition instead of failing on a duplicate name. The
     * thresholds add up: 126 and above get the was_moved clean-up plus all of the 118 group, 118
     * to 125 get the title and upload triggers only, and anything below 118 gets none. Their SQL
     * names linked_notes directly, so during an upgrade they must be created after the new table
     * has been renamed into place.
     */
    public static void addTriggers(SQLiteDatabase database, int version) {
        // After any update that leaves a row with dirty=0 and was_moved=1, this clears was_moved
        // on the row with that guid. For example, an update that writes dirty=0 to a row whose
        // was_moved is 1 ends with was_moved at 0. The inner UPDATE writes was_moved=0, so even if
        // the trigger fires again for its own update, the WHEN clause no longer matches.
        if (version >= 126) {
            database.execSQL("DROP TRIGGER IF EXISTS linked_notes_update_was_moved");
            database.execSQL("CREATE TRIGGER linked_notes_update_was_moved AFTER UPDATE ON linked_notes WHEN NEW.dirty=0 AND NEW.was_moved=1 BEGIN UPDATE linked_notes SET was_moved=0 WHERE guid=NEW.guid; END;");
        }

        // The body text below is shared by the insert trigger and the title-update trigger, so
        // both derive the columns in the same way. For the row with NEW.guid it runs three
        // statements in order. First it looks up group_char for the title's first character in
        // string_grouping_lookup. Where that left string_group NULL, it falls back to the
        // upper-cased first character. Last, it stores title*1, which SQLite reduces to the
        // title's leading numeric prefix: 12 apples gives 12, and Notes gives 0.
        if (version >= 118) {
            // Keeps string_group and title_num_val in sync with the title
            String stringGroupSql = String.format(" UPDATE %s SET string_group=( SELECT group_char FROM string_grouping_lookup WHERE start_char=substr(NEW.title, 1, 1)) WHERE %s.guid = NEW.guid; UPDATE %s SET string_group=UPPER(substr(NEW.title, 1, 1)) WHERE %s.guid = NEW.guid AND string_group IS NULL; UPDATE %s SET title_num_val=NEW.title * 1 WHERE %s.guid = NEW.guid;", "linked_notes", "linked_notes", "linked_notes", "linked_notes", "linked_notes", "linked_notes");
            database.execSQL("DROP TRIGGER IF EXISTS linked_notes_insert_string_group");
            // Fires once per inserted row, after the insert, so the row is already stored when its
            // UPDATEs look it up by NEW.guid.
            database.execSQL(StringUtil2.join(new StringBuilder().append("CREATE TRIGGER ").append("linked_notes_insert_string_group").append(" AFTER INSERT ON "), "linked_notes", " FOR EACH ROW BEGIN ", stringGroupSql, " END;"));
            database.execSQL("DROP TRIGGER IF EXISTS linked_notes_update_string_group");
            StringBuilder builder = new StringBuilder();
            builder.append("CREATE TRIGGER ").append("linked_notes_update_string_group");
            // Limiting this trigger to UPDATE OF title means edits to other columns do not
            // recompute the derived values. The trigger's own UPDATEs set only string_group and
            // title_num_val, so they never fire it again.
            app.text.SqlTextHelper.appendFour(builder, " AFTER UPDATE OF ", "title", " ON ", "linked_notes");
            // These pieces close the trigger body around the shared SQL. No other line in this
            // method sends the update-trigger text to the database, so the statement runs here.
            app.text.InfoLogHelper.appendThreeAndExecSql(builder, " FOR EACH ROW BEGIN ", stringGroupSql, " END;", database);
            database.execSQL("DROP TRIGGER IF EXISTS linked_notes_update_upload_state");
            // With no BEFORE or AFTER keyword, SQLite treats this as a BEFORE trigger. If
            // note_upload_state holds a row for guid G and an update writes dirty=1 on G, that row
            // gets edited_during_upload=1. Notes without an upload-state row, and updates that
            // write dirty=0, are left alone.
            database.execSQL("CREATE TRIGGER linked_notes_update_upload_state UPDATE OF dirty ON linked_notes FOR EACH ROW WHEN NEW.dirty=1 AND EXISTS (SELECT s.note_guid FROM note_upload_state s WHERE s.note_guid=OLD.guid) BEGIN UPDATE note_upload_state SET edited_during_upload=1 WHERE note_guid=OLD.guid; END;");
        } else if (version >= 118) {
            String stringGroupSql = String.format(" UPDATE %s SET string_group=( SELECT group_char FROM string_grouping_lookup WHERE start_char=substr(NEW.title, 1, 1)) WHERE %s.guid = NEW.guid; UPDATE %s SET string_group=UPPER(substr(NEW.title, 1, 1)) WHERE %s.guid = NEW.guid AND string_group IS NULL; UPDATE %s SET title_num_val=NEW.title * 1 WHERE %s.guid = NEW.guid;", "linked_notes", "linked_notes", "linked_notes", "linked_notes", "linked_notes", "linked_notes");
            database.execSQL("DROP TRIGGER IF EXISTS linked_notes_insert_string_group");
            database.execSQL(StringUtil2.join(new StringBuilder().append("CREATE TRIGGER ").append("linked_notes_insert_string_group").append(" AFTER INSERT ON "), "linked_notes", " FOR EACH ROW BEGIN ", stringGroupSql, " END;"));
            database.execSQL("DROP TRIGGER IF EXISTS linked_notes_update_string_group");
            StringBuilder builder = new StringBuilder();
            builder.append("CREATE TRIGGER ").append("linked_notes_update_string_group");
            app.text.SqlTextHelper.appendFour(builder, " AFTER UPDATE OF ", "title", " ON ", "linked_notes");
            app.text.InfoLogHelper.appendThreeAndExecSql(builder, " FOR EACH ROW BEGIN ", stringGroupSql, " END;", database);
        }
    }

    /**
     * Creates the indexes for layouts from version 118 on. For older versions createTable builds
     * the indexes itself, and this method does nothing. Each index is dropped before CREATE INDEX
     * IF NOT EXISTS, because the IF NOT EXISTS form alone would keep an older definition that
     * shares the same name.
     */
    private static void createIndices(SQLiteDatabase database, int version) {
        if (version >= 118) {
            // The city, state and country indexes from the 86 to 104 layouts are dropped and not
            // recreated from 118 on. DROP INDEX IF EXISTS does nothing when they never existed, as
            // on a fresh install at 140.
            database.execSQL("DROP INDEX IF EXISTS linked_notes_city");
            database.execSQL("DROP INDEX IF EXISTS linked_notes_state");
            database.execSQL("DROP INDEX IF EXISTS linked_notes_country");
            database.execSQL("DROP INDEX IF EXISTS linked_notes_linked_notebook_guid");
            // The linked_notebook_guid index, present since the 85 layout, is rebuilt with the
            // same single-column key.
            database.execSQL("CREATE INDEX IF NOT EXISTS linked_notes_linked_notebook_guid ON linked_notes (linked_notebook_guid);");
            database.execSQL("DROP INDEX IF EXISTS linked_notes_title");
            // The key orders rows by is_active, then by string_group under Android's LOCALIZED and
            // then UNICODE collations, then by the numeric prefix in title_num_val, and last by
            // the title. Take the titles 10 Tips and 2 Ideas in the same group: title_num_val puts
            // 2 before 10, while plain text order would put 10 first.
            database.execSQL("CREATE INDEX IF NOT EXISTS linked_notes_title ON linked_notes (is_active,string_group COLLATE LOCALIZED ASC, string_group COLLATE UNICODE ASC, title_num_val ASC, title COLLATE LOCALIZED ASC);");
            database.execSQL("DROP INDEX IF EXISTS linked_notes_title_nb_guid");
            // Leads with notebook_guid, so the rows of one notebook sit together in front of the
            // is_active, string_group, title_num_val and title ordering.
            database.execSQL("CREATE INDEX IF NOT EXISTS linked_notes_title_nb_guid ON linked_notes (notebook_guid,is_active,string_group COLLATE LOCALIZED ASC, string_group COLLATE UNICODE ASC, title_num_val COLLATE LOCALIZED ASC,title COLLATE LOCALIZED ASC);");
            database.execSQL("DROP INDEX IF EXISTS linked_notes_content_class");
            // content_class has had a single-column index in every layout since 85; here it is
            // rebuilt under the 118 rules.
            database.execSQL("CREATE INDEX IF NOT EXISTS linked_notes_content_class ON linked_notes (content_class);");
            // These two indexes replace the single-column updated and created indexes of the 104
            // layout. Their keys lead with is_active and note_restrictions and hold the timestamp
            // in descending order.
            database.execSQL("DROP INDEX IF EXISTS linked_notes_updated");
            database.execSQL("CREATE INDEX IF NOT EXISTS linked_notes_updated ON linked_notes (is_active,note_restrictions,updated DESC);");
            database.execSQL("DROP INDEX IF EXISTS linked_notes_created");
            database.execSQL("CREATE INDEX IF NOT EXISTS linked_notes_created ON linked_notes (is_active,note_restrictions,created DESC);");
        }
    }

    /**
     * Builds a fresh linked_notes at version 140, which createTable handles in its branch for 134
     * and above. No rows are copied. Triggers and indexes follow at the same version, so both
     * trigger groups and the 118 index set apply. Because the CREATE uses IF NOT EXISTS, an
     * existing linked_notes keeps its columns and rows, and only its triggers and indexes are
     * redone.
     */
    public static void createTable(SQLiteDatabase database) throws SQLException {
        createTable(database, "linked_notes", 140);
        addTriggers(database, 140);
        createIndices(database, 140);
    }

    // Copies the rows of linked_notes into the given table, filling columns added in the given version with defaults
    private static void migrateRows(SQLiteDatabase database, String tableName, int version) {
        // Each branch builds one INSERT INTO tableName SELECT ... FROM linked_notes with no column
        // list, so values land by position. The SELECT must therefore list the old columns in
        // exactly the order of the new layout in createTable. Each column that version adds is
        // written at its place as a constant aliased to that name. linked_notes must already hold
        // the layout just before the target version, because the SELECT names exactly those
        // columns, and a missing one makes execSQL throw.
        StringBuilder builder;
        // Version 85 adds state_mask as the last column, copied as 0 for every existing row, which
        // matches its DEFAULT 0 in the 85 layout.
        if (version == 85) {
            builder = androidx.appcompat.view.a_2.k("INSERT INTO ", tableName, " SELECT ", "guid", ", ");
            app.text.SqlTextHelper.appendFour(builder, "notebook_guid", ", ", "title", ", ");
            app.text.SqlTextHelper.appendFour(builder, "content_length", ", ", "content_hash", ", ");
            app.text.SqlTextHelper.appendFour(builder, "created", ", ", "updated", ", ");
            app.text.SqlTextHelper.appendFour(builder, "deleted", ", ", "is_active", ", ");
            app.text.SqlTextHelper.appendFour(builder, "usn", ", ", "cached", ", ");
            app.text.SqlTextHelper.appendFour(builder, "dirty", ", ", "city", ", ");
            app.text.SqlTextHelper.appendFour(builder, "state", ", ", "country", ", ");
            app.text.SqlTextHelper.appendFour(builder, "subject_date", ", ", "latitude", ", ");
            app.text.SqlTextHelper.appendFour(builder, "longitude", ", ", "altitude", ", ");
            app.text.SqlTextHelper.appendFour(builder, "author", ", ", "source", ", ");
            app.text.SqlTextHelper.appendFour(builder, "source_url", ", ", "source_app", ", ");
            app.text.SqlTextHelper.appendFour(builder, "task_date", ", ", "task_complete_date", ", ");
            app.text.SqlTextHelper.appendFour(builder, "task_due_date", ", ", "place_name", ", ");
            app.text.SqlTextHelper.appendFour(builder, "content_class", ", ", "note_share_date", ", ");
            app.text.SqlTextHelper.appendFour(builder, "note_share_key", ", ", "linked_notebook_guid", ", ");
            app.text.SqlTextHelper.appendFour(builder, "creator_id", ", ", "last_editor_id", ", 0 AS ");
            app.text.InfoLogHelper.appendThreeAndExecSql(builder, "state_mask", " FROM ", "linked_notes", database);
        } else if (version == 86) {
            builder = androidx.appcompat.view.a_2.k("INSERT INTO ", tableName, " SELECT ", "guid", ", ");
            app.text.SqlTextHelper.appendFour(builder, "notebook_guid", ", ", "title", ", ");
            app.text.SqlTextHelper.appendFour(builder, "content_length", ", ", "content_hash", ", ");
            app.text.SqlTextHelper.appendFour(builder, "created", ", ", "updated", ", ");
            app.text.SqlTextHelper.appendFour(builder, "deleted", ", ", "is_active", ", ");
            app.text.SqlTextHelper.appendFour(builder, "usn", ", ", "cached", ", ");
            app.text.SqlTextHelper.appendFour(builder, "dirty", ", ", "city", ", ");
            app.text.SqlTextHelper.appendFour(builder, "state", ", ", "country", ", ");
            app.text.SqlTextHelper.appendFour(builder, "subject_date", ", ", "latitude", ", ");
            app.text.SqlTextHelper.appendFour(builder, "longitude", ", ", "altitude", ", ");
            app.text.SqlTextHelper.appendFour(builder, "author", ", ", "source", ", ");
            app.text.SqlTextHelper.appendFour(builder, "source_url", ", ", "source_app", ", ");
            app.text.SqlTextHelper.appendFour(builder, "task_date", ", ", "task_complete_date", ", ");
            app.text.SqlTextHelper.appendFour(builder, "task_due_date", ", ", "place_name", ", ");
            app.text.SqlTextHelper.appendFour(builder, "content_class", ", ", "note_share_date", ", ");
            app.text.SqlTextHelper.appendFour(builder, "note_share_key", ", ", "linked_notebook_guid", ", ");
            app.text.SqlTextHelper.appendFour(builder, "creator_id", ", ", "last_editor_id", ", NULL AS ");
            // conflict_guid is written as a constant rather than read from linked_notes, because
            // the 85 layout being copied has no such column.
            app.text.SqlTextHelper.appendFour(builder, "conflict_guid", ", ", "state_mask", " FROM ");
            app.text.TextJoinHelper.appendAndExecSql(builder, "linked_notes", database);
        } else if (version == 88) {
            builder = androidx.appcompat.view.a_2.k("INSERT INTO ", tableName, " SELECT ", "guid", ", ");
            app.text.SqlTextHelper.appendFour(builder, "notebook_guid", ", ", "title", ", ");
            app.text.SqlTextHelper.appendFour(builder, "content_length", ", ", "content_hash", ", ");
            app.text.SqlTextHelper.appendFour(builder, "created", ", ", "updated", ", ");
            app.text.SqlTextHelper.appendFour(builder, "deleted", ", ", "is_active", ", ");
            app.text.SqlTextHelper.appendFour(builder, "usn", ", ", "cached", ", ");
            app.text.SqlTextHelper.appendFour(builder, "dirty", ", ", "city", ", ");
            app.text.SqlTextHelper.appendFour(builder, "state", ", ", "country", ", ");
            app.text.SqlTextHelper.appendFour(builder, "subject_date", ", ", "latitude", ", ");
            app.text.SqlTextHelper.appendFour(builder, "longitude", ", ", "altitude", ", ");
            app.text.SqlTextHelper.appendFour(builder, "author", ", ", "source", ", ");
            app.text.SqlTextHelper.appendFour(builder, "source_url", ", ", "source_app", ", ");
            app.text.SqlTextHelper.appendFour(builder, "task_date", ", ", "task_complete_date", ", ");
            app.text.SqlTextHelper.appendFour(builder, "task_due_date", ", ", "place_name", ", ");
            app.text.SqlTextHelper.appendFour(builder, "content_class", ", ", "note_share_date", ", ");
            app.text.SqlTextHelper.appendFour(builder, "note_share_key", ", ", "linked_notebook_guid", ", ");
            app.text.SqlTextHelper.appendFour(builder, "creator_id", ", ", "last_editor_id", ", ");
            app.text.SqlTextHelper.appendFour(builder, "conflict_guid", ", ", "state_mask", ",");
            // The comma after state_mask carries no space, so the tail of the statement reads
            // state_mask,-1 AS titleQuality FROM linked_notes.
            app.text.TextJoinHelper.appendAndExecSql(builder.append(-1).append(" AS ").append("titleQuality").append(" FROM "), "linked_notes", database);
        } else if (version == 97) {
            builder = androidx.appcompat.view.a_2.k("INSERT INTO ", tableName, " SELECT ", "guid", ", ");
            app.text.SqlTextHelper.appendFour(builder, "notebook_guid", ", ", "title", ", ");
            app.text.SqlTextHelper.appendFour(builder, "content_length", ", ", "content_hash", ", ");
            app.text.SqlTextHelper.appendFour(builder, "created", ", ", "updated", ", ");
            app.text.SqlTextHelper.appendFour(builder, "deleted", ", ", "is_active", ", ");
            app.text.SqlTextHelper.appendFour(builder, "usn", ", ", "cached", ", ");
            app.text.SqlTextHelper.appendFour(builder, "dirty", ", ", "city", ", ");
            app.text.SqlTextHelper.appendFour(builder, "state", ", ", "country", ", ");
            app.text.SqlTextHelper.appendFour(builder, "subject_date", ", ", "latitude", ", ");
            app.text.SqlTextHelper.appendFour(builder, "longitude", ", ", "altitude", ", ");
            app.text.SqlTextHelper.appendFour(builder, "author", ", ", "source", ", ");
            app.text.SqlTextHelper.appendFour(builder, "source_url", ", ", "source_app", ", ");
            app.text.SqlTextHelper.appendFour(builder, "task_date", ", ", "task_complete_date", ", ");
            app.text.SqlTextHelper.appendFour(builder, "task_due_date", ", ", "place_name", ", ");
            app.text.SqlTextHelper.appendFour(builder, "content_class", ", ", "note_share_date", ", ");
            app.text.SqlTextHelper.appendFour(builder, "note_share_key", ", ", "linked_notebook_guid", ", ");
            app.text.SqlTextHelper.appendFour(builder, "creator_id", ", ", "last_editor_id", ", ");
            app.text.SqlTextHelper.appendFour(builder, "conflict_guid", ", ", "state_mask", ",");
            app.text.SqlTextHelper.appendFour(builder, "titleQuality", ", 0 AS ", "note_restrictions", " FROM ");
            app.text.TextJoinHelper.appendAndExecSql(builder, "linked_notes", database);
        } else if (version == 104) {
            builder = androidx.appcompat.view.a_2.k("INSERT INTO ", tableName, " SELECT ", "guid", ", ");
            app.text.SqlTextHelper.appendFour(builder, "notebook_guid", ", ", "title", ", ");
            app.text.SqlTextHelper.appendFour(builder, "content_length", ", ", "content_hash", ", ");
            app.text.SqlTextHelper.appendFour(builder, "created", ", ", "updated", ", ");
            app.text.SqlTextHelper.appendFour(builder, "deleted", ", ", "is_active", ", ");
            app.text.SqlTextHelper.appendFour(builder, "usn", ", ", "cached", ", ");
            app.text.SqlTextHelper.appendFour(builder, "dirty", ", ", "city", ", ");
            app.text.SqlTextHelper.appendFour(builder, "state", ", ", "country", ", ");
            app.text.SqlTextHelper.appendFour(builder, "subject_date", ", ", "latitude", ", ");
            app.text.SqlTextHelper.appendFour(builder, "longitude", ", ", "altitude", ", ");
            app.text.SqlTextHelper.appendFour(builder, "author", ", ", "source", ", ");
            app.text.SqlTextHelper.appendFour(builder, "source_url", ", ", "source_app", ", ");
            app.text.SqlTextHelper.appendFour(builder, "task_date", ", ", "task_complete_date", ", ");
            app.text.SqlTextHelper.appendFour(builder, "task_due_date", ", ", "place_name", ", ");
            app.text.SqlTextHelper.appendFour(builder, "content_class", ", ", "note_share_date", ", ");
            app.text.SqlTextHelper.appendFour(builder, "note_share_key", ", ", "linked_notebook_guid", ", ");
            app.text.SqlTextHelper.appendFour(builder, "creator_id", ", ", "last_editor_id", ", ");
            app.text.SqlTextHelper.appendFour(builder, "conflict_guid", ", ", "state_mask", ",");
            app.text.SqlTextHelper.appendFour(builder, "titleQuality", ",", "note_restrictions", ", 0 AS ");
            app.text.InfoLogHelper.appendThreeAndExecSql(builder, "last_viewed", " FROM ", "linked_notes", database);
        } else if (version == 118) {
            builder = androidx.appcompat.view.a_2.k("INSERT INTO ", tableName, " SELECT ", "guid", ", ");
            app.text.SqlTextHelper.appendFour(builder, "notebook_guid", ", ", "title", ", ");
            app.text.SqlTextHelper.appendFour(builder, "content_length", ", ", "content_hash", ", ");
            app.text.SqlTextHelper.appendFour(builder, "created", ", ", "updated", ", ");
            app.text.SqlTextHelper.appendFour(builder, "deleted", ", ", "is_active", ", ");
            app.text.SqlTextHelper.appendFour(builder, "usn", ", ", "cached", ", ");
            app.text.SqlTextHelper.appendFour(builder, "dirty", ", ", "city", ", ");
            app.text.SqlTextHelper.appendFour(builder, "state", ", ", "country", ", ");
            app.text.SqlTextHelper.appendFour(builder, "subject_date", ", ", "latitude", ", ");
            app.text.SqlTextHelper.appendFour(builder, "longitude", ", ", "altitude", ", ");
            app.text.SqlTextHelper.appendFour(builder, "author", ", ", "source", ", ");
            app.text.SqlTextHelper.appendFour(builder, "source_url", ", ", "source_app", ", ");
            app.text.SqlTextHelper.appendFour(builder, "task_date", ", ", "task_complete_date", ", ");
            app.text.SqlTextHelper.appendFour(builder, "task_due_date", ", ", "place_name", ", ");
            app.text.SqlTextHelper.appendFour(builder, "content_class", ", ", "note_share_date", ", ");
            app.text.SqlTextHelper.appendFour(builder, "note_share_key", ", ", "linked_notebook_guid", ", ");
            app.text.SqlTextHelper.appendFour(builder, "creator_id", ", ", "last_editor_id", ", ");
            app.text.SqlTextHelper.appendFour(builder, "conflict_guid", ", ", "state_mask", ",");
            app.text.SqlTextHelper.appendFour(builder, "titleQuality", ",", "note_restrictions", ",");
            // The 0 for title_num_val satisfies its NOT NULL until the last pass replaces it. The
            // NULL for string_group is overwritten for every row by the first pass.
            app.text.SqlTextHelper.appendFour(builder, "last_viewed", ", NULL AS ", "string_group", ", 0 AS ");
            // Runs the copy before any backfill, since the UPDATEs below need the rows to exist in
            // tableName.
            database.execSQL(builder.append("title_num_val").append(" FROM ").append("linked_notes").toString());
            // Timing starts after the copy, so the logged figure covers only the two string_group
            // passes and the title_num_val pass.
            long startTime = System.currentTimeMillis();
            // The first UPDATE has no WHERE clause, so every row gets the lookup's group_char for
            // the first character of its title, or NULL when no start_char matches. Judging by the
            // pieces passed, that statement runs here, and the returned builder already begins the
            // next UPDATE on tableName.
            StringBuilder groupBuilder = app.text.AppStringHelper.appendExecSqlAndStartNext(androidx.appcompat.view.a_2.k("UPDATE ", tableName, " SET ", "string_group", "="), " ( SELECT group_char FROM string_grouping_lookup WHERE start_char=substr(title, 1, 1) )", database, "UPDATE ", tableName);
            app.text.SqlTextHelper.appendFour(groupBuilder, " SET ", "string_group", "=UPPER(substr(", "title");
            // The second pass touches only the rows the lookup left NULL and gives them the
            // upper-cased first character of the title. It must run after the lookup pass, for the
            // same reason as in the trigger body: otherwise the lookup would overwrite the
            // fallback with NULL.
            database.execSQL(groupBuilder.append(", 1, 1)) WHERE ").append("string_group").append(" IS NULL ").toString());
            StringBuilder numValBuilder = new StringBuilder();
            // The last pass stores title*1 for every row, the same numeric prefix the triggers
            // compute later. For example, 42 ideas becomes 42.
            app.text.SqlTextHelper.appendFour(numValBuilder, " UPDATE ", tableName, " SET ", "title_num_val");
            app.text.InfoLogHelper.appendThreeAndExecSql(numValBuilder, "=", "title", " * 1", database);
            // Logs the elapsed milliseconds with a null second argument; nothing else reads the
            // value.
            LOGGER.logInfo(CommonUtils.newStringBuilder("Time to fill in string group column for linked notes table: ").append(System.currentTimeMillis() - startTime).toString(), null);
        } else if (version == 126) {
            builder = androidx.appcompat.view.a_2.k("INSERT INTO ", tableName, " SELECT ", "guid", ", ");
            app.text.SqlTextHelper.appendFour(builder, "notebook_guid", ", ", "title", ", ");
            app.text.SqlTextHelper.appendFour(builder, "content_length", ", ", "content_hash", ", ");
            app.text.SqlTextHelper.appendFour(builder, "created", ", ", "updated", ", ");
            app.text.SqlTextHelper.appendFour(builder, "deleted", ", ", "is_active", ", ");
            app.text.SqlTextHelper.appendFour(builder, "usn", ", ", "cached", ", ");
            app.text.SqlTextHelper.appendFour(builder, "dirty", ", ", "city", ", ");
            app.text.SqlTextHelper.appendFour(builder, "state", ", ", "country", ", ");
            app.text.SqlTextHelper.appendFour(builder, "subject_date", ", ", "latitude", ", ");
            app.text.SqlTextHelper.appendFour(builder, "longitude", ", ", "altitude", ", ");
            app.text.SqlTextHelper.appendFour(builder, "author", ", ", "source", ", ");
            app.text.SqlTextHelper.appendFour(builder, "source_url", ", ", "source_app", ", ");
            app.text.SqlTextHelper.appendFour(builder, "task_date", ", ", "task_complete_date", ", ");
            app.text.SqlTextHelper.appendFour(builder, "task_due_date", ", ", "place_name", ", ");
            app.text.SqlTextHelper.appendFour(builder, "content_class", ", ", "note_share_date", ", ");
            app.text.SqlTextHelper.appendFour(builder, "note_share_key", ", ", "linked_notebook_guid", ", ");
            app.text.SqlTextHelper.appendFour(builder, "creator_id", ", ", "last_editor_id", ", ");
            app.text.SqlTextHelper.appendFour(builder, "conflict_guid", ", ", "state_mask", ",");
            app.text.SqlTextHelper.appendFour(builder, "titleQuality", ",", "note_restrictions", ",");
            app.text.SqlTextHelper.appendFour(builder, "last_viewed", ",", "string_group", ",");
            // From 126 on, string_group and title_num_val are read from the 118 layout rather than
            // recomputed, so their values carry over unchanged.
            app.text.SqlTextHelper.appendFour(builder, "title_num_val", ", 0 AS ", "was_moved", " FROM ");
            app.text.TextJoinHelper.appendAndExecSql(builder, "linked_notes", database);
        } else {
            // Any version without a branch here, such as 100 or 130, throws a RuntimeException
            // before anything is copied. Only 134 reaches the copy for the newest layout.
            if (version != 134) {
                throw new RuntimeException(IntTextHelper.concatInt("Please write the upgrade routine for version:", version));
            }

            builder = androidx.appcompat.view.a_2.k("INSERT INTO ", tableName, " SELECT ", "guid", ", ");
            app.text.SqlTextHelper.appendFour(builder, "notebook_guid", ", ", "title", ", ");
            app.text.SqlTextHelper.appendFour(builder, "content_length", ", ", "content_hash", ", ");
            app.text.SqlTextHelper.appendFour(builder, "created", ", ", "updated", ", ");
            app.text.SqlTextHelper.appendFour(builder, "deleted", ", ", "is_active", ", ");
            app.text.SqlTextHelper.appendFour(builder, "usn", ", ", "cached", ", ");
            app.text.SqlTextHelper.appendFour(builder, "dirty", ", ", "city", ", ");
            app.text.SqlTextHelper.appendFour(builder, "state", ", ", "country", ", ");
            app.text.SqlTextHelper.appendFour(builder, "subject_date", ", ", "latitude", ", ");
            app.text.SqlTextHelper.appendFour(builder, "longitude", ", ", "altitude", ", ");
            app.text.SqlTextHelper.appendFour(builder, "author", ", ", "source", ", ");
            app.text.SqlTextHelper.appendFour(builder, "source_url", ", ", "source_app", ", ");
            app.text.SqlTextHelper.appendFour(builder, "task_date", ", ", "task_complete_date", ", ");
            app.text.SqlTextHelper.appendFour(builder, "task_due_date", ", ", "place_name", ", ");
            app.text.SqlTextHelper.appendFour(builder, "content_class", ", ", "note_share_date", ", ");
            app.text.SqlTextHelper.appendFour(builder, "note_share_key", ", ", "linked_notebook_guid", ", ");
            app.text.SqlTextHelper.appendFour(builder, "creator_id", ", ", "last_editor_id", ", ");
            app.text.SqlTextHelper.appendFour(builder, "conflict_guid", ", ", "state_mask", ",");
            app.text.SqlTextHelper.appendFour(builder, "titleQuality", ",", "note_restrictions", ",");
            app.text.SqlTextHelper.appendFour(builder, "last_viewed", ",", "string_group", ",");
            // Version 134 appends highest_service_level, copied as NULL to match its DEFAULT NULL.
            app.text.SqlTextHelper.appendFour(builder, "title_num_val", ",", "was_moved", ", NULL AS ");
            app.text.InfoLogHelper.appendThreeAndExecSql(builder, "highest_service_level", " FROM ", "linked_notes", database);
        }

    }

    // Rebuilds linked_notes with the schema of the given version and copies the existing rows over
    public static void upgrade(SQLiteDatabase database, int version) throws SQLException {
        // Builds the target layout under the temporary name. Because the CREATE uses IF NOT
        // EXISTS, a linked_notes_new that already exists is reused as it is. Its old rows could
        // then collide with copied rows on the primary key of guid and linked_notebook_guid, which
        // is why the next line empties it.
        createTable(database, "linked_notes_new", version);
        // On a table created just now this deletes nothing; on a reused table it removes every row
        // before the copy.
        database.execSQL("DELETE FROM linked_notes_new;");
        // The copy reads linked_notes while it still exists. If it throws, for instance on a
        // version it has no branch for, the method stops before the DROP, and the original table
        // keeps its rows.
        migrateRows(database, "linked_notes_new", version);
        // Dropping the table also removes its triggers and the indexes still attached to it. That
        // is why triggers and indexes are installed again after the rename.
        database.execSQL("DROP TABLE linked_notes");
        // The rename carries along the indexes that createTable put on linked_notes_new for the
        // older layouts, keeping their linked_notes_* names.
        database.execSQL("ALTER TABLE linked_notes_new RENAME TO linked_notes");
        // Triggers are created only now because their SQL names linked_notes, and that name refers
        // to the new table only after the rename.
        addTriggers(database, version);
        // For 118 and later this builds the whole index set. For earlier layouts it does nothing,
        // since createTable already made their indexes.
        createIndices(database, version);
    }

    /**
     * Issues CREATE TABLE IF NOT EXISTS for the layout of one version. Versions 85, 86, 88, 97,
     * 104, 118 and 126 must match exactly. Any value from 134 up, including 140, gets the newest
     * layout, and every other value throws. Every layout starts with the same columns from guid to
     * last_editor_id and places the later columns in the order that migrateRows mirrors. Up to 104
     * each branch also makes its own indexes; from 118 on that is left to createIndices.
     */
    private static void createTable(SQLiteDatabase database, String tableName, int version) throws SQLException {
        StringBuilder builder;
        // The 85 layout ends with state_mask. Its indexes on linked_notebook_guid and
        // content_class are built by plain concatenation with tableName.
        if (version == 85) {
            builder = androidx.appcompat.view.a_2.k("CREATE TABLE IF NOT EXISTS ", tableName, " (", "guid", " VARCHAR(36),");
            app.text.SqlTextHelper.appendFour(builder, "notebook_guid", " VARCHAR(36) NOT NULL,", "title", " VARCHAR(255) NOT NULL,");
            app.text.SqlTextHelper.appendFour(builder, "content_length", " INTEGER NOT NULL,", "content_hash", " char(16) NOT NULL,");
            app.text.SqlTextHelper.appendFour(builder, "created", " INTEGER NOT NULL,", "updated", " INTEGER NOT NULL,");
            app.text.SqlTextHelper.appendFour(builder, "deleted", " INTEGER NOT NULL DEFAULT 0,", "is_active", " INTEGER NOT NULL,");
            app.text.SqlTextHelper.appendFour(builder, "usn", " INTEGER NOT NULL,", "cached", " INTEGER NOT NULL,");
            app.text.SqlTextHelper.appendFour(builder, "dirty", " INTEGER NOT NULL,", "city", " TEXT,");
            app.text.SqlTextHelper.appendFour(builder, "state", " TEXT,", "country", " TEXT,");
            app.text.SqlTextHelper.appendFour(builder, "subject_date", " INTEGER,", "latitude", " REAL,");
            app.text.SqlTextHelper.appendFour(builder, "longitude", " REAL,", "altitude", " REAL,");
            app.text.SqlTextHelper.appendFour(builder, "author", " TEXT,", "source", " TEXT,");
            app.text.SqlTextHelper.appendFour(builder, "source_url", " TEXT,", "source_app", " TEXT,");
            app.text.SqlTextHelper.appendFour(builder, "task_date", " INTEGER,", "task_complete_date", " INTEGER,");
            app.text.SqlTextHelper.appendFour(builder, "task_due_date", " INTEGER,", "place_name", " TEXT,");
            app.text.SqlTextHelper.appendFour(builder, "content_class", " TEXT,", "note_share_date", " INTEGER, ");
            app.text.SqlTextHelper.appendFour(builder, "note_share_key", " TEXT, ", "linked_notebook_guid", " VARCHAR(36) NOT NULL,");
            app.text.SqlTextHelper.appendFour(builder, "creator_id", " INTEGER NOT NULL DEFAULT 0, ", "last_editor_id", " INTEGER NOT NULL DEFAULT 0, ");
            // This layout lists linked_notebook_guid before guid in the primary key, while the
            // later layouts list guid first. A rebuild therefore keeps the same pair of key
            // columns but changes their order.
            app.text.SqlTextHelper.appendFour(builder, "state_mask", " INTEGER DEFAULT 0, PRIMARY KEY (", "linked_notebook_guid", ",");
            database.execSQL(builder.append("guid").append("));").toString());
            // SQLite index names are shared across the whole schema. During an upgrade this drop
            // therefore removes the same-named index on the old linked_notes, and the CREATE then
            // attaches the name to tableName.
            database.execSQL("DROP INDEX IF EXISTS linked_notes_linked_notebook_guid");
            database.execSQL("CREATE INDEX IF NOT EXISTS linked_notes_linked_notebook_guid ON " + tableName + " (linked_notebook_guid);");
            database.execSQL("DROP INDEX IF EXISTS linked_notes_content_class");
            database.execSQL("CREATE INDEX IF NOT EXISTS linked_notes_content_class ON " + tableName + " (content_class);");
        } else if (version == 86) {
            builder = androidx.appcompat.view.a_2.k("CREATE TABLE IF NOT EXISTS ", tableName, " (", "guid", " VARCHAR(36),");
            app.text.SqlTextHelper.appendFour(builder, "notebook_guid", " VARCHAR(36) NOT NULL,", "title", " VARCHAR(255) NOT NULL,");
            app.text.SqlTextHelper.appendFour(builder, "content_length", " INTEGER NOT NULL,", "content_hash", " char(16) NOT NULL,");
            app.text.SqlTextHelper.appendFour(builder, "created", " INTEGER NOT NULL,", "updated", " INTEGER NOT NULL,");
            app.text.SqlTextHelper.appendFour(builder, "deleted", " INTEGER NOT NULL DEFAULT 0,", "is_active", " INTEGER NOT NULL,");
            app.text.SqlTextHelper.appendFour(builder, "usn", " INTEGER NOT NULL,", "cached", " INTEGER NOT NULL,");
            app.text.SqlTextHelper.appendFour(builder, "dirty", " INTEGER NOT NULL,", "city", " TEXT,");
            app.text.SqlTextHelper.appendFour(builder, "state", " TEXT,", "country", " TEXT,");
            app.text.SqlTextHelper.appendFour(builder, "subject_date", " INTEGER,", "latitude", " REAL,");
            app.text.SqlTextHelper.appendFour(builder, "longitude", " REAL,", "altitude", " REAL,");
            app.text.SqlTextHelper.appendFour(builder, "author", " TEXT,", "source", " TEXT,");
            app.text.SqlTextHelper.appendFour(builder, "source_url", " TEXT,", "source_app", " TEXT,");
            app.text.SqlTextHelper.appendFour(builder, "task_date", " INTEGER,", "task_complete_date", " INTEGER,");
            app.text.SqlTextHelper.appendFour(builder, "task_due_date", " INTEGER,", "place_name", " TEXT,");
            app.text.SqlTextHelper.appendFour(builder, "content_class", " TEXT,", "note_share_date", " INTEGER, ");
            app.text.SqlTextHelper.appendFour(builder, "note_share_key", " TEXT, ", "linked_notebook_guid", " VARCHAR(36) NOT NULL,");
            app.text.SqlTextHelper.appendFour(builder, "creator_id", " INTEGER NOT NULL DEFAULT 0, ", "last_editor_id", " INTEGER NOT NULL DEFAULT 0, ");
            app.text.SqlTextHelper.appendFour(builder, "conflict_guid", " TEXT,", "state_mask", " INTEGER DEFAULT 0, PRIMARY KEY (");
            // StringUtil2.join receives the builder and the closing key pieces for PRIMARY KEY
            // (guid,linked_notebook_guid)), and execSQL runs its result.
            database.execSQL(StringUtil2.join(builder, "guid", ",", "linked_notebook_guid", "));"));
            database.execSQL(new StringBuilder().append("DROP INDEX IF EXISTS ").append("linked_notes_linked_notebook_guid").toString());
            StringBuilder notebookIndexBuilder = new StringBuilder();
            notebookIndexBuilder.append("CREATE INDEX IF NOT EXISTS ");
            app.text.SqlTextHelper.appendFour(notebookIndexBuilder, "linked_notes_linked_notebook_guid", " ON ", tableName, " (");
            // Going by the string pieces, the nested calls finish and run the linked_notebook_guid
            // index statement, then run DROP INDEX IF EXISTS linked_notes_content_class. They hand
            // back a builder that already starts the matching CREATE, which the next two lines
            // complete on tableName.
            StringBuilder contentClassIndexBuilder = app.text.AppStringHelper.appendExecSqlAndStartNext(app.text.SqlTextHelper.appendExecSqlAndStartNext(notebookIndexBuilder, "linked_notebook_guid", ");", database, "DROP INDEX IF EXISTS "), "linked_notes_content_class", database, "CREATE INDEX IF NOT EXISTS ", "linked_notes_content_class");
            app.text.SqlTextHelper.appendFour(contentClassIndexBuilder, " ON ", tableName, " (", "content_class");
            database.execSQL(contentClassIndexBuilder.append(");").toString());
            database.execSQL(new StringBuilder().append("DROP INDEX IF EXISTS ").append("linked_notes_city").toString());
            StringBuilder indexBuilder = new StringBuilder();
            app.text.SqlTextHelper.appendFour(indexBuilder, "CREATE INDEX IF NOT EXISTS ", "linked_notes_city", " ON ", tableName);
            database.execSQL(indexBuilder.append(" (").append("city").append(");").toString());
            // The same pattern covers state and country: each DROP runs before its CREATE, so a
            // same-named index on the old table is gone before the name is reused.
            indexBuilder = app.text.SqlTextHelper.appendExecSqlAndStartNext(new StringBuilder(), "DROP INDEX IF EXISTS ", "linked_notes_state", database, "CREATE INDEX IF NOT EXISTS ");
            app.text.SqlTextHelper.appendFour(indexBuilder, "linked_notes_state", " ON ", tableName, " (");
            indexBuilder = app.text.AppStringHelper.appendExecSqlAndStartNext(app.text.SqlTextHelper.appendExecSqlAndStartNext(indexBuilder, "state", ");", database, "DROP INDEX IF EXISTS "), "linked_notes_country", database, "CREATE INDEX IF NOT EXISTS ", "linked_notes_country");
            app.text.SqlTextHelper.appendFour(indexBuilder, " ON ", tableName, " (", "country");
            app.text.TextJoinHelper.appendAndExecSql(indexBuilder, ");", database);
        } else if (version == 88) {
            builder = androidx.appcompat.view.a_2.k("CREATE TABLE IF NOT EXISTS ", tableName, " (", "guid", " VARCHAR(36),");
            app.text.SqlTextHelper.appendFour(builder, "notebook_guid", " VARCHAR(36) NOT NULL,", "title", " VARCHAR(255) NOT NULL,");
            app.text.SqlTextHelper.appendFour(builder, "content_length", " INTEGER NOT NULL,", "content_hash", " char(16) NOT NULL,");
            app.text.SqlTextHelper.appendFour(builder, "created", " INTEGER NOT NULL,", "updated", " INTEGER NOT NULL,");
            app.text.SqlTextHelper.appendFour(builder, "deleted", " INTEGER NOT NULL DEFAULT 0,", "is_active", " INTEGER NOT NULL,");
            app.text.SqlTextHelper.appendFour(builder, "usn", " INTEGER NOT NULL,", "cached", " INTEGER NOT NULL,");
            app.text.SqlTextHelper.appendFour(builder, "dirty", " INTEGER NOT NULL,", "city", " TEXT,");
            app.text.SqlTextHelper.appendFour(builder, "state", " TEXT,", "country", " TEXT,");
            app.text.SqlTextHelper.appendFour(builder, "subject_date", " INTEGER,", "latitude", " REAL,");
            app.text.SqlTextHelper.appendFour(builder, "longitude", " REAL,", "altitude", " REAL,");
            app.text.SqlTextHelper.appendFour(builder, "author", " TEXT,", "source", " TEXT,");
            app.text.SqlTextHelper.appendFour(builder, "source_url", " TEXT,", "source_app", " TEXT,");
            app.text.SqlTextHelper.appendFour(builder, "task_date", " INTEGER,", "task_complete_date", " INTEGER,");
            app.text.SqlTextHelper.appendFour(builder, "task_due_date", " INTEGER,", "place_name", " TEXT,");
            app.text.SqlTextHelper.appendFour(builder, "content_class", " TEXT,", "note_share_date", " INTEGER, ");
            app.text.SqlTextHelper.appendFour(builder, "note_share_key", " TEXT, ", "linked_notebook_guid", " VARCHAR(36) NOT NULL,");
            app.text.SqlTextHelper.appendFour(builder, "creator_id", " INTEGER NOT NULL DEFAULT 0, ", "last_editor_id", " INTEGER NOT NULL DEFAULT 0, ");
            app.text.SqlTextHelper.appendFour(builder, "conflict_guid", " TEXT,", "state_mask", " INTEGER DEFAULT 0, ");
            // TrackingTextHelper.appendFour takes the default as the int -1 between the text
            // pieces, and the primary-key clause follows it.
            TrackingTextHelper.appendFour(builder, "titleQuality", " INTEGER DEFAULT ", -1, ",PRIMARY KEY (");
            database.execSQL(StringUtil2.join(builder, "guid", ",", "linked_notebook_guid", "));"));
            database.execSQL(new StringBuilder().append("DROP INDEX IF EXISTS ").append("linked_notes_linked_notebook_guid").toString());
            StringBuilder indexBuilder = new StringBuilder();
            indexBuilder.append("CREATE INDEX IF NOT EXISTS ");
            app.text.SqlTextHelper.appendFour(indexBuilder, "linked_notes_linked_notebook_guid", " ON ", tableName, " (");
            indexBuilder = app.text.AppStringHelper.appendExecSqlAndStartNext(app.text.SqlTextHelper.appendExecSqlAndStartNext(indexBuilder, "linked_notebook_guid", ");", database, "DROP INDEX IF EXISTS "), "linked_notes_content_class", database, "CREATE INDEX IF NOT EXISTS ", "linked_notes_content_class");
            app.text.SqlTextHelper.appendFour(indexBuilder, " ON ", tableName, " (", "content_class");
            database.execSQL(indexBuilder.append(");").toString());
            database.execSQL(new StringBuilder().append("DROP INDEX IF EXISTS ").append("linked_notes_city").toString());
            indexBuilder = new StringBuilder();
            app.text.SqlTextHelper.appendFour(indexBuilder, "CREATE INDEX IF NOT EXISTS ", "linked_notes_city", " ON ", tableName);
            database.execSQL(indexBuilder.append(" (").append("city").append(");").toString());
            indexBuilder = app.text.SqlTextHelper.appendExecSqlAndStartNext(new StringBuilder(), "DROP INDEX IF EXISTS ", "linked_notes_state", database, "CREATE INDEX IF NOT EXISTS ");
            app.text.SqlTextHelper.appendFour(indexBuilder, "linked_notes_state", " ON ", tableName, " (");
            indexBuilder = app.text.AppStringHelper.appendExecSqlAndStartNext(app.text.SqlTextHelper.appendExecSqlAndStartNext(indexBuilder, "state", ");", database, "DROP INDEX IF EXISTS "), "linked_notes_country", database, "CREATE INDEX IF NOT EXISTS ", "linked_notes_country");
            app.text.SqlTextHelper.appendFour(indexBuilder, " ON ", tableName, " (", "country");
            app.text.TextJoinHelper.appendAndExecSql(indexBuilder, ");", database);
        } else if (version == 97) {
            builder = androidx.appcompat.view.a_2.k("CREATE TABLE IF NOT EXISTS ", tableName, " (", "guid", " VARCHAR(36),");
            app.text.SqlTextHelper.appendFour(builder, "notebook_guid", " VARCHAR(36) NOT NULL,", "title", " VARCHAR(255) NOT NULL,");
            app.text.SqlTextHelper.appendFour(builder, "content_length", " INTEGER NOT NULL,", "content_hash", " char(16) NOT NULL,");
            app.text.SqlTextHelper.appendFour(builder, "created", " INTEGER NOT NULL,", "updated", " INTEGER NOT NULL,");
            app.text.SqlTextHelper.appendFour(builder, "deleted", " INTEGER NOT NULL DEFAULT 0,", "is_active", " INTEGER NOT NULL,");
            app.text.SqlTextHelper.appendFour(builder, "usn", " INTEGER NOT NULL,", "cached", " INTEGER NOT NULL,");
            app.text.SqlTextHelper.appendFour(builder, "dirty", " INTEGER NOT NULL,", "city", " TEXT,");
            app.text.SqlTextHelper.appendFour(builder, "state", " TEXT,", "country", " TEXT,");
            app.text.SqlTextHelper.appendFour(builder, "subject_date", " INTEGER,", "latitude", " REAL,");
            app.text.SqlTextHelper.appendFour(builder, "longitude", " REAL,", "altitude", " REAL,");
            app.text.SqlTextHelper.appendFour(builder, "author", " TEXT,", "source", " TEXT,");
            app.text.SqlTextHelper.appendFour(builder, "source_url", " TEXT,", "source_app", " TEXT,");
            app.text.SqlTextHelper.appendFour(builder, "task_date", " INTEGER,", "task_complete_date", " INTEGER,");
            app.text.SqlTextHelper.appendFour(builder, "task_due_date", " INTEGER,", "place_name", " TEXT,");
            app.text.SqlTextHelper.appendFour(builder, "content_class", " TEXT,", "note_share_date", " INTEGER, ");
            app.text.SqlTextHelper.appendFour(builder, "note_share_key", " TEXT, ", "linked_notebook_guid", " VARCHAR(36) NOT NULL,");
            app.text.SqlTextHelper.appendFour(builder, "creator_id", " INTEGER NOT NULL DEFAULT 0, ", "last_editor_id", " INTEGER NOT NULL DEFAULT 0, ");
            app.text.SqlTextHelper.appendFour(builder, "conflict_guid", " TEXT,", "state_mask", " INTEGER DEFAULT 0, ");
            TrackingTextHelper.appendFour(builder, "titleQuality", " INTEGER DEFAULT ", -1, ",");
            app.text.SqlTextHelper.appendFour(builder, "note_restrictions", " INTEGER NOT NULL DEFAULT 0, PRIMARY KEY (", "guid", ",");
            // Judging by the pieces, this call finishes the primary key and executes the CREATE
            // TABLE. It then runs DROP INDEX IF EXISTS linked_notes_linked_notebook_guid and
            // returns a builder that begins the CREATE for that index.
            builder = app.text.AppStringHelper.appendExecSqlAndStartNext(app.text.SqlTextHelper.appendExecSqlAndStartNext(builder, "linked_notebook_guid", "));", database, "DROP INDEX IF EXISTS "), "linked_notes_linked_notebook_guid", database, "CREATE INDEX IF NOT EXISTS ", "linked_notes_linked_notebook_guid");
            app.text.SqlTextHelper.appendFour(builder, " ON ", tableName, " (", "linked_notebook_guid");
            database.execSQL(builder.append(");").toString());
            database.execSQL(new StringBuilder().append("DROP INDEX IF EXISTS ").append("linked_notes_content_class").toString());
            StringBuilder indexBuilder = new StringBuilder();
            app.text.SqlTextHelper.appendFour(indexBuilder, "CREATE INDEX IF NOT EXISTS ", "linked_notes_content_class", " ON ", tableName);
            database.execSQL(indexBuilder.append(" (").append("content_class").append(");").toString());
            indexBuilder = app.text.SqlTextHelper.appendExecSqlAndStartNext(new StringBuilder(), "DROP INDEX IF EXISTS ", "linked_notes_city", database, "CREATE INDEX IF NOT EXISTS ");
            app.text.SqlTextHelper.appendFour(indexBuilder, "linked_notes_city", " ON ", tableName, " (");
            indexBuilder = app.text.AppStringHelper.appendExecSqlAndStartNext(app.text.SqlTextHelper.appendExecSqlAndStartNext(indexBuilder, "city", ");", database, "DROP INDEX IF EXISTS "), "linked_notes_state", database, "CREATE INDEX IF NOT EXISTS ", "linked_notes_state");
            app.text.SqlTextHelper.appendFour(indexBuilder, " ON ", tableName, " (", "state");
            database.execSQL(indexBuilder.append(");").toString());
            database.execSQL(new StringBuilder().append("DROP INDEX IF EXISTS ").append("linked_notes_country").toString());
            indexBuilder = new StringBuilder();
            app.text.SqlTextHelper.appendFour(indexBuilder, "CREATE INDEX IF NOT EXISTS ", "linked_notes_country", " ON ", tableName);
            app.text.InfoLogHelper.appendThreeAndExecSql(indexBuilder, " (", "country", ");", database);
        } else if (version == 104) {
            builder = androidx.appcompat.view.a_2.k("CREATE TABLE IF NOT EXISTS ", tableName, " (", "guid", " VARCHAR(36),");
            app.text.SqlTextHelper.appendFour(builder, "notebook_guid", " VARCHAR(36) NOT NULL,", "title", " VARCHAR(255) NOT NULL,");
            app.text.SqlTextHelper.appendFour(builder, "content_length", " INTEGER NOT NULL,", "content_hash", " char(16) NOT NULL,");
            app.text.SqlTextHelper.appendFour(builder, "created", " INTEGER NOT NULL,", "updated", " INTEGER NOT NULL,");
            app.text.SqlTextHelper.appendFour(builder, "deleted", " INTEGER NOT NULL DEFAULT 0,", "is_active", " INTEGER NOT NULL,");
            app.text.SqlTextHelper.appendFour(builder, "usn", " INTEGER NOT NULL,", "cached", " INTEGER NOT NULL,");
            app.text.SqlTextHelper.appendFour(builder, "dirty", " INTEGER NOT NULL,", "city", " TEXT,");
            app.text.SqlTextHelper.appendFour(builder, "state", " TEXT,", "country", " TEXT,");
            app.text.SqlTextHelper.appendFour(builder, "subject_date", " INTEGER,", "latitude", " REAL,");
            app.text.SqlTextHelper.appendFour(builder, "longitude", " REAL,", "altitude", " REAL,");
            app.text.SqlTextHelper.appendFour(builder, "author", " TEXT,", "source", " TEXT,");
            app.text.SqlTextHelper.appendFour(builder, "source_url", " TEXT,", "source_app", " TEXT,");
            app.text.SqlTextHelper.appendFour(builder, "task_date", " INTEGER,", "task_complete_date", " INTEGER,");
            app.text.SqlTextHelper.appendFour(builder, "task_due_date", " INTEGER,", "place_name", " TEXT,");
            app.text.SqlTextHelper.appendFour(builder, "content_class", " TEXT,", "note_share_date", " INTEGER, ");
            app.text.SqlTextHelper.appendFour(builder, "note_share_key", " TEXT, ", "linked_notebook_guid", " VARCHAR(36) NOT NULL,");
            app.text.SqlTextHelper.appendFour(builder, "creator_id", " INTEGER NOT NULL DEFAULT 0, ", "last_editor_id", " INTEGER NOT NULL DEFAULT 0, ");
            app.text.SqlTextHelper.appendFour(builder, "conflict_guid", " TEXT,", "state_mask", " INTEGER DEFAULT 0, ");
            TrackingTextHelper.appendFour(builder, "titleQuality", " INTEGER DEFAULT ", -1, ",");
            app.text.SqlTextHelper.appendFour(builder, "note_restrictions", " INTEGER NOT NULL DEFAULT 0, ", "last_viewed", " INTEGER NOT NULL DEFAULT 0, PRIMARY KEY (");
            database.execSQL(StringUtil2.join(builder, "guid", ",", "linked_notebook_guid", "));"));
            database.execSQL(new StringBuilder().append("DROP INDEX IF EXISTS ").append("linked_notes_linked_notebook_guid").toString());
            StringBuilder indexBuilder = new StringBuilder();
            indexBuilder.append("CREATE INDEX IF NOT EXISTS ");
            app.text.SqlTextHelper.appendFour(indexBuilder, "linked_notes_linked_notebook_guid", " ON ", tableName, " (");
            indexBuilder = app.text.AppStringHelper.appendExecSqlAndStartNext(app.text.SqlTextHelper.appendExecSqlAndStartNext(indexBuilder, "linked_notebook_guid", ");", database, "DROP INDEX IF EXISTS "), "linked_notes_content_class", database, "CREATE INDEX IF NOT EXISTS ", "linked_notes_content_class");
            app.text.SqlTextHelper.appendFour(indexBuilder, " ON ", tableName, " (", "content_class");
            database.execSQL(indexBuilder.append(");").toString());
            database.execSQL(new StringBuilder().append("DROP INDEX IF EXISTS ").append("linked_notes_city").toString());
            indexBuilder = new StringBuilder();
            app.text.SqlTextHelper.appendFour(indexBuilder, "CREATE INDEX IF NOT EXISTS ", "linked_notes_city", " ON ", tableName);
            database.execSQL(indexBuilder.append(" (").append("city").append(");").toString());
            indexBuilder = app.text.SqlTextHelper.appendExecSqlAndStartNext(new StringBuilder(), "DROP INDEX IF EXISTS ", "linked_notes_state", database, "CREATE INDEX IF NOT EXISTS ");
            app.text.SqlTextHelper.appendFour(indexBuilder, "linked_notes_state", " ON ", tableName, " (");
            indexBuilder = app.text.AppStringHelper.appendExecSqlAndStartNext(app.text.SqlTextHelper.appendExecSqlAndStartNext(indexBuilder, "state", ");", database, "DROP INDEX IF EXISTS "), "linked_notes_country", database, "CREATE INDEX IF NOT EXISTS ", "linked_notes_country");
            app.text.SqlTextHelper.appendFour(indexBuilder, " ON ", tableName, " (", "country");
            database.execSQL(indexBuilder.append(");").toString());
            database.execSQL(new StringBuilder().append("DROP INDEX IF EXISTS ").append("linked_notes_updated").toString());
            indexBuilder = new StringBuilder();
            app.text.SqlTextHelper.appendFour(indexBuilder, "CREATE INDEX IF NOT EXISTS ", "linked_notes_updated", " ON ", tableName);
            database.execSQL(indexBuilder.append(" (").append("updated").append(");").toString());
            indexBuilder = app.text.SqlTextHelper.appendExecSqlAndStartNext(new StringBuilder(), "DROP INDEX IF EXISTS ", "linked_notes_created", database, "CREATE INDEX IF NOT EXISTS ");
            app.text.SqlTextHelper.appendFour(indexBuilder, "linked_notes_created", " ON ", tableName, " (");
            app.text.AppStringHelper.appendTwoAndExecSql(indexBuilder, "created", ");", database);
        } else if (version == 118) {
            builder = androidx.appcompat.view.a_2.k("CREATE TABLE IF NOT EXISTS ", tableName, " (", "guid", " VARCHAR(36),");
            app.text.SqlTextHelper.appendFour(builder, "notebook_guid", " VARCHAR(36) NOT NULL,", "title", " VARCHAR(255) NOT NULL,");
            app.text.SqlTextHelper.appendFour(builder, "content_length", " INTEGER NOT NULL,", "content_hash", " char(16) NOT NULL,");
            app.text.SqlTextHelper.appendFour(builder, "created", " INTEGER NOT NULL,", "updated", " INTEGER NOT NULL,");
            app.text.SqlTextHelper.appendFour(builder, "deleted", " INTEGER NOT NULL DEFAULT 0,", "is_active", " INTEGER NOT NULL,");
            app.text.SqlTextHelper.appendFour(builder, "usn", " INTEGER NOT NULL,", "cached", " INTEGER NOT NULL,");
            app.text.SqlTextHelper.appendFour(builder, "dirty", " INTEGER NOT NULL,", "city", " TEXT,");
            app.text.SqlTextHelper.appendFour(builder, "state", " TEXT,", "country", " TEXT,");
            app.text.SqlTextHelper.appendFour(builder, "subject_date", " INTEGER,", "latitude", " REAL,");
            app.text.SqlTextHelper.appendFour(builder, "longitude", " REAL,", "altitude", " REAL,");
            app.text.SqlTextHelper.appendFour(builder, "author", " TEXT,", "source", " TEXT,");
            app.text.SqlTextHelper.appendFour(builder, "source_url", " TEXT,", "source_app", " TEXT,");
            app.text.SqlTextHelper.appendFour(builder, "task_date", " INTEGER,", "task_complete_date", " INTEGER,");
            app.text.SqlTextHelper.appendFour(builder, "task_due_date", " INTEGER,", "place_name", " TEXT,");
            app.text.SqlTextHelper.appendFour(builder, "content_class", " TEXT,", "note_share_date", " INTEGER, ");
            app.text.SqlTextHelper.appendFour(builder, "note_share_key", " TEXT, ", "linked_notebook_guid", " VARCHAR(36) NOT NULL,");
            app.text.SqlTextHelper.appendFour(builder, "creator_id", " INTEGER NOT NULL DEFAULT 0, ", "last_editor_id", " INTEGER NOT NULL DEFAULT 0, ");
            app.text.SqlTextHelper.appendFour(builder, "conflict_guid", " TEXT,", "state_mask", " INTEGER DEFAULT 0, ");
            TrackingTextHelper.appendFour(builder, "titleQuality", " INTEGER DEFAULT ", -1, ",");
            app.text.SqlTextHelper.appendFour(builder, "note_restrictions", " INTEGER NOT NULL DEFAULT 0, ", "last_viewed", " INTEGER NOT NULL DEFAULT 0, ");
            // title_num_val has no declared type, so SQLite gives it no type affinity, and title*1
            // is stored as the integer or real value it evaluates to.
            app.text.SqlTextHelper.appendFour(builder, "string_group", " TEXT, ", "title_num_val", " NOT NULL DEFAULT 0, PRIMARY KEY (");
            database.execSQL(StringUtil2.join(builder, "guid", ",", "linked_notebook_guid", "));"));
        } else if (version == 126) {
            builder = androidx.appcompat.view.a_2.k("CREATE TABLE IF NOT EXISTS ", tableName, " (", "guid", " VARCHAR(36),");
            app.text.SqlTextHelper.appendFour(builder, "notebook_guid", " VARCHAR(36) NOT NULL,", "title", " VARCHAR(255) NOT NULL,");
            app.text.SqlTextHelper.appendFour(builder, "content_length", " INTEGER NOT NULL,", "content_hash", " char(16) NOT NULL,");
            app.text.SqlTextHelper.appendFour(builder, "created", " INTEGER NOT NULL,", "updated", " INTEGER NOT NULL,");
            app.text.SqlTextHelper.appendFour(builder, "deleted", " INTEGER NOT NULL DEFAULT 0,", "is_active", " INTEGER NOT NULL,");
            app.text.SqlTextHelper.appendFour(builder, "usn", " INTEGER NOT NULL,", "cached", " INTEGER NOT NULL,");
            app.text.SqlTextHelper.appendFour(builder, "dirty", " INTEGER NOT NULL,", "city", " TEXT,");
            app.text.SqlTextHelper.appendFour(builder, "state", " TEXT,", "country", " TEXT,");
            app.text.SqlTextHelper.appendFour(builder, "subject_date", " INTEGER,", "latitude", " REAL,");
            app.text.SqlTextHelper.appendFour(builder, "longitude", " REAL,", "altitude", " REAL,");
            app.text.SqlTextHelper.appendFour(builder, "author", " TEXT,", "source", " TEXT,");
            app.text.SqlTextHelper.appendFour(builder, "source_url", " TEXT,", "source_app", " TEXT,");
            app.text.SqlTextHelper.appendFour(builder, "task_date", " INTEGER,", "task_complete_date", " INTEGER,");
            app.text.SqlTextHelper.appendFour(builder, "task_due_date", " INTEGER,", "place_name", " TEXT,");
            app.text.SqlTextHelper.appendFour(builder, "content_class", " TEXT,", "note_share_date", " INTEGER, ");
            app.text.SqlTextHelper.appendFour(builder, "note_share_key", " TEXT, ", "linked_notebook_guid", " VARCHAR(36) NOT NULL,");
            app.text.SqlTextHelper.appendFour(builder, "creator_id", " INTEGER NOT NULL DEFAULT 0, ", "last_editor_id", " INTEGER NOT NULL DEFAULT 0, ");
            app.text.SqlTextHelper.appendFour(builder, "conflict_guid", " TEXT,", "state_mask", " INTEGER DEFAULT 0, ");
            TrackingTextHelper.appendFour(builder, "titleQuality", " INTEGER DEFAULT ", -1, ",");
            app.text.SqlTextHelper.appendFour(builder, "note_restrictions", " INTEGER NOT NULL DEFAULT 0, ", "last_viewed", " INTEGER NOT NULL DEFAULT 0, ");
            app.text.SqlTextHelper.appendFour(builder, "string_group", " TEXT, ", "title_num_val", " NOT NULL DEFAULT 0, ");
            app.text.SqlTextHelper.appendFour(builder, "was_moved", " INTEGER NOT NULL DEFAULT 0, PRIMARY KEY (", "guid", ",");
            // The CREATE TABLE for 126 is executed inside this helper call. Like 118, this layout
            // makes no indexes of its own.
            app.text.AppStringHelper.appendTwoAndExecSql(builder, "linked_notebook_guid", "));", database);
        } else {
            // Values between the handled versions, such as 100 or 130, and anything below 85 throw
            // here. 134 and every higher value, including the 140 used by createTable(database),
            // fall through to the newest layout.
            if (version < 134) {
                throw new RuntimeException(IntTextHelper.concatInt("Please write the upgrade routine for version:", version));
            }

            builder = androidx.appcompat.view.a_2.k("CREATE TABLE IF NOT EXISTS ", tableName, " (", "guid", " VARCHAR(36),");
            app.text.SqlTextHelper.appendFour(builder, "notebook_guid", " VARCHAR(36) NOT NULL,", "title", " VARCHAR(255) NOT NULL,");
            app.text.SqlTextHelper.appendFour(builder, "content_length", " INTEGER NOT NULL,", "content_hash", " char(16) NOT NULL,");
            app.text.SqlTextHelper.appendFour(builder, "created", " INTEGER NOT NULL,", "updated", " INTEGER NOT NULL,");
            app.text.SqlTextHelper.appendFour(builder, "deleted", " INTEGER NOT NULL DEFAULT 0,", "is_active", " INTEGER NOT NULL,");
            app.text.SqlTextHelper.appendFour(builder, "usn", " INTEGER NOT NULL,", "cached", " INTEGER NOT NULL,");
            app.text.SqlTextHelper.appendFour(builder, "dirty", " INTEGER NOT NULL,", "city", " TEXT,");
            app.text.SqlTextHelper.appendFour(builder, "state", " TEXT,", "country", " TEXT,");
            app.text.SqlTextHelper.appendFour(builder, "subject_date", " INTEGER,", "latitude", " REAL,");
            app.text.SqlTextHelper.appendFour(builder, "longitude", " REAL,", "altitude", " REAL,");
            app.text.SqlTextHelper.appendFour(builder, "author", " TEXT,", "source", " TEXT,");
            app.text.SqlTextHelper.appendFour(builder, "source_url", " TEXT,", "source_app", " TEXT,");
            app.text.SqlTextHelper.appendFour(builder, "task_date", " INTEGER,", "task_complete_date", " INTEGER,");
            app.text.SqlTextHelper.appendFour(builder, "task_due_date", " INTEGER,", "place_name", " TEXT,");
            app.text.SqlTextHelper.appendFour(builder, "content_class", " TEXT,", "note_share_date", " INTEGER, ");
            app.text.SqlTextHelper.appendFour(builder, "note_share_key", " TEXT, ", "linked_notebook_guid", " VARCHAR(36) NOT NULL,");
            app.text.SqlTextHelper.appendFour(builder, "creator_id", " INTEGER NOT NULL DEFAULT 0, ", "last_editor_id", " INTEGER NOT NULL DEFAULT 0, ");
            app.text.SqlTextHelper.appendFour(builder, "conflict_guid", " TEXT,", "state_mask", " INTEGER DEFAULT 0, ");
            TrackingTextHelper.appendFour(builder, "titleQuality", " INTEGER DEFAULT ", -1, ",");
            app.text.SqlTextHelper.appendFour(builder, "note_restrictions", " INTEGER NOT NULL DEFAULT 0, ", "last_viewed", " INTEGER NOT NULL DEFAULT 0, ");
            app.text.SqlTextHelper.appendFour(builder, "string_group", " TEXT, ", "title_num_val", " NOT NULL DEFAULT 0, ");
            // The newest layout appends highest_service_level INTEGER DEFAULT NULL, so a row
            // inserted without it reads back as NULL.
            app.text.SqlTextHelper.appendFour(builder, "was_moved", " INTEGER NOT NULL DEFAULT 0, ", "highest_service_level", " INTEGER DEFAULT NULL, PRIMARY KEY (");
            database.execSQL(StringUtil2.join(builder, "guid", ",", "linked_notebook_guid", "));"));
        }

    }
}
