/*
 * Creates and rebuilds outbound_reshare_recipients, one recipient per row with a thread_id,
 * contact id, name, contact type, photo URL and identity_id. upgrade creates the target version
 * under the name plus _new, clears it, runs migrateRows, drops the live table and renames the
 * copy. Versions 140 and 107 give the same layout, and any other version throws in createTable
 * before a table is changed.
 */
package com.evernote.provider.dbupgrade;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class OutboundReshareRecipientsTableUpgrade
{
    private static final String TABLE_NAME = "outbound_reshare_recipients";

    public static void createTable(SQLiteDatabase db) throws SQLException
    {
        createTable(db, TABLE_NAME, 140);
    }

    public static void upgrade(SQLiteDatabase db, int version) throws SQLException
    {
        // Build the new schema under a temporary name, copy rows over, then swap it in.
        createTable(db, TABLE_NAME + "_new", version);
        // CREATE TABLE IF NOT EXISTS keeps a _new table left from an earlier interrupted run, so
        // its rows are removed here first.
        db.execSQL("DELETE FROM " + TABLE_NAME + "_new" + ";");
        migrateRows(db, TABLE_NAME + "_new", version);
        // Dropping comes before the rename, because the rename needs the original name to be free.
        db.execSQL("DROP TABLE " + TABLE_NAME);
        db.execSQL("ALTER TABLE " + TABLE_NAME + "_new RENAME TO " + TABLE_NAME);
    }

    public static void createTable(SQLiteDatabase db, int version) throws SQLException
    {
        createTable(db, TABLE_NAME, version);
    }

    private static void createTable(SQLiteDatabase db, String tableName, int version) throws SQLException
    {
        // thread_id is NOT NULL with no default, so every row inserted into either schema must
        // supply it.
        if (version == 140)
        {
            String tableSql = "CREATE TABLE IF NOT EXISTS " + tableName + " ("
                    + "id" + " INTEGER PRIMARY KEY,"
                    + "thread_id" + " INTEGER NOT NULL,"
                    + "contact_id" + " TEXT,"
                    + "name" + " TEXT,"
                    + "contact_type" + " INTEGER,"
                    + "photo_url" + " TEXT,"
                    + "identity_id" + " INTEGER);";

            db.execSQL(tableSql);
        }
        else if (version == 107)
        {
            String tableSql = "CREATE TABLE IF NOT EXISTS " + tableName + " ("
                    + "id" + " INTEGER PRIMARY KEY,"
                    + "thread_id" + " INTEGER NOT NULL,"
                    + "contact_id" + " TEXT,"
                    + "name" + " TEXT,"
                    + "contact_type" + " INTEGER,"
                    + "photo_url" + " TEXT,"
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
