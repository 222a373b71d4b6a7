/*
 * Creates or reshapes the user_info table of user_id, name and email. createTable builds layout
 * 140 for a new database. upgrade creates the table at 86 with user_id as primary key. At 90 it
 * rebuilds the table without that key: it creates user_info_new, empties it, copies all rows
 * across, drops user_info and renames the copy. Each layout also gets an index named
 * user_info_user_id on user_id, and the private createTable throws a RuntimeException for any
 * layout it does not know.
 */
package com.evernote.provider.dbupgrade;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class UserInfoTableUpgrade {
    public static void createTable(SQLiteDatabase db) throws SQLException {
        String tableName = "user_info";
        createTable(db, tableName, 140);
    }

    /**
     * Only version 90 is handled. It copies the three columns in the same order that the 86 and 90
     * layouts declare them. Once the primary key is gone, later inserts may store the same user_id
     * more than once.
     */
    private static void migrateRows(SQLiteDatabase db, String newTable, int version) {
        if (version == 90) {
            StringBuilder sqlBuilder = new StringBuilder();
            sqlBuilder.append("INSERT INTO ").append(newTable).append(" SELECT ");
            sqlBuilder.append("user_id").append(", ");
            sqlBuilder.append("name").append(", ");
            sqlBuilder.append("email").append(" FROM ");
            sqlBuilder.append("user_info");
            db.execSQL(sqlBuilder.toString());
        } else {
            throw new RuntimeException("Please write the upgrade routine for version:" + version);
        }
    }

    /**
     * creates the user info table at version 86, rebuilds it at version 90
     */
    public static void upgrade(SQLiteDatabase db, int version) throws SQLException {
        // Versions other than 86 and 90 fall through and change nothing.
        if (version == 86) {
            String tableName = "user_info";
            createTable(db, tableName, version);
        } else if (version == 90) {
            String newTable = "user_info_new";
            String table = "user_info";
            createTable(db, newTable, version);
            // Removes rows left in user_info_new by an earlier run, because CREATE TABLE IF NOT
            // EXISTS would keep them and the copy would add every row a second time.
            db.execSQL("DELETE FROM user_info_new;");
            migrateRows(db, newTable, version);
            db.execSQL("DROP TABLE " + table);
            db.execSQL("ALTER TABLE " + newTable + " RENAME TO " + table);
        }
    }

    private static void createTable(SQLiteDatabase db, String tableName,
                                    int version) throws SQLException {
        if (version == 86) {
            // user_info(user_id, name, email)
            // primary key is user_id
            StringBuilder sqlBuilder = new StringBuilder();
            sqlBuilder.append("CREATE TABLE IF NOT EXISTS ")
                    .append(tableName).append(" (");
            sqlBuilder.append("user_id").append(" INTEGER PRIMARY KEY,");
            sqlBuilder.append("name").append(" TEXT,");
            sqlBuilder.append("email").append(" TEXT");
            sqlBuilder.append(");");

            db.execSQL(sqlBuilder.toString());
            // A second statement adds the index on user_id. Because it uses IF NOT EXISTS, running
            // createTable again raises no error.
            sqlBuilder = new StringBuilder(
                    "CREATE INDEX IF NOT EXISTS user_info_user_id ON ");
            sqlBuilder.append(tableName).append(" (");
            sqlBuilder.append("user_id" + ");");
            db.execSQL(sqlBuilder.toString());
        } else if (version == 90) {
            // user_info(user_id, name, email)
            // user_id is no longer primary key
            StringBuilder sqlBuilder = new StringBuilder();
            sqlBuilder.append("CREATE TABLE IF NOT EXISTS ")
                    .append(tableName).append(" (");
            // Without PRIMARY KEY, user_id is a plain nullable integer, so it no longer aliases
            // SQLite's rowid.
            sqlBuilder.append("user_id").append(" INTEGER,");
            sqlBuilder.append("name").append(" TEXT,");
            sqlBuilder.append("email").append(" TEXT");
            sqlBuilder.append(");");

            db.execSQL(sqlBuilder.toString());
            sqlBuilder = new StringBuilder(
                    "CREATE INDEX IF NOT EXISTS user_info_user_id ON ");
            sqlBuilder.append(tableName).append(" (");
            sqlBuilder.append("user_id" + ");");
            db.execSQL(sqlBuilder.toString());
        } else if (version == 140) {
            // user_info(user_id, name, email)
            // user_id is no longer primary key
            StringBuilder sqlBuilder = new StringBuilder();
            sqlBuilder.append("CREATE TABLE IF NOT EXISTS ")
                    .append(tableName).append(" (");
            // Layout 140 is identical to layout 90, including the index.
            sqlBuilder.append("user_id").append(" INTEGER,");
            sqlBuilder.append("name").append(" TEXT,");
            sqlBuilder.append("email").append(" TEXT");
            sqlBuilder.append(");");

            db.execSQL(sqlBuilder.toString());
            sqlBuilder = new StringBuilder(
                    "CREATE INDEX IF NOT EXISTS user_info_user_id ON ");
            sqlBuilder.append(tableName).append(" (");
            sqlBuilder.append("user_id" + ");");
            db.execSQL(sqlBuilder.toString());
        } else {
            throw new RuntimeException("Please write the upgrade routine for version:" + version);
        }
    }

}
