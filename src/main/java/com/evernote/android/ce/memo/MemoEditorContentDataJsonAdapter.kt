/*
 * Reads and writes MemoEditorContentData as a JSON object whose keys match its eight properties.
 * fromJson stores each value it finds in a local and clears one bit in mask0 for each property
 * seen. It then calls the class's defaults-aware constructor through reflection, so every absent
 * property gets its declared default. That constructor is looked up once and cached in
 * constructorRef. toJson writes all eight keys in declaration order.
 */
package com.evernote.android.ce.memo

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import java.lang.reflect.Constructor
import com.squareup.moshi.internal.Util as JsonAdapterUtils

class MemoEditorContentDataJsonAdapter(moshi: Moshi) : JsonAdapter<MemoEditorContentData>() {
    /**
     * Volatile, so a constructor cached by one thread is visible to other threads. Two threads
     * racing on a first call may both look it up, and either result works.
     */
    @Volatile
    private var constructorRef: Constructor<MemoEditorContentData>? = null

    /**
     * The order here fixes the indexes used by the when in fromJson, and those indexes also map to
     * bits 0 to 7 of mask0.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "content", "snippetContent", "isContentUpdated", "isImagesUpdated", "images", "tag",
        "size", "hasReference"
    )

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "content")
    private val booleanAdapter: JsonAdapter<Boolean> =
        moshi.adapter(Boolean::class.javaPrimitiveType, emptySet(), "isContentUpdated")
    private val nullableListOfEditorImageDataAdapter: JsonAdapter<List<EditorImageData>?> =
        moshi.adapter(
            Types.newParameterizedType(
                List::class.java,
                EditorImageData::class.java
            ), emptySet(), "images"
        )
    private val nullableListOfEditorTagDataAdapter: JsonAdapter<List<EditorTagData>?> =
        moshi.adapter(
            Types.newParameterizedType(
                List::class.java,
                EditorTagData::class.java
            ), emptySet(), "tag"
        )
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(), "size")

    @Suppress("DEPRECATION")
    override fun fromJson(reader: JsonReader): MemoEditorContentData {
        // These start values for the non-null primitives are only placeholders. While a property's
        // bit stays set, the constructor replaces the value with the declared default: true for
        // the two update flags, 0 for size and false for hasReference.
        var isContentUpdated = false
        var size = 0
        reader.beginObject()
        // Each field read from JSON clears its bit; fields whose bit stays set take the constructor default.
        var mask0 = -1
        var content: String? = null
        var snippetContent: String? = null
        var images: List<EditorImageData>? = null
        var tag: List<EditorTagData>? = null
        var isImagesUpdated = isContentUpdated
        var hasReference = isImagesUpdated
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // An explicit JSON null still clears the bit, so "content": null gives a null
                    // content, while a missing key gives the default empty string.
                    content = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    snippetContent = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    // Non-null properties reject an explicit JSON null with an unexpected-null
                    // error instead of falling back to the default.
                    isContentUpdated = booleanAdapter.fromJson(reader)
                        ?: throw JsonAdapterUtils.unexpectedNull(
                            "isContentUpdated",
                            "isContentUpdated",
                            reader
                        )
                    mask0 = mask0 and 0xfffffffb.toInt()
                }

                3 -> {
                    isImagesUpdated = booleanAdapter.fromJson(reader)
                        ?: throw JsonAdapterUtils.unexpectedNull(
                            "isImagesUpdated",
                            "isImagesUpdated",
                            reader
                        )
                    mask0 = mask0 and 0xfffffff7.toInt()
                }

                4 -> {
                    images = nullableListOfEditorImageDataAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffef.toInt()
                }
                5 -> {
                    tag = nullableListOfEditorTagDataAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffdf.toInt()
                }
                6 -> {
                    // For example, {"size":3} clears only bit 6, leaving mask0 as 0xffffffbf, so
                    // the constructor takes size 3 and uses the defaults for the other seven
                    // properties.
                    size = intAdapter.fromJson(reader) ?: throw JsonAdapterUtils.unexpectedNull("size", "size", reader)
                    mask0 = mask0 and 0xffffffbf.toInt()
                }
                7 -> {
                    hasReference = booleanAdapter.fromJson(reader)
                        ?: throw JsonAdapterUtils.unexpectedNull(
                            "hasReference",
                            "hasReference",
                            reader
                        )
                    mask0 = mask0 and 0xffffff7f.toInt()
                }
            }
        }
        reader.endObject()
        // Looks up the synthetic constructor that takes the eight properties plus an int bit mask
        // and a marker argument; the mask tells it which parameters to replace with their
        // defaults.
        val localConstructor: Constructor<MemoEditorContentData> = this.constructorRef
            ?: MemoEditorContentData::class.java.getDeclaredConstructor(
                String::class.java,
                String::class.java,
                Boolean::class.javaPrimitiveType,
                Boolean::class.javaPrimitiveType,
                List::class.java,
                List::class.java,
                Int::class.javaPrimitiveType,
                Boolean::class.javaPrimitiveType,
                Int::class.javaPrimitiveType,
                JsonAdapterUtils.DEFAULT_CONSTRUCTOR_MARKER
            ).also { this.constructorRef = it }
        // The trailing null fills the marker parameter, which only serves to give this constructor
        // a distinct signature.
        return localConstructor.newInstance(
            content,
            snippetContent,
            isContentUpdated,
            isImagesUpdated,
            images,
            tag,
            size,
            hasReference,
            mask0,
            null
        )
    }

    override fun toJson(writer: JsonWriter, value: MemoEditorContentData?) {
        // Null input is refused rather than written as JSON null; callers that need nulls go
        // through nullSafe(), as the message says.
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Nullable properties go through nullable adapters, so a null content, snippet or list is
        // passed to the writer as a null value instead of failing.
        writer.beginObject()
        writer.name("content")
        nullableStringAdapter.toJson(writer, value.content)
        writer.name("snippetContent")
        nullableStringAdapter.toJson(writer, value.snippetContent)
        writer.name("isContentUpdated")
        booleanAdapter.toJson(writer, value.isContentUpdated)
        writer.name("isImagesUpdated")
        booleanAdapter.toJson(writer, value.isImagesUpdated)
        writer.name("images")
        nullableListOfEditorImageDataAdapter.toJson(writer, value.images)
        writer.name("tag")
        nullableListOfEditorTagDataAdapter.toJson(writer, value.tag)
        writer.name("size")
        intAdapter.toJson(writer, value.size)
        writer.name("hasReference")
        booleanAdapter.toJson(writer, value.hasReference)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(MemoEditorContentData)"
}
