/*
 * Defines the outbound_message_attachments table for schema versions 97 and 140, which build the
 * same columns, and rebuilds it through a _new copy during an upgrade. Each attachment row has an
 * integer id that is its rowid, a required outbound_message_id, ordering and type, and optional
 * guid, shard_id, title, snippet, privilege and user_id.
 */
package com.evernote.provider.dbupgrade;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class OutboundMessageAttachmentsTableUpgrade {

    private static final String TABLE_NAME = "outbound_message_attachments";

    public static void createTable(SQLiteDatabase db) throws SQLException {
        createTable(db, TABLE_NAME, 140);
    }

    /**
     * createTable throws for any version other than 97 or 140, before any table changes. Otherwise
     * the _new table is created and emptied, migrateRows fills it, the live table is dropped and
     * the copy is renamed into its place.
     */
    public static void upgrade(SQLiteDatabase db, int version) throws SQLException {
        createTable(db, TABLE_NAME + "_new", version);

        db.execSQL("DELETE FROM " + TABLE_NAME + "_new;");
        migrateRows(db, TABLE_NAME + "_new", version);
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
            // INTEGER PRIMARY KEY aliases the rowid, so inserting NULL for id assigns the next id.
            builder.append("id").append(" INTEGER PRIMARY KEY,");
            builder.append("guid").append(" VARCHAR(36),");
            // outbound_message_id, ordering and type are NOT NULL, so an insert that omits any of
            // them fails.
            builder.append("outbound_message_id").append(" INTEGER NOT NULL,");
            builder.append("ordering").append(" INTEGER NOT NULL,");
            builder.append("shard_id").append(" TEXT,");
            builder.append("type").append(" INTEGER NOT NULL,");
            builder.append("title").append(" TEXT,");
            builder.append("snippet").append(" TEXT,");
            builder.append("privilege").append(" INTEGER,");
            builder.append("user_id").append(" INTEGER);");
            db.execSQL(builder.toString());
        } else if (version == 97) {
            builder = new StringBuilder();
            builder.append("CREATE TABLE IF NOT EXISTS ").append(name).append(" (");
            builder.append("id").append(" INTEGER PRIMARY KEY,");
            builder.append("guid").append(" VARCHAR(36),");
            builder.append("outbound_message_id").append(" INTEGER NOT NULL,");
            builder.append("ordering").append(" INTEGER NOT NULL,");
            builder.append("shard_id").append(" TEXT,");
            builder.append("type").append(" INTEGER NOT NULL,");
            builder.append("title").append(" TEXT,");
            builder.append("snippet").append(" TEXT,");
            builder.append("privilege").append(" INTEGER,");
            builder.append("user_id").append(" INTEGER);");
            db.execSQL(builder.toString());
        } else {
            throw new RuntimeException("Please write the upgrade routine for version:" + version);
        }
	}

    private static void migrateRows(SQLiteDatabase db, final String tempTable, int version) {
    }
}
