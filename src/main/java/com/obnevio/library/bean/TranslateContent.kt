/*
 * Gson-mapped translation payload of timed text entries and tags, with a check that a JSON string
 * parses into a payload whose content list is non-empty.
 */
package com.obnevio.library.bean

import androidx.annotation.Keep
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.google.gson.annotations.SerializedName

@Keep
class TranslateContent {
    @SerializedName("content")
    var content: List<TranslateText>? = null

    @SerializedName("tags")
    var tags: List<String>? = null

    companion object {

        fun verifyContent(content: String?): Boolean {

            // Any failure, such as null input, malformed JSON, or a missing or empty content list,
            // is caught by runCatching and returns false.
            val result = kotlin.runCatching {
                val translateContent: TranslateContent =
                    Gson().fromJson(content!!, object : TypeToken<TranslateContent>() {}.type)
                check(!translateContent.content!!.isEmpty())
                true
            }
            return if (result.isSuccess) result.getOrDefault(false) else false
        }
    }
}
