package com.obnevio.websocket.db

import com.evernote.util.Global
import com.google.gson.Gson
import com.obnevio.websocket.bean.WebSocketReceiveBean
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

/**
 * The web-socket messages of the signed-in account, in its "websocket" table (id, type, data as
 * JSON). Work runs in the background; answers come back on the main thread.
 */
object WebSocketDbHelper {

    interface InsertCallback {
        fun onSuccess()

        fun onFailure()
    }

    interface QueryCallback {
        fun onResult(list: ArrayList<WebSocketReceiveBean>)
    }

    interface CountListener {
        fun updateMsgCount(count: Int)
    }

    interface DataChangeListener {
        fun onDataChanged()

        fun onDataReset()
    }

    /** Stores the message, replacing one with the same id. */
    @JvmStatic
    fun insert(bean: WebSocketReceiveBean, callback: InsertCallback?) {
        doAsync(task = WebSocketInsertAction(bean, callback))
    }

    /** Every stored message, newest id first. */
    fun queryAll(callback: QueryCallback) {
        doAsync {
            val list = readAll()
            uiThread { callback.onResult(list) }
        }
    }

    /** Marks the message with this id read. */
    fun markRead(id: String?, callback: InsertCallback?) {
        doAsync {
            val bean = readAll().firstOrNull { it.id == id }
            if (bean == null) {
                uiThread { callback?.onFailure() }
                return@doAsync
            }
            bean.data.isRead = true
            WebSocketInsertAction(bean, callback).invoke(this)
        }
    }

    /** Marks every stored message read. */
    fun markAllRead(callback: InsertCallback?) {
        doAsync {
            for (bean in readAll().filter { !it.data.isRead }) {
                bean.data.isRead = true
                WebSocketInsertAction(bean, null).invoke(this)
            }
            uiThread { callback?.onSuccess() }
        }
    }

    /** Stores the user's answer to an invitation ("1" agreed, "2" refused); the message counts as read. */
    fun updateAgree(id: String?, agree: String, callback: InsertCallback?) {
        doAsync {
            val bean = readAll().firstOrNull { it.id == id }
            if (bean == null) {
                uiThread { callback?.onFailure() }
                return@doAsync
            }
            bean.data.agree = agree
            bean.data.isRead = true
            WebSocketInsertAction(bean, callback).invoke(this)
        }
    }

    /** How many stored messages are unread. */
    fun fetchUnreadCount(listener: CountListener) {
        doAsync {
            val count = readAll().count { !it.data.isRead }
            uiThread { listener.updateMsgCount(count) }
        }
    }

    private fun readAll(): ArrayList<WebSocketReceiveBean> {
        val list = ArrayList<WebSocketReceiveBean>()
        val db = Global.accountManager().account.databaseHelper.readableDatabase
        db.query("websocket", arrayOf("id", "type", "data"), null, null, null, null, "id DESC").use { cursor ->
            while (cursor.moveToNext()) {
                list.add(WebSocketReceiveBean().apply {
                    id = cursor.getString(0)
                    type = cursor.getString(1)
                    data = Gson().fromJson(cursor.getString(2), WebSocketReceiveBean.Data::class.java)
                        ?: WebSocketReceiveBean.Data()
                })
            }
        }
        return list
    }
}
