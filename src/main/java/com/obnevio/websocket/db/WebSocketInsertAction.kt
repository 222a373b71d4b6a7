/*
 * Stores one received websocket message as a row of the current account's "websocket" table inside
 * a transaction, run as an Anko async block over a WebSocketDbHelper. The row is keyed by id and
 * holds the type and the data serialized by Gson. An optional callback is told of success or
 * failure on the UI thread.
 */
package com.obnevio.websocket.db

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import com.evernote.util.Global
import com.google.gson.Gson
import com.obnevio.websocket.bean.WebSocketReceiveBean
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread

internal class WebSocketInsertAction(private val bean: WebSocketReceiveBean, private val insertCallback: WebSocketDbHelper.InsertCallback?) : (AnkoAsyncContext<WebSocketDbHelper>) -> Unit {
    override fun invoke(asyncContext: AnkoAsyncContext<WebSocketDbHelper>) {
        var database: SQLiteDatabase? = null
        try {
            val account = Global.accountManager().account
            val databaseHelper = account.databaseHelper
            database = databaseHelper.writableDatabase
            database!!.beginTransaction()


            val contentValues = ContentValues()
            contentValues.put("id", bean.id)
            contentValues.put("type", bean.type)
            contentValues.put("data", Gson().toJson(bean.data))

            // replace overwrites any existing row with the same id instead of failing on the
            // primary key.
            database!!.replace("websocket", null, contentValues)
            database!!.setTransactionSuccessful()
            insertCallback?.let { callback ->
                asyncContext.uiThread {
                    callback.onSuccess()
                }
            }
        } catch (throwable: Throwable) {
            try {
                throwable.printStackTrace()
            } finally {
                // database is still null if the failure came before writableDatabase returned;
                // otherwise the transaction ends without being marked successful and is rolled
                // back.
                database?.endTransaction()
            }
            insertCallback?.let { callback ->
                asyncContext.uiThread {
                    callback.onFailure()
                }
            }
            return
        }
        database!!.endTransaction()
    }
}
