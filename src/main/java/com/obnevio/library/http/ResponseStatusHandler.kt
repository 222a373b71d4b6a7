/*
 * Reports a fixed responseType through onSuccess for each emitted value, ignoring the value
 * itself; a null listener skips the call.
 */
package com.obnevio.library.http

import com.obnevio.library.DeleteResultCallback
import io.reactivex.functions.Consumer

internal class ResponseStatusHandler(
        private val listener: DeleteResultCallback?,
        private val responseType: constants.HttpResultCode
) : Consumer<Any> {

    @Throws(Exception::class)
    override fun accept(obj: Any) {
        listener?.onSuccess(responseType)
    }
}
