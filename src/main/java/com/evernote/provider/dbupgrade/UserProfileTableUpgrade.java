/*
 * Creates the user_profile table keyed by user_id, with name, email, username, join time, photo
 * fields and same_business. createTable without a version builds layout 140. The versioned
 * overload builds the requested layout under the same table name. upgrade builds user_profile_new
 * at the given version, clears it, runs migrateRows, drops user_profile and renames the new table
 * into its place.
 */
package com.evernote.provider.dbupgrade;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class UserProfileTableUpgrade {
    /**
     * Every entry point uses this name, and upgrade appends _new to it for the scratch table.
     */
    private static final String TABLE_NAME = "user_profile";

    public static void createTable(SQLiteDatabase db) throws SQLException {
        createTable(db, TABLE_NAME, 140);
    }

    /**
     * use upgraded create table statement to recreate the new user_profile table
     * drop old table at last
     */
    public static void upgrade(SQLiteDatabase db, int version) throws SQLException {
        String newTable = TABLE_NAME + "_new";
        String table = TABLE_NAME;
        createTable(db, newTable, version);

        // Clears rows that an earlier run may have left in the scratch table, because CREATE TABLE
        // IF NOT EXISTS keeps an existing table.
        db.execSQL("DELETE FROM " + newTable + ";");
        migrateRows(db, newTable, version);
        db.execSQL("DROP TABLE " + table);
        db.execSQL("ALTER TABLE " + newTable + " RENAME TO " + table);
    }

    /**
     * Lets a caller create user_profile directly at a chosen layout instead of the newest one,
     * without the copy-and-swap.
     */
    public static void createTable(SQLiteDatabase db, int version) throws SQLException {
        createTable(db, TABLE_NAME, version);
    }

    /**
     * Layouts 140 and 97 are identical. Any other version throws, so upgrade and the versioned
     * createTable accept only these two.
     */
    private static void createTable(SQLiteDatabase db, String tableName,
                                    int version) throws SQLException {

        if (version == 140) {
            // user_profile(user_id, name, email, username, time_joined, photo_last_updated,
            // photo_url, same_business)
            // primary key is user_id
            StringBuilder sqlBuilder = new StringBuilder();
            sqlBuilder.append("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" (");
            sqlBuilder.append("user_id").append(" INTEGER PRIMARY KEY, ");
            sqlBuilder.append("name").append(" TEXT, ");
            sqlBuilder.append("email").append(" TEXT, ");
            sqlBuilder.append("username").append(" TEXT, ");
            sqlBuilder.append("time_joined").append(" INTEGER, ");
            sqlBuilder.append("photo_last_updated").append(" INTEGER, ");
            sqlBuilder.append("photo_url").append(" TEXT, ");
            sqlBuilder.append("same_business" + " TEXT);");
            db.execSQL(sqlBuilder.toString());
        } else if (version == 97) {
            // user_profile(user_id, name, email, username, time_joined, photo_last_updated,
            // photo_url, same_business)
            // primary key is user_id
            StringBuilder sqlBuilder = new StringBuilder();
            sqlBuilder.append("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" (");
            sqlBuilder.append("user_id").append(" INTEGER PRIMARY KEY, ");
            sqlBuilder.append("name").append(" TEXT, ");
            sqlBuilder.append("email").append(" TEXT, ");
            sqlBuilder.append("username").append(" TEXT, ");
            sqlBuilder.append("time_joined").append(" INTEGER, ");
            sqlBuilder.append("photo_last_updated").append(" INTEGER, ");
            sqlBuilder.append("photo_url").append(" TEXT, ");
            sqlBuilder.append("same_business" + " TEXT);");
            db.execSQL(sqlBuilder.toString());
        } else {
            throw new RuntimeException("Please write the upgrade routine for version:" + version);
        }
    }

    private static void migrateRows(SQLiteDatabase db, String newTable, int version) {
    }
}
