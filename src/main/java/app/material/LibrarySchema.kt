/*
 * Creates the library_data table and brings it to its current column set through versioned steps.
 * createAndUpgrade runs the base CREATE, then the step for 135, then the step for 137. upgradeTo
 * runs one branch per call, so the columns of 135 appear only when that version is passed, not as
 * part of 137. MaterialDao reads and writes the columns these steps add alongside the base ones.
 */
package app.material

import android.database.sqlite.SQLiteDatabase
import android.util.Log
import org.jetbrains.anko.AnkoLogger

object LibrarySchema : AnkoLogger {
    @JvmStatic
    fun createAndUpgrade(sqLiteDatabase: SQLiteDatabase) {
        createTable(sqLiteDatabase)

        upgradeTo(sqLiteDatabase, 135)
        upgradeTo(sqLiteDatabase, 137)
    }

    private fun createTable(sqLiteDatabase: SQLiteDatabase) {
        val tag = loggerTag
        // The statement is logged only when INFO is enabled for the tag.
        if (Log.isLoggable(tag, Log.INFO)) {
            Log.i(tag, "CREATE TABLE IF NOT EXISTS library_data (guid VARCHAR (36) PRIMARY KEY NOT NULL,name VARCHAR,resource_hash VARCHAR,resource_size INTEGER,local_file_path VARCHAR,has_local_file INTEGER,audio_length INTEGER,mime VARCHAR,extension VARCHAR,create_time INTEGER,update_time INTEGER,dirty INTEGER,has_dirty_file INTEGER,sync_time INTEGER,sync_state INTEGER,active INTEGER,account_id VARCHAR);")
        }
        // IF NOT EXISTS makes this a no-op when the table already exists, which lets upgradeTo
        // call it again for 133 and 135 without error.
        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS library_data (guid VARCHAR (36) PRIMARY KEY NOT NULL,name VARCHAR,resource_hash VARCHAR,resource_size INTEGER,local_file_path VARCHAR,has_local_file INTEGER,audio_length INTEGER,mime VARCHAR,extension VARCHAR,create_time INTEGER,update_time INTEGER,dirty INTEGER,has_dirty_file INTEGER,sync_time INTEGER,sync_state INTEGER,active INTEGER,account_id VARCHAR);")
    }

    @JvmStatic
    fun upgradeTo(sqLiteDatabase: SQLiteDatabase, version: Int) {
        // Branches are checked from highest to lowest and only the first match runs: 140 adds only
        // local_cover_image, 136 runs the 135 branch, and 134 runs only the CREATE.
        if (version >= 137) {
            // Each (name, type, default) triple becomes one statement, for example ALTER TABLE
            // library_data ADD COLUMN local_cover_image VARCHAR DEFAULT NULL;
            for (statement in
                    arrayOf(
                            arrayOf(
                                    "local_cover_image",
                                    "VARCHAR",
                                    "NULL"
                            )
                    ).map { column: Array<String> ->
                "ALTER TABLE library_data ADD COLUMN " + column[0] + ' ' + column[1] + " DEFAULT " + column[2] + ';'
            }) {
                sqLiteDatabase.execSQL(statement)
            }
        } else if (version >= 135) {
            createTable(sqLiteDatabase)
            // Existing rows take these defaults: NULL for text and marks, and 0 for the integer
            // columns.
            for (statement in
                    arrayOf(
                            arrayOf<String>(
                                    "text",
                                    "VARCHAR",
                                    "NULL"
                            ), arrayOf<String>("translate_state", "INTEGER", "0"),
                            arrayOf<String>("from_", "INTEGER", "0"),
                            arrayOf<String>("marks", "VARCHAR", "NULL"),
                            arrayOf<String>("TRANSFER_TYPE", "INTEGER", "0"),
                            arrayOf<String>("LOCAL_TYPE", "INTEGER", "0")
                    ).map { column: Array<String> -> "ALTER TABLE library_data ADD COLUMN " + column[0] + ' ' + column[1] + " DEFAULT " + column[2] + ';' }) {
                sqLiteDatabase.execSQL(statement)
            }
        } else if (version >= 133) {
            createTable(sqLiteDatabase)
        } else {
            // Versions below 133 have no step and stop the caller with an exception.
            throw RuntimeException("Please write the upgrade routine for version:" + version)
        }
    }
}
