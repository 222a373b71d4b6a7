/*
 * Reads and writes MindMapPayWallEvent as a JSON object with one optional "type" string. Nothing
 * is required: an empty object or a null value yields type = null, and unknown keys are skipped.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class MindMapPayWallEventJsonAdapter(
    moshi: Moshi
) : JsonAdapter<MindMapPayWallEvent>() {
    private val options: JsonReader.Options = JsonReader.Options.of("type")
    private val nullableStringAdapter: JsonAdapter<String?> =
            moshi.adapter(String::class.java, emptySet(), "type")

    override fun fromJson(reader: JsonReader): MindMapPayWallEvent {
        var type: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                // A repeated "type" key keeps the last value read.
                0 -> type = nullableStringAdapter.fromJson(reader)
            }
        }
        reader.endObject()
        return MindMapPayWallEvent(
                type = type
        )
    }

    override fun toJson(writer: JsonWriter, value: MindMapPayWallEvent?) {
        value ?: throw NullPointerException("value was null! Wrap in .nullSafe() to write " +
                "nullable values.")
        // The "type" key is always written, so a null type appears as an explicit JSON null rather
        // than being left out.
        writer.beginObject()
        writer.name("type")
        nullableStringAdapter.toJson(writer, value.type)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(${"MindMapPayWallEvent"})"
}
