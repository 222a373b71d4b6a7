package com.obnevio.library

import response.ResponseType

interface DeleteResultCallback {
    fun onSuccess(responseType: ResponseType)

    fun onFailure(responseType: ResponseType, error: Throwable)
}
