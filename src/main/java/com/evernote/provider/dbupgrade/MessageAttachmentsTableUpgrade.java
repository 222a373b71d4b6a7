/*
 * Creates and upgrades message_attachments, with one row per attachment holding its message,
 * thread, ordering and type. upgrade builds message_attachments_new at the stored version's
 * schema, clears it and runs migrateRows. It then drops the original, renames the copy and calls
 * createTable once more on the final name. Only 97 and 140 are known, and both build identical
 * columns plus the same index on message_id and message_thread_id.
 */
package com.evernote.provider.dbupgrade;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class MessageAttachmentsTableUpgrade {

  private static final String TABLE_NAME = "message_attachments";

  public static void createTable(SQLiteDatabase db) throws SQLException {
    createTable(db, TABLE_NAME, 140);
  }

  public static void createTable(SQLiteDatabase db, int version) throws SQLException {
    createTable(db, TABLE_NAME, version);
  }

  public static void upgrade(SQLiteDatabase db, int oldVersion) throws SQLException {
    createTable(db, TABLE_NAME + "_new", oldVersion);
    // The copy is emptied because IF NOT EXISTS keeps a leftover copy and its rows.
    db.execSQL("DELETE FROM " + TABLE_NAME + "_new;");
    migrateRows(db, TABLE_NAME + "_new", oldVersion);
    db.execSQL("DROP TABLE " + TABLE_NAME);
    db.execSQL("ALTER TABLE " + TABLE_NAME + "_new RENAME TO " + TABLE_NAME);
    // The index is always built on message_attachments, so it belongs to the table dropped above
    // and goes with it. This second call rebuilds the index on the renamed table, while IF NOT
    // EXISTS leaves the table itself as it is.
    createTable(db, TABLE_NAME, oldVersion);
  }

  private static void migrateRows(SQLiteDatabase db, String tableName, int version) {
  }

  private static void createTable(SQLiteDatabase db, String tableName, int version) throws SQLException {
    if (version == 97) {
      StringBuilder sb = new StringBuilder()
          .append("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" (")
          .append("id").append(" INTEGER PRIMARY KEY,")
          .append("guid").append(" VARCHAR(36),")
          .append("message_id").append(" INTEGER NOT NULL,")
          .append("message_thread_id").append(" INTEGER NOT NULL,")
          .append("ordering").append(" INTEGER NOT NULL,")
          .append("shard_id").append(" TEXT,")
          .append("type").append(" INTEGER NOT NULL,")
          .append("title").append(" TEXT,")
          .append("user_id").append(" INTEGER NOT NULL,")
          .append("note_store_url").append(" TEXT,")
          .append("web_prefix_url").append(" TEXT,")
          .append("snippet").append(" TEXT);");
      db.execSQL(sb.toString());

      // The index uses TABLE_NAME instead of tableName, so it lands on message_attachments even
      // when tableName is the "_new" copy.
      db.execSQL(new StringBuilder()
          .append("CREATE INDEX IF NOT EXISTS ").append("message_attachment_idx")
          .append(" ON ").append(TABLE_NAME)
          .append("(").append("message_id").append(", ")
          .append("message_thread_id")
          .append(");")
          .toString());
    } else if (version == 140) {
      //final version used for creating new table
      StringBuilder sb = new StringBuilder()
          .append("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" (")
          .append("id").append(" INTEGER PRIMARY KEY,")
          .append("guid").append(" VARCHAR(36),")
          .append("message_id").append(" INTEGER NOT NULL,")
          .append("message_thread_id").append(" INTEGER NOT NULL,")
          .append("ordering").append(" INTEGER NOT NULL,")
          .append("shard_id").append(" TEXT,")
          .append("type").append(" INTEGER NOT NULL,")
          .append("title").append(" TEXT,")
          .append("user_id").append(" INTEGER NOT NULL,")
          .append("note_store_url").append(" TEXT,")
          .append("web_prefix_url").append(" TEXT,")
          .append("snippet").append(" TEXT);");
      db.execSQL(sb.toString());

      db.execSQL(new StringBuilder()
          .append("CREATE INDEX IF NOT EXISTS ").append("message_attachment_idx")
          .append(" ON ").append(TABLE_NAME)
          .append("(").append("message_id").append(", ")
          .append("message_thread_id")
          .append(");")
          .toString());
    } else {
      // The throw comes before any statement, so an unknown version leaves the database as it was.
      throw new RuntimeException("Please write the upgrade routine for version:" + version);
    }
  }
}
