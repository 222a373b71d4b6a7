/*
 * Runnable that hands a height-change event to the editor's listener as a pixel height, doing
 * nothing when no listener is set.
 */
package com.obnevio.lightnote.editor

import com.evernote.android.ce.memo.MemoEvent
import com.evernote.android.ce.memo.OnHeightChangeEvent

internal class HeightChangeRunnable(private val editor: MemoEditorComposer, private val event: MemoEvent) : Runnable {

    override fun run() {
        editor.editorListener?.let {
            val heightData = event as OnHeightChangeEvent
            // The event must be an OnHeightChangeEvent; e.g. scale 1.5 and height 301 give 451.5,
            // truncated to 451.
            it.setEditorHeight((editor.mWebView.scale * heightData.height).toInt())
        }
    }

}
