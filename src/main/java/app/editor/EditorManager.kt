/*
 * Tracks the active editor variant and loads the matching page into a WebView. The current editor
 * lives in a BehaviorRelay that selectEditor and chooseEditor push into. enabledEditors limits
 * where selectEditor may land, and WebViewVersionConsumer narrows it once the WebView version
 * resolves. loadEditor builds an EditorWrapper for the variant and passes it an
 * EditorLoadCallback, which calls showToast and then a WebViewLoadCallback that calls loadUrl.
 */
package app.editor

import android.annotation.SuppressLint
import android.content.Context
import android.text.TextUtils
import android.webkit.WebView
import android.widget.Toast
import app.provider.ReleaseChannel
import com.evernote.android.ce.webview.JsWebView
import com.jakewharton.rxrelay2.BehaviorRelay
import com.obnevio.lightnote.R
import loader.ClassicEditorWrapper
import loader.DefaultEditorWrapper
import loader.EditorResolver
import loader.EditorUrlCallback
import loader.EditorWrapper
import loader.LatestEditorWrapper
import loader.UnoEditorWrapper
import app.device.LogcatLogger
import util.nextEnum
import android.util.Log

@SuppressLint("CheckResult")
class EditorManager(
    private val context: Context,
    webViewVersionResolver: JsWebView,
    releaseChannel: ReleaseChannel,
    internal val resolver: EditorResolver
) {

    /**
     * Loads the received URL plus suffix. When that URL is null or empty it uses editor.fileUrl
     * instead, so a failed CE_CLASSIC load with suffix s loads the bundled classic asset path
     * followed by s.
     */
    class WebViewLoadCallback(
        private val editor: Editor, private val view: WebView, private val suffix: String
    ) : EditorUrlCallback {
        override fun onUrlReady(s: String?) {
            view.loadUrl(StringBuilder().apply {
                append(if (TextUtils.isEmpty(s)) editor.fileUrl else s)
                append(suffix)
            }.toString())
        }
    }

    /**
     * Assigned in loadEditor just before load runs, so EditorLoadCallback can read it. Reading it
     * before any loadEditor call has passed shouldLoadEditor throws.
     */
    internal lateinit var editorWrapper: EditorWrapper

    private val editorRelay = BehaviorRelay.create<Editor>()

    /**
     * Holds a key for every Editor constant, which makes the non-null assertion in isEnabled hold.
     * NODE_BIDI, NODE_GRAPH, QUICK_NOTE and KOLLECTOR_DETAIL are never set to true here.
     */
    internal val enabledEditors = Editor.values().associateWith { false }.toMutableMap()

    val currentEditor: Editor
        get() = editorRelay.value ?: Editor.defaultEditor

    init {

        enabledEditors.apply {
            this[Editor.CE_UNO] = true
            this[Editor.NATIVE] = true
            this[Editor.MIND_MAP] = true
            this[Editor.SUPERNOTE_TEMPLATE] = true
            this[Editor.LATEX] = true
            this[Editor.CE_CLASSIC] = true
            this[Editor.CE_UNO_DOWNLOAD_LATEST] = true
        }

        // An RTL resource flag switches the starting editor from CE_UNO to NATIVE.
        val defaultEditor =
            if (context.resources.getBoolean(R.bool.ce_is_rtl)) Editor.NATIVE else Editor.defaultEditor
        if (LogcatLogger.isLoggable(Log.INFO, null)) {
            LogcatLogger.log(Log.INFO, null, null, "Initial editor is $defaultEditor, RTL ${context.resources.getBoolean(R.bool.ce_is_rtl)}")
        }
        selectEditor(defaultEditor)

        // Subscribed after the initial selection so the consumer can move off CE_UNO if the
        // WebView cannot run it.
        webViewVersionResolver.resolveVersion().subscribe(WebViewVersionConsumer(this))

        // The relay replays its latest value to this late subscriber, so the editor current at
        // this point is logged too. distinctUntilChanged suppresses repeated identical selections.
        editorRelay.distinctUntilChanged().subscribe(EditorChangeLogger)
    }

    internal fun showToast(editor: Editor, editorWrapper: EditorWrapper, resolver: EditorResolver, fileUrl: String?, toast: String) {
        // A toast appears only for a non-empty URL that differs from the bundled path, so
        // failures, which pass an empty URL, never show one.
        if (!TextUtils.isEmpty(fileUrl) && fileUrl != Editor.fileUrlOf(editor)) {
            val editorName = when (editor) {
                Editor.CE_UNO -> resolver.unoVersion()
                Editor.CE_CLASSIC -> resolver.classicVersion()
                Editor.NATIVE -> resolver.latestVersion()
                Editor.CE_UNO_DOWNLOAD_LATEST -> resolver.latestVersion()
                else -> resolver.defaultVersion()
            }
            Toast.makeText(context, "${editor.toString()}=$editorName, 下载$toast", Toast.LENGTH_SHORT).show()
        }
    }

    internal fun isEnabled(variant: Editor): Boolean {
        return enabledEditors[variant]!!
    }

    fun loadEditor(editor: Editor, webview: WebView, suffix: String) {
        // 当前设备应该加载壳页面且还保持连接状态。
        if (!resolver.shouldLoadEditor()) {
            return
        }
        val webViewLoadCallback = WebViewLoadCallback(editor, webview, suffix)
        // NATIVE and CE_UNO_DOWNLOAD_LATEST share LatestEditorWrapper, differing only in its
        // boolean argument. All variants outside the four listed use DefaultEditorWrapper.
        editorWrapper = when(editor) {
            Editor.CE_UNO -> UnoEditorWrapper(editor, resolver)
            Editor.CE_CLASSIC -> ClassicEditorWrapper(editor, resolver)
            Editor.NATIVE -> LatestEditorWrapper(editor, resolver, true)
            Editor.CE_UNO_DOWNLOAD_LATEST -> LatestEditorWrapper(editor, resolver, false)
            else -> DefaultEditorWrapper(editor, resolver)
        }
        editorWrapper.load(EditorLoadCallback(this, editor, webViewLoadCallback))
    }

    fun selectEditor(editor: Editor): Editor {
        var selectedEditor = editor
        // Step forward until an enabled editor is found
        while (!isEnabled(selectedEditor)) {
            selectedEditor = selectedEditor.nextEnum()
        }
        editorRelay.accept(selectedEditor)
        return selectedEditor
    }

    fun chooseEditor(): Editor {
        return when {
            // Toggles between the web and native editors. Any isCe editor, such as MIND_MAP,
            // switches to NATIVE. Otherwise CE_UNO is chosen if enabled, then CE_CLASSIC, then
            // NATIVE. Unlike selectEditor, the result is published without walking past disabled
            // entries.
            currentEditor.isCe -> Editor.NATIVE
            isEnabled(Editor.CE_UNO) -> Editor.CE_UNO
            isEnabled(Editor.CE_CLASSIC) -> Editor.CE_CLASSIC
            else -> Editor.NATIVE
        }.apply {
            editorRelay.accept(this)
        }
    }
}
