/*
 * Converts OnReferenceClickEvent to and from JSON using the keys id and isVoice. fromJson requires
 * id and treats isVoice as optional, tracking its presence in a bit mask. It then builds the event
 * through the cached synthetic default-argument constructor, so an absent isVoice gets the
 * declared default. toJson always writes both keys.
 */
package com.evernote.android.ce.memo

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util as JsonUtil
import java.lang.reflect.Constructor

class OnReferenceClickEventJsonAdapter(moshi: Moshi) : JsonAdapter<OnReferenceClickEvent>() {
  /**
   * Index 0 is id and index 1 is isVoice. Index 1 maps to mask bit 1 below.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "isVoice")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "id")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java,
      emptySet(), "isVoice")

  /**
   * Holds the reflective constructor after the first parse so later calls skip the lookup.
   */
  @Volatile
  private var constructorRef: Constructor<OnReferenceClickEvent>? = null

  override fun fromJson(reader: JsonReader): OnReferenceClickEvent? {
    var id: String? = null
    var isVoice = false
    // A set bit tells the constructor to use that parameter's default value
    var mask = 0xffffffff.toInt()
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
        0 -> id = stringAdapter.fromJson(reader)?:
            throw JsonUtil.unexpectedNull("id", "id", reader)
        1 -> {
          val isVoicePrimitive = booleanAdapter.fromJson(reader)?:
          throw JsonUtil.unexpectedNull("isVoice", "isVoice", reader)
          isVoice = isVoicePrimitive
          // Clearing bit 1 (0x2) tells the constructor to use the parsed value. With isVoice
          // present, the mask becomes 0xfffffffd; when absent, the mask stays 0xffffffff and the
          // default false applies.
          mask = mask and 0xfffffffd.toInt()
        }
      }
    }
    reader.endObject()
    // The mask parameter is looked up as primitive int, followed by the DefaultConstructorMarker
    // type.
    val localConstructor: Constructor<OnReferenceClickEvent> = this.constructorRef ?:
        OnReferenceClickEvent::class.java.getDeclaredConstructor(String::class.java,
        Boolean::class.java, Int::class.javaPrimitiveType, JsonUtil.DEFAULT_CONSTRUCTOR_MARKER)
        .also { this.constructorRef = it }
    // A missing id throws missingProperty after the object is fully read. The final null fills the
    // marker parameter.
    return localConstructor.newInstance(
        id ?: throw JsonUtil.missingProperty("id", "id", reader),
        isVoice,
        mask,
        null
    )
  }

  override fun toJson(writer: JsonWriter, value: OnReferenceClickEvent?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    stringAdapter.toJson(writer, value.id)
    writer.name("isVoice")
    booleanAdapter.toJson(writer, value.isVoice)
    writer.endObject()
  }

  override fun toString(): String = "GeneratedJsonAdapter(OnReferenceClickEvent)"
}
