/*
 * Sends one text message over the service's websocket when an Observable is subscribed, emitting a
 * status string and then completing. With no socket it asks the service to reconnect and completes
 * without emitting or sending.
 */
package com.obnevio.websocket.service

import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

internal class SendMessageOnSubscribe<T>(private val service: WebSocketService, private val message: String?) : ObservableOnSubscribe<String> {
    override fun subscribe(emitter: ObservableEmitter<String>) {
        if (WebSocketService.getWebSocket(service) == null) {
            WebSocketService.reconnect(service)
        } else {
            WebSocketService.getWebSocket(service)!!.send(message)
            emitter.onNext("sendMsgToServerObservable Start: $message")
        }
        emitter.onComplete()
    }
}
