package com.obnevio.websocket.bean

/** Posted on the bus when the user lost a co-space: removed from it, or it was deleted or unshared. */
class WebSocketCoSpaceBean {
    var type = 0
    var spaceId: String? = null

    companion object {
        const val REMOVE_MEMBER = 1
        const val DELETE_SPACE = 2
        const val STOP_SHARE_SPACE = 3
    }
}
