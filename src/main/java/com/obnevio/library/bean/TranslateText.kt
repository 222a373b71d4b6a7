/*
 * Represents one timed text entry read from JSON; mark and playing are extra flags whose
 * constructor default is false.
 */
package com.obnevio.library.bean

import com.google.gson.annotations.SerializedName

data class TranslateText(
    @SerializedName("beginTime")
    var beginTime: Long,
    @SerializedName("endTime")
    var endTime: Long,
    @SerializedName("content")
    var content: String,
    var mark: Boolean = false,
    var playing: Boolean = false
)
