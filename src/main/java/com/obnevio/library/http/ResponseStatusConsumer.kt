/*
 * Whatever value arrives, calls onSuccess with the responseType fixed at construction; nothing
 * happens when the listener is null.
 */
package com.obnevio.library.http

import com.obnevio.library.DeleteResultCallback
import io.reactivex.functions.Consumer

class ResponseStatusConsumer(
        private val listener: DeleteResultCallback?,
        private val responseType: constants.HttpResultCode
) : Consumer<Any> {

    @Throws(Exception::class)
    override fun accept(obj: Any) {
        listener?.onSuccess(responseType)
    }
}
