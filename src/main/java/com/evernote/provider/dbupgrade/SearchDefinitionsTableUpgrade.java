/*
 * Rebuilds the search_definitions table when upgrading from version 93 by copying rows into a new
 * table and swapping it in; any other old version leaves the table untouched. createTable emits
 * one schema for both 93 and 140, so the public overload and the upgrade path produce the same
 * columns.
 */
package com.evernote.provider.dbupgrade;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import app.log.AppLogger;

public class SearchDefinitionsTableUpgrade {

  protected final static AppLogger LOGGER = AppLogger.forClass(SearchDefinitionsTableUpgrade.class);

  public static void upgrade(SQLiteDatabase database, int oldVersion) throws SQLException {

    String oldTableName = "search_definitions";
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

    createTable(database, "search_definitions", 140);
  }

  private static void createTable(SQLiteDatabase database, String tableName, int version) {

    // Plain CREATE TABLE without IF NOT EXISTS fails with SQLException if a table of that name
    // already exists. Versions other than 93 or 140 create nothing.
    if (version == 140 || version == 93) {
      database.execSQL("CREATE TABLE " +
          tableName + " (" +
          "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT," +
          "grammar" + " TEXT NOT NULL," +
          "words" + " TEXT," +
          "type" + " INTEGER NOT NULL DEFAULT 0," +
          "linked_notebook_guid" + " VARCHAR(36)," +
          "usn" + " INTEGER NOT NULL," +
          "is_business" + " INTEGER NOT NULL DEFAULT 0" +
          ");");
    }
  }

  private static void migrateRows(SQLiteDatabase database, String tableName, int oldVersion) {

    if (oldVersion == 93) {
      // _id is not copied, so AUTOINCREMENT assigns fresh ids and is_business takes its default 0.
      database.execSQL("INSERT INTO " + tableName + "(" +
          "grammar" + ", " +
          "words" + ", " +
          "type" + ", " +
          "linked_notebook_guid" + ", " +
          "usn" +
          ") SELECT " +
          "grammar" + ", " +
          "words" + ", " +
          "type" + ", " +
          "linked_notebook_guid" + ", " +
          "usn" +
          " FROM " + "search_definitions");
    } else {
      throw new RuntimeException("Please write the upgrade routine for version:" + oldVersion);
    }
  }
}
