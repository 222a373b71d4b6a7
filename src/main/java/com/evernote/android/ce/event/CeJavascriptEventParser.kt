package com.evernote.android.ce.event

import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

/**
 * Writes the events and answers that the app sends to the editor page as JSON messages, and reads
 * the events that the page reports. Classes with an adapter of their own use it; other Kotlin
 * classes are read through their properties.
 */
class CeJavascriptEventParser(moshi: Moshi) {
    private val moshi: Moshi = moshi.newBuilder().add(KotlinJsonAdapterFactory()).build()

    fun toMessage(event: Any): String = moshi.adapter(event.javaClass).toJson(event)

    /**
     * The event that the page reports under [name], the [messageId] of its class, read from its
     * JSON [data]; null when no event class goes under that name.
     */
    fun fromMessage(name: String, data: String): CeEvent? {
        val className = CeEvent::class.java.`package`!!.name + "." + name.replaceFirstChar { it.uppercase() }
        val eventClass = listOf("", "Event", "CeEvent").firstNotNullOfOrNull {
            try {
                Class.forName(className + it).takeIf { type -> CeEvent::class.java.isAssignableFrom(type) }
            } catch (e: ClassNotFoundException) {
                null
            }
        } ?: return null
        return moshi.adapter(eventClass.asSubclass(CeEvent::class.java)).fromJson(data)
    }
}
