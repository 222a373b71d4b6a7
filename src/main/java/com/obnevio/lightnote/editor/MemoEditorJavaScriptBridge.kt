/*
 * Sends editor commands into the memo editor page and carries their answers back.
 * execCommandCallback and queryCommandValue give each call a fresh id, register the callback under
 * that id and queue a script on a JavascriptExecutor. The page answers through commandExecuted,
 * sendData, sendState or commandEnabled with the same id, and the matching CallbackRegistry
 * receives the result. When the page calls ready(), runNextFromQueue is posted onto mHandler to
 * move the queue on. handleJavascriptEvent turns page events into MemoEvent objects for
 * eventInvoker.
 */
package com.obnevio.lightnote.editor

import android.os.Handler
import android.webkit.JavascriptInterface
import androidx.annotation.Keep
import callback.AttachmentSaveCallback
import com.evernote.AppPrefs
import com.evernote.android.ce.memo.MemoEvent
import com.evernote.note.composer.richtext.javascript.CallbackRegistry
import com.evernote.note.composer.richtext.javascript.JavascriptCommand
import com.evernote.note.composer.richtext.javascript.JavascriptExecutor
import com.evernote.ui.util.EnWebView
import com.google.gson.Gson
import app.memo.events.createEvent
import app.util.AppUtils
import java.util.Locale
import java.util.concurrent.CountDownLatch

/**
 * JavaScript bridge between the memo editor web view and the app.
 */
