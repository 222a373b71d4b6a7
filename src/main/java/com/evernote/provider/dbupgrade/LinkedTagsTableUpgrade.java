/*
 * Upgrades linked_tags_table, whose rows are tags keyed by guid together with
 * linked_notebook_guid. upgrade builds a "_new" table and clears it. migrateRows then copies every
 * tag into it with id_type 0 and rebinds the tags of the signed-in account's business to the
 * business id. After that the original is dropped and the copy renamed. Only 86 is accepted as a
 * stored version for upgrade, while createTable also knows 140, which the no-version overload
 * uses.
 */
package com.evernote.provider.dbupgrade;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.evernote.client.AppAccountInfo;
import com.evernote.util.AppComponents;

import java.util.HashSet;
import java.util.Set;

public final class LinkedTagsTableUpgrade {

  public static void createTable(SQLiteDatabase db) throws SQLException {
    createTable(db, "linked_tags_table", 140);
  }

  public static void upgrade(SQLiteDatabase db, int oldVersion) throws SQLException {
    createTable(db, "linked_tags_table" + "_new", oldVersion);
    // IF NOT EXISTS keeps a leftover copy and its rows, so it is emptied first, otherwise the
    // INSERT could collide on the primary key.
    db.execSQL("DELETE FROM " + "linked_tags_table" + "_new;");
    migrateRows(db, "linked_tags_table" + "_new", oldVersion);

    db.execSQL("DROP TABLE " + "linked_tags_table");
    db.execSQL("ALTER TABLE " + "linked_tags_table" + "_new RENAME TO " + "linked_tags_table");
  }

  /**
   * Migrate rows to the new table
   * @param db
   * @param tableName
   * @param version
   */
  private static void migrateRows(SQLiteDatabase db, String tableName, int version) {
    // The SELECT reads the original linked_tags_table, not tableName, and the INSERT has no column
    // list. The SELECT's order must therefore match the CREATE order: guid, parent_guid, name,
    // usn, dirty, linked_notebook_guid, then id_type.
    StringBuilder sb = new StringBuilder()
    .append("INSERT INTO ").append(tableName).append(" SELECT ")
    .append("guid").append(", ")
    .append("parent_guid").append(", ")
    .append("name").append(", ")
    .append("usn").append(", ")
    .append("dirty").append(", ");

    sb.append("linked_notebook_guid").append(", ").append(0).append(" AS ");
    sb.append("id_type");

    sb.append(" FROM ").append("linked_tags_table");

    // Any other version throws before SQL runs here, though upgrade has already created and
    // emptied the copy by then.
    if (version == 86) {
      db.execSQL(sb.toString());

      AppAccountInfo accountInfo = AppComponents.accountManager().getAccountInfo();
      // With no account info, the copied rows stay bound to their linked notebooks with id_type 0.
      if (accountInfo != null) {
        int businessId = accountInfo.getBusinessId();

        // Find the tags that belong to notebooks of the business
        String[] projection = new String[] {
            tableName + "." + "guid",
            tableName + "." + "linked_notebook_guid" };
        // Holds the guids already rebound, so later rows for the same tag are deleted instead of
        // rebound.
        Set<String> guidSet = new HashSet<String>();
        Cursor cursor = null;
        try {
          // The join keeps only tags in notebooks whose business_id equals the account's. Columns
          // are qualified with tableName because both tables have a guid column.
          cursor = db.query(tableName + " JOIN linked_notebooks ON " +
              tableName + ".linked_notebook_guid=linked_notebooks.guid", projection,
              "linked_notebooks.business_id=?",
              new String[] { String.valueOf(businessId) },
              null, null, null);
          if (cursor != null) {
            if (cursor.moveToFirst()) {
              do {
                // The primary key is (guid, linked_notebook_guid), so two rows of one tag rebound
                // to the same business id would collide. Example: tag T sits in notebooks A and B,
                // both in business 5. The first row read becomes (T, 5) with id_type 1, and the
                // other row is deleted. Which row survives follows the cursor order, which the
                // query leaves unordered.
                if (!guidSet.contains(cursor.getString(0))) {
                  // Bind the tag to the business id instead of its linked notebook
                  ContentValues values = new ContentValues();
                  values.put("id_type", 1);
                  // The int business id is written into the VARCHAR linked_notebook_guid column.
                  values.put("linked_notebook_guid", businessId);
                  db.update(tableName, values, "guid=? AND linked_notebook_guid=?",
                      new String[] { cursor.getString(0), cursor.getString(1) });
                  guidSet.add(cursor.getString(0));
                } else {
                  // Delete duplicates of a tag that was already rebound
                  db.delete(tableName, "guid=? AND linked_notebook_guid=?",
                      new String[] { cursor.getString(0), cursor.getString(1) });
                }
              } while (cursor.moveToNext());
            }
          }
        } finally {
          // Closing in finally keeps the cursor from staying open when update, delete or the query
          // throws.
          if (cursor != null) {
            cursor.close();
          }
        }
      }
    } else {
      throw new RuntimeException("Please write the upgrade routine for version:" + version);
    }
  }

