/*
 * Memo event reporting the editor's content state, with a conversion into MemoEditorContentData.
 */
package com.evernote.android.ce.memo

import androidx.annotation.Keep
import com.squareup.moshi.JsonClass

@Keep
@JsonClass(generateAdapter = true)
class OnContentStatusChangeEvent(
  val isEmpty: Boolean,
  val content: String,
  val snippetContent: String,
  val images: List<EditorImageData>? = null,
  val tags: List<EditorTagData>? = null,
  val hasReference: Boolean = false,
) : MemoEvent() {
  /**
   * Size is 0 when isEmpty is set and content length otherwise. The hasReference argument only
   * overrides when true, so false keeps this event's own flag. For example, isEmpty=false with
   * content "abc" gives size 3.
   */
  fun toEditorContentData(hasReference: Boolean = false): MemoEditorContentData {
    return MemoEditorContentData(
      content,
      snippetContent,
      true,
      images = images,
      tag = tags,
      size = if (isEmpty) 0 else content.length,
      hasReference = if (!hasReference) this.hasReference else hasReference,
    )
  }
}
