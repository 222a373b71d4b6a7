/*
 * Converts MindMapBlockRectInfo to and from a JSON object with four required integer keys.
 * fromJson collects each key into a nullable local as the reader walks the object. It builds the
 * class only once all four are set, so a missing or null key throws instead of defaulting to zero.
 * toJson writes the same four keys in a fixed order.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

import com.squareup.moshi.internal.Util as JsonErrors

class MindMapBlockRectInfoJsonAdapter(
    moshi: Moshi
) : JsonAdapter<MindMapBlockRectInfo>() {
    /**
     * The position of each name here is the number selectName returns, and the when branches in
     * fromJson rely on it; reordering one without the other swaps fields.
     */
    private val options: JsonReader.Options =
            JsonReader.Options.of("width", "height", "left", "top")
    private val intAdapter: JsonAdapter<Int> = moshi.adapter<Int>(Int::class.javaPrimitiveType!!, emptySet(),
            "width")

    override fun fromJson(reader: JsonReader): MindMapBlockRectInfo {
        var width: Int? = null
        var height: Int? = null
        var left: Int? = null
        var top: Int? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // Unknown keys give -1 and are skipped along with their value, and a repeated key
            // overwrites the earlier value. For example,
            // {"width":10,"height":20,"left":0,"top":5,"z":1} yields (10, 20, 0, 5).
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> width = intAdapter.fromJson(reader) ?:
                        throw JsonErrors.unexpectedNull("width", "width", reader)
                1 -> height = intAdapter.fromJson(reader) ?:
                        throw JsonErrors.unexpectedNull("height", "height", reader)
                2 -> left = intAdapter.fromJson(reader) ?:
                        throw JsonErrors.unexpectedNull("left", "left", reader)
                3 -> top = intAdapter.fromJson(reader) ?:
                        throw JsonErrors.unexpectedNull("top", "top", reader)
            }
        }
        reader.endObject()
        // These checks run after endObject, so missingProperty names the first absent key, taken
        // in width, height, left, top order.
        return MindMapBlockRectInfo(
                width ?: throw JsonErrors.missingProperty("width", "width", reader),
                height ?: throw JsonErrors.missingProperty("height", "height", reader),
                left ?: throw JsonErrors.missingProperty("left", "left", reader),
                top ?: throw JsonErrors.missingProperty("top", "top", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: MindMapBlockRectInfo?) {
        value ?: throw NullPointerException("value was null! Wrap in .nullSafe() to write " +
                "nullable values.")
        writer.beginObject()
        writer.name("width")
        intAdapter.toJson(writer, value.width)
        writer.name("height")
        intAdapter.toJson(writer, value.height)
        writer.name("left")
        intAdapter.toJson(writer, value.left)
        writer.name("top")
        intAdapter.toJson(writer, value.top)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(${"MindMapBlockRectInfo"})"
}
