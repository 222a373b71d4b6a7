/*
 * Memo event with a required string id and an isVoice flag defaulting to false.
 */
package com.evernote.android.ce.memo

import androidx.annotation.Keep
import com.squareup.moshi.JsonClass

@Keep
@JsonClass(generateAdapter = true)
data class OnReferenceClickEvent(
  val id: String,
  val isVoice: Boolean = false
) : MemoEvent()
