/*
 * Creates and upgrades the identities table, which maps an integer identity_id to contact details,
 * a user id and blocking state. createTable builds the current schema, and the public overload can
 * build any of five schemas. upgrade builds identities_new at the stored version's schema, clears
 * it, runs migrateRows, drops the original and renames the copy. Schemas grow by version: 100 adds
 * blocked_timestamp to 97, 105 adds event_id, and 108 adds photo_last_updated, which 140 keeps
 * unchanged.
 */
package com.evernote.provider.dbupgrade;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class IdentitiesTableUpgrade {

  private static final String TABLE_NAME = "identities";

  public static void createTable(SQLiteDatabase db) throws SQLException {
    createTable(db, TABLE_NAME, 140);
  }

  /**
   * Lets a caller create the table at an older schema, for example 97, so a later upgrade starts
   * from that layout.
   */
  public static void createTable(SQLiteDatabase db, int version) throws SQLException {
    createTable(db, TABLE_NAME, version);
  }

  public static void upgrade(SQLiteDatabase db, int oldVersion) throws SQLException {
    createTable(db, TABLE_NAME + "_new", oldVersion);
    // IF NOT EXISTS keeps any leftover identities_new and its rows, so the copy is emptied before
    // migration.
    db.execSQL("DELETE FROM " + TABLE_NAME + "_new;");
    migrateRows(db, TABLE_NAME + "_new", oldVersion);
    db.execSQL("DROP TABLE " + TABLE_NAME);
    db.execSQL("ALTER TABLE " + TABLE_NAME + "_new RENAME TO " + TABLE_NAME);
  }

  /**
   * Only 108 passes. Any other version that createTable accepts throws here after identities_new
   * exists but before the original is dropped, so identities itself stays as it was.
   */
  private static void migrateRows(SQLiteDatabase db, String tableName, int version) {
    if (version == 108) {
      // no change
    } else {
      throw new RuntimeException("Please write the upgrade routine for version:" + version);
    }
  }

  private static void createTable(SQLiteDatabase db, String tableName, int version)
          throws SQLException {
    // An unknown version falls through to the throw at the end before any statement runs.
    if(version == 100){
      db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " (" +
              "identity_id INTEGER PRIMARY KEY," +
              "contact_id TEXT," +
              "name TEXT," +
              "contact_type INTEGER," +
              "photo_url TEXT," +
              "user_id INTEGER," +
              "deactivated INTEGER," +
              "same_business INTEGER," +
              "blocked_timestamp INTEGER," +
              "blocked INTEGER);");
    } else if(version == 105){
      db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " (" +
              "identity_id INTEGER PRIMARY KEY," +
              "contact_id TEXT," +
              "name TEXT," +
              "contact_type INTEGER," +
              "photo_url TEXT," +
              "user_id INTEGER," +
              "deactivated INTEGER," +
              "same_business INTEGER," +
              "blocked_timestamp INTEGER," +
              "event_id INTEGER DEFAULT 0," +
              "blocked INTEGER);");
    }  else if(version == 97){
      db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " (" +
              "identity_id INTEGER PRIMARY KEY," +
              "contact_id TEXT," +
              "name TEXT," +
              "contact_type INTEGER," +
              "photo_url TEXT," +
              "user_id INTEGER," +
              "deactivated INTEGER," +
              "same_business INTEGER," +
              "blocked INTEGER);");
    } else if(version == 108){
      db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " (" +
              "identity_id INTEGER PRIMARY KEY," +
              "contact_id TEXT," +
              "name TEXT," +
              "contact_type INTEGER," +
              "photo_url TEXT," +
              "photo_last_updated INTEGER," +
              "user_id INTEGER," +
              "deactivated INTEGER," +
              "same_business INTEGER," +
              "blocked_timestamp INTEGER," +
              "event_id INTEGER DEFAULT 0," +
              "blocked INTEGER);");
    } else if(version == 140){
       //final version used for creating new table
      db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " (" +
              "identity_id INTEGER PRIMARY KEY," +
              "contact_id TEXT," +
              "name TEXT," +
              "contact_type INTEGER," +
              "photo_url TEXT," +
              "photo_last_updated INTEGER," +
              "user_id INTEGER," +
              "deactivated INTEGER," +
              "same_business INTEGER," +
              "blocked_timestamp INTEGER," +
              "event_id INTEGER DEFAULT 0," +
              "blocked INTEGER);");
    } else {
      throw new RuntimeException("Please write the upgrade routine for version:" + version); 
    }
  }
}
