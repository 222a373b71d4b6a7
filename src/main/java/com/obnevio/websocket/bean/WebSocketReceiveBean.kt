package com.obnevio.websocket.bean

import androidx.annotation.Keep

/**
 * A message pushed over the web socket: its id, its type ("1" profile sharing, "2" co-space,
 * "5" transcription, "7" library, "10" sync, "12" ...) and its data.
 */
@Keep
class WebSocketReceiveBean {
    var id: String? = null
    var type: String? = null
    var data: Data = Data()

    /**
     * agree: "0" waits for the user's answer, "1" the user agreed, "2" refused; "3" and "4" tell
     * that the other side agreed or refused.
     */
    @Keep
    class Data {
        var subType = 0
        var title: String? = null
        var content: String? = null
        var time: String? = null
        var guid: String? = null
        var shard: String? = null
        var senderId: String? = null
        var customData: String? = null
        /** The page or deep link the message leads to. */
        var url: String = ""
        var agree: String? = null
        var isRead = false

        fun showOperation(): Boolean = agree == "0"

        fun showAgreed(): Boolean = agree == "1"

        fun showRefused(): Boolean = agree == "2"

        /** Whether the message leads to something to open: not refused, and naming its guid. */
        fun showViewDetail(): Boolean = !guid.isNullOrEmpty() && agree != "0" && agree != "2"
    }
}
