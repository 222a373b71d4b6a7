/*
 * Holds one review entry; toString prints its date, text and urls but leaves out guid.
 */
package com.obnevio.lightnote.response

import androidx.annotation.Keep

@Keep
class ReviewInfo {
    var guid: String = ""
    var date: String = ""
    var plainText: String? = null
    var urls: List<String>? = null

    override fun toString(): String {
        return "ReviewInfo(date=$date, plainText=$plainText, urls=$urls)"
    }
}
