/*
 * Creates and upgrades message_thread_changes, whose rows record a change type, author, time and
 * value for a message thread, keyed by change id together with thread id. upgrade goes through
 * message_thread_changes_new: it creates the copy at the stored version's schema, clears it, runs
 * migrateRows, drops the original and renames the copy. Versions 105 and 140 build identical
 * schemas, and any other version throws.
 */
package com.evernote.provider.dbupgrade;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class MessageThreadChangesTableUpgrade {

  private static final String TABLE_NAME = "message_thread_changes";

  public static void createTable(SQLiteDatabase db) throws SQLException {
    createTable(db, TABLE_NAME, 140);
  }

  public static void createTable(SQLiteDatabase db, int version) throws SQLException {
    createTable(db, TABLE_NAME, version);
  }

  public static void upgrade(SQLiteDatabase db, int oldVersion) throws SQLException {
    createTable(db, TABLE_NAME + "_new", oldVersion);
    // IF NOT EXISTS keeps a leftover copy and its rows, so the copy is emptied first.
    db.execSQL("DELETE FROM " + TABLE_NAME + "_new;");
    migrateRows(db, TABLE_NAME + "_new", oldVersion);
    db.execSQL("DROP TABLE " + TABLE_NAME);
    db.execSQL("ALTER TABLE " + TABLE_NAME + "_new RENAME TO " + TABLE_NAME);
  }

  private static void migrateRows(SQLiteDatabase db, String tableName, int version) {
  }

  private static void createTable(SQLiteDatabase db, String tableName, int version) throws SQLException {
    // The key is composite, so one id may repeat across threads. For example, (7, 1) and (7, 2)
    // can both be stored, but a second (7, 1) is rejected.
    if(version == 105) {
      StringBuilder sb = new StringBuilder()
              .append("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" (")
              .append("id").append(" INTEGER, ")
              .append("change_type").append(" INTEGER, ")
              .append("message_thread_id").append(" INTEGER, ")
              .append("changed_by_user_id").append(" INTEGER, ")
              .append("changed_at").append(" INTEGER, ")
              .append("event_id").append(" INTEGER, ")
              .append("string_value").append(" TEXT, ")
              .append("identity_id").append(" INTEGER, ")
              .append(" PRIMARY KEY (")
              .append("id").append(",")
              .append("message_thread_id")
              .append("));");
      db.execSQL(sb.toString());
    } else if(version == 140) {
      //final version used for creating new table
      StringBuilder sb = new StringBuilder()
              .append("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" (")
              .append("id").append(" INTEGER, ")
              .append("change_type").append(" INTEGER, ")
              .append("message_thread_id").append(" INTEGER, ")
              .append("changed_by_user_id").append(" INTEGER, ")
              .append("changed_at").append(" INTEGER, ")
              .append("event_id").append(" INTEGER, ")
              .append("string_value").append(" TEXT, ")
              .append("identity_id").append(" INTEGER, ")
              .append(" PRIMARY KEY (")
              .append("id").append(",")
              .append("message_thread_id")
              .append("));");
      db.execSQL(sb.toString());
    } else {
      // The throw comes before any SQL, so an upgrade from version 100 stops before
      // message_thread_changes is touched.
      throw new RuntimeException("Please write the upgrade routine for version:" + version); 
    }
  }
}
