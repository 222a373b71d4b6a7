/*
 * Creates the shared_notes table, keyed by note guid and recipient identity with an index on
 * recipient identity, and rebuilds it during upgrades. upgrade creates shared_notes_new with the
 * old version's schema, drops shared_notes and renames the new table into place. migrateRows
 * copies nothing, so rows present before the upgrade are not carried over.
 */
package com.evernote.provider.dbupgrade;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public final class SharedNotesTableUpgrade {

  private static final String TABLE_NAME = "shared_notes";

  public static void upgrade(SQLiteDatabase database, int oldVersion) throws SQLException {

    String oldTableName = TABLE_NAME;
    String tmpTableName = oldTableName + "_new";

    // Versions other than 97 or 140 throw here, before anything is dropped.
    createTable(database, tmpTableName, oldVersion);
    database.execSQL("DELETE FROM " + tmpTableName + ";");
    migrateRows(database, tmpTableName, oldVersion);
    database.execSQL("DROP TABLE " + oldTableName);
    database.execSQL("ALTER TABLE " + tmpTableName + " RENAME TO " + oldTableName);

  }

  public static void createTable(SQLiteDatabase database) throws SQLException {

    createTable(database, TABLE_NAME, 140);
  }

  /**
   * Lets callers build the table at a given schema version; only 97 and 140 are accepted.
   */
  public static void createTable(SQLiteDatabase database, int version) throws SQLException {

    createTable(database, TABLE_NAME, version);
  }

  private static void createTable(SQLiteDatabase database, String tableName, int version) throws SQLException {
    if (version == 97) {
      database.execSQL("CREATE TABLE IF NOT EXISTS " +
          tableName + " (" +
          "note_guid" + "  VARCHAR(36) NOT NULL," +
          "user_id" + " INTEGER NOT NULL," +
          "recipient_identity" + " INTEGER NOT NULL," +
          "privilege" + " INTEGER NOT NULL," +
          "PRIMARY KEY (" +
          "note_guid" + "," +
          "recipient_identity" +
          ")" +
          ");");
      // Index names are unique across the database, so without this drop the IF NOT EXISTS below
      // would skip creation while the old table still owns the index. Dropping first puts the
      // index on tableName, and it stays there after the rename.
      database.execSQL("DROP INDEX IF EXISTS " +
          "shared_notes_recipient_identity");
      database.execSQL("CREATE INDEX IF NOT EXISTS " +
          "shared_notes_recipient_identity" + " " +
          "ON " + tableName + " (" + "recipient_identity" + ");");
    } else if (version == 140) {
      database.execSQL("CREATE TABLE IF NOT EXISTS " +
          tableName + " (" +
          "note_guid" + "  VARCHAR(36) NOT NULL," +
          "user_id" + " INTEGER NOT NULL," +
          "recipient_identity" + " INTEGER NOT NULL," +
          "privilege" + " INTEGER NOT NULL," +
          "PRIMARY KEY (" +
          "note_guid" + "," +
          "recipient_identity" +
          ")" +
          ");");
      database.execSQL("DROP INDEX IF EXISTS " +
          "shared_notes_recipient_identity");
      database.execSQL("CREATE INDEX IF NOT EXISTS " +
          "shared_notes_recipient_identity" + " " +
          "ON " + tableName + " (" + "recipient_identity" + ");");
    } else {
      throw new RuntimeException("Please write the upgrade routine for version:" + version);
    }
  }

  private static void migrateRows(SQLiteDatabase database, String tableName, int oldVersion) {

  }
}
