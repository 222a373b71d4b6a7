/*
 * Logs, through logMessage, which sync a websocket message names by its type: "1" profile, "2"
 * co-space, "5" transcription. A null message or any other type does nothing.
 */
package app.sync2

import app.prefs.PrefsBase
import com.obnevio.websocket.bean.WebSocketReceiveBean

object WebSocketSyncHandler: PrefsBase() {
    private val tag = WebSocketSyncHandler::class.java.simpleName

    fun onReceive(bean: WebSocketReceiveBean?) {
        if (bean == null) return
        when (bean.type) {
            "1" -> logMessage("$tag startSyncForProfile")
            "2" -> logMessage("$tag startSyncForCoSpace")
            "5" -> logMessage("$tag startSyncForTranscription")
        }
    }
}
