/*
 * Memo event with no fields, serialized by Moshi as an empty object.
 */
package com.evernote.android.ce.memo

import androidx.annotation.Keep
import com.squareup.moshi.JsonClass

@Keep
@JsonClass(generateAdapter = true)
class OnFocusEvent : MemoEvent()
