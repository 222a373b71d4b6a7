/*
 * Creates the SQLite notes table at its current layout and applies the schema change tied to a
 * given old version number. An upgrade builds a notes_new table in the layout for that version,
 * empties it, and copies every row from notes into it by position, using literals for the columns
 * that step adds. It then drops notes, renames notes_new to notes, and reinstalls the triggers and
 * indexes. Because the copy is positional, the column order in each createTable branch must match
 * its migrateRows branch. The triggers keep a grouping character and a numeric value for each
 * title up to date, and from 120 on they mark a note's upload-state row when the note is made
 * dirty. A version number with no matching branch raises a RuntimeException.
 */
package com.evernote.provider.dbupgrade;

import app.log.AppLogger;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

/**
 * All methods are static. The fresh-create path and upgrade share addTriggers and createIndices,
 * so a new table and an upgraded one get the same triggers and indexes for the same version
 * number.
 */
public final class NotesTableUpgrade {

    /**
     * Used only by the 118 row step, to log how many milliseconds the string_group and
     * title_num_val backfill took.
     */
    static final AppLogger LOGGER = AppLogger.forClass( NotesTableUpgrade.class );

    /**
     * Installs the notes triggers for a schema version. Versions 120 and above get the two title
     * triggers plus the upload-state trigger. Versions 118 and 119 get only the two title
     * triggers, and anything below 118 gets none. Each trigger is dropped by name first: CREATE
     * TRIGGER here has no IF NOT EXISTS and would fail on a name already present, so the drop lets
     * this run again safely. The SQL names the notes table, so call it once that table holds its
     * final rows.
     */
    public static void addTriggers( SQLiteDatabase database, int version )
    {
        // Example: upgrade with oldVersion 120 or 134, and the fresh create with 140, take this
        // branch. Versions 118 and 119 fall through to the else-if.
        if ( version >= 120 ) {
            database.execSQL( "DROP TRIGGER IF EXISTS notes_insert_string_group" );
            // After each inserted row, three updates run in order on that row, matched by guid.
            // First, string_group takes group_char from string_grouping_lookup for the title's
            // first character; when no lookup row matches, the scalar subquery gives NULL. Second,
            // only where that left NULL, string_group becomes the upper-cased first character.
            // Third, title_num_val gets title * 1, which SQLite computes from the title's leading
            // numeric text. Example: "apple" with no lookup row for "a" gets group "A"; "42 ideas"
            // gets 42; "notes" gets 0.
            database.execSQL( "CREATE TRIGGER notes_insert_string_group AFTER INSERT ON notes "
                    + "FOR EACH ROW BEGIN "
                    + " UPDATE notes SET string_group="
                    + "( SELECT group_char FROM string_grouping_lookup "
                    + "WHERE start_char=substr(NEW.title, 1, 1)) WHERE notes.guid = NEW.guid; "
                    + "UPDATE notes SET string_group=UPPER(substr(NEW.title, 1, 1)) WHERE notes.guid = NEW.guid AND string_group IS NULL; "
                    + "UPDATE notes SET title_num_val=NEW.title * 1 WHERE notes.guid = NEW.guid; "
                    + "END;" );

            // Any old copy of this trigger is removed so the CREATE below cannot fail on a name
            // that already exists.
            database.execSQL( "DROP TRIGGER IF EXISTS notes_update_string_group" );
            // Runs the same three steps as the insert trigger, but only for an UPDATE whose SET
            // list names title. Its own statements set only string_group and title_num_val, so
            // they do not fire it again. An empty title has an empty first character: unless the
            // lookup has a row for that, string_group becomes an empty string rather than NULL,
            // and title_num_val becomes 0.
            database.execSQL( "CREATE TRIGGER notes_update_string_group AFTER UPDATE OF title ON notes "
                    + "FOR EACH ROW BEGIN "
                    + " UPDATE notes SET string_group="
                    + "( SELECT group_char FROM string_grouping_lookup "
                    + "WHERE start_char=substr(NEW.title, 1, 1)) WHERE notes.guid = NEW.guid; "
                    + "UPDATE notes SET string_group=UPPER(substr(NEW.title, 1, 1)) WHERE notes.guid = NEW.guid AND string_group IS NULL; "
                    + "UPDATE notes SET title_num_val=NEW.title * 1 WHERE notes.guid = NEW.guid; "
                    + "END;" );

            // Only the 120-and-above branch drops and creates this trigger.
            database.execSQL( "DROP TRIGGER IF EXISTS notes_update_upload_state" );
            // No BEFORE or AFTER is given, so SQLite runs this as a BEFORE trigger. It fires for
            // any UPDATE that names dirty, but the WHEN clause lets it act only when the new dirty
            // value is 1 and note_upload_state already has a row for this note's guid; it then
            // sets edited_during_upload=1 on that row. Example: setting dirty=1 on a note that has
            // an upload-state row flags that row, even if dirty was already 1. Setting dirty=0, or
            // dirty=1 on a note with no such row, changes nothing.
            database.execSQL("CREATE TRIGGER notes_update_upload_state "
                    + "UPDATE OF dirty ON notes "
                    + "FOR EACH ROW "
                    + "WHEN NEW.dirty=1 AND EXISTS (SELECT s.note_guid FROM note_upload_state s WHERE s.note_guid=OLD.guid) "
                    + "BEGIN "
                    + "UPDATE note_upload_state SET edited_during_upload=1 WHERE note_guid=OLD.guid; "
                    + "END;");
        }
        else if (version >= 118) {
            // Versions 118 and 119 get the two title triggers with the same SQL as above; this
            // branch creates no upload-state trigger.
            database.execSQL( "DROP TRIGGER IF EXISTS notes_insert_string_group" );
            database.execSQL( "CREATE TRIGGER notes_insert_string_group AFTER INSERT ON notes "
                    + "FOR EACH ROW BEGIN "
                    + " UPDATE notes SET string_group="
                    + "( SELECT group_char FROM string_grouping_lookup "
                    + "WHERE start_char=substr(NEW.title, 1, 1)) WHERE notes.guid = NEW.guid; "
                    + "UPDATE notes SET string_group=UPPER(substr(NEW.title, 1, 1)) WHERE notes.guid = NEW.guid AND string_group IS NULL; "
                    + "UPDATE notes SET title_num_val=NEW.title * 1 WHERE notes.guid = NEW.guid; "
                    + "END;" );

            // The update trigger is dropped and recreated the same way, so repeated calls for 118
            // or 119 leave one copy.
            database.execSQL( "DROP TRIGGER IF EXISTS notes_update_string_group" );
            database.execSQL( "CREATE TRIGGER notes_update_string_group AFTER UPDATE OF title ON notes "
                    + "FOR EACH ROW BEGIN "
                    + " UPDATE notes SET string_group="
                    + "( SELECT group_char FROM string_grouping_lookup "
                    + "WHERE start_char=substr(NEW.title, 1, 1)) WHERE notes.guid = NEW.guid; "
                    + "UPDATE notes SET string_group=UPPER(substr(NEW.title, 1, 1)) WHERE notes.guid = NEW.guid AND string_group IS NULL; "
                    + "UPDATE notes SET title_num_val=NEW.title * 1 WHERE notes.guid = NEW.guid; "
                    + "END;" );
        }
    }

    /**
     * Brings the notes indexes to their form for version 118 and above. Below 118 it does nothing,
     * and the indexes built by the matching createTable branch stay as they are. Each index is
     * dropped by name before it is created, because CREATE INDEX IF NOT EXISTS would keep an older
     * index of the same name with its old columns. The statements name notes, so upgrade calls
     * this only after notes_new has been renamed.
     */
    private static void createIndices( SQLiteDatabase database, int version )
    {
        if ( version >= 118 ) {
            // From 118 on, the single-column city, state and country indexes built by the 86 to
            // 111 createTable branches are removed and not replaced.
            database.execSQL( "DROP INDEX IF EXISTS notes_city" );
            database.execSQL( "DROP INDEX IF EXISTS notes_state" );
            database.execSQL( "DROP INDEX IF EXISTS notes_country" );

            database.execSQL( "DROP INDEX IF EXISTS notes_notebook_guid" );
            // Single-column index for looking up one notebook's notes; it is rebuilt on every call
            // from 118 on.
            database.execSQL( "CREATE INDEX IF NOT EXISTS notes_notebook_guid ON notes (notebook_guid);" );

            database.execSQL( "DROP INDEX IF EXISTS notes_updated" );
            // Leads with is_active and note_restrictions, then updated in descending order, so a
            // query filtered on those two columns and sorted newest-updated first can read this
            // index in order. The 104 and 111 layouts built notes_updated on updated alone; the
            // drop above replaces that definition.
            database.execSQL( "CREATE INDEX IF NOT EXISTS notes_updated ON notes (is_active,note_restrictions,updated DESC);" );

            database.execSQL( "DROP INDEX IF EXISTS notes_created" );
            // Same shape as notes_updated, but ordered by created descending; it replaces the
            // single-column notes_created built by the 104 and 111 branches.
            database.execSQL( "CREATE INDEX IF NOT EXISTS notes_created ON notes (is_active,note_restrictions,created DESC);" );

            database.execSQL( "DROP INDEX IF EXISTS notes_title" );
            // Column order follows a title sort: active flag and restrictions, then string_group
            // under Android's LOCALIZED collation and then its UNICODE collation, then the numeric
            // title value, then the title under LOCALIZED. string_group and title_num_val only
            // hold useful values once the triggers, or the 118 backfill, have filled them.
            database.execSQL( "CREATE INDEX IF NOT EXISTS notes_title"
                    + " ON notes"
                    + " ("
                    + "is_active,"
                    + "note_restrictions,"
                    + "string_group COLLATE LOCALIZED ASC, "
                    + "string_group COLLATE UNICODE ASC, "
                    + "title_num_val ASC, "
                    + "title COLLATE LOCALIZED ASC"
                    + ");" );

            database.execSQL( "DROP INDEX IF EXISTS notes_title_nb_guid" );
            // Same sort columns as notes_title but with notebook_guid first, for a title-sorted
            // list within one notebook. Here title_num_val also carries COLLATE LOCALIZED.
            database.execSQL( "CREATE INDEX IF NOT EXISTS notes_title_nb_guid"
                    + " ON notes"
                    + " ("
                    + "notebook_guid,"
                    + "is_active,"
                    + "note_restrictions,"
                    + "string_group COLLATE LOCALIZED ASC, "
                    + "string_group COLLATE UNICODE ASC, "
                    + "title_num_val COLLATE LOCALIZED ASC,"
                    + "title COLLATE LOCALIZED ASC"
                    + ");" );


            database.execSQL( "DROP INDEX IF EXISTS notes_content_class" );
            // Index on content_class; the 85 to 111 createTable branches build it too, and the
            // drop here rebuilds it on the renamed table.
            database.execSQL( "CREATE INDEX IF NOT EXISTS notes_content_class ON notes (content_class);" );

            database.execSQL( "DROP INDEX IF EXISTS notes_size" );
            // The size index first appears in the 111 layout; from 118 on it is kept and rebuilt
            // here.
            database.execSQL( "CREATE INDEX IF NOT EXISTS notes_size ON notes (size);" );
        }
    }

