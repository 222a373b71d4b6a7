/*
 * Builds and rebuilds the usn_state table, which holds usn, business_usn and the counters added in
 * later layouts. On a fresh database, the public createTable creates the newest layout and inserts
 * one row of zeros, all inside one transaction. For an upgrade step, upgrade takes a schema
 * version and works through a copy. It creates usn_state_new in that version's shape, empties it,
 * copies the old rows in with zeros for the added columns, drops usn_state, and renames the copy.
 * The private createTable and migrateRows must both know the version, or a RuntimeException stops
 * the step.
 */
package com.evernote.provider.dbupgrade;

import android.content.ContentValues;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public final class SyncStateTableUpgrade {
    /**
     * Both statements use layout 140, so a new database starts at the latest shape.
     * setTransactionSuccessful is reached only after both succeed, so if either throws,
     * endTransaction in the finally block rolls back the table and its seed row together.
     */
    public static void createTable(SQLiteDatabase db) throws SQLException {
        db.beginTransaction();
        try {
            String table = "usn_state";
            createTable(db, table, 140);
            initTable(db, table, 140);

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Inserts one row with zero in each column that the given layout names. Versions other than
     * 140 and 86 insert nothing. For 140, initial_update_count and is_backfilling_business are not
     * set here and take their DEFAULT 0.
     */
    private static void initTable(SQLiteDatabase db, String table, int version) {
        if (version == 140) {
            // usn_state(usn, business_usn, msg_max_event_id)
            ContentValues cv = new ContentValues();
            cv.put("usn", 0);
            cv.put("business_usn", 0);
            cv.put("msg_max_event_id", 0);

            db.insert(table, null, cv);
        } else if (version == 86) {
            // usn_state(usn, business_usn)
            ContentValues cv = new ContentValues();
            cv.put("usn", 0);
            cv.put("business_usn", 0);

            db.insert(table, null, cv);
        }
    }

    /**
     * Copies every row of usn_state into newTable by column position, so each SELECT list must
     * follow the new table's column order. Each version supplies 0 for the columns it introduces.
     * For example, at 97 a row (5, 7) becomes (5, 7, 0), and at 122 a row (5, 7, 3) becomes (5, 7,
     * 3, 0, 0).
     */
    private static void migrateRows(SQLiteDatabase db, String newTable, int version) {
        if (version == 86) {
            // usn_state(usn, business_usn)
            db.execSQL(new StringBuilder().append("INSERT INTO ")
                    .append(newTable).append(" SELECT ")
                    .append("usn").append(", ")
                    .append("0 AS ").append("business_usn").append(" FROM ")
                    .append("usn_state").toString());
        } else if (version == 97) {
            // usn_state(usn, business_usn, msg_max_event_id)
            StringBuilder sqlBuilder = new StringBuilder();
            sqlBuilder.append("INSERT INTO ").append(newTable).append(" SELECT ");
            sqlBuilder.append("usn").append(", ");
            sqlBuilder.append("business_usn").append(", ");
            sqlBuilder.append("0 AS ").append("msg_max_event_id").append(" FROM ");
            sqlBuilder.append("usn_state");
            db.execSQL(sqlBuilder.toString());
        } else if (version == 122) {
            StringBuilder sqlBuilder = new StringBuilder();
            sqlBuilder.append("INSERT INTO ").append(newTable).append(" SELECT ");
            sqlBuilder.append("usn").append(", ");
            sqlBuilder.append("business_usn").append(", ");
            sqlBuilder.append("msg_max_event_id").append(", ");
            sqlBuilder.append("0 AS ").append("initial_update_count").append(", ");
            sqlBuilder.append("0 AS ").append("is_backfilling_business").append(" FROM ");
            sqlBuilder.append("usn_state");
            db.execSQL(sqlBuilder.toString());
        } else {
            throw new RuntimeException("Please write the upgrade routine for version:" + version);
        }
    }

    /**
     * The new shape is created beside the old table, filled, and then swapped in with DROP and
     * RENAME. The DELETE clears rows that an earlier run left in usn_state_new before its rename,
     * because CREATE TABLE IF NOT EXISTS keeps such a table. No transaction is opened here, so the
     * caller decides whether these statements commit together.
     */
    public static void upgrade(SQLiteDatabase db, int version) throws SQLException {
        String newTable = "usn_state_new";
        String table = "usn_state";
        createTable(db, newTable, version);
        db.execSQL("DELETE FROM usn_state_new;");
        migrateRows(db, newTable, version);
        db.execSQL("DROP TABLE " + table);
        db.execSQL("ALTER TABLE " + newTable + " RENAME TO " + table);
    }

    /**
     * Layouts 140 and 122 are the same five columns, each INTEGER DEFAULT 0. Layouts 86 and 97 use
     * NOT NULL columns without defaults, so every insert into them must give every column.
     */
    private static void createTable(SQLiteDatabase db, String tableName,
            int version) throws SQLException {
        if (version == 140) {
            // usn_state(usn, business_usn, msg_max_event_id, initial_update_count, is_backfilling_business)
            StringBuilder sqlBuilder = new StringBuilder();
            sqlBuilder.append("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" (");
            sqlBuilder.append("usn").append(" INTEGER DEFAULT 0,");
            sqlBuilder.append("business_usn").append(" INTEGER DEFAULT 0,");
            sqlBuilder.append("msg_max_event_id").append(" INTEGER DEFAULT 0,");
            sqlBuilder.append("initial_update_count").append(" INTEGER DEFAULT 0,");
            sqlBuilder.append("is_backfilling_business").append(" INTEGER DEFAULT 0");
            sqlBuilder.append(");");

            db.execSQL(sqlBuilder.toString());
        } else if (version == 86) {
            // usn_state(usn, business_usn)
            StringBuilder sqlBuilder = new StringBuilder();
            sqlBuilder.append("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" (");
            sqlBuilder.append("usn").append(" INTEGER NOT NULL,");
            sqlBuilder.append("business_usn" + " INTEGER NOT NULL);");
            db.execSQL(sqlBuilder.toString());
        } else if (version == 97) {
            // usn_state(usn, business_usn, msg_max_event_id)
            StringBuilder sqlBuilder = new StringBuilder();
            sqlBuilder.append("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" (");
            sqlBuilder.append("usn").append(" INTEGER NOT NULL,");
            sqlBuilder.append("business_usn").append(" INTEGER NOT NULL,");
            sqlBuilder.append("msg_max_event_id" + " INTEGER NOT NULL);");
            db.execSQL(sqlBuilder.toString());
        } else if (version == 122) {
            // usn_state(usn, business_usn, msg_max_event_id, initial_update_count, is_backfilling_business)
            StringBuilder sqlBuilder = new StringBuilder();
            sqlBuilder.append("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" (");
            sqlBuilder.append("usn").append(" INTEGER DEFAULT 0,");
            sqlBuilder.append("business_usn").append(" INTEGER DEFAULT 0,");
            sqlBuilder.append("msg_max_event_id").append(" INTEGER DEFAULT 0,");
            sqlBuilder.append("initial_update_count").append(" INTEGER DEFAULT 0,");
            sqlBuilder.append("is_backfilling_business").append(" INTEGER DEFAULT 0");
            sqlBuilder.append(");");

            db.execSQL(sqlBuilder.toString());
        } else {
            throw new RuntimeException("Please write the upgrade routine for version:" + version);
        }
    }
}
