/*
 * Manages the duplicate remote notebooks table, which exists under two names:
 * duplicate_linked_notebooks for stored versions below 122 and duplicate_remote_notebooks from 122
 * on. upgrade picks a source and a target name and builds a "_new" copy at the stored version's
 * schema. It then copies rows, with version 122 filling two added columns, drops the source and
 * any other table holding the target name, and renames the copy. Each createTable branch also
 * moves the shared notebook_guid index onto the table it creates.
 */
package com.evernote.provider.dbupgrade;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

import converter.CursorConverter;
import query.QueryResult;
import com.evernote.provider.ProviderQuery;

public class DuplicateRemoteNotebooksTableUpgrade {

  private static final String TABLE_NAME_VERSION_8_0 = "duplicate_remote_notebooks";
  private static final String TABLE_NAME_VERSION_PRE_8_0 = "duplicate_linked_notebooks";
  /**
   * An upgrade from this version only creates the table under its pre-122 name and copies nothing.
   */
  private static final int FIRST_CREATED_VERSION = 110;

  public static void createTable(SQLiteDatabase db) throws SQLException {
    createTable(db, TABLE_NAME_VERSION_8_0, 140);
  }

  public static void upgrade(SQLiteDatabase db, int oldVersion) throws SQLException {
    if (oldVersion == FIRST_CREATED_VERSION) {
      createTable(db, TABLE_NAME_VERSION_PRE_8_0, oldVersion);
    } else {
      // regular upgrade
      String oldTableName;
      String newTableName;
      // Either table name may be present on disk at this version, so the target is always the new
      // name and the source is chosen by looking in sqlite_master.
      if (oldVersion == 122) {
        // Pick the table to migrate from by checking which of the two tables exist
        ProviderQuery.Builder firstQuery = ProviderQuery.from("sqlite_master").column("name").where("type='table'");
        List<String> tableNames = QueryResult.of(firstQuery.execute(db)).toList(CursorConverter.VALUE);
        boolean oldTableExists = tableNames.contains(TABLE_NAME_VERSION_PRE_8_0);
        boolean newTableExists = tableNames.contains(TABLE_NAME_VERSION_8_0);
        newTableName = TABLE_NAME_VERSION_8_0;
        // Worked cases: when only duplicate_remote_notebooks exists, it is both source and target.
        // When both exist, or only the old one does, rows come from duplicate_linked_notebooks and
        // the DROP IF EXISTS below clears the other table.
        if (newTableExists && !oldTableExists) {
          oldTableName = TABLE_NAME_VERSION_8_0;
        } else {
          oldTableName = TABLE_NAME_VERSION_PRE_8_0;
        }
      } else if (oldVersion < 122) {
        oldTableName = TABLE_NAME_VERSION_PRE_8_0;
        newTableName = TABLE_NAME_VERSION_PRE_8_0;
      } else {
        oldTableName = TABLE_NAME_VERSION_8_0;
        newTableName = TABLE_NAME_VERSION_8_0;
      }

      // The temp name comes from the target, so at 122 the copy is duplicate_remote_notebooks_new
      // even when its rows come from the old table.
      String tempTableName = newTableName + "_new";

      createTable(db, tempTableName, oldVersion);
      // IF NOT EXISTS keeps a leftover temp table and its rows, so the copy is emptied before rows
      // go in.
      db.execSQL("DELETE FROM " + tempTableName + ";");
      migrateRows(db, tempTableName, oldTableName, oldVersion);
      db.execSQL("DROP TABLE " + oldTableName);
      // Removes a table holding the target name when it differs from the source. When source and
      // target match, the previous DROP already removed it and this does nothing.
      db.execSQL("DROP TABLE IF EXISTS " + newTableName);
      // SQLite keeps the notebook_guid index, built on the temp table, attached through the
      // rename.
      db.execSQL("ALTER TABLE " + tempTableName + " RENAME TO " + newTableName);
    }
  }