  private static void createTable(SQLiteDatabase db, String tableName, int version) throws SQLException {
    // Both branches build the same schema and the index on linked_notebook_guid. The index name is
    // global to the schema, so it is dropped first and then rebuilt on the table just created.
    if (version == 140) {
      // final version used for creating new table
      StringBuilder commandBuilder = new StringBuilder()
      .append("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" (")
      .append("guid").append(" VARCHAR(36),")
      .append("parent_guid").append(" VARCHAR(36),")
      .append("name").append(" VARCHAR(100) NOT NULL,")
      .append("usn").append(" INTEGER NOT NULL,")
      .append("dirty").append(" INTEGER NOT NULL,")
      .append("linked_notebook_guid").append(" VARCHAR(36),")
      .append("id_type").append(" INTEGER DEFAULT 0,")
      .append("PRIMARY KEY (").append("guid").append(",").append("linked_notebook_guid").append(")")
      .append(");");
      db.execSQL(commandBuilder.toString());
      db.execSQL("DROP INDEX IF EXISTS " + "linked_tags_table_linked_notebook_guid");

      StringBuilder sb = new StringBuilder()
      .append("CREATE INDEX IF NOT EXISTS ").append("linked_tags_table_linked_notebook_guid")
      .append(" ON ").append(tableName).append(" (").append("linked_notebook_guid");

      sb.append(");");
      db.execSQL(sb.toString());
    } else if (version == 86) {
      StringBuilder commandBuilder = new StringBuilder()
      .append("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" (")
      .append("guid").append(" VARCHAR(36),")
      .append("parent_guid").append(" VARCHAR(36),")
      .append("name").append(" VARCHAR(100) NOT NULL,")
      .append("usn").append(" INTEGER NOT NULL,")
      .append("dirty").append(" INTEGER NOT NULL,")
      .append("linked_notebook_guid").append(" VARCHAR(36),")
      .append("id_type").append(" INTEGER DEFAULT 0,")
      .append("PRIMARY KEY (").append("guid").append(",").append("linked_notebook_guid").append(")")
      .append(");");
      db.execSQL(commandBuilder.toString());
      db.execSQL("DROP INDEX IF EXISTS " + "linked_tags_table_linked_notebook_guid");

      StringBuilder sb = new StringBuilder()
      .append("CREATE INDEX IF NOT EXISTS ").append("linked_tags_table_linked_notebook_guid")
      .append(" ON ").append(tableName).append(" (").append("linked_notebook_guid");

      sb.append(");");
      db.execSQL(sb.toString());
    } else {
      throw new RuntimeException("Please write the upgrade routine for version:" + version); 
    }
  }
}
