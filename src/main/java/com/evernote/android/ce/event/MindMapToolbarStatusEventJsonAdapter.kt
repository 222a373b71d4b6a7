/*
 * Converts MindMapToolbarStatusEvent to and from a JSON object of nine optional booleans and one
 * optional nested OpenNodeLinkEvent under "relatedUrl". fromJson starts every field at null and
 * fills only the keys present, so a partial status such as {"undo":true} yields undo = true and
 * all else null. No field is required, so building the event never throws for a missing key.
 * toJson writes all ten keys in declaration order.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class MindMapToolbarStatusEventJsonAdapter(
    moshi: Moshi
) : JsonAdapter<MindMapToolbarStatusEvent>() {
    /**
     * The order must match the when branches in fromJson, from index 0 for hidden through index 9
     * for relatedUrl.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("hidden", "canAddChild",
            "canAddSibling", "canDeleteNode", "canEditLink", "undo", "redo", "canIncreaseIndent",
            "canDecreaseIndent", "relatedUrl")
    /**
     * One boxed Boolean adapter serves all nine flags; using the object type rather than the
     * primitive lets a JSON null read back as null.
     */
    private val nullableBooleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.javaObjectType,
            emptySet(), "hidden")
    /**
     * Nested link objects are delegated to whatever adapter Moshi resolves for OpenNodeLinkEvent.
     */
    private val nullableOpenNodeLinkEventAdapter: JsonAdapter<OpenNodeLinkEvent?> =
            moshi.adapter(OpenNodeLinkEvent::class.java, emptySet(), "relatedUrl")

    override fun fromJson(reader: JsonReader): MindMapToolbarStatusEvent {
        var hidden: Boolean? = null
        var canAddChild: Boolean? = null
        var canAddSibling: Boolean? = null
        var canDeleteNode: Boolean? = null
        var canEditLink: Boolean? = null
        var undo: Boolean? = null
        var redo: Boolean? = null
        var canIncreaseIndent: Boolean? = null
        var canDecreaseIndent: Boolean? = null
        var relatedUrl: OpenNodeLinkEvent? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // Keys outside the list return -1 and are skipped along with their whole value, nested
            // objects included; a repeated key keeps its last value.
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> hidden = nullableBooleanAdapter.fromJson(reader)
                1 -> canAddChild = nullableBooleanAdapter.fromJson(reader)
                2 -> canAddSibling = nullableBooleanAdapter.fromJson(reader)
                3 -> canDeleteNode = nullableBooleanAdapter.fromJson(reader)
                4 -> canEditLink = nullableBooleanAdapter.fromJson(reader)
                5 -> undo = nullableBooleanAdapter.fromJson(reader)
                6 -> redo = nullableBooleanAdapter.fromJson(reader)
                7 -> canIncreaseIndent = nullableBooleanAdapter.fromJson(reader)
                8 -> canDecreaseIndent = nullableBooleanAdapter.fromJson(reader)
                9 -> relatedUrl = nullableOpenNodeLinkEventAdapter.fromJson(reader)
            }
        }
        reader.endObject()
        // Named arguments map each local to its constructor parameter, so locals that share the
        // Boolean type cannot be swapped by position.
        return MindMapToolbarStatusEvent(
                hidden = hidden,
                canAddChild = canAddChild,
                canAddSibling = canAddSibling,
                canDeleteNode = canDeleteNode,
                canEditLink = canEditLink,
                undo = undo,
                redo = redo,
                canIncreaseIndent = canIncreaseIndent,
                canDecreaseIndent = canDecreaseIndent,
                relatedUrl = relatedUrl
        )
    }

    override fun toJson(writer: JsonWriter, value: MindMapToolbarStatusEvent?) {
        // Only a null event itself is rejected; wrap the adapter with nullSafe to accept one.
        value ?: throw NullPointerException("value was null! Wrap in .nullSafe() to write " +
                "nullable values.")
        writer.beginObject()
        // Keys are written even when their value is null, so the output always has all ten names.
        writer.name("hidden")
        nullableBooleanAdapter.toJson(writer, value.hidden)
        writer.name("canAddChild")
        nullableBooleanAdapter.toJson(writer, value.canAddChild)
        writer.name("canAddSibling")
        nullableBooleanAdapter.toJson(writer, value.canAddSibling)
        writer.name("canDeleteNode")
        nullableBooleanAdapter.toJson(writer, value.canDeleteNode)
        writer.name("canEditLink")
        nullableBooleanAdapter.toJson(writer, value.canEditLink)
        writer.name("undo")
        nullableBooleanAdapter.toJson(writer, value.undo)
        writer.name("redo")
        nullableBooleanAdapter.toJson(writer, value.redo)
        writer.name("canIncreaseIndent")
        nullableBooleanAdapter.toJson(writer, value.canIncreaseIndent)
        writer.name("canDecreaseIndent")
        nullableBooleanAdapter.toJson(writer, value.canDecreaseIndent)
        writer.name("relatedUrl")
        nullableOpenNodeLinkEventAdapter.toJson(writer, value.relatedUrl)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(${"MindMapToolbarStatusEvent"})"
}
