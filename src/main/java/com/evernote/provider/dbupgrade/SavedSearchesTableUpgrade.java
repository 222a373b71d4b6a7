/*
 * Rebuilds the saved_searches table to a newer schema by copying its rows into a fresh table and
 * swapping the names. upgrade runs the steps in a fixed order: create the _new table, empty it,
 * copy the rows, drop the old table, then rename. createTable picks the column set by version
 * threshold, while migrateRows picks the copy statement by exact old version.
 */
package com.evernote.provider.dbupgrade;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class SavedSearchesTableUpgrade {

  public static void upgrade(SQLiteDatabase database, int oldVersion) throws SQLException {

    String oldTableName = "saved_searches";
    String tmpTableName = oldTableName + "_new";

    createTable(database, tmpTableName, oldVersion);
    // Creation uses IF NOT EXISTS, so a leftover _new table would be reused; emptying it keeps
    // stale rows from mixing with the copied ones.
    database.execSQL("DELETE FROM " + tmpTableName + ";");
    // Any old version other than 114 or 116 throws here, after the _new table exists but before
    // the original is dropped, so the original data stays in place.
    migrateRows(database, tmpTableName, oldVersion);
    database.execSQL("DROP TABLE " + oldTableName);
    database.execSQL("ALTER TABLE " + tmpTableName + " RENAME TO " + oldTableName);
  }

  public static void createTable(SQLiteDatabase database) throws SQLException {

    createTable(database, "saved_searches", 140);
  }

  /**
   * Schemas are chosen by threshold. Version 116 and above, including the 140 passed by the public
   * overload, gets all three flag columns; 114 and 115 get only is_business; anything lower gets
   * the six base columns. The flag columns default to 0, so copies that omit them still satisfy
   * NOT NULL.
   */
  private static void createTable(SQLiteDatabase database, String tableName, int version) {
    if (version >= 116) {
      database.execSQL("CREATE TABLE IF NOT EXISTS " +
          tableName + " (" +
          "guid" + " VARCHAR(36) PRIMARY KEY," +
          "name" + " VARCHAR(100) NOT NULL," +
          "query" + " TEXT NOT NULL," +
          "format" + " INTEGER NOT NULL," +
          "usn" + " INTEGER NOT NULL," +
          "dirty" + " INTEGER NOT NULL," +
          "is_business" + " INTEGER NOT NULL DEFAULT 0," +
          "is_personal_linked_notebooks" + " INTEGER NOT NULL DEFAULT 0," +
          "is_include_account" + " INTEGER NOT NULL DEFAULT 0" +
          ");");
    } else if (version >= 114) {
      database.execSQL("CREATE TABLE IF NOT EXISTS " +
          tableName + " (" +
          "guid" + " VARCHAR(36) PRIMARY KEY," +
          "name" + " VARCHAR(100) NOT NULL," +
          "query" + " TEXT NOT NULL," +
          "format" + " INTEGER NOT NULL," +
          "usn" + " INTEGER NOT NULL," +
          "dirty" + " INTEGER NOT NULL," +
          "is_business" + " INTEGER NOT NULL DEFAULT 0" +
          ");");
    } else {
      database.execSQL("CREATE TABLE IF NOT EXISTS " +
          tableName + " (" +
          "guid" + " VARCHAR(36) PRIMARY KEY," +
          "name" + " VARCHAR(100) NOT NULL," +
          "query" + " TEXT NOT NULL," +
          "format" + " INTEGER NOT NULL," +
          "usn" + " INTEGER NOT NULL," +
          "dirty" + " INTEGER NOT NULL" +
          ");");
    }
  }

  private static void migrateRows(SQLiteDatabase database, String tableName, int oldVersion) {

    // From 114 only the six base columns are copied; is_business, present in the schema built for
    // 114, is left at its default 0.
    if (oldVersion == 114) {
      database.execSQL("INSERT INTO " + tableName + "(" +
          "guid" + ", " +
          "name" + ", " +
          "query" + ", " +
          "format" + ", " +
          "usn" + ", " +
          "dirty" +
          ") SELECT " +
          "guid" + ", " +
          "name" + ", " +
          "query" + ", " +
          "format" + ", " +
          "usn" + ", " +
          "dirty" +
          " FROM " + "saved_searches");
    } else if (oldVersion == 116) {
      // From 116, is_business carries over and the two remaining flag columns fall back to 0.
      database.execSQL("INSERT INTO " + tableName + "(" +
          "guid" + ", " +
          "name" + ", " +
          "query" + ", " +
          "format" + ", " +
          "usn" + ", " +
          "dirty" + ", " +
          "is_business" +
          ") SELECT " +
          "guid" + ", " +
          "name" + ", " +
          "query" + ", " +
          "format" + ", " +
          "usn" + ", " +
          "dirty" + ", " +
          "is_business" +
          " FROM " + "saved_searches");
    } else {
      throw new RuntimeException("Please write the upgrade routine for version:" + oldVersion);
    }
  }
}
