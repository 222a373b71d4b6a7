/*
 * Converts SearchSimilarTagsEvent to and from JSON by hand, around its single tag string. fromJson
 * reads the keys into a local nullable variable and builds the event after the object closes.
 * toJson writes one tag key.
 */
package com.evernote.android.ce.memo

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util as JsonAdapterUtils

/**
 * Reads and writes SearchSimilarTagsEvent as a JSON object of its fields; unknown keys are skipped, and a missing
 * or null field fails.
 */
class SearchSimilarTagsEventJsonAdapter(moshi: Moshi) : JsonAdapter<SearchSimilarTagsEvent>() {
    /**
     * selectName gives 0 for tag and -1 for every other key, so an object such as
     * {"tag":"x","extra":1} reads as tag "x".
     */
    private val options: JsonReader.Options = JsonReader.Options.of("tag")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "tag")

    override fun fromJson(reader: JsonReader): SearchSimilarTagsEvent {
        var tag: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                // A later tag key replaces an earlier one.
                0 -> tag = stringAdapter.fromJson(reader) ?: throw JsonAdapterUtils.unexpectedNull("tag", "tag", reader)
            }
        }
        reader.endObject()
        // An object without tag, such as {}, fails here after the loop.
        return SearchSimilarTagsEvent(
            tag ?: throw JsonAdapterUtils.missingProperty("tag", "tag", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: SearchSimilarTagsEvent?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("tag")
        stringAdapter.toJson(writer, value.tag)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(SearchSimilarTagsEvent)"
}
