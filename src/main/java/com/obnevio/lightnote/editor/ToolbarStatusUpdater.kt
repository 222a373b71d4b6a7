/*
 * Copies the bold and bullet-list flags from a toolbar status event into the editor's toolbar; the
 * Context argument is not used.
 */
package com.obnevio.lightnote.editor

import android.content.Context
import com.evernote.android.ce.memo.SetToolbarStatusData

private class ToolbarStatusUpdater(private val editor: MemoEditorComposer, private val editorEvent: SetToolbarStatusData) : (Context) -> Unit {

    override fun invoke(context: Context) {
        //同步粗体和列表状态
        editor.syncBoldState(editorEvent.bold)
        editor.syncLiState(editorEvent.bulletlist)
    }
}
