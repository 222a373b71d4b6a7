/*
 * Memo event without fields; Moshi writes it as an empty object.
 */
package com.evernote.android.ce.memo

import androidx.annotation.Keep
import com.squareup.moshi.JsonClass

@Keep
@JsonClass(generateAdapter = true)
class OnReadyEvent : MemoEvent()
