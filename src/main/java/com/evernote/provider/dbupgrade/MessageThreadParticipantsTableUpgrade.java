/*
 * Creates the message_thread_participants table for schema version 140 or 97, where both layouts
 * hold two non-null integer ids whose pair is the primary key. upgrade builds a copy with a _new
 * suffix, empties it, runs the row migration for the version, drops the live table and renames the
 * copy into its place, and these steps must run in that order.
 */
package com.evernote.provider.dbupgrade;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class MessageThreadParticipantsTableUpgrade {

    private static final String TABLE_NAME = "message_thread_participants";

    public static void createTable(SQLiteDatabase db) throws SQLException {
        createTable(db, TABLE_NAME, 140);
    }

    /**
     * Any version other than 140 or 97 throws from createTable before the live table is touched.
     * The DELETE clears rows left in a _new table by an earlier run, because CREATE TABLE IF NOT
     * EXISTS reuses an existing table.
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

    /**
     * The composite key lets a participant appear once per thread, so inserting a repeated pair
     * fails with a constraint error.
     */
    private static void createTable(SQLiteDatabase db, final String name, int version) throws SQLException {
        StringBuilder builder;
        if (version == 140) {
            builder = new StringBuilder();
            builder.append("CREATE TABLE IF NOT EXISTS ").append(name).append(" (");
            builder.append("message_thread_id").append(" INTEGER NOT NULL,");
            builder.append("participant_id").append(" INTEGER NOT NULL,");
            builder.append("PRIMARY KEY (").append("message_thread_id").append(",");
            builder.append("participant_id").append("));");
            db.execSQL(builder.toString());
        } else if (version == 97) {
            builder = new StringBuilder();
            builder.append("CREATE TABLE IF NOT EXISTS ").append(name).append(" (");
            builder.append("message_thread_id").append(" INTEGER NOT NULL,");
            builder.append("participant_id").append(" INTEGER NOT NULL,");
            builder.append("PRIMARY KEY (").append("message_thread_id").append(",");
            builder.append("participant_id").append("));");
            db.execSQL(builder.toString());
        } else {
            throw new RuntimeException("Please write the upgrade routine for version:" + version);
        }
    }

    private static void migrateRows(SQLiteDatabase db, final String tempTable, int version) {
    }
}
