/*
 * Ignores the emitted value and reports the responseType and error captured at construction to the
 * listener's onFailure; a null listener makes it a no-op.
 */
package com.obnevio.library.http

import com.obnevio.library.DeleteResultCallback
import io.reactivex.functions.Consumer

internal class ResponseErrorConsumer(
        private val listener: DeleteResultCallback?,
        private val responseType: constants.HttpResultCode,
        private val error: Throwable
) : Consumer<Any> {

    @Throws(Exception::class)
    override fun accept(obj: Any) {
        listener?.onFailure(responseType, error)
    }

}