    /**
     * Creates the live notes table at the current layout with its triggers and indexes, by
     * delegating with the table name notes.
     */
    public static void createTable( SQLiteDatabase db ) throws SQLException
    {
        // With the name notes, the triggers and indexes, whose SQL always names notes, land on the
        // table just created.
        createTable( db, "notes" );
    }

    /**
     * Copies every row of notes into tableName for the step keyed by INT. Branches match by exact
     * equality, not by range. Each statement is INSERT INTO ... SELECT with no column list, so
     * values land by position. The SELECT order must therefore match the column order of the
     * createTable branch for the same step. Each added column is filled by a literal, and its AS
     * name only labels it. A version with no branch throws before anything is written.
     */
    private static void migrateRows( SQLiteDatabase database, String tableName, int INT )
    {
        StringBuilder migrationString;

        if ( INT == 85 ) {
            // Names and literals are joined with hand-placed commas. Each branch must end its list
            // with FROM notes and give exactly one expression per column of the new table;
            // otherwise SQLite rejects the INSERT because the value count does not match the
            // column count.
            migrationString = new StringBuilder().append( "INSERT INTO " ).append( tableName ).append( " SELECT " ).append( "guid" ).append( "," );
            migrationString.append( "notebook_guid" ).append( "," )
                           .append( "title" ).append( "," );
            migrationString.append( "content_length" ).append( "," )
                           .append( "content_hash" ).append( "," );
            migrationString.append( "created" ).append( "," )
                           .append( "updated" ).append( "," );
            migrationString.append( "deleted" ).append( "," )
                           .append( "is_active" ).append( "," );
            migrationString.append( "usn" ).append( "," )
                           .append( "cached" ).append( "," );
            migrationString.append( "dirty" ).append( "," )
                           .append( "city" ).append( "," );
            migrationString.append( "state" ).append( "," )
                           .append( "country" ).append( "," );
            migrationString.append( "subject_date" ).append( "," )
                           .append( "latitude" ).append( "," );
            migrationString.append( "longitude" ).append( "," )
                           .append( "altitude" ).append( "," );
            migrationString.append( "author" ).append( "," )
                           .append( "source" ).append( "," );
            migrationString.append( "source_url" ).append( "," )
                           .append( "source_app" ).append( "," );
            migrationString.append( "note_share_date" ).append( "," )
                           .append( "note_share_key" ).append( "," );
            migrationString.append( "task_date" ).append( "," )
                           .append( "task_complete_date" ).append( "," );
            migrationString.append( "task_due_date" ).append( "," )
                           .append( "place_name" ).append( "," );
            // The literal 0 takes the last position, which the 85 layout gives to state_mask, its
            // 31st column; 0 is also that column's declared default.
            migrationString.append( "content_class" ).append( ",0 AS " ).append( "state_mask" )
                           .append( " FROM " ).append( "notes" ).append( ";" );
            database.execSQL( migrationString.toString() );
        }
        else if ( INT == 86 ) {
            // Step 86 adds conflict_guid between content_class and state_mask, so its value sits
            // at that point in the list, not at the end.
            migrationString = new StringBuilder().append( "INSERT INTO " ).append( tableName ).append( " SELECT " ).append( "guid" ).append( "," );
            migrationString.append( "notebook_guid" ).append( "," )
                           .append( "title" ).append( "," );
            migrationString.append( "content_length" ).append( "," )
                           .append( "content_hash" ).append( "," );
            migrationString.append( "created" ).append( "," )
                           .append( "updated" ).append( "," );
            migrationString.append( "deleted" ).append( "," )
                           .append( "is_active" ).append( "," );
            migrationString.append( "usn" ).append( "," )
                           .append( "cached" ).append( "," );
            migrationString.append( "dirty" ).append( "," )
                           .append( "city" ).append( "," );
            migrationString.append( "state" ).append( "," )
                           .append( "country" ).append( "," );
            migrationString.append( "subject_date" ).append( "," )
                           .append( "latitude" ).append( "," );
            migrationString.append( "longitude" ).append( "," )
                           .append( "altitude" ).append( "," );
            migrationString.append( "author" ).append( "," )
                           .append( "source" ).append( "," );
            migrationString.append( "source_url" ).append( "," )
                           .append( "source_app" ).append( "," );
            migrationString.append( "note_share_date" ).append( "," )
                           .append( "note_share_key" ).append( "," );
            migrationString.append( "task_date" ).append( "," )
                           .append( "task_complete_date" ).append( "," );
            migrationString.append( "task_due_date" ).append( "," )
                           .append( "place_name" ).append( "," );
            // NULL lines up with conflict_guid at position 31, and state_mask moves to position
            // 32, matching the 86 layout.
            migrationString.append( "content_class" ).append( "," )
                           .append( "NULL AS " ).append( "conflict_guid" ).append( "," );
            migrationString.append( "state_mask" )
                           .append( " FROM " ).append( "notes" ).append( ";" );
            database.execSQL( migrationString.toString() );
        }
        else if ( INT == 88 ) {
            // Step 88 appends titleQuality and fills existing notes with -1, the same value as the
            // column's declared default.
            migrationString = new StringBuilder().append( "INSERT INTO " ).append( tableName ).append( " SELECT " ).append( "guid" ).append( "," );
            migrationString.append( "notebook_guid" ).append( "," )
                           .append( "title" ).append( "," );
            migrationString.append( "content_length" ).append( "," )
                           .append( "content_hash" ).append( "," );
            migrationString.append( "created" ).append( "," )
                           .append( "updated" ).append( "," );
            migrationString.append( "deleted" ).append( "," )
                           .append( "is_active" ).append( "," );
            migrationString.append( "usn" ).append( "," )
                           .append( "cached" ).append( "," );
            migrationString.append( "dirty" ).append( "," )
                           .append( "city" ).append( "," );
            migrationString.append( "state" ).append( "," )
                           .append( "country" ).append( "," );
            migrationString.append( "subject_date" ).append( "," )
                           .append( "latitude" ).append( "," );
            migrationString.append( "longitude" ).append( "," )
                           .append( "altitude" ).append( "," );
            migrationString.append( "author" ).append( "," )
                           .append( "source" ).append( "," );
            migrationString.append( "source_url" ).append( "," )
                           .append( "source_app" ).append( "," );
            migrationString.append( "note_share_date" ).append( "," )
                           .append( "note_share_key" ).append( "," );
            migrationString.append( "task_date" ).append( "," )
                           .append( "task_complete_date" ).append( "," );
            migrationString.append( "task_due_date" ).append( "," )
                           .append( "place_name" ).append( "," );
            migrationString.append( "content_class" ).append( "," )
                           .append( "conflict_guid" ).append( "," );
            // -1 fills titleQuality, the 33rd and last column of the 88 layout.
            migrationString.append( "state_mask" ).append( "," )
                           .append( "-1 AS " ).append( "titleQuality" ).append( " FROM " ).append( "notes" ).append( ";" );
            database.execSQL( migrationString.toString() );
        }
        else if ( INT == 97 ) {
            // Step 97 puts last_editor_id between conflict_guid and state_mask and appends
            // note_restrictions. Both are filled with 0, which meets their NOT NULL constraints.
            migrationString = new StringBuilder().append( "INSERT INTO " ).append( tableName ).append( " SELECT " ).append( "guid" ).append( "," );
            migrationString.append( "notebook_guid" ).append( "," )
                           .append( "title" ).append( "," );
            migrationString.append( "content_length" ).append( "," )
                           .append( "content_hash" ).append( "," );
            migrationString.append( "created" ).append( "," )
                           .append( "updated" ).append( "," );
            migrationString.append( "deleted" ).append( "," )
                           .append( "is_active" ).append( "," );
            migrationString.append( "usn" ).append( "," )
                           .append( "cached" ).append( "," );
            migrationString.append( "dirty" ).append( "," )
                           .append( "city" ).append( "," );
            migrationString.append( "state" ).append( "," )
                           .append( "country" ).append( "," );
            migrationString.append( "subject_date" ).append( "," )
                           .append( "latitude" ).append( "," );
            migrationString.append( "longitude" ).append( "," )
                           .append( "altitude" ).append( "," );
            migrationString.append( "author" ).append( "," )
                           .append( "source" ).append( "," );
            migrationString.append( "source_url" ).append( "," )
                           .append( "source_app" ).append( "," );
            migrationString.append( "note_share_date" ).append( "," )
                           .append( "note_share_key" ).append( "," );
            migrationString.append( "task_date" ).append( "," )
                           .append( "task_complete_date" ).append( "," );
            migrationString.append( "task_due_date" ).append( "," )
                           .append( "place_name" ).append( "," );
            migrationString.append( "content_class" ).append( "," )
                           .append( "conflict_guid" ).append( ", " );
            // last_editor_id is column 32, so its 0 goes here, before state_mask and titleQuality.
            migrationString.append( "0 AS " ).append( "last_editor_id" ).append( "," )
                           .append( "state_mask" ).append( "," );
            // note_restrictions ends the 97 list as column 35.
            migrationString.append( "titleQuality" ).append( "," )
                           .append( "0 AS " ).append( "note_restrictions" )
                           .append( " FROM " ).append( "notes" ).append( ";" );

            database.execSQL( migrationString.toString() );
        }
        else if ( INT == 104 ) {
            // Step 104 keeps last_editor_id and note_restrictions from the existing rows and
            // appends last_viewed as 0.
            migrationString = new StringBuilder().append( "INSERT INTO " ).append( tableName ).append( " SELECT " ).append( "guid" ).append( "," );
            migrationString.append( "notebook_guid" ).append( "," )
                           .append( "title" ).append( "," );
            migrationString.append( "content_length" ).append( "," )
                           .append( "content_hash" ).append( "," );
            migrationString.append( "created" ).append( "," )
                           .append( "updated" ).append( "," );
            migrationString.append( "deleted" ).append( "," )
                           .append( "is_active" ).append( "," );
            migrationString.append( "usn" ).append( "," )
                           .append( "cached" ).append( "," );
            migrationString.append( "dirty" ).append( "," )
                           .append( "city" ).append( "," );
            migrationString.append( "state" ).append( "," )
                           .append( "country" ).append( "," );
            migrationString.append( "subject_date" ).append( "," )
                           .append( "latitude" ).append( "," );
            migrationString.append( "longitude" ).append( "," )
                           .append( "altitude" ).append( "," );
            migrationString.append( "author" ).append( "," )
                           .append( "source" ).append( "," );
            migrationString.append( "source_url" ).append( "," )
                           .append( "source_app" ).append( "," );
            migrationString.append( "note_share_date" ).append( "," )
                           .append( "note_share_key" ).append( "," );
            migrationString.append( "task_date" ).append( "," )
                           .append( "task_complete_date" ).append( "," );
            migrationString.append( "task_due_date" ).append( "," )
                           .append( "place_name" ).append( "," );
            migrationString.append( "content_class" ).append( "," );
            migrationString.append( "conflict_guid" ).append( "," )
                           .append( "last_editor_id" ).append( "," );
            migrationString.append( "state_mask" ).append( "," );
            // last_viewed becomes column 36, the last in the 104 layout, which is NOT NULL with
            // default 0.
            migrationString.append( "titleQuality" ).append( "," )
                           .append( "note_restrictions" ).append( ", 0 AS " ).append( "last_viewed" )
                           .append( " FROM " ).append( "notes" ).append( ";" );
            database.execSQL( migrationString.toString() );
        }
        else if ( INT == 97 ) {
            migrationString = new StringBuilder().append( "INSERT INTO " ).append( tableName ).append( " SELECT " ).append( "guid" ).append( "," );
            migrationString.append( "notebook_guid" ).append( "," )
                           .append( "title" ).append( "," );
            migrationString.append( "content_length" ).append( "," )
                           .append( "content_hash" ).append( "," );
            migrationString.append( "created" ).append( "," )
                           .append( "updated" ).append( "," );
            migrationString.append( "deleted" ).append( "," )
                           .append( "is_active" ).append( "," );
            migrationString.append( "usn" ).append( "," )
                           .append( "cached" ).append( "," );
            migrationString.append( "dirty" ).append( "," )
                           .append( "city" ).append( "," );
            migrationString.append( "state" ).append( "," )
                           .append( "country" ).append( "," );
            migrationString.append( "subject_date" ).append( "," )
                           .append( "latitude" ).append( "," );
            migrationString.append( "longitude" ).append( "," )
                           .append( "altitude" ).append( "," );
            migrationString.append( "author" ).append( "," )
                           .append( "source" ).append( "," );
            migrationString.append( "source_url" ).append( "," )
                           .append( "source_app" ).append( "," );
            migrationString.append( "note_share_date" ).append( "," )
                           .append( "note_share_key" ).append( "," );
            migrationString.append( "task_date" ).append( "," )
                           .append( "task_complete_date" ).append( "," );
            migrationString.append( "task_due_date" ).append( "," )
                           .append( "place_name" ).append( "," );
            migrationString.append( "content_class" ).append( "," );
            migrationString.append( "conflict_guid" ).append( ", 0 AS " )
                           .append( "last_editor_id" ).append( "," );
            migrationString.append( "state_mask" ).append( "," );
            migrationString.append( "titleQuality" ).append( ",0 AS " )
                           .append( "note_restrictions" ).append( " FROM " ).append( "notes" ).append( ";" );
            database.execSQL( migrationString.toString() );
        }
        else if ( INT == 111 ) {
            // Step 111 appends size and size_delta, both 0. The size index for this step comes
            // from the createTable branch, since createIndices does nothing below 118.
            migrationString = new StringBuilder().append( "INSERT INTO " ).append( tableName ).append( " SELECT " ).append( "guid" ).append( "," );
            migrationString.append( "notebook_guid" ).append( "," )
                           .append( "title" ).append( "," );
            migrationString.append( "content_length" ).append( "," )
                           .append( "content_hash" ).append( "," );
            migrationString.append( "created" ).append( "," )
                           .append( "updated" ).append( "," );
            migrationString.append( "deleted" ).append( "," )
                           .append( "is_active" ).append( "," );
            migrationString.append( "usn" ).append( "," )
                           .append( "cached" ).append( "," );
            migrationString.append( "dirty" ).append( "," )
                           .append( "city" ).append( "," );
            migrationString.append( "state" ).append( "," )
                           .append( "country" ).append( "," );
            migrationString.append( "subject_date" ).append( "," )
                           .append( "latitude" ).append( "," );
            migrationString.append( "longitude" ).append( "," )
                           .append( "altitude" ).append( "," );
            migrationString.append( "author" ).append( "," )
                           .append( "source" ).append( "," );
            migrationString.append( "source_url" ).append( "," )
                           .append( "source_app" ).append( "," );
            migrationString.append( "note_share_date" ).append( "," )
                           .append( "note_share_key" ).append( "," );
            migrationString.append( "task_date" ).append( "," )
                           .append( "task_complete_date" ).append( "," );
            migrationString.append( "task_due_date" ).append( "," )
                           .append( "place_name" ).append( "," );
            migrationString.append( "content_class" ).append( "," )
                           .append( "conflict_guid" ).append( "," );
            migrationString.append( "last_editor_id" ).append( "," )
                           .append( "state_mask" ).append( "," );
            migrationString.append( "titleQuality" ).append( "," )
                           .append( "note_restrictions" ).append( "," );

            // size and size_delta become columns 37 and 38. Both are NOT NULL, so a literal is
            // needed here; NULL would fail the insert.
            migrationString.append( "last_viewed" ).append( ", 0 AS " )
                           .append( "size" )
                           .append( ", 0 AS " ).append( "size_delta" )
                           .append( " FROM " ).append( "notes" ).append( ";" );

            database.execSQL( migrationString.toString() );
        }
        else if ( INT == 118 ) {
            // Step 118 appends string_group and title_num_val. The copy writes NULL and 0, and the
            // three UPDATEs below compute the real values. notes_new has no triggers, so the
            // insert itself fills nothing in.
            migrationString = new StringBuilder().append( "INSERT INTO " ).append( tableName ).append( " SELECT " ).append( "guid" ).append( "," );
            migrationString.append( "notebook_guid" ).append( "," )
                           .append( "title" ).append( "," );
            migrationString.append( "content_length" ).append( "," )
                           .append( "content_hash" ).append( "," );
            migrationString.append( "created" ).append( "," )
                           .append( "updated" ).append( "," );
            migrationString.append( "deleted" ).append( "," )
                           .append( "is_active" ).append( "," );
            migrationString.append( "usn" ).append( "," )
                           .append( "cached" ).append( "," );
            migrationString.append( "dirty" ).append( "," )
                           .append( "city" ).append( "," );
            migrationString.append( "state" ).append( "," )
                           .append( "country" ).append( "," );
            migrationString.append( "subject_date" ).append( "," )
                           .append( "latitude" ).append( "," );
            migrationString.append( "longitude" ).append( "," )
                           .append( "altitude" ).append( "," );
            migrationString.append( "author" ).append( "," )
                           .append( "source" ).append( "," );
            migrationString.append( "source_url" ).append( "," )
                           .append( "source_app" ).append( "," );
            migrationString.append( "note_share_date" ).append( "," )
                           .append( "note_share_key" ).append( "," );
            migrationString.append( "task_date" ).append( "," )
                           .append( "task_complete_date" ).append( "," );
            migrationString.append( "task_due_date" ).append( "," )
                           .append( "place_name" ).append( "," );
            migrationString.append( "content_class" ).append( "," )
                           .append( "conflict_guid" ).append( "," );
            migrationString.append( "last_editor_id" ).append( "," )
                           .append( "state_mask" ).append( "," );
            migrationString.append( "titleQuality" ).append( "," )
                           .append( "note_restrictions" ).append( "," );
            migrationString.append( "last_viewed" ).append( "," )
                           .append( "size" ).append( "," );
            migrationString.append( "size_delta" ).append( ", NULL AS " )
                           .append( "string_group" ).append( ",  0 AS " );
            // title_num_val ends the 118 list as column 40, after string_group at 39.
            migrationString.append( "title_num_val" )
                           .append( " FROM " ).append( "notes" ).append( ";" );
            // The copy must come first, because the backfill updates below read the copied titles.
            database.execSQL( migrationString.toString() );

            // The timing covers only the three backfill updates, not the copy above.
            long startTime = System.currentTimeMillis();
            // Unlike the trigger, this runs over the whole table in one statement. Each row's
            // string_group is set from the lookup row whose start_char equals the first character
            // of its title, or to NULL when no row matches.
            migrationString = new StringBuilder().append( "UPDATE " ).append( tableName ).append( " SET " ).append( "string_group" ).append( "=" );
            migrationString.append( " ( SELECT group_char FROM string_grouping_lookup "
                    + "WHERE start_char=substr(title, 1, 1) )" );
            database.execSQL( migrationString.toString() );

            // titles without a lookup entry are grouped by their upper-cased first character
            migrationString = new StringBuilder().append( "UPDATE " ).append( tableName );
            migrationString.append( " SET " ).append( "string_group" ).append( "=UPPER(substr(" )
                    .append( "title" );
            // Limiting this to IS NULL keeps the values the lookup found. The order also matters:
            // the lookup UPDATE has no WHERE clause, so running it after this one would reset
            // every title without a lookup entry back to NULL.
            migrationString.append( ", 1, 1)) WHERE " ).append( "string_group" ).append( " IS NULL " );
            database.execSQL( migrationString.toString() );

            // Fills title_num_val from the title's leading number. Example: "7 wonders" gives 7,
            // and a title with no leading digits gives 0. The column has no declared type, so a
            // fractional prefix such as "2.5 cups" is stored as 2.5.
            migrationString = new StringBuilder().append( " UPDATE " ).append( tableName ).append( " SET " ).append( "title_num_val" );
            migrationString.append( "=" ).append( "title" ).append( " * 1" );
            database.execSQL( migrationString.toString() );

            long endTime = System.currentTimeMillis();
            // Logs elapsed wall-clock milliseconds; for example, a start of 1000 and an end of
            // 1350 logs 350.
            LOGGER.info( "Time to fill in string group column for notes table: " + ( endTime - startTime ) );
        }
        else if ( INT == 119 ) {
            // Step 119 appends unjoined_nb_shard as NULL. It pairs with the >=119 createTable
            // branch, whose last column is unjoined_nb_shard.
            migrationString = new StringBuilder().append( "INSERT INTO " ).append( tableName ).append( " SELECT " ).append( "guid" ).append( "," );
            migrationString.append( "notebook_guid" ).append( "," )
                           .append( "title" ).append( "," );
            migrationString.append( "content_length" ).append( "," )
                           .append( "content_hash" ).append( "," );
            migrationString.append( "created" ).append( "," )
                           .append( "updated" ).append( "," );
            migrationString.append( "deleted" ).append( "," )
                           .append( "is_active" ).append( "," );
            migrationString.append( "usn" ).append( "," )
                           .append( "cached" ).append( "," );
            migrationString.append( "dirty" ).append( "," )
                           .append( "city" ).append( "," );
            migrationString.append( "state" ).append( "," )
                           .append( "country" ).append( "," );
            migrationString.append( "subject_date" ).append( "," )
                           .append( "latitude" ).append( "," );
            migrationString.append( "longitude" ).append( "," )
                           .append( "altitude" ).append( "," );
            migrationString.append( "author" ).append( "," )
                           .append( "source" ).append( "," );
            migrationString.append( "source_url" ).append( "," )
                           .append( "source_app" ).append( "," );
            migrationString.append( "note_share_date" ).append( "," )
                           .append( "note_share_key" ).append( "," );
            migrationString.append( "task_date" ).append( "," )
                           .append( "task_complete_date" ).append( "," );
            migrationString.append( "task_due_date" ).append( "," )
                           .append( "place_name" ).append( "," );
            migrationString.append( "content_class" ).append( "," )
                           .append( "conflict_guid" ).append( "," );
            migrationString.append( "last_editor_id" ).append( "," )
                           .append( "state_mask" ).append( "," );
            migrationString.append( "titleQuality" ).append( "," )
                           .append( "note_restrictions" ).append( "," );
            migrationString.append( "last_viewed" ).append( "," )
                           .append( "size" ).append( "," );
            migrationString.append( "size_delta" ).append( "," )
                           .append( "string_group" ).append( ", " );
            // unjoined_nb_shard becomes column 41, the last in that layout.
            migrationString.append( "title_num_val" ).append( ", " )
                           .append( " NULL AS " ).append( "unjoined_nb_shard" )
                           .append( " FROM " ).append( "notes" ).append( ";" );
            database.execSQL( migrationString.toString() );
        }
        else if ( INT == 120 ) {
            // Step 120 adds no column. createTable with 120 takes the >=119 branch, so this is a
            // straight column-for-column copy followed by the row deletion below. In upgrade, this
            // step is also the first to get the upload-state trigger from addTriggers.
            migrationString = new StringBuilder().append( "INSERT INTO " ).append( tableName ).append( " SELECT " ).append( "guid" ).append( "," );
            migrationString.append( "notebook_guid" ).append( "," )
                           .append( "title" ).append( "," );
            migrationString.append( "content_length" ).append( "," )
                           .append( "content_hash" ).append( "," );
            migrationString.append( "created" ).append( "," )
                           .append( "updated" ).append( "," );
            migrationString.append( "deleted" ).append( "," )
                           .append( "is_active" ).append( "," );
            migrationString.append( "usn" ).append( "," )
                           .append( "cached" ).append( "," );
            migrationString.append( "dirty" ).append( "," )
                           .append( "city" ).append( "," );
            migrationString.append( "state" ).append( "," )
                           .append( "country" ).append( "," );
            migrationString.append( "subject_date" ).append( "," )
                           .append( "latitude" ).append( "," );
            migrationString.append( "longitude" ).append( "," )
                           .append( "altitude" ).append( "," );
            migrationString.append( "author" ).append( "," )
                           .append( "source" ).append( "," );
            migrationString.append( "source_url" ).append( "," )
                           .append( "source_app" ).append( "," );
            migrationString.append( "note_share_date" ).append( "," )
                           .append( "note_share_key" ).append( "," );
            migrationString.append( "task_date" ).append( "," )
                           .append( "task_complete_date" ).append( "," );
            migrationString.append( "task_due_date" ).append( "," )
                           .append( "place_name" ).append( "," );
            migrationString.append( "content_class" ).append( "," )
                           .append( "conflict_guid" ).append( "," );
            migrationString.append( "last_editor_id" ).append( "," )
                           .append( "state_mask" ).append( "," );
            migrationString.append( "titleQuality" ).append( "," )
                           .append( "note_restrictions" ).append( "," );
            migrationString.append( "last_viewed" ).append( "," )
                           .append( "size" ).append( "," );
            migrationString.append( "size_delta" ).append( "," )
                           .append( "string_group" ).append( ", " );
            // All 41 columns are copied by name with no literals, since the old and new layouts
            // are the same.
            migrationString.append( "title_num_val" ).append( ", " )
                           .append( "unjoined_nb_shard" ).append( " FROM " ).append( "notes" ).append( ";" );
            // The copy has to finish before the deletion, which filters on the rows now in
            // tableName.
            database.execSQL( migrationString.toString() );

            // drop unrestricted notes that are marked as public shared notes
            StringBuilder deleteShared = new StringBuilder().append( "DELETE FROM " )
                    .append( tableName ).append( " WHERE " ).append( "guid" ).append( " IN ( SELECT " );
            // The subquery joins the new table with note_attribs_map_data on guid. It picks notes
            // that have a PUBLIC_SHARED_NOTE attribute entry while note_restrictions is 0.
            // Example: a note with that entry and restrictions 0 is deleted; the same note with
            // restrictions 4, or without the entry, is kept. Only rows in tableName are removed;
            // the attribute rows stay.
            deleteShared.append( tableName ).append( "." ).append( "guid" ).append( " FROM " );
            deleteShared.append( tableName ).append( " JOIN " ).append( "note_attribs_map_data" ).append( " ON " );
            deleteShared.append( tableName ).append( "." ).append( "guid" ).append( "=" );
            deleteShared.append( "note_attribs_map_data" ).append( "." ).append( "guid" ).append( " WHERE " );
            deleteShared.append( "key" ).append( "='" ).append( "PUBLIC_SHARED_NOTE" ).append( "' AND " );
            deleteShared.append( "note_restrictions" );
            deleteShared.append( "=0)" );

            // Runs against tableName, so the old notes table is untouched until upgrade drops it.
            database.execSQL( deleteShared.toString() );
        }
        else if ( INT == 134 ) {
            // Step 134 appends highest_service_level as NULL, matching its DEFAULT NULL.
            // createTable with 134 takes the >=134 branch, which declares it.
            migrationString = new StringBuilder().append( "INSERT INTO " ).append( tableName ).append( " SELECT " ).append( "guid" ).append( "," );
            migrationString.append( "notebook_guid" ).append( "," )
                           .append( "title" ).append( "," );
            migrationString.append( "content_length" ).append( "," )
                           .append( "content_hash" ).append( "," );
            migrationString.append( "created" ).append( "," )
                           .append( "updated" ).append( "," );
            migrationString.append( "deleted" ).append( "," )
                           .append( "is_active" ).append( "," );
            migrationString.append( "usn" ).append( "," )
                           .append( "cached" ).append( "," );
            migrationString.append( "dirty" ).append( "," )
                           .append( "city" ).append( "," );
            migrationString.append( "state" ).append( "," )
                           .append( "country" ).append( "," );
            migrationString.append( "subject_date" ).append( "," )
                           .append( "latitude" ).append( "," );
            migrationString.append( "longitude" ).append( "," )
                           .append( "altitude" ).append( "," );
            migrationString.append( "author" ).append( "," )
                           .append( "source" ).append( "," );
            migrationString.append( "source_url" ).append( "," )
                           .append( "source_app" ).append( "," );
            migrationString.append( "note_share_date" ).append( "," )
                           .append( "note_share_key" ).append( "," );
            migrationString.append( "task_date" ).append( "," )
                           .append( "task_complete_date" ).append( "," );
            migrationString.append( "task_due_date" ).append( "," )
                           .append( "place_name" ).append( "," );
            migrationString.append( "content_class" ).append( "," )
                           .append( "conflict_guid" ).append( "," );
            migrationString.append( "last_editor_id" ).append( "," )
                           .append( "state_mask" ).append( "," );
            migrationString.append( "titleQuality" ).append( "," )
                           .append( "note_restrictions" ).append( "," );
            migrationString.append( "last_viewed" ).append( "," )
                           .append( "size" ).append( "," );
            migrationString.append( "size_delta" ).append( "," )
                           .append( "string_group" ).append( ", " );
            // highest_service_level becomes column 42, the last in the newest layout.
            migrationString.append( "title_num_val" ).append( ", " )
                           .append( "unjoined_nb_shard" ).append( ", " )
                           .append( " NULL AS " ).append( "highest_service_level" )
                           .append( " FROM " ).append( "notes" ).append( ";" );
            database.execSQL( migrationString.toString() );
        }
        else {
            // Reached for any step not listed, such as 87, 121 or 140. When called from upgrade,
            // notes_new already exists at this point, and notes is still in place because the drop
            // and rename come after this call.
            throw new RuntimeException( "Please write the upgrade routine for version:" + INT );
        }
    }

