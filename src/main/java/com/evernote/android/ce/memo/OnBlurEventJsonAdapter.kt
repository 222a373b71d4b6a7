/*
 * Reads and writes OnBlurEvent as a JSON object with no fields. fromJson discards every name and
 * value inside the object and then returns a new OnBlurEvent, so any keys in the input are
 * ignored. toJson writes an empty object and throws on a null value.
 */
package com.evernote.android.ce.memo

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class OnBlurEventJsonAdapter(moshi: Moshi) : JsonAdapter<OnBlurEvent>() {
  /**
   * No names are registered, so selectName can never match and every key takes the skip branch.
   */
  private val options: JsonReader.Options = JsonReader.Options.of()

  override fun fromJson(reader: JsonReader): OnBlurEvent? {
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        else -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return OnBlurEvent()
  }

  override fun toJson(writer: JsonWriter, value: OnBlurEvent?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.endObject()
  }

  override fun toString(): String = "GeneratedJsonAdapter(OnBlurEvent)"
}
