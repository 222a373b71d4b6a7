package com.evernote.messages

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import com.evernote.Evernote
import com.evernote.client.Account
import com.obnevio.websocket.service.WebSocketService

/**
 * Keeps the live connection for chat and sharing notices while the app is in front: it runs the
 * app's WebSocketService while started, and stops it with itself.
 */
class EvernoteWebSocketService : Service() {

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        startService(Intent(this, WebSocketService::class.java))
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        stopService(Intent(this, WebSocketService::class.java))
        super.onDestroy()
    }

    companion object {
        /** Started while the app is in front with a signed-in account, stopped otherwise. */
        @JvmStatic
        fun refresh(context: Context?, accounts: List<Account>) {
            context ?: return
            val intent = Intent(context, EvernoteWebSocketService::class.java)
            if (Evernote.isActive() && accounts.any { it.info.isLoggedIn() }) {
                context.startService(intent)
            } else {
                context.stopService(intent)
            }
        }
    }
}
