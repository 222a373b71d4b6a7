package com.evernote.util

import android.content.Context
import com.evernote.Evernote
import com.xiaojinzi.component.impl.RouterRequest

object RouterContextUtil {

    fun contextFrom(request: RouterRequest) : Context {
        // Falls back to the application context, so callers always get a non-null Context.
        return request.getRawContext() ?: Evernote.getEvernoteApplicationContext()
    }

    /** The name the generated router calls it by. */
    fun getContext(request: RouterRequest): Context = contextFrom(request)
}
