package com.obnevio.websocket.bean

/** Posted on the bus to close the web socket. */
class WebSocketCloseBean
