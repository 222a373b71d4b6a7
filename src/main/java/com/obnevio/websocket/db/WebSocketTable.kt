/*
 * Creates the websocket table that WebSocketInsertAction writes to, with id as primary key and
 * empty-text defaults for type and data. Versions below 128 throw before any SQL runs, and the
 * statement is logged only when INFO is enabled for the logger tag.
 */
package com.obnevio.websocket.db

import android.database.sqlite.SQLiteDatabase
import android.util.Log
import org.jetbrains.anko.AnkoLogger

object WebSocketTable : AnkoLogger {
    fun createTable(db: SQLiteDatabase, tableName: String, version: Int) {
        when {
            version >= 128 -> {
            }
            else -> throw RuntimeException("Please write the upgrade routine for version:$version")
        }

        // IF NOT EXISTS leaves an existing table and its rows untouched on repeat calls.
        val createTableStatement: String = "CREATE TABLE IF NOT EXISTS " + tableName + " (" +
                "id VARCHAR (36) NOT NULL PRIMARY KEY, " +
                "type VARCHAR (36) DEFAULT ('')," +
                " data  VARCHAR (4096) DEFAULT ('')" +
                ");"
        val tag = loggerTag
        if (Log.isLoggable(tag, Log.INFO)) {
            Log.i(tag, createTableStatement)
        }

        db.execSQL(createTableStatement)
    }
}
