package com.obnevio.library

import response.ResponseType

interface DeleteCallback {
    fun onSuccess(responseType: ResponseType)
    fun onFailure(responseType: ResponseType, error: Throwable?)
}
