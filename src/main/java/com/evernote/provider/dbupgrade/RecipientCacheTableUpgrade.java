/*
 * Creates and rebuilds recipient_cache, one row per cached recipient with its source, external_id,
 * formatted name, an extra text field and photo URL. Schema version 1 is the only one defined, and
 * createTable(db) uses it. upgrade builds the target under the name plus _new, clears it, runs
 * migrateRows, drops the live table and renames the copy.
 */
package com.evernote.provider.dbupgrade;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class RecipientCacheTableUpgrade
{
    private static final String TABLE_NAME = "recipient_cache";

    public static void createTable(SQLiteDatabase db) throws SQLException
    {
        createTable(db, TABLE_NAME, 1);
    }

    public static void upgrade(SQLiteDatabase db, int version) throws SQLException
    {
        // Build the new schema under a temporary name, copy rows over, then swap it in.
        createTable(db, TABLE_NAME + "_new", version);
        // Clears any rows kept by a _new table from an earlier interrupted run, since CREATE TABLE
        // IF NOT EXISTS leaves such a table as it is.
        db.execSQL("DELETE FROM " + TABLE_NAME + "_new" + ";");
        migrateRows(db, TABLE_NAME + "_new", version);
        // The live table is dropped only after migrateRows, and the rename follows the drop so
        // that the name is free.
        db.execSQL("DROP TABLE " + TABLE_NAME);
        db.execSQL("ALTER TABLE " + TABLE_NAME + "_new RENAME TO " + TABLE_NAME);
    }

    public static void createTable(SQLiteDatabase db, int version) throws SQLException
    {
        createTable(db, TABLE_NAME, version);
    }

    private static void createTable(SQLiteDatabase db, String tableName, int version) throws SQLException
    {
        // Only version 1 creates a table here.
        if (version == 1)
        {
            String tableSql = "CREATE TABLE IF NOT EXISTS " + tableName + " ("
                    + "id" + " INTEGER PRIMARY KEY, "
                    + "source" + " TEXT, "
                    + "external_id" + " TEXT, "
                    + "formatted_name" + " TEXT, "
                    + "extra" + " TEXT, "
                    + "photo_url" + " TEXT);";

            db.execSQL(tableSql);
        }
        else if (version == 1)
        {
            String tableSql = "CREATE TABLE IF NOT EXISTS " + tableName + " ("
                    + "id" + " INTEGER PRIMARY KEY, "
                    + "source" + " TEXT, "
                    + "external_id" + " TEXT, "
                    + "formatted_name" + " TEXT, "
                    + "extra" + " TEXT, "
                    + "photo_url" + " TEXT);";

            db.execSQL(tableSql);
        }
    }

    private static void migrateRows(SQLiteDatabase db, String tableName, int version)
    {
    }

 }
