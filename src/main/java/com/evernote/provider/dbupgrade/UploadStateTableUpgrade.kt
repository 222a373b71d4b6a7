/*
 * Creates the note upload state table and, during an upgrade, rebuilds it as a _new copy that then
 * replaces the original.
 */
package com.evernote.provider.dbupgrade

import android.database.SQLException
import android.database.sqlite.SQLiteDatabase

object UploadStateTableUpgrade {

    const val TABLE_NAME = "note_upload_state"

    @JvmStatic
    @JvmOverloads
    @Throws(SQLException::class)
    fun createTable(db: SQLiteDatabase, version: Int = 140): Unit =
            createTable(db, TABLE_NAME, version)

    @JvmStatic
    @Throws(SQLException::class)
    fun upgrade(db: SQLiteDatabase, version: Int) {
        // The copy is created with IF NOT EXISTS, so a leftover copy is reused, and the DELETE
        // empties it before rows are copied. An unsupported version, for example 130, throws here,
        // before the old table is touched.
        createTable(db, TABLE_NAME + "_new", version)
        db.execSQL("DELETE FROM ${TABLE_NAME}_new;")
        db.execSQL("INSERT INTO ${TABLE_NAME}_new (note_guid, edited_during_upload) SELECT note_guid, edited_during_upload FROM $TABLE_NAME;")
        // The old table is dropped only after the copy and then replaced by renaming, so the two
        // copied columns keep their data.
        db.execSQL("DROP TABLE $TABLE_NAME")
        db.execSQL("ALTER TABLE ${TABLE_NAME}_new RENAME TO $TABLE_NAME")
    }

    @Throws(SQLException::class)
    private fun createTable(db: SQLiteDatabase, tableName: String = TABLE_NAME, version: Int = 140) {
        when (version) {
            121 -> {
                db.execSQL("""
                    CREATE TABLE IF NOT EXISTS $tableName (
                        note_guid VARCHAR(36) PRIMARY KEY,
                        edited_during_upload INTEGER DEFAULT 0);
                """.trimIndent())
            }
            140 -> {
                db.execSQL("""
                    CREATE TABLE IF NOT EXISTS $tableName (
                        note_guid VARCHAR(36) PRIMARY KEY,
                        edited_during_upload INTEGER DEFAULT 0);
                """.trimIndent())
            }
            else -> throw RuntimeException("Please write the upgrade routine for version:" + version)
        }
    }
}
