package com.evernote.android.ce.event

import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

/**
 * Writes the events and answers that the app sends to the editor page as JSON messages. Classes
 * with an adapter of their own use it; other Kotlin classes are read through their properties.
 */
class CeJavascriptEventParser(moshi: Moshi) {
    private val moshi: Moshi = moshi.newBuilder().add(KotlinJsonAdapterFactory()).build()

    fun toMessage(event: Any): String = moshi.adapter(event.javaClass).toJson(event)
}
