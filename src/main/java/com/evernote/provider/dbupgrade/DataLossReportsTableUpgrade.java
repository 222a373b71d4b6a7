/*
 * Manages the data_loss_reports table, where each row is keyed by a guid and holds an error code,
 * a text parameter and a do-not-prompt flag. createTable builds the table at the current schema.
 * upgrade either creates the table outright when the stored version is the first one that had it,
 * or builds a "_new" copy, runs migrateRows on it, drops the original and renames the copy into
 * place.
 */
package com.evernote.provider.dbupgrade;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import errors.ErrorCode;

public final class DataLossReportsTableUpgrade {

  private static final String TABLE_NAME = "data_loss_reports";
  /**
   * An upgrade from exactly this version skips the copy-and-rename path and only runs CREATE TABLE
   * IF NOT EXISTS.
   */
  private static final int    FIRST_CREATED_VERSION = 115;

  public static void createTable(SQLiteDatabase db) throws SQLException {
    createTable(db, TABLE_NAME, 140);
  }

  public static void upgrade(SQLiteDatabase db, int oldVersion) throws SQLException {
    if (oldVersion == FIRST_CREATED_VERSION) {
      createTable(db, TABLE_NAME, oldVersion);
    } else {
      // regular upgrade
      createTable(db, TABLE_NAME + "_new", oldVersion);
      // IF NOT EXISTS keeps a leftover "_new" table and its rows, so the copy is emptied before
      // migrateRows runs.
      db.execSQL("DELETE FROM " + TABLE_NAME + "_new;");

      migrateRows(db, TABLE_NAME + "_new", oldVersion);
      db.execSQL("DROP TABLE " + TABLE_NAME);
      db.execSQL("ALTER TABLE " + TABLE_NAME + "_new RENAME TO " + TABLE_NAME);
    }
  }


  private static void migrateRows(SQLiteDatabase db, String tableName, int version) {
  }

  private static void createTable(SQLiteDatabase db, String tableName, int version)
      throws SQLException {

    // Only 140 and 115 have a schema here, and both build the same columns, with error_code
    // defaulting to ErrorCode.UNKNOWN's value. Any other version, such as 130, throws below before
    // upgrade has touched a table.
    if (version == 140) {
      // final version used for creating new table
      db.execSQL(new StringBuilder()
            .append("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" (")
            .append("guid").append(" VARCHAR(36) PRIMARY KEY,")
            .append("error_code").append(" INTEGER DEFAULT ").append(ErrorCode.UNKNOWN.getValue()).append(",")
            .append("param").append(" TEXT,")
            .append("do_not_prompt_user").append(" INTEGER DEFAULT 0);")
            .toString());
    } else if (version == 115) {
      db.execSQL(new StringBuilder()
            .append("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" (")
            .append("guid").append(" VARCHAR(36) PRIMARY KEY,")
            .append("error_code").append(" INTEGER DEFAULT ").append(ErrorCode.UNKNOWN.getValue()).append(",")
            .append("param").append(" TEXT,")
            .append("do_not_prompt_user").append(" INTEGER DEFAULT 0);")
            .toString());
    } else {
      throw new RuntimeException("Please write the upgrade routine for version:" + version); 
    }
  }

}
