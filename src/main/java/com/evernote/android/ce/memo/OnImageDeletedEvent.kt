/*
 * Memo event holding one required string id, Moshi-serializable through generated code.
 */
package com.evernote.android.ce.memo

import androidx.annotation.Keep
import com.squareup.moshi.JsonClass

@Keep
@JsonClass(generateAdapter = true)
class OnImageDeletedEvent(
  val id: String,
) : MemoEvent()
