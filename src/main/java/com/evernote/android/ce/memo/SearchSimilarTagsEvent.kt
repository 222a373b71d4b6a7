/*
 * Memo event carrying one tag string, read and written through Moshi.
 */
package com.evernote.android.ce.memo

import androidx.annotation.Keep

import com.squareup.moshi.JsonClass

@Keep
@JsonClass(generateAdapter = true)
class SearchSimilarTagsEvent(val tag: String) : MemoEvent()
