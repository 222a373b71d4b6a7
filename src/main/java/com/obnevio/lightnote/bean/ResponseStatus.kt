/*
 * Nested status of a reply with a numeric code and message.
 */
package com.obnevio.lightnote.bean

import androidx.annotation.Keep

@Keep
data class ResponseStatus(val code: Int, val message: String) {
    override fun toString(): String {
        return "ResponseStatus(code=$code, msg='$message')"
    }
}
