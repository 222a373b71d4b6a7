/*
 * Declares the callbacks an editor host implements to hear lifecycle, focus, keyboard, content and
 * link events and to apply height, emptiness, read-only state, HTML or images; members with empty
 * default bodies are optional.
 */
package com.obnevio.lightnote.editor

import com.evernote.android.ce.memo.EditorImageData
import com.evernote.android.ce.memo.OnContentStatusChangeEvent
import com.evernote.android.ce.memo.OnReadyEvent

interface EditorCallbacks {
    fun onReload() {}
    fun onReady(editorEvent: OnReadyEvent)
    fun onFocus()
    fun onBlur()
    fun onLoaded()
    fun onKeyboardShown()
    fun onKeyboardHidden()
    fun onSaveRequested()
    fun onEditorClosed()
    fun onContentStatusChanged(event: OnContentStatusChangeEvent)
    fun onUrlClicked(url: String)
    fun setTagState(tagName: String, selected: Boolean) {}
    /**
     * SaveButtonUpdater calls this with the same flag it uses to disable the save button.
     */
    fun setEmptyState(empty: Boolean)
    /**
     * Receives pixels: HeightChangeRunnable multiplies the reported height by the WebView scale
     * before calling this.
     */
    fun setEditorHeight(height: Int)
    fun setReadOnly(readOnly: Boolean)
    fun insertHtml(html: String)

    fun addImage(image: EditorImageData)

    fun onReferenceClick(id: String, isVoice: Boolean)

    // Editor events and toolbar taps that a screen may answer; by default they change nothing.
    fun onEditorClick() {}
    fun onTagsUpdated() {}
    fun onBelvoRoClick(id: String) {}
}
