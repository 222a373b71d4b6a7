/*
 * Callback that receives a delete result code, plus an error on failure.
 */
package com.obnevio.library

import constants.HttpResultCode

interface DeleteCallback {
    fun onSuccess(responseType: HttpResultCode)
    fun onFailure(responseType: HttpResultCode, error: Throwable?)
}