  private static void migrateRows(SQLiteDatabase db, String newTableName, String oldTableName, int version) {
    // Only an upgrade from 122 copies rows here.
    if (version == 122) {
      // New columns are filled with 0
      StringBuilder sb = new StringBuilder()
              .append("INSERT INTO ").append(newTableName).append(" SELECT ")
              .append("guid").append(", ")
              .append("usn").append(", ")
              .append("share_name").append(", ")
              .append("share_key").append(", ")
              .append("stack").append(", ")
              .append("notebook_guid").append(", ")
              .append("permissions").append(", ")

              .append(" 0").append(" AS ").append("remote_source").append(", ")
              .append(" 0").append(" AS ").append("notebook_usn")

              .append(" FROM ").append(oldTableName);
      // The INSERT has no column list, so the SELECT must follow the column order of the 122
      // CREATE: the seven old columns, then remote_source and notebook_usn.
      db.execSQL(sb.toString());
    }
  }

  private static void createTable(SQLiteDatabase db, String tableName, int version)
      throws SQLException {


    // 140 and 122 build the same nine columns, while 110 lacks remote_source and notebook_usn.
    if (version == 140) {
      // final version used for creating new table
      StringBuilder commandBuilder = new StringBuilder()
              .append("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" (")
              .append("guid").append(" VARCHAR(36) PRIMARY KEY,")
              .append("usn").append(" INTEGER NOT NULL,")
              .append("share_name").append(" TEXT,")
              .append("share_key").append(" TEXT,")
              .append("stack").append(" VARCHAR(100),")
              .append("notebook_guid").append(" VARCHAR(36) NOT NULL,")
              .append("permissions").append(" INTEGER DEFAULT 0,")

              .append("remote_source").append(" INTEGER DEFAULT 0,")
              .append("notebook_usn").append(" INTEGER DEFAULT 0" + ");");

      String command = commandBuilder.toString();
      db.execSQL(command);
      // Index names are global in a SQLite schema, so the index is dropped and rebuilt on
      // tableName. This moves it from the source table onto the table just created, which IF NOT
      // EXISTS alone would not do.
      db.execSQL("DROP INDEX IF EXISTS " + "duplicate_remote_notebooks_notebook_guid");
      StringBuilder sb = new StringBuilder()
              .append("CREATE INDEX IF NOT EXISTS ").append("duplicate_remote_notebooks_notebook_guid")
              .append(" ON ").append(tableName).append(" (").append("notebook_guid");
      sb.append(");");
      db.execSQL(sb.toString());

    } else if (version == 110) {
      db.execSQL(new StringBuilder()
              .append("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" (")
              .append("guid").append(" VARCHAR(36) PRIMARY KEY,")
              .append("usn").append(" INTEGER NOT NULL,")
              .append("share_name").append(" TEXT,")
              .append("share_key").append(" TEXT,")
              .append("stack").append(" VARCHAR(100),")
              .append("notebook_guid").append(" VARCHAR(36) NOT NULL,")
              .append("permissions").append(" INTEGER DEFAULT 0);")
              .toString());
      db.execSQL("DROP INDEX IF EXISTS " + "duplicate_remote_notebooks_notebook_guid");
      StringBuilder sb = new StringBuilder()
              .append("CREATE INDEX IF NOT EXISTS ").append("duplicate_remote_notebooks_notebook_guid")
              .append(" ON ").append(tableName).append(" (").append("notebook_guid");
      sb.append(");");
      db.execSQL(sb.toString());

    } else if (version == 122) {
      StringBuilder commandBuilder = new StringBuilder()
              .append("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" (")
              .append("guid").append(" VARCHAR(36) PRIMARY KEY,")
              .append("usn").append(" INTEGER NOT NULL,")
              .append("share_name").append(" TEXT,")
              .append("share_key").append(" TEXT,")
              .append("stack").append(" VARCHAR(100),")
              .append("notebook_guid").append(" VARCHAR(36) NOT NULL,")
              .append("permissions").append(" INTEGER DEFAULT 0,")

              .append("remote_source").append(" INTEGER DEFAULT 0,")
              .append("notebook_usn").append(" INTEGER DEFAULT 0" + ");");

      String command = commandBuilder.toString();
      db.execSQL(command);
      db.execSQL("DROP INDEX IF EXISTS " + "duplicate_remote_notebooks_notebook_guid");
      StringBuilder sb = new StringBuilder()
              .append("CREATE INDEX IF NOT EXISTS ").append("duplicate_remote_notebooks_notebook_guid")
              .append(" ON ").append(tableName).append(" (").append("notebook_guid");
      sb.append(");");
      db.execSQL(sb.toString());

    } else {
      throw new RuntimeException("Please write the upgrade routine for version:" + version);
    }
  }
}
