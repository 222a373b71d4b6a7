/*
 * Converts OnTagsUpdateEvent to and from JSON for Moshi: reading consumes one object and discards
 * its members, and writing rejects null.
 */
package com.evernote.android.ce.memo

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

import java.util.Objects

/**
 * OnTagsUpdateEvent has no properties, so every name read is skipped
 * and an empty object is written.
 */
internal class OnTagsUpdateEventJsonAdapter(moshi: Moshi) : JsonAdapter<OnTagsUpdateEvent>() {
    /**
     * With no names listed, selectName returns -1 for every member, so the skip branch always
     * runs.
     */
    private val options: JsonReader.Options = JsonReader.Options.of()

    override fun fromJson(reader: JsonReader): OnTagsUpdateEvent {
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Input such as {"a":1} or {} yields the same new event.
        return OnTagsUpdateEvent()
    }

    override fun toJson(writer: JsonWriter, value: OnTagsUpdateEvent?) {
        // A null value throws here rather than being written as JSON null.
        Objects.requireNonNull(value, "value was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(OnTagsUpdateEvent)"
}
