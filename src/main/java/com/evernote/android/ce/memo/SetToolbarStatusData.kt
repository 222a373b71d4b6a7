/*
 * Memo event holding two toolbar flags, bold and bulletlist, both required in JSON.
 */
package com.evernote.android.ce.memo

import androidx.annotation.Keep

import com.squareup.moshi.JsonClass

@Keep
@JsonClass(generateAdapter = true)
data class SetToolbarStatusData(
    val bold: Boolean,
    val bulletlist: Boolean
) : MemoEvent()
