package com.obnevio.profile.db

import com.evernote.util.Global
import com.obnevio.websocket.db.WebSocketTable

/**
 * The store of the messages pushed to the user's profile: init makes sure their table is in the
 * account's database before the message list reads it.
 */
object ProfileDbHelper {
    fun init() {
        val db = Global.accountManager().account.databaseHelper.writableDatabase
        WebSocketTable.createTable(db, "websocket", db.version)
    }
}