@Keep
class MemoEditorJavaScriptBridge(
    val mHandler: Handler,
    val webView: EnWebView,
    jSBridgeName: String,
    val eventInvoker: (MemoEvent) -> Unit
) {


    private var mIgnoreWebViewLoadedEvent = false
    /**
     * There is one registry per kind of answer: string values, boolean states, executed command
     * ids and enabled flags. Each is keyed by command id.
     */
    private var queryValueCallbacks = CallbackRegistry<String>(mHandler)
    private var queryStateCallbacks = CallbackRegistry<Boolean>(mHandler)
    private var execCommandCallbacks = CallbackRegistry<Int>(mHandler)
    private var queryCommandEnabledCallbacks = CallbackRegistry<Boolean>(mHandler)
    lateinit var jsExecutor:JavascriptExecutor

    init {
        // The executor receives the script that calls this bridge's ready(); for example, the name
        // "editorBridge" gives "editorBridge.ready()".
        jsExecutor = JavascriptExecutor(webView, jSBridgeName + ".ready()")
    }

    /**
     * Blocks the JavaScript bridge thread forever when the test pref
     * BLOCK_JAVASCRIPT_CALLBACKS is set.
     */
    private fun checkBlockingForever() {
        // Only the WebView's JavaBridge thread is blocked; calls from any other thread pass
        // straight through.
        if (Thread.currentThread().name == "JavaBridge") {
            val blockForever = AppPrefs.Test.BLOCK_JAVASCRIPT_CALLBACKS.value

            if (blockForever) {
                AppUtils.logMemoEditorInfo("Blocking the JavaScript forever")
                while (true) {
                    // An interrupt is logged and the loop waits again, so the thread never leaves.
                    try {
                        CountDownLatch(1).await()
                    } catch (e: InterruptedException) {
                        AppUtils.logMemoEditorError("checkBlockingForever InterruptedException", e)
                    }

                }
            }
        }
    }

    @JavascriptInterface
    fun commandEnabled(commandId: Int, enabled: Boolean) {
        checkBlockingForever()
        // Answers an enabled-state query; the id selects the callback registered earlier.
        queryCommandEnabledCallbacks.deliver(commandId, enabled)
    }

    @JavascriptInterface
    fun commandExecuted(commandId: Int) {
        checkBlockingForever()
        // The command id is also the delivered value, so the callback learns which command
        // finished.
        execCommandCallbacks.deliver(commandId, commandId)
    }


    fun execCommand(
        command: EditorCommand,
        data: Any? = null
    ) {
        this.execCommandCallback(command, data, null)
    }

    fun execCommandCallback(
        command: EditorCommand,
        data: Any? = null,
        callback: AttachmentSaveCallback<Int>? = null
    ) {
        // Exec and query calls draw ids from the same counter in ComposerEventType, so their ids
        // do not collide.
        val id = ComposerEventType.getCounter().getAndIncrement()
        var dataStr: String? = null
        // Null data stays null and a String is passed as-is; anything else becomes JSON, for
        // example mapOf("a" to 1) becomes {"a":1}.
        if (data != null) {
            if (data is String) {
                dataStr = data
            } else {
                dataStr =  Gson().toJson(data)
            }
        }

        val scriptToExecute: String
        val jsScript = command.jsExec(dataStr)
        // The appended call reports back after the command script runs; with id 7 the script ends
        // in ";noteEditor.commandExecuted(7);".
        scriptToExecute = String.format(
            Locale.US,
            "%s;noteEditor.commandExecuted(%d);",
            jsScript,
            id
        )

        val wrapper = ComposerEventType(command, scriptToExecute, id)
        // The callback is registered before the script is submitted, so an answer that arrives
        // quickly still finds its callback.
        execCommandCallbacks.register(wrapper.commandId, true, callback)
        jsExecutor.submit(wrapper)

        AppUtils.logMemoEditorInfo("execCommand(): " + command.command + " === id:" + wrapper.commandId + " data::: " + data)

    }


    @JavascriptInterface
    fun handleJavascriptEvent(
        eventName: String,
        data: String?
    ): Boolean {

        // Returns true even when no event can be built from the name. It returns false only when
        // building or handling the event throws.
        return try {
            AppUtils.logMemoEditorInfo("eventName:$eventName")

            val  event = createEvent(eventName, data)
            if(event != null) {
                eventInvoker.invoke(event)
            }else{
                AppUtils.logMemoEditorError("event is null or not register!", null)
            }

            true
        } catch (e: Exception) {
            AppUtils.logMemoEditorError("handleJavascriptEvent Exception", e)
            e.printStackTrace()
            false
        }

    }

    fun handleReadyEvent() {
        checkBlockingForever()
        // Posts the queue step to mHandler, so it runs on that handler's thread rather than on the
        // JavaBridge thread.
        mHandler.post(onReadyRunnable)
    }

    @JavascriptInterface
    fun onWebViewLoaded() {
        // Only logs; unlike the other page callbacks, it does no blocking check.
        AppUtils.logMemoEditorInfo("onWebViewLoaded")
    }

    @JavascriptInterface
    fun onWebViewResized() {
        AppUtils.logMemoEditorInfo("onWebViewResized")
        checkBlockingForever()
    }

    fun queryCommandValue(
        command: EditorCommand,
        data: Any? = null,
        callback: AttachmentSaveCallback<String>? = null
    ) {
        val id = ComposerEventType.getCounter().getAndIncrement()

        var dataStr: String? = null
        if (data != null) {
            if (data is String) {
                dataStr = data
            } else {
                dataStr = Gson().toJson(data)
            }
        }

        // Asks the page to return the query result through sendData, tagged with this id; for
        // example, id 3 yields "noteEditor.sendData(3, <query>);".
        val scriptToExecute = String.format(
            Locale.US,
            "noteEditor.sendData(%d, %s);",
            id,
            command.jsQuery(command.command, dataStr)
        )

        val wrapper = ComposerEventType(command, scriptToExecute, id)
        queryValueCallbacks.register(wrapper.commandId, true, callback)
        jsExecutor.submit(wrapper)
        AppUtils.logMemoEditorInfo("queryCommandValue(): " + command.command + " === id:" + wrapper.commandId + " data::: " + data)
    }

    @JavascriptInterface
    fun ready() {
        handleReadyEvent()
    }

    fun removeById(id: Int): JavascriptCommand? {
        // Callbacks are removed from all four registries only if the executor still held the
        // command; otherwise nothing is unregistered.
        val command = jsExecutor!!.removeCommand(id)

        if (command != null) {
            execCommandCallbacks.unregister(id)
            queryStateCallbacks.unregister(id)
            queryValueCallbacks.unregister(id)
            queryCommandEnabledCallbacks.unregister(id)
        }
        return command
    }

    fun reset() {
        jsExecutor.reset()
    }

    @JavascriptInterface
    fun sendData(commandId: Int, data: String) {
        checkBlockingForever()
        queryValueCallbacks.deliver(commandId, data)
    }

    @JavascriptInterface
    fun sendState(commandId: Int, enabled: Boolean) {
        checkBlockingForever()
        queryStateCallbacks.deliver(commandId, enabled)
    }

    fun setIgnoreOnWebViewLoadedEvent(ignore: Boolean) {
        mIgnoreWebViewLoadedEvent = ignore
    }

    fun shutdown() {
        // Shutdown is queued like an ordinary command, not run at once.
        jsExecutor.submit(JavascriptExecutor.shutdownCommand)
    }

    @JavascriptInterface
    override fun toString(): String {
        return "light_note_javascript_interface"
    }

    private val onReadyRunnable = Runnable { jsExecutor.runNextFromQueue() }
}
