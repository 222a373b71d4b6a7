package com.obnevio.library.http

import com.obnevio.library.DeleteResultCallback

internal class ResponseStatusReporter(
        private val listener: DeleteResultCallback?,
        private val responseType: constants.HttpResultCode
) : zj.f_2<Any> {

    /**
     * obj is ignored; onSuccess always gets the responseType passed at construction.
     */
    @Throws(Exception::class)
    override fun accept(obj: Any) {
        listener?.onSuccess(responseType)
    }
}
