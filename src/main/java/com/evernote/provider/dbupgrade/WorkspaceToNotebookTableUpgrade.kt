/*
 * Creates the table that links workspaces to notebooks and replaces it with an empty copy during
 * upgrades.
 */
package com.evernote.provider.dbupgrade

import android.database.SQLException
import android.database.sqlite.SQLiteDatabase

object WorkspaceToNotebookTableUpgrade {

    private const val FIRST_CREATED_VERSION = 122

    @JvmStatic
    @Throws(SQLException::class)
    fun createTable(db: SQLiteDatabase): Unit = createTable(db, "workspaces_to_notebook", 140)

    @JvmStatic
    @Throws(SQLException::class)
    fun upgrade(db: SQLiteDatabase, version: Int) {
        // At version 122 the table is created fresh; later versions rebuild it without copying
        // rows, which leaves it empty.
        if (version == FIRST_CREATED_VERSION) {
            createTable(db, "workspaces_to_notebook", version)
        } else {
            createTable(db, "workspaces_to_notebook" + "_new", version)
            db.execSQL("DELETE FROM workspaces_to_notebook_new;")
            db.execSQL("DROP TABLE workspaces_to_notebook")
            db.execSQL("ALTER TABLE workspaces_to_notebook_new RENAME TO workspaces_to_notebook")
        }
    }

    @Throws(SQLException::class)
    private fun createTable(db: SQLiteDatabase, tableName: String, version: Int) {
        when {
            // Every version from 122 up gives the same two-column schema, whose composite key
            // rejects a duplicate workspace and notebook pair; lower versions throw.
            version < FIRST_CREATED_VERSION -> throw RuntimeException("Please write the upgrade routine for version:" + version)
            else -> {
                db.execSQL("""
                        CREATE TABLE IF NOT EXISTS $tableName (
                        workspace_guid VARCHAR(36) NOT NULL,
                        notebook_guid VARCHAR(36) NOT NULL,
                        PRIMARY KEY (workspace_guid, notebook_guid));
                        """.trimIndent())
            }
        }
    }
}
