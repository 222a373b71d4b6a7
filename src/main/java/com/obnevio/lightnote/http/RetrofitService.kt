/*
 * Wraps Retrofit calls so callers get a response object instead of an exception. Blocking calls go
 * through callApi or callSearchApi, and suspending ones go through safeCallApi. Non-success codes
 * and caught exceptions are stored in the response's error field.
 */
package com.obnevio.lightnote.http

import com.obnevio.lightnote.bean.Error
import com.obnevio.lightnote.bean.ResponseJson
import com.obnevio.lightnote.bean.ResponseSearchJson
import com.obnevio.lightnote.bean.SearchError
import logging.logError
import retrofit2.Call
import kotlin.coroutines.cancellation.CancellationException

/**
 * Runs the call synchronously on the calling thread. A null body, or any caught exception, becomes
 * a ResponseJson carrying only an Error, and the exception is logged.
 */
fun <T> callApi(responseCall: () -> Call<ResponseJson<T>>): ResponseJson<T> {
    return try {
        val response = responseCall()
            .execute()
            .body()
            ?: return ResponseJson(
                error = Error(
                    NullPointerException("response body is null")
                )
            )

        checkResponse(response)
    } catch (e: Exception) {
        logError("【RetrofitService】", e)
        ResponseJson(error = Error(e))
    }
}


/**
 * Same flow as callApi but for search responses, with the success check done inline through
 * isSearchSuccess instead of checkResponse.
 */
fun <T> callSearchApi(responseCall: () -> Call<ResponseSearchJson<T>>): ResponseSearchJson<T> {
    return try {
        val response = responseCall()
            .execute()
            .body()
            ?: return ResponseSearchJson(
                error = SearchError(
                    NullPointerException("response body is null")
                )
            )

        val code = response.code
        if (!response.isSearchSuccess()) {
            response.error = SearchError(code, response.message ?: "")
        }

        response
    } catch (e: Exception) {
        logError("【RetrofitService】", e)
        ResponseSearchJson(error = SearchError(e))
    }
}

/**
 * Returns the same response object, filling error with its code and message (empty if null) only
 * when isSuccess reports failure.
 */
private fun <T> checkResponse(
    response: ResponseJson<T>
): ResponseJson<T> {
    val code = response.code
    if (!response.isSuccess()) {
        response.error = Error(
            code,
            response.message ?: ""
        )
    }

    return response
}


suspend fun <T> safeCallApi(
    block: suspend () -> ResponseJson<T>
): ResponseJson<T> {
    return try {
        checkResponse(block())
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        ResponseJson(error = Error(e))
    }
}
