package com.obnevio.library.http

import com.obnevio.library.DeleteResultCallback

class ResponseStatusConsumer(
        private val listener: DeleteResultCallback?,
        private val responseType: constants.HttpResultCode
) : zj.f_2<Any> {

    /**
     * obj is ignored, and the fixed responseType goes through onSuccess even when it is an error
     * code.
     */
    @Throws(Exception::class)
    override fun accept(obj: Any) {
        listener?.onSuccess(responseType)
    }
}
