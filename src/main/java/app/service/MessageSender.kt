package app.service

/** Sends a text message over an open connection, such as the real-time message socket. */
interface MessageSender {
    fun sendMessage(message: String?)
}
