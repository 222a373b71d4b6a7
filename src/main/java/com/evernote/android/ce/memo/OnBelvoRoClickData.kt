/*
 * Memo event carrying one required string id, serialized by a Moshi-generated adapter.
 */
package com.evernote.android.ce.memo

import androidx.annotation.Keep
import com.squareup.moshi.JsonClass

@Keep
@JsonClass(generateAdapter = true)
data class OnBelvoRoClickData(
  val id: String,
) : MemoEvent()
