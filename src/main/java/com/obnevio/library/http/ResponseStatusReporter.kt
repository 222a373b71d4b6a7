/*
 * Maps any emitted item to onSuccess with the preset responseType; with no listener the call does
 * nothing.
 */
package com.obnevio.library.http

import com.obnevio.library.DeleteResultCallback
import io.reactivex.functions.Consumer

internal class ResponseStatusReporter(
        private val listener: DeleteResultCallback?,
        private val responseType: constants.HttpResultCode
) : Consumer<Any> {

    @Throws(Exception::class)
    override fun accept(obj: Any) {
        listener?.onSuccess(responseType)
    }
}
