/*
 * Creates and rebuilds outbound_thread_contacts, one row per contact of an outbound thread, linked
 * to it by outbound_thread_id. Schema 97 holds the contact fields, 98 adds fail_type, and 140
 * matches 98. upgrade builds the target as outbound_thread_contacts_new, copies rows with
 * migrateRows, drops the old table and renames the new one. The group_thread step in
 * OutboundMessageThreadsTableUpgrade counts rows of this table by outbound_thread_id, so it must
 * still exist when that step runs.
 */
package com.evernote.provider.dbupgrade;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class OutboundThreadContactsTableUpgrade
{
    private static final String TABLE_NAME = "outbound_thread_contacts";

    public static void createTable(SQLiteDatabase db) throws SQLException
    {
        // A fresh database gets schema 140 directly, with fail_type already present.
        createTable(db, TABLE_NAME, 140);
    }

    public static void upgrade(SQLiteDatabase db, int version) throws SQLException
    {
        // Build the new schema under a temporary name, copy rows over, then swap it in.
        createTable(db, TABLE_NAME + "_new", version);
        // Deletes rows that a leftover _new table kept, since CREATE TABLE IF NOT EXISTS does not
        // replace an existing table.
        db.execSQL("DELETE FROM " + TABLE_NAME + "_new" + ";");
        migrateRows(db, TABLE_NAME + "_new", version);
        // The drop follows the copy, which reads the live table, and comes before the rename,
        // which needs the name free.
        db.execSQL("DROP TABLE " + TABLE_NAME);
        db.execSQL("ALTER TABLE " + TABLE_NAME + "_new RENAME TO " + TABLE_NAME);
    }

    public static void createTable(SQLiteDatabase db, int version) throws SQLException
    {
        createTable(db, TABLE_NAME, version);
    }

    private static void createTable(SQLiteDatabase db, String tableName, int version) throws SQLException
    {
        // Each branch writes the full schema for one version; outbound_thread_id is NOT NULL with
        // no default, so every insert must give it a value.
        if (version == 140)
        {
            String tableSql = "CREATE TABLE IF NOT EXISTS " + tableName + " ("
                    + "id" + " INTEGER PRIMARY KEY,"
                    + "outbound_thread_id" + " INTEGER NOT NULL,"
                    + "contact_id" + " TEXT,"
                    + "name" + " TEXT,"
                    + "contact_type" + " INTEGER,"
                    + "photo_url" + " TEXT,"
                    + "fail_type" + " INTEGER DEFAULT 0);";

            db.execSQL(tableSql);
        }
        else if (version == 98)
        {
            String tableSql = "CREATE TABLE IF NOT EXISTS " + tableName + " ("
                    + "id" + " INTEGER PRIMARY KEY,"
                    + "outbound_thread_id" + " INTEGER NOT NULL,"
                    + "contact_id" + " TEXT,"
                    + "name" + " TEXT,"
                    + "contact_type" + " INTEGER,"
                    + "photo_url" + " TEXT,"
                    + "fail_type" + " INTEGER DEFAULT 0);";

            db.execSQL(tableSql);
        }
        else if (version == 97)
        {
            String tableSql = "CREATE TABLE IF NOT EXISTS " + tableName + " ("
                    + "id" + " INTEGER PRIMARY KEY,"
                    + "outbound_thread_id" + " INTEGER NOT NULL,"
                    + "contact_id" + " TEXT,"
                    + "name" + " TEXT,"
                    + "contact_type" + " INTEGER,"
                    + "photo_url" + " TEXT);";

            db.execSQL(tableSql);
        }
        else
        {
            throw new RuntimeException("Please write the upgrade routine for version:" + version);
        }
    }

    private static void migrateRows(SQLiteDatabase db, String tableName, int version)
    {
        if (version == 98)
        {
            // Moving from the 97 layout to 98 copies the six existing columns in schema order and
            // sets fail_type to 0 for every row. The INSERT has no column list, so the order must
            // match the 98 schema exactly.
            String sql = "INSERT INTO " + tableName
                    + " SELECT " + "id" + ", "
                    + "outbound_thread_id" + ", "
                    + "contact_id" + ", "
                    + "name" + ", "
                    + "contact_type" + ", "
                    + "photo_url" + ", 0 AS " + "fail_type" + " FROM "
                    + TABLE_NAME + ";";

            db.execSQL(sql);
        }
        else
        {
            // Targets 140 and 97 reach here, so upgrading to them throws once the _new table
            // exists, and the live table stays in place.
            throw new RuntimeException("Please write the upgrade routine for version:" + version);
        }
    }

 }
