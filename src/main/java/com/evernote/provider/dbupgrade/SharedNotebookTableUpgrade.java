/*
 * Applies per-version changes to the shared_nb table, which pairs notebook guids with users, and
 * creates it at the current schema. upgrade branches on the exact old version: 86 creates the
 * table in place, 90 and 103 rebuild it through a _new table, 101 deletes rows in place, and other
 * versions do nothing. createTable holds one schema per version and throws for unknown ones.
 * migrateRows holds the copy statement for the two rebuild versions.
 */
package com.evernote.provider.dbupgrade;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import app.log.AppLogger;

import com.evernote.client.Account;
import com.evernote.util.Global;

public class SharedNotebookTableUpgrade {

  protected final static AppLogger LOGGER = AppLogger.forClass(SharedNotebookTableUpgrade.class);

  public static void upgrade(SQLiteDatabase database, int oldVersion) throws SQLException {

    String oldTableName = "shared_nb";
    String tmpTableName = oldTableName + "_new";

    if (oldVersion == 86) {
      createTable(database, oldTableName, oldVersion);

    } else if (oldVersion == 90) {
      // ----
      // update user id to row id for existing sn
      // ----
      createTable(database, tmpTableName, oldVersion);
      // The _new table is emptied in case it already exists, since its creation uses IF NOT
      // EXISTS.
      database.execSQL("DELETE FROM " + tmpTableName + ";");
      migrateRows(database, tmpTableName, oldVersion);
      database.execSQL("DROP TABLE " + oldTableName);
      database.execSQL("ALTER TABLE " + tmpTableName + " RENAME TO " + oldTableName);

    } else if (oldVersion == 101) {
      Account account = Global.accountManager().getAccount();
      LOGGER.logDebug("accountInfo not null, removing rows from SharedNotebookTable with current user's rowId", null);
      // A result of -1 is treated as no matching row, in which case nothing is deleted.
      long rowId = account.getNoteSync().getUserRowId(database, account.getUserId());
      if (-1 != rowId) {
        // The current user's shared_nb rows, matched by user_info row id, are removed, and so is
        // that user's user_info row.
        database.delete("shared_nb",
            "user_row_id" + " = ?", new String[]{String.valueOf(rowId)});
        database.delete("user_info",
            "user_id" + " = ?", new String[]{String.valueOf(account.getUserId())});
      }

    } else if (oldVersion == 103) {
      // This rebuild renames the notebook column from linked_notebook_guid to notebook_guid, since
      // the 103 schema uses the new name.
      createTable(database, tmpTableName, oldVersion);
      database.execSQL("DELETE FROM " + tmpTableName + ";");
      migrateRows(database, tmpTableName, oldVersion);
      database.execSQL("DROP TABLE " + oldTableName);
      database.execSQL("ALTER TABLE " + tmpTableName + " RENAME TO " + oldTableName);
    }
  }

  public static void createTable(SQLiteDatabase database) throws SQLException {

    createTable(database, "shared_nb", 140);
  }

  private static void createTable(SQLiteDatabase database, String tableName, int version) throws SQLException {

    if (version == 86) {
      database.execSQL("CREATE TABLE IF NOT EXISTS " +
          tableName + " (" +
          "linked_notebook_guid" + " VARCHAR(36)," +
          "user_id" + " TEXT," +
          "PRIMARY KEY (" +
          "linked_notebook_guid" + "," +
          "user_id" +
          ")" +
          ");");
      database.execSQL("CREATE INDEX IF NOT EXISTS " +
          "shared_nb_linked_notebook_guid" + " " +
          "ON " + tableName + " (" + "linked_notebook_guid" + ");");

    } else if (version == 90) {
      // Version 90 stores user_row_id in place of user_id; migrateRows fills it with the rowid of
      // the matching user_info row.
      database.execSQL("CREATE TABLE IF NOT EXISTS " +
          tableName + " (" +
          "linked_notebook_guid" + " VARCHAR(36)," +
          "user_row_id" + " TEXT," +
          "PRIMARY KEY (" +
          "linked_notebook_guid" + "," +
          "user_row_id" +
          ")" +
          ");");
      database.execSQL("CREATE INDEX IF NOT EXISTS " +
          "shared_nb_linked_notebook_guid" + " " +
          "ON " + tableName + " (" + "linked_notebook_guid" + ");");

    } else if (version == 103) {
      database.execSQL("CREATE TABLE IF NOT EXISTS " +
          tableName + " (" +
          "notebook_guid" + " VARCHAR(36)," +
          "user_row_id" + " TEXT," +
          "PRIMARY KEY (" +
          "notebook_guid" + "," +
          "user_row_id" +
          ")" +
          ");");

      database.execSQL("CREATE INDEX IF NOT EXISTS " +
          "shared_nb_notebook_guid" + " " +
          "ON " + tableName + " (" + "notebook_guid" + ");");

    } else if (version == 140) {
      database.execSQL("CREATE TABLE IF NOT EXISTS " +
          tableName + " (" +
          "notebook_guid" + " VARCHAR(36)," +
          "user_row_id" + " TEXT," +
          "PRIMARY KEY (" +
          "notebook_guid" + "," +
          "user_row_id" +
          ")" +
          ");");
      database.execSQL("CREATE INDEX IF NOT EXISTS " +
          "shared_nb_notebook_guid" + " " +
          "ON " + tableName + " (" + "notebook_guid" + ");");

    } else {
      throw new RuntimeException("Please write the upgrade routine for version:" + version);
    }
  }

  private static void migrateRows(SQLiteDatabase database, String tableName, int oldVersion) {

    if (oldVersion == 90) {
      // Each old row's user_id is replaced by the rowid of the user_info row with the same
      // user_id, and the INNER JOIN drops rows whose user has no user_info entry. Columns are
      // matched by position, not by name.
      database.execSQL("INSERT INTO " + tableName + " SELECT " +
          "snb." + "linked_notebook_guid" + ", " +
          "ui.rowid FROM " + "shared_nb" + " snb " +
          "INNER JOIN " + "user_info" + " ui " +
          "ON snb." + "user_id" + "=" + "ui." + "user_id");

    } else if (oldVersion == 103) {
      // SELECT * copies by column position, so the old linked_notebook_guid values land in
      // notebook_guid; this relies on both tables having the same two columns in the same order.
      database.execSQL("INSERT INTO " + tableName + " SELECT " +
          " * FROM " + "shared_nb");

    } else {
      throw new RuntimeException("Please write the upgrade routine for version:" + oldVersion);
    }
  }
}
