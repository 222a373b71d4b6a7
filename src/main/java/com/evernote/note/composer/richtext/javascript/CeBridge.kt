package com.evernote.note.composer.richtext.javascript

import functional.Callback
import com.evernote.note.composer.richtext.javascript.CeCommand.Request
import com.evernote.note.composer.richtext.javascript.CeCommand.Command
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import app.device.LogcatLogger
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine
import android.util.Log

/**
 * Runs [cmd] through the bridge and waits up to one second for its integer result; returns 0 when no result arrives.
 */
suspend fun exec(bridge: CeJavascriptBridge, cmd:Command, l: (Int?)->Unit, data: String? = null):Int {
    val builder = Request(cmd)
    if( data !=null ) builder.setArgument(data)
    return  withContext(Dispatchers.IO) {
        // A null result is also mapped to 0, so callers cannot tell a timeout from a missing
        // value.
        withTimeoutOrNull(1000L) {
            suspendCancellableCoroutine<Int?> { c ->
                bridge.execCommand(builder,false, Callback<Int?> { result ->
                    if (LogcatLogger.isLoggable(Log.DEBUG, null)) {
                        LogcatLogger.log(Log.DEBUG, null, null, "CeJavascriptBridge.exec cmd:$cmd data:$data result: $result")
                    }
                    // suspendCancellableCoroutine allows one resume; a second callback invocation would throw
                    // IllegalStateException.
                    c.resume(result)
                })
            }
        } ?: 0
    }
 }
