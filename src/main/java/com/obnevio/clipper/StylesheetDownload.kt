/*
 * Runs one blocking OkHttp call for url when a Single subscribes, and emits the Response it gets.
 */
package com.obnevio.clipper

import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

/** Fetches one stylesheet; a failed request is the emitter's error. */
internal class StylesheetDownload(private val url: String, private val client: OkHttpClient) : SingleOnSubscribe<Response> {
    override fun subscribe(emitter: SingleEmitter<Response>) {
        try {
            emitter.onSuccess(client.newCall(Request.Builder().url(url).build()).execute())
        } catch (e: Exception) {
            // tryOnError drops the error instead of throwing once the subscriber has disposed.
            emitter.tryOnError(e)
        }
    }
}
