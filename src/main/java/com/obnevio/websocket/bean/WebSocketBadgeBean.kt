package com.obnevio.websocket.bean

/** Posted on the bus with the number of unread web-socket messages. */
class WebSocketBadgeBean {
    var badgeCount = 0
}
