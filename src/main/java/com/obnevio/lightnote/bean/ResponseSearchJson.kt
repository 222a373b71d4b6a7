/*
 * Search reply wrapper whose code is a String defaulting to "SUCCESS"; isSearchSuccess compares it
 * against that exact text.
 */
package com.obnevio.lightnote.bean

import androidx.annotation.Keep

@Keep
data class ResponseSearchJson<T>(
    var code: String = "SUCCESS",
    var message: String? = null,
    var error: SearchError? = null,
    var data: T? = null,

    val pagination: Pagination? = null
) {

    fun isSearchSuccess(): Boolean = isSearchCode("SUCCESS")

    /**
     * The comparison is exact and case-sensitive, so "success" does not match.
     */
    fun isSearchCode(code: String): Boolean = this.code == code

}
