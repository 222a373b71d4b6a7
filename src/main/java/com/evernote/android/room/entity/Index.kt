/*
 * Holds a piece of text with start and end positions, with data-class equality.
 */
package com.evernote.android.room.entity

import androidx.annotation.Keep

@Keep
data class Index (
    val text:String,
    val start:Int,
    val end:Int
)
