/*
 * Maps SetToolbarStatusData to and from a JSON object with the boolean members bold and
 * bulletlist. fromJson accepts the members in any order and keeps the last value seen for each. It
 * fails if either member is null or absent. toJson always writes bold first, then bulletlist.
 */
package com.evernote.android.ce.memo

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

import java.util.Objects

import com.squareup.moshi.internal.Util as JsonErrors

internal class SetToolbarStatusDataJsonAdapter(moshi: Moshi) : JsonAdapter<SetToolbarStatusData>() {
    /**
     * A name's index in this list is what selectName returns, matching the 0 and 1 branches below.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("bold", "bulletlist")
    /**
     * One boolean adapter is shared by both fields.
     */
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType!!, emptySet(), "bold")

    override fun fromJson(reader: JsonReader): SetToolbarStatusData {
        var bold: Boolean? = null
        var bulletlist: Boolean? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    bold = booleanAdapter.fromJson(reader)
                    // A JSON null such as {"bold":null} fails here at once rather than counting as
                    // absent.
                    if (bold == null) throw JsonErrors.unexpectedNull("bold", "bold", reader)
                }
                1 -> {
                    bulletlist = booleanAdapter.fromJson(reader)
                    if (bulletlist == null) throw JsonErrors.unexpectedNull("bulletlist", "bulletlist", reader)
                }
            }
        }
        reader.endObject()
        // Missing members are detected only after endObject, so {"bold":true} throws for
        // bulletlist.
        return SetToolbarStatusData(
            bold = bold ?: throw JsonErrors.missingProperty("bold", "bold", reader),
            bulletlist = bulletlist ?: throw JsonErrors.missingProperty("bulletlist", "bulletlist", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: SetToolbarStatusData?) {
        // The value!! below relies on this check.
        Objects.requireNonNull(value, "value was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("bold")
        booleanAdapter.toJson(writer, value!!.bold)
        writer.name("bulletlist")
        booleanAdapter.toJson(writer, value.bulletlist)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(SetToolbarStatusData)"
}
