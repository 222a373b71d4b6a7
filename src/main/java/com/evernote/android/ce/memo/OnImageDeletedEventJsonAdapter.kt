/*
 * Converts OnImageDeletedEvent to and from JSON by hand. fromJson scans the object once, keeps the
 * id string it finds in a local variable, and builds the event after endObject. toJson writes an
 * object holding just that id.
 */
package com.evernote.android.ce.memo

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util as JsonAdapterUtils

/**
 * Reads and writes OnImageDeletedEvent as a JSON object of its fields; unknown keys are skipped, and a missing
 * or null field fails.
 */
class OnImageDeletedEventJsonAdapter(moshi: Moshi) : JsonAdapter<OnImageDeletedEvent>() {
    /**
     * With one name listed, selectName returns 0 for id and -1 for anything else; both the name
     * and the value of any other key are then skipped.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "id")

    override fun fromJson(reader: JsonReader): OnImageDeletedEvent {
        var id: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                // When id appears more than once, the value read last is kept.
                0 -> id = stringAdapter.fromJson(reader) ?: throw JsonAdapterUtils.unexpectedNull("id", "id", reader)
            }
        }
        reader.endObject()
        return OnImageDeletedEvent(
            id ?: throw JsonAdapterUtils.missingProperty("id", "id", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: OnImageDeletedEvent?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        // For example, an event with id "a" is written as {"id":"a"}.
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value.id)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(OnImageDeletedEvent)"
}
