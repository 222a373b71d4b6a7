/*
 * Holds one mark made during a recording: a time and optional text.
 */
package com.evernote.audio.record.bean

import androidx.annotation.Keep

@Keep
data class RecordMark(
    var time: Float,
    var text: String?,
)
