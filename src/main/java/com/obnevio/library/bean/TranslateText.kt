package com.obnevio.library.bean

import pc.a_2

/**
 * mark and playing have no serialized name and start as false.
 */
data class TranslateText(
    @a_2("beginTime")
    var beginTime: Long,
    @a_2("endTime")
    var endTime: Long,
    @a_2("content")
    var content: String,
    var mark: Boolean = false,
    var playing: Boolean = false
)
