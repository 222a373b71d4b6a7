/*
 * Converts EditorTagData to and from a JSON object with two required string fields, id and
 * content. fromJson matches each key against a prebuilt options table and keeps each value in a
 * local. It builds the object only after the whole JSON object has been read. toJson writes both
 * fields in a fixed order.
 */
package com.evernote.android.ce.memo

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util as JsonAdapterUtils

class EditorTagDataJsonAdapter(moshi: Moshi) : JsonAdapter<EditorTagData>() {
    private val options: JsonReader.Options = JsonReader.Options.of("id", "content")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "id")

    @Suppress("DEPRECATION")
    override fun fromJson(reader: JsonReader): EditorTagData {
        reader.beginObject()
        var id: String? = null
        var content: String? = null
        while (reader.hasNext()) {
            // selectName returns the key's index in options, or -1 for any other key; an unknown
            // key is skipped together with its value, so extra fields do not cause an error.
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    id = stringAdapter.fromJson(reader) ?: throw JsonAdapterUtils.unexpectedNull("id", "id", reader)
                }

                1 -> content = stringAdapter.fromJson(reader)
                    ?: throw JsonAdapterUtils.unexpectedNull("content", "content", reader)
            }
        }
        reader.endObject()
        // An absent field is detected only here, after endObject, so {"id":"a"} fails with a
        // missing-property error for content, while an explicit null fails earlier in the loop as
        // an unexpected null.
        return EditorTagData(
            id = id ?: throw JsonAdapterUtils.missingProperty("id", "id", reader),
            content = content ?: throw JsonAdapterUtils.missingProperty("content", "content", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: EditorTagData?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value.id)
        writer.name("content")
        stringAdapter.toJson(writer, value.content)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(EditorTagData)"
}