    /**
     * Rebuilds notes through a copy for the step keyed by oldVersion. The order matters: the
     * staging table is created and emptied, the rows are copied, and only then is notes dropped
     * and the copy renamed. A failure during the copy therefore leaves notes in place. Triggers
     * and indexes come last, because dropping notes also removes its triggers and indexes, and
     * their SQL names notes. Example: oldVersion 118 builds the 40-column table, copies and
     * backfills, then installs the two title triggers and the composite indexes.
     */
    public static void upgrade( SQLiteDatabase database, int oldVersion ) throws SQLException
    {
        // Name of the staging table; after the rename it becomes the notes table.
        String TEMP_TABLE_NAME = "notes_new";

        // Passes the same version number as the row copy below, so the table layout and the SELECT
        // list come from matching branches. For 86 to 111, this call also rebuilds the notes_*
        // indexes on the staging table.
        createTable( database, TEMP_TABLE_NAME, oldVersion );

        // CREATE TABLE IF NOT EXISTS keeps a notes_new left by an earlier failed run. Emptying it
        // stops those rows from clashing with the copied guids on the primary key.
        database.execSQL( "DELETE FROM " + TEMP_TABLE_NAME + ";" );

        // This is the only step that reads the old rows, so notes must still exist when it runs.
        migrateRows( database, TEMP_TABLE_NAME, oldVersion );

        /* Kill old table */
        database.execSQL( "DROP TABLE notes" );

        /* Rename new table */
        database.execSQL( "ALTER TABLE " + TEMP_TABLE_NAME + " RENAME TO notes" );

        // Installs nothing below 118, the two title triggers for 118 and 119, and all three
        // triggers from 120 on.
        addTriggers( database, oldVersion );
        // From 118 on, this drops the city, state and country indexes and rebuilds the rest in
        // composite form. Below 118, the indexes come from createTable alone.
        createIndices( database, oldVersion );
    }

