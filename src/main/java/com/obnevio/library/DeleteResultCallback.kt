/*
 * Result callback for a delete, taking an HttpResultCode and an optional error.
 */
package com.obnevio.library

import constants.HttpResultCode

interface DeleteResultCallback {
    fun onSuccess(responseType: HttpResultCode)

    fun onFailure(responseType: HttpResultCode, error: Throwable?)
}
