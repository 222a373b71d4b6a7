/*
 * Memo event holding one integer height, serialized through Moshi's generated adapter.
 */
package com.evernote.android.ce.memo

import androidx.annotation.Keep
import com.squareup.moshi.JsonClass

@Keep
@JsonClass(generateAdapter = true)
class OnHeightChangeEvent(
  val height: Int,
) : MemoEvent()
