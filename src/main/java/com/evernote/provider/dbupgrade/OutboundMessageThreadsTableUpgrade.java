/*
 * Creates and rebuilds outbound_message_threads, keyed by an autoincrement id, with fail_type
 * added at schema 98 and group_thread at 105. upgrade builds the target version as
 * outbound_message_threads_new, copies rows with migrateRows, drops the old table and renames the
 * new one. Each migrateRows branch expects the live table to be at the layout just before its
 * target. The step into 105 reads outbound_thread_contacts, so that table must exist when it runs.
 */
package com.evernote.provider.dbupgrade;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class OutboundMessageThreadsTableUpgrade
{
    private static final String TABLE_NAME = "outbound_message_threads";

    public static void createTable(SQLiteDatabase db) throws SQLException
    {
        createTable(db, TABLE_NAME, 140);
    }

    public static void upgrade(SQLiteDatabase db, int version) throws SQLException
    {
        // Build the new schema under a temporary name, copy rows over, then swap it in.
        createTable(db, TABLE_NAME + "_new", version);
        // Clears rows that a _new table kept from an interrupted earlier run, since CREATE TABLE
        // IF NOT EXISTS does not replace it.
        db.execSQL("DELETE FROM " + TABLE_NAME + "_new" + ";");
        migrateRows(db, TABLE_NAME + "_new", version);
        db.execSQL("DROP TABLE " + TABLE_NAME);
        db.execSQL("ALTER TABLE " + TABLE_NAME + "_new RENAME TO " + TABLE_NAME);
    }

    public static void createTable(SQLiteDatabase db, int version) throws SQLException
    {
        createTable(db, TABLE_NAME, version);
    }

    private static void createTable(SQLiteDatabase db, String tableName, int version) throws SQLException
    {
        // Each branch writes the full schema for one version: 140 and 105 match, 98 lacks
        // group_thread, and 97 has only id.
        if (version == 140)
        {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " (" + "id" + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "group_thread" + " INTEGER DEFAULT 0, "
                    + "fail_type" + " INTEGER DEFAULT 0);");
        }
        else if (version == 105)
        {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " (" + "id" + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "group_thread" + " INTEGER DEFAULT 0, "
                    + "fail_type" + " INTEGER DEFAULT 0);");
        }
        else if (version == 98)
        {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " (" + "id" + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "fail_type" + " INTEGER DEFAULT 0);");
        }
        else if (version == 97)
        {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " ("
                    + "id" + " INTEGER PRIMARY KEY AUTOINCREMENT);");
        }
        else
        {
            throw new RuntimeException("Please write the upgrade routine for version:" + version);
        }
    }

    private static void migrateRows(SQLiteDatabase db, String tableName, int version)
    {
        // Both branches use INSERT ... SELECT with no column list, so the selected values must
        // follow the target's declared column order: id, then group_thread, then fail_type.
        if (version == 105)
        {
            // A thread counts as a group thread when it has more than two contacts.
            String sql = "INSERT INTO " + tableName
                    + " SELECT " + "id" + ", "
                    + "(CASE WHEN (SELECT COUNT(*) FROM " + "outbound_thread_contacts" + " WHERE "
                    + "outbound_thread_contacts" + "." + "outbound_thread_id" + "="
                    + TABLE_NAME + "." + "id" + ") > 2 "
                    + " THEN 1 ELSE 0 END) AS "
                    + "group_thread" + ", "
                    + "fail_type" + " FROM " + TABLE_NAME + ";";

            // The subquery names the live table, not tableName, because the old rows are still
            // under that name. Example: thread id 7 with three rows in outbound_thread_contacts
            // whose outbound_thread_id is 7 gives a count of 3 and group_thread 1; with two rows
            // it gets 0.
            db.execSQL(sql);
        }
        else if (version == 98)
        {
            // Moving from the 97 layout to 98 copies each id and sets fail_type to 0 for every
            // row.
            db.execSQL("INSERT INTO " + tableName
                    + " SELECT " + "id" + ", 0 AS "
                    + "fail_type" + " FROM " + TABLE_NAME + ";");
        }
        else
        {
            // Targets 140 and 97 reach here, so upgrading to them throws after the _new table
            // exists while the live table stays in place.
            throw new RuntimeException("Please write the upgrade routine for version:" + version);
        }
    }

}
