/*
 * Success consumer for the local save that ignores the returned HttpResultCode.
 */
package com.obnevio.library

import io.reactivex.functions.Consumer
import constants.HttpResultCode

object TypeCheckConsumer : Consumer<HttpResultCode> {

    override fun accept(type: HttpResultCode) {
    }
}
