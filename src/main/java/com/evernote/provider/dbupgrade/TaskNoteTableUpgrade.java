/*
 * Creates the task_note table, which pairs a task guid with a note guid and keeps the note's share
 * id, title and state. The fresh-install path and the upgrade path both end in the same CREATE
 * TABLE IF NOT EXISTS. The version only decides whether the call is allowed, and repeating it
 * leaves an existing table untouched.
 */
package com.evernote.provider.dbupgrade;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import app.log.AppLogger;

public class TaskNoteTableUpgrade {
    static final AppLogger LOGGER = AppLogger.forClass(TaskNoteTableUpgrade.class);

    /**
     * Versions below this have no task_note layout, and createTable throws for them.
     */
    private static final int FIRST_CREATED_VERSION = 131;

    /**
     * create task note table
     */
    public static void createTable(SQLiteDatabase db) throws SQLException {
        String tableName = "task_note";
        createTable(db, tableName, 140);
    }

    public static void upgrade(SQLiteDatabase db, int version) throws SQLException {
        String tableName = "task_note";
        createTable(db, tableName, version);
    }

    /**
     * Every version from 131 up builds the same layout. (task_guid, note_guid) is the primary key,
     * so a given note can be linked to a given task only once. note_state is 1 when an insert
     * leaves it out.
     */
    public static void createTable(SQLiteDatabase db, String tableName, int version) throws SQLException {
        if (version < FIRST_CREATED_VERSION) {
            throw new RuntimeException("Please write the upgrade routine for version:" + version);
        }

        LOGGER.logInfo("Create task note table.", null);

        StringBuilder sqlBuilder = new StringBuilder();
        sqlBuilder.append("CREATE TABLE IF NOT EXISTS ").append(tableName);
        sqlBuilder.append(" (");
        sqlBuilder.append("task_guid").append(" VARCHAR (36) NOT NULL,");
        sqlBuilder.append("note_guid").append(" VARCHAR (36) NOT NULL,");
        sqlBuilder.append("note_share_id").append(" VARCHAR (36),");
        sqlBuilder.append("note_title").append(" VARCHAR (255) NOT NULL,");
        sqlBuilder.append("note_state").append(" INTEGER NOT NULL DEFAULT (1),");
        sqlBuilder.append("PRIMARY KEY (");
        sqlBuilder.append("task_guid").append(", ").append("note_guid").append(")");
        sqlBuilder.append(");");

        db.execSQL(sqlBuilder.toString());
    }
}
