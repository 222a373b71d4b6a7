/*
 * Holds an integer rectangle, with width, height, left and top, sent as a CeEvent.
 */
package com.evernote.android.ce.event

import androidx.annotation.Keep

import com.squareup.moshi.JsonClass

@Keep
@JsonClass(generateAdapter = true)
data class MindMapBlockRectInfo(
    val width: Int,
    val height: Int,
    val left: Int,
    val top: Int
) : CeEvent()
