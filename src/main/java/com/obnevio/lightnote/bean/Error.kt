/*
 * Carries an error code and message. When built from an exception, it takes the HTTP status for
 * Retrofit HttpExceptions and -1 otherwise, and an empty message when there is none.
 */
package com.obnevio.lightnote.bean

import androidx.annotation.Keep
import retrofit2.HttpException

@Keep
class Error(val code: Int, val msg: String) {

    constructor(exception: java.lang.Exception) : this(
        if (exception is HttpException) exception.code() else -1,
        exception.message ?: ""
    )

    override fun toString(): String {
        return "Error(code=$code, msg='$msg')"
    }

    companion object
}
