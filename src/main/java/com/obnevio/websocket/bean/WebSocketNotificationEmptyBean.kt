package com.obnevio.websocket.bean

/** Posted on the bus when a web-socket message was stored, for screens to show a red dot. */
class WebSocketNotificationEmptyBean
