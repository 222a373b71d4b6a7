/*
 * Connects an editor load result to the URL callback: it shows the status toast, records the URL
 * on the editor, then forwards it.
 */
package app.editor

import loader.EditorLoadListener
import loader.EditorUrlCallback

class EditorLoadCallback(private val manager: EditorManager, private val editor: Editor, private val callback: EditorUrlCallback): EditorLoadListener {
    override fun onFailure() {
        manager.showToast(editor, manager.editorWrapper, manager.resolver, "", "失败")
        // Restores the bundled path and passes an empty string, so WebViewLoadCallback falls back
        // to that restored fileUrl.
        editor.fileUrl = Editor.fileUrlOf(editor)
        callback.onUrlReady("")
    }

    override fun onSuccess(fileUrl: String) {
        manager.showToast(editor, manager.editorWrapper, manager.resolver, fileUrl, "成功")
        editor.fileUrl = fileUrl
        callback.onUrlReady(fileUrl)
    }
}
