/*
 * Receives the resolved WebView version from EditorManager's init subscription and uses it to
 * update enabledEditors. CE_UNO, MIND_MAP, LATEX and CE_UNO_DOWNLOAD_LATEST follow isCeSupported,
 * while the other entries keep the values set in EditorManager's init. If CE_UNO becomes disabled
 * while it is current, the manager moves to another editor.
 */
package app.editor

import com.evernote.android.ce.webview.WebViewVersion
import io.reactivex.functions.Consumer
import app.device.LogcatLogger
import util.nextEnum
import android.util.Log

class WebViewVersionConsumer<T>(private val manager: EditorManager) : Consumer<T> {
    override fun accept(t: T) {
        val versionInfo = t as WebViewVersion

        with(manager.enabledEditors) {
            this[Editor.CE_UNO] = versionInfo.isCeSupported()
            this[Editor.MIND_MAP] = versionInfo.isCeSupported()
            this[Editor.LATEX] = versionInfo.isCeSupported()
            this[Editor.CE_UNO_DOWNLOAD_LATEST] = versionInfo.isCeSupported()

            // Move away from the web editor when the WebView cannot run it
            if (!manager.isEnabled(Editor.CE_UNO) && manager.currentEditor == Editor.CE_UNO) {
                // selectEditor keeps stepping if the editor reached here is also disabled.
                manager.selectEditor(manager.currentEditor.nextEnum())
            }
        }

        if (LogcatLogger.isLoggable(Log.INFO, null)) {
            LogcatLogger.log(Log.INFO, null, null, "WebView version loaded $versionInfo")
        }
    }
}
