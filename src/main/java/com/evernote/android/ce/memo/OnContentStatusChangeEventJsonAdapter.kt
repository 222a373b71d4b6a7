/*
 * Converts OnContentStatusChangeEvent to and from JSON with six keys. fromJson reads the values
 * into locals and records in a bit mask which defaulted parameters were present. It then calls the
 * Kotlin synthetic default-argument constructor through reflection and caches that constructor
 * after the first lookup. toJson writes the six properties in constructor order through the same
 * delegate adapters.
 */
package com.evernote.android.ce.memo

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util as JsonUtil
import java.lang.reflect.Constructor

class OnContentStatusChangeEventJsonAdapter(moshi: Moshi) : JsonAdapter<OnContentStatusChangeEvent>() {
  /**
   * Option indexes 0 to 5 match the constructor parameter positions, and the mask bits below rely
   * on that order.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("isEmpty", "content",
      "snippetContent", "images", "tags", "hasReference")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java,
      emptySet(), "isEmpty")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "content")

  private val nullableListOfEditorImageDataAdapter: JsonAdapter<List<EditorImageData>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, EditorImageData::class.java),
      emptySet(), "images")

  private val nullableListOfEditorTagDataAdapter: JsonAdapter<List<EditorTagData>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, EditorTagData::class.java),
      emptySet(), "tags")

  /**
   * Caches the reflective constructor lookup; the volatile write makes a stored value visible to
   * other threads.
   */
  @Volatile
  private var constructorRef: Constructor<OnContentStatusChangeEvent>? = null

  override fun fromJson(reader: JsonReader): OnContentStatusChangeEvent? {
    var isEmpty: Boolean? = null
    var content: String? = null
    var snippetContent: String? = null
    var images: List<EditorImageData>? = null
    var tags: List<EditorTagData>? = null
    var hasReference = false
    // A set bit tells the constructor to use that parameter's default value
    var mask = 0xffffffff.toInt()
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          // An explicit JSON null for a non-null field throws unexpectedNull here. An absent key
          // is reported later as missingProperty.
          val isEmptyPrimitive = booleanAdapter.fromJson(reader)?:
                        throw JsonUtil.unexpectedNull("isEmpty", "isEmpty", reader)
          isEmpty = isEmptyPrimitive
        }
        1 -> content = stringAdapter.fromJson(reader)?:
            throw JsonUtil.unexpectedNull("content", "content", reader)
        2 -> snippetContent = stringAdapter.fromJson(reader)?:
          throw JsonUtil.unexpectedNull("snippetContent", "snippetContent", reader)
        3 -> {
          images = nullableListOfEditorImageDataAdapter.fromJson(reader)
          // Clearing bit 3 (0x8) passes images explicitly, even when it was JSON null. If only
          // images arrives among the optional keys, the mask ends as 0xfffffff7 and tags and
          // hasReference take their defaults.
          mask = mask and 0xfffffff7.toInt()
        }
        4 -> {
          tags = nullableListOfEditorTagDataAdapter.fromJson(reader)
          mask = mask and 0xffffffef.toInt()
        }
        5 -> {
          val hasReferencePrimitive = booleanAdapter.fromJson(reader)?:
          throw JsonUtil.unexpectedNull("hasReference", "hasReference", reader)
          hasReference = hasReferencePrimitive
          mask = mask and 0xffffffdf.toInt()
        }
      }
    }
    reader.endObject()
    // The signature has the six properties, then the int mask, then the marker type. Concurrent
    // first calls may each look it up and store an equivalent constructor.
    val localConstructor: Constructor<OnContentStatusChangeEvent> = this.constructorRef ?:
        OnContentStatusChangeEvent::class.java.getDeclaredConstructor(Boolean::class.java,
        String::class.java, String::class.java, List::class.java, List::class.java,
        Boolean::class.java, Int::class.java, JsonUtil.DEFAULT_CONSTRUCTOR_MARKER)
        .also { this.constructorRef = it }
    // Required properties are checked only after the whole object is read, so a missing key fails
    // after reading ends.
    val localIsEmpty = isEmpty ?: throw JsonUtil.missingProperty("isEmpty",
        "isEmpty", reader)
    val localContent = content ?: throw JsonUtil.missingProperty("content",
        "content", reader)
    val localSnippetContent = snippetContent ?: throw JsonUtil.missingProperty("snippetContent",
        "snippetContent", reader)
    // The trailing null fills the DefaultConstructorMarker slot. hasReference is passed as false
    // when absent, but its set mask bit makes the constructor use the declared default.
    return localConstructor.newInstance(localIsEmpty, localContent, localSnippetContent, images,
        tags, hasReference, mask, null)
  }

  /**
   * A null value throws instead of writing JSON null. Callers wanting null support must wrap the
   * adapter with nullSafe().
   */
  override fun toJson(writer: JsonWriter, value: OnContentStatusChangeEvent?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("isEmpty")
    booleanAdapter.toJson(writer, value.isEmpty)
    writer.name("content")
    stringAdapter.toJson(writer, value.content)
    writer.name("snippetContent")
    stringAdapter.toJson(writer, value.snippetContent)
    writer.name("images")
    nullableListOfEditorImageDataAdapter.toJson(writer, value.images)
    writer.name("tags")
    nullableListOfEditorTagDataAdapter.toJson(writer, value.tags)
    writer.name("hasReference")
    booleanAdapter.toJson(writer, value.hasReference)
    writer.endObject()
  }

  override fun toString(): String = "GeneratedJsonAdapter(OnContentStatusChangeEvent)"
}
