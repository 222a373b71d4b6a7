/*
 * Converts OnHeightChangeEvent to and from JSON by hand, with height as a JSON number. fromJson
 * reads the keys into a local nullable Int and builds the event after the object closes. toJson
 * writes the single height key.
 */
package com.evernote.android.ce.memo

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util as JsonAdapterUtils

/**
 * Reads and writes OnHeightChangeEvent as a JSON object of its fields; unknown keys are skipped, and a missing
 * or null field fails.
 */
class OnHeightChangeEventJsonAdapter(moshi: Moshi) : JsonAdapter<OnHeightChangeEvent>() {
    private val options: JsonReader.Options = JsonReader.Options.of("height")

    /**
     * This is the primitive int adapter, which reads with nextInt, so a fractional number such as
     * 12.5 fails instead of being rounded.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(), "height")

    override fun fromJson(reader: JsonReader): OnHeightChangeEvent {
        var height: Int? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                // A repeated height key overwrites the earlier value.
                0 -> height = intAdapter.fromJson(reader) ?: throw JsonAdapterUtils.unexpectedNull("height", "height", reader)
            }
        }
        reader.endObject()
        return OnHeightChangeEvent(
            height ?: throw JsonAdapterUtils.missingProperty("height", "height", reader)
        )
    }

    /**
     * Writes {"height":N} for any event; the null check comes first because the parameter type
     * allows null.
     */
    override fun toJson(writer: JsonWriter, value: OnHeightChangeEvent?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("height")
        intAdapter.toJson(writer, value.height)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(OnHeightChangeEvent)"
}
