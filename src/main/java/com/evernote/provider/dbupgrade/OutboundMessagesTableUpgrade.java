/*
 * Creates and rebuilds outbound_messages, one row per message with its thread ids, body, sent time
 * and send-attempt counters. Schema 98 adds fail_type, 105 adds event_id, 107 adds
 * reshare_message, and 140 matches 107. upgrade creates the target version as
 * outbound_messages_new, copies the old rows through migrateRows with the new column filled with
 * 0, drops the old table and renames the copy. Each copy step expects the layout of the version
 * just before its target, so one call moves the table forward one version.
 */
package com.evernote.provider.dbupgrade;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class OutboundMessagesTableUpgrade
{
    private static final String TABLE_NAME = "outbound_messages";

    public static void createTable(SQLiteDatabase db) throws SQLException
    {
        // A fresh database starts at 140, the highest schema listed here, and needs no copy step.
        createTable(db, TABLE_NAME, 140);
    }

    public static void upgrade(SQLiteDatabase db, int version) throws SQLException
    {
        // Build the new schema under a temporary name, copy rows over, then swap it in.
        createTable(db, TABLE_NAME + "_new", version);
        // CREATE TABLE IF NOT EXISTS keeps a _new table left by an interrupted run, so its rows
        // are deleted first to avoid duplicate ids in the copy.
        db.execSQL("DELETE FROM " + TABLE_NAME + "_new" + ";");
        migrateRows(db, TABLE_NAME + "_new", version);
        // Dropping must wait until migrateRows has read the live table, or the INSERT ... SELECT
        // would find no source.
        db.execSQL("DROP TABLE " + TABLE_NAME);
        // The rename happens only after the drop, because the target name is free only then.
        db.execSQL("ALTER TABLE " + TABLE_NAME + "_new RENAME TO " + TABLE_NAME);
    }

    public static void createTable(SQLiteDatabase db, int version) throws SQLException
    {
        createTable(db, TABLE_NAME, version);
    }

    private static void createTable(SQLiteDatabase db, String tableName, int version) throws SQLException
    {
        // sent_at, send_attempt_count and last_send_attempt are NOT NULL with no default, so every
        // insert must supply them; the copy steps take them from the old rows.
        if (version == 140)
        {
            String tableSql = "CREATE TABLE IF NOT EXISTS " + tableName + " ("
                    + "id" + " INTEGER PRIMARY KEY,"
                    + "destination_message_thread_id" + " INTEGER,"
                    + "outbound_message_thread_id" + " INTEGER,"
                    + "sent_at" + " INTEGER NOT NULL,"
                    + "message_body" + " TEXT,"
                    + "send_attempt_count" + " INTEGER NOT NULL,"
                    + "last_send_attempt" + " INTEGER NOT NULL,"
                    + "event_id" + " INTEGER,"
                    + "fail_type" + " INTEGER DEFAULT 0,"
                    + "reshare_message" + " INTEGER DEFAULT 0);";

            db.execSQL(tableSql);
        }
        else if (version == 107)
        {
            String tableSql = "CREATE TABLE IF NOT EXISTS " + tableName + " ("
                    + "id" + " INTEGER PRIMARY KEY,"
                    + "destination_message_thread_id" + " INTEGER,"
                    + "outbound_message_thread_id" + " INTEGER,"
                    + "sent_at" + " INTEGER NOT NULL,"
                    + "message_body" + " TEXT,"
                    + "send_attempt_count" + " INTEGER NOT NULL,"
                    + "last_send_attempt" + " INTEGER NOT NULL,"
                    + "event_id" + " INTEGER,"
                    + "fail_type" + " INTEGER DEFAULT 0,"
                    + "reshare_message" + " INTEGER DEFAULT 0);";

            db.execSQL(tableSql);
        }
        else if (version == 105)
        {
            String sql = "CREATE TABLE IF NOT EXISTS " + tableName + " ("
                    + "id" + " INTEGER PRIMARY KEY,"
                    + "destination_message_thread_id" + " INTEGER,"
                    + "outbound_message_thread_id" + " INTEGER,"
                    + "sent_at" + " INTEGER NOT NULL,"
                    + "message_body" + " TEXT,"
                    + "send_attempt_count" + " INTEGER NOT NULL,"
                    + "last_send_attempt" + " INTEGER NOT NULL,"
                    + "event_id" + " INTEGER,"
                    + "fail_type" + " INTEGER DEFAULT 0);";

            db.execSQL(sql);
        }
        else if (version == 98)
        {
            String sql = "CREATE TABLE IF NOT EXISTS " + tableName + " ("
                    + "id" + " INTEGER PRIMARY KEY,"
                    + "destination_message_thread_id" + " INTEGER,"
                    + "outbound_message_thread_id" + " INTEGER,"
                    + "sent_at" + " INTEGER NOT NULL,"
                    + "message_body" + " TEXT,"
                    + "send_attempt_count" + " INTEGER NOT NULL,"
                    + "last_send_attempt" + " INTEGER NOT NULL,"
                    + "fail_type" + " INTEGER DEFAULT 0);";

            db.execSQL(sql);
        }
        else if (version == 97)
        {
            String sql = "CREATE TABLE IF NOT EXISTS " + tableName + " ("
                    + "id" + " INTEGER PRIMARY KEY,"
                    + "destination_message_thread_id" + " INTEGER,"
                    + "outbound_message_thread_id" + " INTEGER,"
                    + "sent_at" + " INTEGER NOT NULL,"
                    + "message_body" + " TEXT,"
                    + "send_attempt_count" + " INTEGER NOT NULL,"
                    + "last_send_attempt" + " INTEGER NOT NULL);";

            db.execSQL(sql);
        }
        else
        {
            throw new RuntimeException("Please write the upgrade routine for version:" + version);
        }
    }

    private static void migrateRows(SQLiteDatabase db, String tableName, int version)
    {
        // Each branch is an INSERT ... SELECT with no column list, so the selected values must
        // follow the target schema's column order exactly. A column added to a schema above needs
        // a matching value at the same position here.
        if (version == 107)
        {
            // Moving from the 105 layout to 107 copies all nine existing columns and appends 0 as
            // reshare_message for every row.
            String sql = "INSERT INTO " + tableName
                    + " SELECT " + "id" + ", "
                    + "destination_message_thread_id" + ", "
                    + "outbound_message_thread_id" + ", "
                    + "sent_at" + ", "
                    + "message_body" + ", "
                    + "send_attempt_count" + ", "
                    + "last_send_attempt" + ", "
                    + "event_id" + ", "
                    + "fail_type" + ", 0 AS "
                    + "reshare_message" + " FROM " + TABLE_NAME + ";";

            db.execSQL(sql);
        }
        else if (version == 105)
        {
            // Moving from 98 to 105 puts 0 for event_id between last_send_attempt and fail_type,
            // matching its position in the 105 schema. Example: an old row with fail_type 2 keeps
            // 2 and gets event_id 0.
            String sql = "INSERT INTO " + tableName
                    + " SELECT " + "id" + ", "
                    + "destination_message_thread_id" + ", "
                    + "outbound_message_thread_id" + ", "
                    + "sent_at" + ", "
                    + "message_body" + ", "
                    + "send_attempt_count" + ", "
                    + "last_send_attempt" + ", 0 AS "
                    + "event_id" + ", "
                    + "fail_type" + " FROM " + TABLE_NAME + ";";

            db.execSQL(sql);
        }
        else if (version == 98)
        {
            // Moving from 97 to 98 copies the seven existing columns and sets fail_type to 0,
            // since the 97 layout has none.
            String sql = "INSERT INTO " + tableName
                    + " SELECT " + "id" + ", "
                    + "destination_message_thread_id" + ", "
                    + "outbound_message_thread_id" + ", "
                    + "sent_at" + ", "
                    + "message_body" + ", "
                    + "send_attempt_count" + ", "
                    + "last_send_attempt" + ", 0 AS "
                    + "fail_type" + " FROM " + TABLE_NAME + ";";

            db.execSQL(sql);
        }
        else
        {
            // Targets 140 and 97 reach here, so upgrading to them throws after the _new table has
            // been created, and the live table stays in place.
            throw new RuntimeException("Please write the upgrade routine for version:" + version);
        }
    }

}
