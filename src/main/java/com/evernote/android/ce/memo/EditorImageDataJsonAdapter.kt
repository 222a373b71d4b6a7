/*
 * Converts EditorImageData to and from JSON by hand. fromJson matches each key against a fixed
 * option list and keeps what it reads in local nullable variables, then builds the value once the
 * object closes. toJson writes id and then url.
 */
package com.evernote.android.ce.memo

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util as JsonAdapterUtils

/**
 * Reads and writes EditorImageData as a JSON object of its fields; unknown keys are skipped, and a missing
 * or null field fails.
 */
class EditorImageDataJsonAdapter(moshi: Moshi) : JsonAdapter<EditorImageData>() {
    /**
     * selectName returns the index of a listed key, 0 for id and 1 for url, or -1 for any other
     * key.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "url")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "id")

    override fun fromJson(reader: JsonReader): EditorImageData {
        var id: String? = null
        var url: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                // A repeated key is read again, and its last value is kept.
                0 -> id = stringAdapter.fromJson(reader) ?: throw JsonAdapterUtils.unexpectedNull("id", "id", reader)
                1 -> url = stringAdapter.fromJson(reader) ?: throw JsonAdapterUtils.unexpectedNull("url", "url", reader)
            }
        }
        reader.endObject()
        // The missing-field checks run only after the whole object is read, so the keys may come
        // in any order.
        return EditorImageData(
            id ?: throw JsonAdapterUtils.missingProperty("id", "id", reader),
            url ?: throw JsonAdapterUtils.missingProperty("url", "url", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: EditorImageData?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value.id)
        writer.name("url")
        stringAdapter.toJson(writer, value.url)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(EditorImageData)"
}
