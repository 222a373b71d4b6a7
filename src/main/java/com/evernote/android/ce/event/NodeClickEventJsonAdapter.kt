/*
 * Converts NodeClickEvent to and from a JSON object with an optional canCut flag and optional x, y
 * and width numbers. Every field may be absent or null and unknown keys are skipped, so {} reads
 * as all nulls. toJson writes all four keys in a fixed order.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class NodeClickEventJsonAdapter(
    moshi: Moshi
) : JsonAdapter<NodeClickEvent>() {
    /**
     * selectName returns the index in this list: 0 for canCut, and 1 to 3 for x, y and width.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("canCut", "x", "y", "width")
    private val nullableBooleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.javaObjectType,
            emptySet(), "canCut")
    /**
     * One boxed Double adapter reads all three coordinates, so an integer in the JSON such as 12
     * reads back as 12.0.
     */
    private val nullableDoubleAdapter: JsonAdapter<Double?> = moshi.adapter(Double::class.javaObjectType,
            emptySet(), "x")

    override fun fromJson(reader: JsonReader): NodeClickEvent {
        var canCut: Boolean? = null
        var x: Double? = null
        var y: Double? = null
        var width: Double? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> canCut = nullableBooleanAdapter.fromJson(reader)
                1 -> x = nullableDoubleAdapter.fromJson(reader)
                2 -> y = nullableDoubleAdapter.fromJson(reader)
                3 -> width = nullableDoubleAdapter.fromJson(reader)
            }
        }
        reader.endObject()
        // Named arguments keep x, y and width, which share the Double type, from being swapped by
        // position.
        return NodeClickEvent(
                canCut = canCut,
                x = x,
                y = y,
                width = width
        )
    }

    override fun toJson(writer: JsonWriter, value: NodeClickEvent?) {
        value ?: throw NullPointerException("value was null! Wrap in .nullSafe() to write " +
                "nullable values.")
        writer.beginObject()
        writer.name("canCut")
        nullableBooleanAdapter.toJson(writer, value.canCut)
        writer.name("x")
        nullableDoubleAdapter.toJson(writer, value.x)
        writer.name("y")
        nullableDoubleAdapter.toJson(writer, value.y)
        writer.name("width")
        nullableDoubleAdapter.toJson(writer, value.width)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(${"NodeClickEvent"})"
}
