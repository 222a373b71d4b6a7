/*
 * A MemoEvent subtype with no fields, so its JSON form holds no properties.
 */
package com.evernote.android.ce.memo

import androidx.annotation.Keep
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
@Keep
class OnBlurEvent : MemoEvent()