    /**
     * Creates tableName in the layout that the >=134 branch defines, then installs triggers and
     * indexes for version 140. The table is created with IF NOT EXISTS, and triggers and indexes
     * are dropped before being made. So calling this on a database that already has notes keeps
     * the rows and rebuilds the triggers and indexes.
     */
    public static void createTable( SQLiteDatabase db, String tableName ) throws SQLException
    {
        // 140 is the current schema version
        NotesTableUpgrade.createTable( db, tableName, 140 );

        // 140 is at or above 120, so all three triggers are installed, including the upload-state
        // one.
        addTriggers( db, 140 );
        // The composite indexes are rebuilt, and any city, state or country index is dropped.
        createIndices( db, 140 );
    }

    /**
     * Builds tableName with the column layout tied to oldVersion. Versions 134 and above get the
     * newest layout; 119 to 133 get the one ending with unjoined_nb_shard; 85, 86, 88, 97, 104,
     * 111 and 118 each have their own layout; any other value throws. Every branch uses CREATE
     * TABLE IF NOT EXISTS, so an existing table of that name keeps its current columns. Each
     * branch's column order is the order migrateRows fills by position.
     */
    private static void createTable( SQLiteDatabase db, String tableName, int oldVersion ) throws SQLException
    {
        StringBuilder createString;
        if ( oldVersion >= 134 ) { // add highest_service_level

            // Used for fresh tables with 140 and for the 134 step. guid is the primary key. NOT
            // NULL columns without a default, such as notebook_guid, title, content_hash and
            // dirty, must be given on every insert. deleted, last_editor_id, note_restrictions,
            // last_viewed, size, size_delta and title_num_val fall back to 0.
            createString = new StringBuilder().append( "CREATE TABLE IF NOT EXISTS " ).append( tableName ).append( " (" ).append( "guid" ).append( " VARCHAR(36) PRIMARY KEY," );
            createString.append( "notebook_guid" ).append( " VARCHAR(36) NOT NULL," )
                        .append( "title" ).append( " VARCHAR(255) NOT NULL," );
            // content_hash is declared char(16). SQLite gives it text affinity and does not
            // enforce the length.
            createString.append( "content_length" ).append( " INTEGER NOT NULL," ).append( "content_hash" ).append( " char(16) NOT NULL," );
            createString.append( "created" ).append( " INTEGER NOT NULL," )
                        .append( "updated" ).append( " INTEGER NOT NULL," );
            createString.append( "deleted" ).append( " INTEGER NOT NULL DEFAULT 0," )
                        .append( "is_active" ).append( " INTEGER NOT NULL," );
            createString.append( "usn" ).append( " INTEGER NOT NULL," ).append( "cached" ).append( " INTEGER NOT NULL," );
            createString.append( "dirty" ).append( " INTEGER NOT NULL," )
                        .append( "city" ).append( " TEXT," );
            createString.append( "state" ).append( " TEXT," ).append( "country" ).append( " TEXT," );
            createString.append( "subject_date" ).append( " INTEGER," )
                        .append( "latitude" ).append( " REAL," );
            createString.append( "longitude" ).append( " REAL," )
                        .append( "altitude" ).append( " REAL," );
            createString.append( "author" ).append( " TEXT," )
                        .append( "source" ).append( " TEXT," );
            createString.append( "source_url" ).append( " TEXT," )
                        .append( "source_app" ).append( " TEXT," );
            createString.append( "note_share_date" ).append( " INTEGER, " )
                        .append( "note_share_key" ).append( " TEXT, " );
            createString.append( "task_date" ).append( " INTEGER," ).append( "task_complete_date" ).append( " INTEGER," );
            createString.append( "task_due_date" ).append( " INTEGER," )
                        .append( "place_name" ).append( " TEXT," );
            createString.append( "content_class" ).append( " TEXT," ).append( "conflict_guid" ).append( " TEXT," );
            createString.append( "last_editor_id" ).append( " INTEGER NOT NULL DEFAULT 0, " )
                        .append( "state_mask" ).append( " INTEGER DEFAULT 0," );
            // titleQuality defaults to -1 when an insert leaves it out; the 88 row step writes the
            // same value explicitly.
            createString.append( "titleQuality" ).append( " INTEGER DEFAULT " ).append( "-1" ).append( "," );
            createString.append( "note_restrictions" ).append( " INTEGER NOT NULL DEFAULT 0, " )
                        .append( "last_viewed" ).append( " INTEGER NOT NULL DEFAULT 0, " );
            createString.append( "size" ).append( " INTEGER NOT NULL DEFAULT 0, " )
                        .append( "size_delta" ).append( " INTEGER NOT NULL DEFAULT 0, " );
            createString.append( "string_group" ).append( " TEXT, " )
                        .append( "title_num_val" ).append( " NOT NULL DEFAULT 0, " );
            // highest_service_level is the only column here that the 119 to 133 layout lacks; it
            // defaults to NULL.
            createString.append( "unjoined_nb_shard" ).append( " TEXT, " )
                        .append( "highest_service_level" ).append( " INTEGER DEFAULT NULL" ).append( ");" );
            db.execSQL( createString.toString() );
        }
        else if ( oldVersion >= 119 ) { // add unjoined_nb_shard

            // Used for the 119 and 120 steps and any value from 121 to 133. It is the newest
            // layout without highest_service_level, with 41 columns.
            createString = new StringBuilder().append( "CREATE TABLE IF NOT EXISTS " ).append( tableName ).append( " (" ).append( "guid" ).append( " VARCHAR(36) PRIMARY KEY," );
            createString.append( "notebook_guid" ).append( " VARCHAR(36) NOT NULL," )
                        .append( "title" ).append( " VARCHAR(255) NOT NULL," );
            createString.append( "content_length" ).append( " INTEGER NOT NULL," ).append( "content_hash" ).append( " char(16) NOT NULL," );
            createString.append( "created" ).append( " INTEGER NOT NULL," )
                        .append( "updated" ).append( " INTEGER NOT NULL," );
            createString.append( "deleted" ).append( " INTEGER NOT NULL DEFAULT 0," )
                        .append( "is_active" ).append( " INTEGER NOT NULL," );
            createString.append( "usn" ).append( " INTEGER NOT NULL," ).append( "cached" ).append( " INTEGER NOT NULL," );
            createString.append( "dirty" ).append( " INTEGER NOT NULL," )
                        .append( "city" ).append( " TEXT," );
            createString.append( "state" ).append( " TEXT," ).append( "country" ).append( " TEXT," );
            createString.append( "subject_date" ).append( " INTEGER," )
                        .append( "latitude" ).append( " REAL," );
            createString.append( "longitude" ).append( " REAL," )
                        .append( "altitude" ).append( " REAL," );
            createString.append( "author" ).append( " TEXT," )
                        .append( "source" ).append( " TEXT," );
            createString.append( "source_url" ).append( " TEXT," )
                        .append( "source_app" ).append( " TEXT," );
            createString.append( "note_share_date" ).append( " INTEGER, " )
                        .append( "note_share_key" ).append( " TEXT, " );
            createString.append( "task_date" ).append( " INTEGER," ).append( "task_complete_date" ).append( " INTEGER," );
            createString.append( "task_due_date" ).append( " INTEGER," )
                        .append( "place_name" ).append( " TEXT," );
            createString.append( "content_class" ).append( " TEXT," ).append( "conflict_guid" ).append( " TEXT," );
            createString.append( "last_editor_id" ).append( " INTEGER NOT NULL DEFAULT 0, " )
                        .append( "state_mask" ).append( " INTEGER DEFAULT 0," );
            createString.append( "titleQuality" ).append( " INTEGER DEFAULT " ).append( "-1" ).append( "," );
            createString.append( "note_restrictions" ).append( " INTEGER NOT NULL DEFAULT 0, " )
                        .append( "last_viewed" ).append( " INTEGER NOT NULL DEFAULT 0, " );
            createString.append( "size" ).append( " INTEGER NOT NULL DEFAULT 0, " )
                        .append( "size_delta" ).append( " INTEGER NOT NULL DEFAULT 0, " );
            createString.append( "string_group" ).append( " TEXT, " )
                        .append( "title_num_val" ).append( " NOT NULL DEFAULT 0, " );
            createString.append( "unjoined_nb_shard" ).append( " TEXT" ).append( ");" );
            db.execSQL( createString.toString() );
        }
        else if ( oldVersion == 85 ) {
            // Layout for the 85 step: the earliest shape handled here, with state_mask as the last
            // column and no conflict_guid.
            createString = new StringBuilder().append( "CREATE TABLE IF NOT EXISTS " ).append( tableName ).append( " (" ).append( "guid" ).append( " VARCHAR(36) PRIMARY KEY," );
            createString.append( "notebook_guid" ).append( " VARCHAR(36) NOT NULL," )
                        .append( "title" ).append( " VARCHAR(255) NOT NULL," );
            createString.append( "content_length" ).append( " INTEGER NOT NULL," ).append( "content_hash" ).append( " char(16) NOT NULL," );
            createString.append( "created" ).append( " INTEGER NOT NULL," )
                        .append( "updated" ).append( " INTEGER NOT NULL," );
            createString.append( "deleted" ).append( " INTEGER NOT NULL DEFAULT 0," )
                        .append( "is_active" ).append( " INTEGER NOT NULL," );
            createString.append( "usn" ).append( " INTEGER NOT NULL," ).append( "cached" ).append( " INTEGER NOT NULL," );
            createString.append( "dirty" ).append( " INTEGER NOT NULL," )
                        .append( "city" ).append( " TEXT," );
            createString.append( "state" ).append( " TEXT," ).append( "country" ).append( " TEXT," );
            createString.append( "subject_date" ).append( " INTEGER," )
                        .append( "latitude" ).append( " REAL," );
            createString.append( "longitude" ).append( " REAL," )
                        .append( "altitude" ).append( " REAL," );
            createString.append( "author" ).append( " TEXT," )
                        .append( "source" ).append( " TEXT," );
            createString.append( "source_url" ).append( " TEXT," )
                        .append( "source_app" ).append( " TEXT," );
            createString.append( "note_share_date" ).append( " INTEGER, " )
                        .append( "note_share_key" ).append( " TEXT, " );
            createString.append( "task_date" ).append( " INTEGER," ).append( "task_complete_date" ).append( " INTEGER," );
            createString.append( "task_due_date" ).append( " INTEGER," ).append( "place_name" ).append( " TEXT," );
            createString.append( "content_class" ).append( " TEXT," );
            // state_mask ends the 85 layout as column 31 with default 0.
            createString.append( "state_mask" ).append( " INTEGER DEFAULT 0);" );

            db.execSQL( createString.toString() );
            db.execSQL( "CREATE INDEX IF NOT EXISTS notes_notebook_guid ON notes (notebook_guid);" );
            db.execSQL( "CREATE INDEX IF NOT EXISTS notes_content_class ON notes (content_class);" );
        }
        else if ( oldVersion == 86 ) {
            // Layout for the 86 step: conflict_guid now sits between content_class and state_mask,
            // for 32 columns.
            createString = new StringBuilder().append( "CREATE TABLE IF NOT EXISTS " ).append( tableName ).append( " (" ).append( "guid" ).append( " VARCHAR(36) PRIMARY KEY," );
            createString.append( "notebook_guid" ).append( " VARCHAR(36) NOT NULL," )
                        .append( "title" ).append( " VARCHAR(255) NOT NULL," );
            createString.append( "content_length" ).append( " INTEGER NOT NULL," ).append( "content_hash" ).append( " char(16) NOT NULL," );
            createString.append( "created" ).append( " INTEGER NOT NULL," )
                        .append( "updated" ).append( " INTEGER NOT NULL," );
            createString.append( "deleted" ).append( " INTEGER NOT NULL DEFAULT 0," )
                        .append( "is_active" ).append( " INTEGER NOT NULL," );
            createString.append( "usn" ).append( " INTEGER NOT NULL," ).append( "cached" ).append( " INTEGER NOT NULL," );
            createString.append( "dirty" ).append( " INTEGER NOT NULL," )
                        .append( "city" ).append( " TEXT," );
            createString.append( "state" ).append( " TEXT," ).append( "country" ).append( " TEXT," );
            createString.append( "subject_date" ).append( " INTEGER," )
                        .append( "latitude" ).append( " REAL," );
            createString.append( "longitude" ).append( " REAL," )
                        .append( "altitude" ).append( " REAL," );
            createString.append( "author" ).append( " TEXT," )
                        .append( "source" ).append( " TEXT," );
            createString.append( "source_url" ).append( " TEXT," )
                        .append( "source_app" ).append( " TEXT," );
            createString.append( "note_share_date" ).append( " INTEGER, " )
                        .append( "note_share_key" ).append( " TEXT, " );
            createString.append( "task_date" ).append( " INTEGER," ).append( "task_complete_date" ).append( " INTEGER," );
            createString.append( "task_due_date" ).append( " INTEGER," )
                        .append( "place_name" ).append( " TEXT," );
            createString.append( "content_class" ).append( " TEXT," ).append( "conflict_guid" ).append( " TEXT," );
            createString.append( "state_mask" ).append( " INTEGER DEFAULT 0);" );

            db.execSQL( createString.toString() );

            // recreate notebook guid and content class index

            db.execSQL( "DROP INDEX IF EXISTS notes_notebook_guid" );
            // Index names are shared across the whole SQLite database, so the old table's
            // notes_notebook_guid is dropped first and this one is built on tableName. Without the
            // drop, IF NOT EXISTS would skip the creation, and the old index would disappear along
            // with the old table.
            db.execSQL( new StringBuilder().append( "CREATE INDEX IF NOT EXISTS " )
                                           .append( "notes_notebook_guid" ).append( " ON " ).append( tableName )
                                           .append( " (" ).append( "notebook_guid" ).append( ");" ).toString() );
            db.execSQL( "DROP INDEX IF EXISTS notes_content_class" );
            db.execSQL( new StringBuilder().append( "CREATE INDEX IF NOT EXISTS " )
                                           .append( "notes_content_class" ).append( " ON " ).append( tableName )
                                           .append( " (" ).append( "content_class" ).append( ");" ).toString() );

            // For steps 86 to 111, the city, state and country indexes are built on the staging
            // table and survive the rename; from 118 on, createIndices drops them.
            db.execSQL( "DROP INDEX IF EXISTS notes_city" );
            db.execSQL( "CREATE INDEX IF NOT EXISTS notes_city ON " + tableName + " (city);" );

            db.execSQL( "DROP INDEX IF EXISTS notes_state" );
            db.execSQL( "CREATE INDEX IF NOT EXISTS notes_state ON " + tableName + " (state);" );

            db.execSQL( "DROP INDEX IF EXISTS notes_country" );
            db.execSQL( "CREATE INDEX IF NOT EXISTS notes_country ON " + tableName + " (country);" );
        }
        else if ( oldVersion == 88 ) {
            // Layout for the 88 step: titleQuality is appended with default -1, for 33 columns.
            createString = new StringBuilder().append( "CREATE TABLE IF NOT EXISTS " ).append( tableName ).append( " (" ).append( "guid" ).append( " VARCHAR(36) PRIMARY KEY," );
            createString.append( "notebook_guid" ).append( " VARCHAR(36) NOT NULL," )
                        .append( "title" ).append( " VARCHAR(255) NOT NULL," );
            createString.append( "content_length" ).append( " INTEGER NOT NULL," ).append( "content_hash" ).append( " char(16) NOT NULL," );
            createString.append( "created" ).append( " INTEGER NOT NULL," )
                        .append( "updated" ).append( " INTEGER NOT NULL," );
            createString.append( "deleted" ).append( " INTEGER NOT NULL DEFAULT 0," )
                        .append( "is_active" ).append( " INTEGER NOT NULL," );
            createString.append( "usn" ).append( " INTEGER NOT NULL," ).append( "cached" ).append( " INTEGER NOT NULL," );
            createString.append( "dirty" ).append( " INTEGER NOT NULL," )
                        .append( "city" ).append( " TEXT," );
            createString.append( "state" ).append( " TEXT," ).append( "country" ).append( " TEXT," );
            createString.append( "subject_date" ).append( " INTEGER," )
                        .append( "latitude" ).append( " REAL," );
            createString.append( "longitude" ).append( " REAL," )
                        .append( "altitude" ).append( " REAL," );
            createString.append( "author" ).append( " TEXT," )
                        .append( "source" ).append( " TEXT," );
            createString.append( "source_url" ).append( " TEXT," )
                        .append( "source_app" ).append( " TEXT," );
            createString.append( "note_share_date" ).append( " INTEGER, " )
                        .append( "note_share_key" ).append( " TEXT, " );
            createString.append( "task_date" ).append( " INTEGER," ).append( "task_complete_date" ).append( " INTEGER," );
            createString.append( "task_due_date" ).append( " INTEGER," )
                        .append( "place_name" ).append( " TEXT," );
            createString.append( "content_class" ).append( " TEXT," ).append( "conflict_guid" ).append( " TEXT," );
            // titleQuality is column 33, the last in this layout.
            createString.append( "state_mask" ).append( " INTEGER DEFAULT 0," )
                        .append( "titleQuality" ).append( " INTEGER DEFAULT " ).append( "-1" ).append( ");" );

            db.execSQL( createString.toString() );

            // recreate notebook guid and content class index

            db.execSQL( "DROP INDEX IF EXISTS notes_notebook_guid" );
            db.execSQL( new StringBuilder().append( "CREATE INDEX IF NOT EXISTS " )
                                           .append( "notes_notebook_guid" ).append( " ON " )
                                           .append( tableName ).append( " (" ).append( "notebook_guid" )
                                           .append( ");" ).toString() );

            db.execSQL( "DROP INDEX IF EXISTS notes_content_class" );
            db.execSQL( new StringBuilder().append( "CREATE INDEX IF NOT EXISTS " ).append( "notes_content_class" ).append( " ON " )
                                           .append( tableName ).append( " (" ).append( "content_class" ).append( ");" ).toString() );

            db.execSQL( "DROP INDEX IF EXISTS notes_city" );
            db.execSQL( "CREATE INDEX IF NOT EXISTS notes_city ON " + tableName + " (city);" );

            db.execSQL( "DROP INDEX IF EXISTS notes_state" );
            db.execSQL( "CREATE INDEX IF NOT EXISTS notes_state ON " + tableName + " (state);" );

            db.execSQL( "DROP INDEX IF EXISTS notes_country" );
            db.execSQL( "CREATE INDEX IF NOT EXISTS notes_country ON " + tableName + " (country);" );
        }
        else if ( oldVersion == 97 ) {
            // Layout for the 97 step: last_editor_id sits between conflict_guid and state_mask,
            // and note_restrictions is appended. Both are NOT NULL with default 0, giving 35
            // columns.
            createString = new StringBuilder().append( "CREATE TABLE IF NOT EXISTS " ).append( tableName ).append( " (" ).append( "guid" ).append( " VARCHAR(36) PRIMARY KEY," );
            createString.append( "notebook_guid" ).append( " VARCHAR(36) NOT NULL," )
                        .append( "title" ).append( " VARCHAR(255) NOT NULL," );
            createString.append( "content_length" ).append( " INTEGER NOT NULL," ).append( "content_hash" ).append( " char(16) NOT NULL," );
            createString.append( "created" ).append( " INTEGER NOT NULL," )
                        .append( "updated" ).append( " INTEGER NOT NULL," );
            createString.append( "deleted" ).append( " INTEGER NOT NULL DEFAULT 0," )
                        .append( "is_active" ).append( " INTEGER NOT NULL," );
            createString.append( "usn" ).append( " INTEGER NOT NULL," ).append( "cached" ).append( " INTEGER NOT NULL," );
            createString.append( "dirty" ).append( " INTEGER NOT NULL," )
                        .append( "city" ).append( " TEXT," );
            createString.append( "state" ).append( " TEXT," ).append( "country" ).append( " TEXT," );
            createString.append( "subject_date" ).append( " INTEGER," )
                        .append( "latitude" ).append( " REAL," );
            createString.append( "longitude" ).append( " REAL," )
                        .append( "altitude" ).append( " REAL," );
            createString.append( "author" ).append( " TEXT," )
                        .append( "source" ).append( " TEXT," );
            createString.append( "source_url" ).append( " TEXT," )
                        .append( "source_app" ).append( " TEXT," );
            createString.append( "note_share_date" ).append( " INTEGER, " )
                        .append( "note_share_key" ).append( " TEXT, " );
            createString.append( "task_date" ).append( " INTEGER," ).append( "task_complete_date" ).append( " INTEGER," );
            createString.append( "task_due_date" ).append( " INTEGER," )
                        .append( "place_name" ).append( " TEXT," );
            createString.append( "content_class" ).append( " TEXT," ).append( "conflict_guid" ).append( " TEXT," );
            createString.append( "last_editor_id" ).append( " INTEGER NOT NULL DEFAULT 0, " )
                        .append( "state_mask" ).append( " INTEGER DEFAULT 0," );
            createString.append( "titleQuality" ).append( " INTEGER DEFAULT " ).append( "-1" ).append( "," );
            // note_restrictions ends the 97 layout as column 35.
            createString.append( "note_restrictions" ).append( " INTEGER NOT NULL DEFAULT 0 );" );

            db.execSQL( createString.toString() );

            // recreate notebook guid and content class index

            db.execSQL( "DROP INDEX IF EXISTS notes_notebook_guid" );
            db.execSQL( new StringBuilder().append( "CREATE INDEX IF NOT EXISTS " )
                                           .append( "notes_notebook_guid" ).append( " ON " )
                                           .append( tableName ).append( " (" ).append( "notebook_guid" )
                                           .append( ");" ).toString() );
            db.execSQL( new StringBuilder().append( "DROP INDEX IF EXISTS " ).append( "notes_content_class" ).toString() );
            db.execSQL( new StringBuilder().append( "CREATE INDEX IF NOT EXISTS " ).append( "notes_content_class" ).append( " ON " )
                                           .append( tableName ).append( " (" ).append( "content_class" ).append( ");" ).toString() );

            db.execSQL( "DROP INDEX IF EXISTS notes_city" );
            db.execSQL( "CREATE INDEX IF NOT EXISTS notes_city ON " + tableName + " (city);" );

            db.execSQL( "DROP INDEX IF EXISTS notes_state" );
            db.execSQL( "CREATE INDEX IF NOT EXISTS notes_state ON " + tableName + " (state);" );

            db.execSQL( "DROP INDEX IF EXISTS notes_country" );
            db.execSQL( "CREATE INDEX IF NOT EXISTS notes_country ON " + tableName + " (country);" );
        }
        else if ( oldVersion == 104 ) { // just add a last_viewed column
            // Besides the indexes built in the 86 to 97 branches, this step adds single-column
            // notes_updated and notes_created. From 118 on, createIndices replaces both with
            // composite indexes.
            createString = new StringBuilder().append( "CREATE TABLE IF NOT EXISTS " ).append( tableName ).append( " (" ).append( "guid" ).append( " VARCHAR(36) PRIMARY KEY," );
            createString.append( "notebook_guid" ).append( " VARCHAR(36) NOT NULL," )
                        .append( "title" ).append( " VARCHAR(255) NOT NULL," );
            createString.append( "content_length" ).append( " INTEGER NOT NULL," ).append( "content_hash" ).append( " char(16) NOT NULL," );
            createString.append( "created" ).append( " INTEGER NOT NULL," )
                        .append( "updated" ).append( " INTEGER NOT NULL," );
            createString.append( "deleted" ).append( " INTEGER NOT NULL DEFAULT 0," )
                        .append( "is_active" ).append( " INTEGER NOT NULL," );
            createString.append( "usn" ).append( " INTEGER NOT NULL," ).append( "cached" ).append( " INTEGER NOT NULL," );
            createString.append( "dirty" ).append( " INTEGER NOT NULL," )
                        .append( "city" ).append( " TEXT," );
            createString.append( "state" ).append( " TEXT," ).append( "country" ).append( " TEXT," );
            createString.append( "subject_date" ).append( " INTEGER," )
                        .append( "latitude" ).append( " REAL," );
            createString.append( "longitude" ).append( " REAL," )
                        .append( "altitude" ).append( " REAL," );
            createString.append( "author" ).append( " TEXT," )
                        .append( "source" ).append( " TEXT," );
            createString.append( "source_url" ).append( " TEXT," )
                        .append( "source_app" ).append( " TEXT," );
            createString.append( "note_share_date" ).append( " INTEGER, " )
                        .append( "note_share_key" ).append( " TEXT, " );
            createString.append( "task_date" ).append( " INTEGER," ).append( "task_complete_date" ).append( " INTEGER," );
            createString.append( "task_due_date" ).append( " INTEGER," )
                        .append( "place_name" ).append( " TEXT," );
            createString.append( "content_class" ).append( " TEXT," ).append( "conflict_guid" ).append( " TEXT," );
            createString.append( "last_editor_id" ).append( " INTEGER NOT NULL DEFAULT 0, " )
                        .append( "state_mask" ).append( " INTEGER DEFAULT 0," );
            createString.append( "titleQuality" ).append( " INTEGER DEFAULT " ).append( "-1" ).append( "," );
            // last_viewed is column 36 and defaults to 0.
            createString.append( "note_restrictions" ).append( " INTEGER NOT NULL DEFAULT 0, " )
                        .append( "last_viewed" ).append( " INTEGER NOT NULL DEFAULT 0 );" );
            db.execSQL( createString.toString() );

            db.execSQL( new StringBuilder().append( "DROP INDEX IF EXISTS " ).append( "notes_notebook_guid" ).toString() );
            createString = new StringBuilder();
            createString.append( "CREATE INDEX IF NOT EXISTS " ).append( "notes_notebook_guid" ).append( " ON " ).append( tableName );
            createString.append( " (" ).append( "notebook_guid" ).append( ");" );
            db.execSQL( createString.toString() );

            db.execSQL( "DROP INDEX IF EXISTS notes_content_class" );
            db.execSQL( "CREATE INDEX IF NOT EXISTS notes_content_class ON " + tableName + " (content_class);" );

            db.execSQL( new StringBuilder().append( "DROP INDEX IF EXISTS " ).append( "notes_city" ).toString() );
            createString = new StringBuilder();
            createString.append( "CREATE INDEX IF NOT EXISTS " ).append( "notes_city" ).append( " ON " ).append( tableName );
            db.execSQL( createString.append( " (" ).append( "city" ).append( ");" ).toString() );

            db.execSQL( "DROP INDEX IF EXISTS notes_state" );
            db.execSQL( "CREATE INDEX IF NOT EXISTS notes_state ON " + tableName + " (state);" );

            db.execSQL( "DROP INDEX IF EXISTS notes_country" );
            db.execSQL( "CREATE INDEX IF NOT EXISTS notes_country ON " + tableName + " (country);" );

            db.execSQL( new StringBuilder().append( "DROP INDEX IF EXISTS " ).append( "notes_updated" ).toString() );
            createString = new StringBuilder();
            createString.append( "CREATE INDEX IF NOT EXISTS " ).append( "notes_updated" ).append( " ON " ).append( tableName );
            db.execSQL( createString.append( " (" ).append( "updated" ).append( ");" ).toString() );

            db.execSQL( "DROP INDEX IF EXISTS notes_created" );
            db.execSQL( "CREATE INDEX IF NOT EXISTS notes_created ON " + tableName + " (created);" );
        }
        else if ( oldVersion == 111 ) { // add size and size_delta columns
            // Layout for the 111 step: size and size_delta are appended, both NOT NULL with
            // default 0, for 38 columns.
            createString = new StringBuilder().append( "CREATE TABLE IF NOT EXISTS " ).append( tableName ).append( " (" ).append( "guid" ).append( " VARCHAR(36) PRIMARY KEY," );
            createString.append( "notebook_guid" ).append( " VARCHAR(36) NOT NULL," )
                        .append( "title" ).append( " VARCHAR(255) NOT NULL," );
            createString.append( "content_length" ).append( " INTEGER NOT NULL," ).append( "content_hash" ).append( " char(16) NOT NULL," );
            createString.append( "created" ).append( " INTEGER NOT NULL," )
                        .append( "updated" ).append( " INTEGER NOT NULL," );
            createString.append( "deleted" ).append( " INTEGER NOT NULL DEFAULT 0," )
                        .append( "is_active" ).append( " INTEGER NOT NULL," );
            createString.append( "usn" ).append( " INTEGER NOT NULL," ).append( "cached" ).append( " INTEGER NOT NULL," );
            createString.append( "dirty" ).append( " INTEGER NOT NULL," )
                        .append( "city" ).append( " TEXT," );
            createString.append( "state" ).append( " TEXT," ).append( "country" ).append( " TEXT," );
            createString.append( "subject_date" ).append( " INTEGER," )
                        .append( "latitude" ).append( " REAL," );
            createString.append( "longitude" ).append( " REAL," )
                        .append( "altitude" ).append( " REAL," );
            createString.append( "author" ).append( " TEXT," )
                        .append( "source" ).append( " TEXT," );
            createString.append( "source_url" ).append( " TEXT," )
                        .append( "source_app" ).append( " TEXT," );
            createString.append( "note_share_date" ).append( " INTEGER, " )
                        .append( "note_share_key" ).append( " TEXT, " );
            createString.append( "task_date" ).append( " INTEGER," ).append( "task_complete_date" ).append( " INTEGER," );
            createString.append( "task_due_date" ).append( " INTEGER," )
                        .append( "place_name" ).append( " TEXT," );
            createString.append( "content_class" ).append( " TEXT," ).append( "conflict_guid" ).append( " TEXT," );
            createString.append( "last_editor_id" ).append( " INTEGER NOT NULL DEFAULT 0, " )
                        .append( "state_mask" ).append( " INTEGER DEFAULT 0," );
            createString.append( "titleQuality" ).append( " INTEGER DEFAULT " ).append( "-1" ).append( "," );
            createString.append( "note_restrictions" ).append( " INTEGER NOT NULL DEFAULT 0, " )
                        .append( "last_viewed" ).append( " INTEGER NOT NULL DEFAULT 0, " );
            // size_delta ends the 111 layout as column 38.
            createString.append( "size" ).append( " INTEGER NOT NULL DEFAULT 0, " )
                        .append( "size_delta" ).append( " INTEGER NOT NULL DEFAULT 0 );" );

            db.execSQL( createString.toString() );

            db.execSQL( new StringBuilder().append( "DROP INDEX IF EXISTS " ).append( "notes_notebook_guid" ).toString() );
            createString = new StringBuilder();
            createString.append( "CREATE INDEX IF NOT EXISTS " ).append( "notes_notebook_guid" ).append( " ON " ).append( tableName );
            createString.append( " (" ).append( "notebook_guid" ).append( ");" );
            db.execSQL( createString.toString() );

            db.execSQL( "DROP INDEX IF EXISTS notes_content_class" );
            db.execSQL( "CREATE INDEX IF NOT EXISTS notes_content_class ON " + tableName + " (content_class);" );

            db.execSQL( new StringBuilder().append( "DROP INDEX IF EXISTS " ).append( "notes_city" ).toString() );
            createString = new StringBuilder();
            createString.append( "CREATE INDEX IF NOT EXISTS " ).append( "notes_city" ).append( " ON " ).append( tableName );
            db.execSQL( createString.append( " (" ).append( "city" ).append( ");" ).toString() );

            db.execSQL( "DROP INDEX IF EXISTS notes_state" );
            db.execSQL( "CREATE INDEX IF NOT EXISTS notes_state ON " + tableName + " (state);" );

            db.execSQL( "DROP INDEX IF EXISTS notes_country" );
            db.execSQL( "CREATE INDEX IF NOT EXISTS notes_country ON " + tableName + " (country);" );

            db.execSQL( new StringBuilder().append( "DROP INDEX IF EXISTS " ).append( "notes_updated" ).toString() );
            createString = new StringBuilder();
            createString.append( "CREATE INDEX IF NOT EXISTS " ).append( "notes_updated" ).append( " ON " ).append( tableName );
            db.execSQL( createString.append( " (" ).append( "updated" ).append( ");" ).toString() );

            db.execSQL( "DROP INDEX IF EXISTS notes_created" );
            db.execSQL( "CREATE INDEX IF NOT EXISTS notes_created ON " + tableName + " (created);" );

            // First step to index size; from 118 on, createIndices keeps notes_size and rebuilds
            // it.
            db.execSQL( "DROP INDEX IF EXISTS notes_size" );
            db.execSQL( "CREATE INDEX IF NOT EXISTS notes_size ON " + tableName + " (size);" );
        }
        else if ( oldVersion == 118 ) { // add string_group and title_num_val to table

            // Layout for the 118 step: string_group and title_num_val are appended, for 40
            // columns. string_group may be NULL, which the 118 row copy relies on before its
            // backfill updates run.
            createString = new StringBuilder().append( "CREATE TABLE IF NOT EXISTS " ).append( tableName ).append( " (" ).append( "guid" ).append( " VARCHAR(36) PRIMARY KEY," );
            createString.append( "notebook_guid" ).append( " VARCHAR(36) NOT NULL," )
                        .append( "title" ).append( " VARCHAR(255) NOT NULL," );
            createString.append( "content_length" ).append( " INTEGER NOT NULL," ).append( "content_hash" ).append( " char(16) NOT NULL," );
            createString.append( "created" ).append( " INTEGER NOT NULL," )
                        .append( "updated" ).append( " INTEGER NOT NULL," );
            createString.append( "deleted" ).append( " INTEGER NOT NULL DEFAULT 0," )
                        .append( "is_active" ).append( " INTEGER NOT NULL," );
            createString.append( "usn" ).append( " INTEGER NOT NULL," ).append( "cached" ).append( " INTEGER NOT NULL," );
            createString.append( "dirty" ).append( " INTEGER NOT NULL," )
                        .append( "city" ).append( " TEXT," );
            createString.append( "state" ).append( " TEXT," ).append( "country" ).append( " TEXT," );
            createString.append( "subject_date" ).append( " INTEGER," )
                        .append( "latitude" ).append( " REAL," );
            createString.append( "longitude" ).append( " REAL," )
                        .append( "altitude" ).append( " REAL," );
            createString.append( "author" ).append( " TEXT," )
                        .append( "source" ).append( " TEXT," );
            createString.append( "source_url" ).append( " TEXT," )
                        .append( "source_app" ).append( " TEXT," );
            createString.append( "note_share_date" ).append( " INTEGER, " )
                        .append( "note_share_key" ).append( " TEXT, " );
            createString.append( "task_date" ).append( " INTEGER," ).append( "task_complete_date" ).append( " INTEGER," );
            createString.append( "task_due_date" ).append( " INTEGER," )
                        .append( "place_name" ).append( " TEXT," );
            createString.append( "content_class" ).append( " TEXT," ).append( "conflict_guid" ).append( " TEXT," );
            createString.append( "last_editor_id" ).append( " INTEGER NOT NULL DEFAULT 0, " )
                        .append( "state_mask" ).append( " INTEGER DEFAULT 0," );
            // The default is written as a parenthesized expression. SQLite accepts that form, so
            // the default is still -1.
            createString.append( "titleQuality" ).append( " INTEGER DEFAULT (" ).append( "-1" ).append( ")," );
            createString.append( "note_restrictions" ).append( " INTEGER NOT NULL DEFAULT 0, " )
                        .append( "last_viewed" ).append( " INTEGER NOT NULL DEFAULT 0, " );
            createString.append( "size" ).append( " INTEGER NOT NULL DEFAULT 0, " )
                        .append( "size_delta" ).append( " INTEGER NOT NULL DEFAULT 0, " );
            createString.append( "string_group" ).append( " TEXT, " )
                        .append( "title_num_val" ).append( " NOT NULL DEFAULT 0);" );

            // This branch builds no indexes. upgrade's later createIndices call with 118 drops and
            // rebuilds them on the renamed table.
            db.execSQL( createString.toString() );

        }
        else if ( oldVersion == 119 ) {
            createString = new StringBuilder().append( "CREATE TABLE IF NOT EXISTS " ).append( tableName ).append( " (" ).append( "guid" ).append( " VARCHAR(36) PRIMARY KEY," );
            createString.append( "notebook_guid" ).append( " VARCHAR(36) NOT NULL," )
                        .append( "title" ).append( " VARCHAR(255) NOT NULL," );
            createString.append( "content_length" ).append( " INTEGER NOT NULL," ).append( "content_hash" ).append( " char(16) NOT NULL," );
            createString.append( "created" ).append( " INTEGER NOT NULL," )
                        .append( "updated" ).append( " INTEGER NOT NULL," );
            createString.append( "deleted" ).append( " INTEGER NOT NULL DEFAULT 0," )
                        .append( "is_active" ).append( " INTEGER NOT NULL," );
            createString.append( "usn" ).append( " INTEGER NOT NULL," ).append( "cached" ).append( " INTEGER NOT NULL," );
            createString.append( "dirty" ).append( " INTEGER NOT NULL," )
                        .append( "city" ).append( " TEXT," );
            createString.append( "state" ).append( " TEXT," ).append( "country" ).append( " TEXT," );
            createString.append( "subject_date" ).append( " INTEGER," )
                        .append( "latitude" ).append( " REAL," );
            createString.append( "longitude" ).append( " REAL," )
                        .append( "altitude" ).append( " REAL," );
            createString.append( "author" ).append( " TEXT," )
                        .append( "source" ).append( " TEXT," );
            createString.append( "source_url" ).append( " TEXT," )
                        .append( "source_app" ).append( " TEXT," );
            createString.append( "note_share_date" ).append( " INTEGER, " )
                        .append( "note_share_key" ).append( " TEXT, " );
            createString.append( "task_date" ).append( " INTEGER," ).append( "task_complete_date" ).append( " INTEGER," );
            createString.append( "task_due_date" ).append( " INTEGER," )
                        .append( "place_name" ).append( " TEXT," );
            createString.append( "content_class" ).append( " TEXT," ).append( "conflict_guid" ).append( " TEXT," );
            createString.append( "last_editor_id" ).append( " INTEGER NOT NULL DEFAULT 0, " )
                        .append( "state_mask" ).append( " INTEGER DEFAULT 0," );
            createString.append( "titleQuality" ).append( " INTEGER DEFAULT " ).append( "-1" ).append( "," );
            createString.append( "note_restrictions" ).append( " INTEGER NOT NULL DEFAULT 0, " )
                        .append( "last_viewed" ).append( " INTEGER NOT NULL DEFAULT 0, " );
            createString.append( "size" ).append( " INTEGER NOT NULL DEFAULT 0, " )
                        .append( "size_delta" ).append( " INTEGER NOT NULL DEFAULT 0, " );
            createString.append( "string_group" ).append( " TEXT, " )
                        .append( "title_num_val" ).append( " NOT NULL DEFAULT 0, " );
            createString.append( "unjoined_nb_shard" ).append( " TEXT" ).append( ");" );
            db.execSQL( createString.toString() );
        }
        else {
            // Reached for versions below 119 that are not among the listed steps, such as 84 or
            // 100.
            throw new RuntimeException( "Please write the upgrade routine for version:" + oldVersion );
        }
    }
}
