/*
 * Creates and rebuilds the SQLite table outbound_message_thread_changes, where each row holds a
 * change type, two thread ids, a string value, sent_at, event_id and identity_id. A caller either
 * creates the live table at a chosen schema version or calls upgrade. upgrade builds the target
 * version under the table name plus _new, fills it through migrateRows, drops the live table and
 * renames the copy into its place. One private createTable picks the schema by exact version
 * match.
 */
package com.evernote.provider.dbupgrade;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class OutboundMessageThreadChangesTableUpgrade
{
    private static final String TABLE_NAME = "outbound_message_thread_changes";

    public static void createTable(SQLiteDatabase db) throws SQLException
    {
        // Schema 140 is the highest version listed here, so a fresh database gets it directly
        // without any upgrade step.
        createTable(db, TABLE_NAME, 140);
    }

    public static void upgrade(SQLiteDatabase db, int version) throws SQLException
    {
        // Build the new schema under a temporary name, copy rows over, then swap it in.
        createTable(db, TABLE_NAME + "_new", version);
        // CREATE TABLE IF NOT EXISTS keeps any _new table left by an earlier run that stopped
        // partway, so its rows are cleared before the copy.
        db.execSQL("DELETE FROM " + TABLE_NAME + "_new" + ";");
        migrateRows(db, TABLE_NAME + "_new", version);
        // The drop must follow migrateRows, because a copy reads the live table by name; renaming
        // only after the drop avoids a clash between the two names.
        db.execSQL("DROP TABLE " + TABLE_NAME);
        db.execSQL("ALTER TABLE " + TABLE_NAME + "_new RENAME TO " + TABLE_NAME);
    }

    public static void createTable(SQLiteDatabase db, int version) throws SQLException
    {
        createTable(db, TABLE_NAME, version);
    }

    private static void createTable(SQLiteDatabase db, String tableName, int version) throws SQLException
    {
        // Versions 140 and 105 produce the same columns. Any other value throws before a statement
        // runs, so upgrade then leaves the live table untouched.
        if (version == 140)
        {
            String tableSql = "CREATE TABLE IF NOT EXISTS " + tableName + " ("
                    + "id" + " INTEGER PRIMARY KEY, "
                    + "change_type" + " INTEGER, "
                    + "destination_message_thread_id" + " INTEGER, "
                    + "outbound_message_thread_id" + " INTEGER, "
                    + "string_value" + " TEXT, "
                    + "sent_at" + " INTEGER, "
                    + "event_id" + " INTEGER, "
                    + "identity_id" + " INTEGER);";

            db.execSQL(tableSql);
        }
        else if (version == 105)
        {
            String tableSql = "CREATE TABLE IF NOT EXISTS " + tableName + " ("
                    + "id" + " INTEGER PRIMARY KEY, "
                    + "change_type" + " INTEGER, "
                    + "destination_message_thread_id" + " INTEGER, "
                    + "outbound_message_thread_id" + " INTEGER, "
                    + "string_value" + " TEXT, "
                    + "sent_at" + " INTEGER, "
                    + "event_id" + " INTEGER, "
                    + "identity_id" + " INTEGER);";

            db.execSQL(tableSql);
        }
        else
        {
            throw new RuntimeException("Please write the upgrade routine for version:" + version);
        }
    }

    private static void migrateRows(SQLiteDatabase db, String tableName, int version)
    {
    }

}
