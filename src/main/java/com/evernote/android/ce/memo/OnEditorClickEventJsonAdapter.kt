/*
 * Handles JSON for OnEditorClickEvent, which has no properties. fromJson walks the object and
 * skips every name and value. After closing the object, it returns a new OnEditorClickEvent, so
 * input keys never affect the result. toJson writes an empty object and throws on a null value.
 */
package com.evernote.android.ce.memo

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class OnEditorClickEventJsonAdapter(moshi: Moshi) : JsonAdapter<OnEditorClickEvent>() {
  /**
   * An empty option set makes selectName return -1 for each key, which sends it to the skip
   * branch.
   */
  private val options: JsonReader.Options = JsonReader.Options.of()

  override fun fromJson(reader: JsonReader): OnEditorClickEvent? {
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
    return OnEditorClickEvent()
  }

  override fun toJson(writer: JsonWriter, value: OnEditorClickEvent?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.endObject()
  }

  override fun toString(): String = "GeneratedJsonAdapter(OnEditorClickEvent)"
}
