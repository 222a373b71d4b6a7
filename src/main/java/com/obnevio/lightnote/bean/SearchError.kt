/*
 * Search error with a String code, built directly or from a caught exception.
 */
package com.obnevio.lightnote.bean

import androidx.annotation.Keep
import retrofit2.HttpException

@Keep
class SearchError(val code: String, val msg: String) {

    companion object {}

    /**
     * An HttpException gives its HTTP status as text, e.g. "404"; any other exception gives "-1".
     * A null message becomes "".
     */
    constructor(exception: Exception) : this(
        if (exception is HttpException) exception.code().toString() else "-1",
        exception.message ?: ""
    )

    override fun toString(): String {
        return "Error(code=$code, msg='$msg')"
    }
}
