/*
 * Rebuilds the search_history table when upgrading from version 93, and creates it for new
 * installs at version 140; both versions use the same schema. upgrade builds search_history_new,
 * empties it, copies rows, drops the old table and renames the new one. Because of this order, the
 * original is removed only after its rows are copied.
 */
package com.evernote.provider.dbupgrade;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import app.log.AppLogger;

public class SearchHistoryTableUpgrade {

  protected final static AppLogger LOGGER = AppLogger.forClass(SearchHistoryTableUpgrade.class);

  public static void upgrade(SQLiteDatabase database, int oldVersion) throws SQLException {

    String oldTableName = "search_history";
    String tmpTableName = oldTableName + "_new";

    if (oldVersion == 93) {
      createTable(database, tmpTableName, oldVersion);
      database.execSQL("DELETE FROM " + tmpTableName + ";");
      migrateRows(database, tmpTableName, oldVersion);
      database.execSQL("DROP TABLE " + oldTableName);
      database.execSQL("ALTER TABLE " + tmpTableName + " RENAME TO " + oldTableName);
    }
  }

  public static void createTable(SQLiteDatabase database) throws SQLException {

    createTable(database, "search_history", 140);
  }

  private static void createTable(SQLiteDatabase database, String tableName, int version) {

    // The UNIQUE constraint on query and is_business with ON CONFLICT REPLACE means an insert
    // matching an existing pair deletes the old row and keeps the new one.
    if (version == 140) {
      database.execSQL("CREATE TABLE IF NOT EXISTS " +
          tableName + " (" +
          "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT," +
          "query" + " TEXT NOT NULL," +
          "is_business" + " INTEGER DEFAULT 0," +
          "updated" + " INTEGER," +
          "UNIQUE (" +
          "query" + "," +
          "is_business" +
          ") ON CONFLICT REPLACE" +
          ");");

      // ----
      // creating pre version 140
      // ----
    } else if (version == 93) {
      database.execSQL("CREATE TABLE IF NOT EXISTS " +
          tableName + " (" +
          "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT," +
          "query" + " TEXT NOT NULL," +
          "is_business" + " INTEGER DEFAULT 0," +
          "updated" + " INTEGER," +
          "UNIQUE (" +
          "query" + "," +
          "is_business" +
          ") ON CONFLICT REPLACE" +
          ");");
    }
  }

  private static void migrateRows(SQLiteDatabase database, String tableName, int oldVersion) {

    if (oldVersion == 93) {
      // Only query and updated are copied: _id is reassigned and is_business defaults to 0, so two
      // old rows with the same query collapse into one under the UNIQUE rule.
      database.execSQL("INSERT INTO " + tableName + "(" +
          "query" + ", " +
          "updated" +
          ") SELECT " +
          "query" + ", " +
          "updated" +
          " FROM " + "search_history");
    } else {
      throw new RuntimeException("Please write the upgrade routine for version:" + oldVersion);
    }
  }
}
