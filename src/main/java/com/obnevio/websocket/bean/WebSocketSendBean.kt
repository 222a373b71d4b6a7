package com.obnevio.websocket.bean

import androidx.annotation.Keep

/**
 * A message sent over the web socket: the acknowledgement or answer to a received message, with
 * clientActionType 0 for received, 1 for read and 2 for answered.
 */
@Keep
class WebSocketSendBean {
    var id: String? = null
    var type: String? = null
    var data: SendData = SendData()

    @Keep
    class SendData {
        var subType = 0
        var guid: String? = null
        var senderId: String? = null
        var customData: String? = null
        var agree: String? = null
        var clientActionType = 0
    }

    companion object {
        @JvmStatic
        fun receiveDataToSendData(data: WebSocketReceiveBean.Data): SendData = SendData().also {
            it.subType = data.subType
            it.guid = data.guid
            it.senderId = data.senderId
            it.customData = data.customData
            it.agree = data.agree
        }
    }
}
