/*
 * Defines the message_threads table layouts for schema versions 97, 105 and 140, and copies
 * existing rows into the 105 layout. upgrade creates a _new table in the target layout, clears it,
 * fills it from the live table with migrateRows, drops the live table and renames the copy. Rows
 * are copied only for a version that both createTable and migrateRows handle. Each layout also
 * rebuilds an index on original_outbound_thread_id. The 105 migration reads
 * message_thread_participants, so that table must exist when it runs.
 */
package com.evernote.provider.dbupgrade;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class MessageThreadsTableUpgrade {

    private static final String TABLE_NAME = "message_threads";

    public static void createTable(SQLiteDatabase db) throws SQLException {
        createTable(db, TABLE_NAME, 140);
    }

    /**
     * INSERT INTO ... SELECT has no column list, so values land by position, and the select list
     * must follow the new table's column order exactly. For 105 it yields eleven values: the seven
     * carried columns, then name, group_thread, event_id and original_outbound_thread_id, which
     * match the eleven columns of the 105 layout.
     */
    private static void migrateRows(SQLiteDatabase db, final String tempTable, int version) {
        StringBuilder builder;
        if (version == 105) {
            builder = new StringBuilder();
            builder.append("INSERT INTO ").append(tempTable).append(" SELECT ");
            builder.append("message_thread_id").append(", ");
            builder.append("snippet").append(", ");
            builder.append("max_message_id").append(", ");
            builder.append("last_read_message_id").append(", ");
            builder.append("max_deleted_message_id").append(", ");
            builder.append("local_last_read_message_id").append(", ");
            builder.append("local_max_deleted_message_id").append(", ");
            // Columns absent before 105 are filled with explicit values: name becomes NULL and
            // event_id becomes 0, rather than relying on the column defaults.
            builder.append(" NULL AS ").append("name").append(", ");
            // group_thread comes from a correlated count of the participants that share this row's
            // thread id. A thread with 3 participants gets 1; a thread with 2 gets 0.
            builder.append(" (CASE WHEN (");
            builder.append("SELECT COUNT(*) FROM ").append("message_thread_participants");
            builder.append(" WHERE ").append("message_thread_participants").append(".");
            builder.append("message_thread_id").append("=");
            builder.append(TABLE_NAME).append(".").append("message_thread_id");
            builder.append(") > 2 ");
            builder.append(" THEN 1 ELSE 0 END) AS ").append("group_thread").append(", ");
            builder.append(" 0 AS ").append("event_id");
            builder.append(", ").append("original_outbound_thread_id");
            builder.append(" FROM ").append(TABLE_NAME);
            db.execSQL(builder.toString());
        } else {
            throw new RuntimeException("Please write the upgrade routine for version:" + version);
        }
    }

    public static void upgrade(SQLiteDatabase db, int version) throws SQLException {
        // Any version that createTable does not cover throws here, before any data moves. The
        // DELETE empties a _new table that CREATE TABLE IF NOT EXISTS may have kept from an
        // earlier attempt, so copied ids cannot collide with leftover rows on the primary key.
        createTable(db, TABLE_NAME + "_new", version);

        db.execSQL("DELETE FROM " + TABLE_NAME + "_new;");
        migrateRows(db, TABLE_NAME + "_new", version);
        // The live table is dropped only after the copy succeeds, so the old rows survive if
        // migrateRows throws. The rename then gives the copy the name the rest of the code
        // expects.
        db.execSQL("DROP TABLE " + TABLE_NAME);
        db.execSQL("ALTER TABLE " + TABLE_NAME + "_new RENAME TO " + TABLE_NAME);
    }

    public static void createTable(SQLiteDatabase db, int version) throws SQLException {
        createTable(db, TABLE_NAME, version);
    }

    private static void createTable(SQLiteDatabase db, final String name, int version) throws SQLException {
        StringBuilder builder;
        if (version == 140) {
            builder = new StringBuilder();
            builder.append("CREATE TABLE IF NOT EXISTS ").append(name).append(" (");
            // INTEGER PRIMARY KEY makes message_thread_id the SQLite rowid, so it is unique and
            // gets an id assigned when inserted as NULL.
            builder.append("message_thread_id").append(" INTEGER PRIMARY KEY,");
            builder.append("snippet").append(" TEXT,");
            builder.append("max_message_id").append(" INTEGER,");
            builder.append("last_read_message_id").append(" INTEGER,");
            builder.append("max_deleted_message_id").append(" INTEGER,");
            builder.append("local_last_read_message_id").append(" INTEGER,");
            builder.append("local_max_deleted_message_id").append(" INTEGER,");

            builder.append("name").append(" VARCHAR(100),");
            builder.append("group_thread").append(" INTEGER DEFAULT 0,");
            builder.append("event_id").append(" INTEGER DEFAULT 0,");
            builder.append("original_outbound_thread_id").append(" INTEGER);");
            db.execSQL(builder.toString());
            // Drop the index first so it is always recreated.
            db.execSQL("DROP INDEX IF EXISTS " + TABLE_NAME + "_" + "original_outbound_thread_id");
            // The index name always uses the live table name while the ON clause uses name. During
            // an upgrade, the index that belonged to the old table is dropped and recreated on the
            // _new table. SQLite index names are database-wide, and the index stays with the table
            // through the rename.
            builder = new StringBuilder();
            builder.append("CREATE INDEX IF NOT EXISTS ").append(TABLE_NAME).append("_").append("original_outbound_thread_id");
            builder.append(" ON ").append(name);
            builder.append(" (").append("original_outbound_thread_id");
            builder.append(");");
            db.execSQL(builder.toString());
        } else if (version == 97) {
            // The 97 layout lacks name, group_thread and event_id, which the 105 and 140 layouts
            // add before original_outbound_thread_id.
            builder = new StringBuilder();
            builder.append("CREATE TABLE IF NOT EXISTS ").append(name).append(" (");
            builder.append("message_thread_id").append(" INTEGER PRIMARY KEY,");
            builder.append("snippet").append(" TEXT,");
            builder.append("max_message_id").append(" INTEGER,");
            builder.append("last_read_message_id").append(" INTEGER,");
            builder.append("max_deleted_message_id").append(" INTEGER,");
            builder.append("local_last_read_message_id").append(" INTEGER,");
            builder.append("local_max_deleted_message_id").append(" INTEGER,");
            builder.append("original_outbound_thread_id").append(" INTEGER);");
            db.execSQL(builder.toString());
            // Drop the index first so it is always recreated.
            db.execSQL("DROP INDEX IF EXISTS " + TABLE_NAME + "_" + "original_outbound_thread_id");
            builder = new StringBuilder();
            builder.append("CREATE INDEX IF NOT EXISTS ").append(TABLE_NAME).append("_").append("original_outbound_thread_id");
            builder.append(" ON ").append(name);
            builder.append(" (").append("original_outbound_thread_id");
            builder.append(");");
            db.execSQL(builder.toString());
        } else if (version == 105) {
            builder = new StringBuilder();
            builder.append("CREATE TABLE IF NOT EXISTS ").append(name).append(" (");
            builder.append("message_thread_id").append(" INTEGER PRIMARY KEY,");
            builder.append("snippet").append(" TEXT,");
            builder.append("max_message_id").append(" INTEGER,");
            builder.append("last_read_message_id").append(" INTEGER,");
            builder.append("max_deleted_message_id").append(" INTEGER,");
            builder.append("local_last_read_message_id").append(" INTEGER,");
            builder.append("local_max_deleted_message_id").append(" INTEGER,");

            builder.append("name").append(" VARCHAR(100),");
            builder.append("group_thread").append(" INTEGER DEFAULT 0,");
            builder.append("event_id").append(" INTEGER DEFAULT 0,");
            builder.append("original_outbound_thread_id").append(" INTEGER);");
            db.execSQL(builder.toString());
            // Drop the index first so it is always recreated.
            db.execSQL("DROP INDEX IF EXISTS " + TABLE_NAME + "_" + "original_outbound_thread_id");
            builder = new StringBuilder();
            builder.append("CREATE INDEX IF NOT EXISTS ").append(TABLE_NAME).append("_").append("original_outbound_thread_id");
            builder.append(" ON ").append(name);
            builder.append(" (").append("original_outbound_thread_id");
            builder.append(");");
            db.execSQL(builder.toString());
        } else {
            throw new RuntimeException("Please write the upgrade routine for version:" + version);
        }
    }
}
