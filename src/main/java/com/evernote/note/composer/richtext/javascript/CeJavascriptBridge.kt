package com.evernote.note.composer.richtext.javascript

import android.app.Activity
import android.os.Handler
import android.webkit.JavascriptInterface
import androidx.annotation.Keep
import app.log.AppLogger
import com.evernote.android.ce.event.CeEvent
import com.evernote.android.ce.event.CeJavascriptEventParser
import com.evernote.client.Account
import com.evernote.note.composer.richtext.javascript.CeCommand.Command
import com.evernote.note.composer.richtext.javascript.CeCommand.Request
import callback.AttachmentSaveCallback
import org.json.JSONObject
import java.util.Locale
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Bridge between the note editor's page and the app, added to the page as "noteEditor". Commands
 * run one at a time through a [JavascriptExecutor] once the page is set up; the page answers each
 * by its id and reports its events, which go to the [Host].
 */
@Keep
open class CeJavascriptBridge(
    private val host: Host,
    @JvmField val parser: CeJavascriptEventParser?,
    private val handler: Handler,
    private val webView: CeWebView?,
    private val clipboard: ClipboardHandler,
    @JvmField val activity: Activity?,
    @JvmField val account: Account,
    private val client: CeBridgeClient?
) {

    /** Receives what the page reports. */
    interface Host {
        fun getCeInit(reloading: Boolean, active: Boolean, forceActive: Boolean): String?
        fun onCeEvent(event: CeEvent)
        fun onContentChanged(event: com.evernote.android.ce.event.ContentChangedCeEvent?)
        fun onFocusChanged(hasFocus: Boolean, showKeyboard: Boolean)
        fun onOpenLink(json: JSONObject)
        fun onOpenAttachment(args: JSONObject)
        fun onResourcesChanged(args: JSONObject?)
        fun onMoreOptions(args: JSONObject)
        fun onHeightChanged(args: JSONObject)
        fun onStyleChange(args: JSONObject)
        fun onDecryptRequest(args: JSONObject)
        fun onDriveLinkCreated(json: JSONObject)
    }

    private val executor: JavascriptExecutor? = webView?.let { JavascriptExecutor(it, "noteEditor.ready()") }
    private val execCallbacks = CallbackRegistry<Int?>(handler)
    private val valueCallbacks = CallbackRegistry<String?>(handler)
    private val stateCallbacks = CallbackRegistry<Boolean>(handler)
    private val enabledCallbacks = CallbackRegistry<Boolean>(handler)
    private val disposed = AtomicBoolean(false)

    fun setDisposed(disposed: Boolean) {
        this.disposed.set(disposed)
    }

    /**
     * Runs the request. With [waitForResult] the callback hears of it once it ran; otherwise as
     * soon as the page takes it.
     */
    fun execCommand(request: Request, waitForResult: Boolean, callback: AttachmentSaveCallback<Int?>?) {
        val id = JavascriptCommand.counter.incrementAndGet()
        val exec = String.format(Locale.US, "EN.execCommand('%s', %s)", request.command.value, request.argumentScript())
        val done = String.format(Locale.US, "noteEditor.commandExecuted(%d)", id)
        execCallbacks.register(id, true, callback)
        submit(id, if (waitForResult) "$exec;$done;" else "$done;$exec;")
    }

    /**
     * Asks the page for the request's value, e.g. the note's statistics or resources. With
     * [waitForResult] the page answers at once; otherwise once it has finished its current work.
     */
    fun queryCommandValue(request: Request, waitForResult: Boolean, callback: AttachmentSaveCallback<String?>?) {
        val id = JavascriptCommand.counter.incrementAndGet()
        valueCallbacks.register(id, true, callback)
        val query = String.format(Locale.US, "EN.queryCommandValue('%s', %s)", request.command.value, request.argumentScript())
        submit(id, answer(waitForResult, "noteEditor.sendData($id, JSON.stringify($query));"))
    }

    fun queryCommandState(request: Request, waitForResult: Boolean, callback: AttachmentSaveCallback<Boolean>?) {
        val id = JavascriptCommand.counter.incrementAndGet()
        stateCallbacks.register(id, true, callback)
        submit(id, answer(waitForResult, "noteEditor.sendState($id, !!EN.queryCommandState('${request.command.value}'));"))
    }

    fun queryCommandEnabled(request: Request, waitForResult: Boolean, callback: AttachmentSaveCallback<Boolean>?) {
        val id = JavascriptCommand.counter.incrementAndGet()
        enabledCallbacks.register(id, true, callback)
        submit(id, answer(waitForResult, "noteEditor.commandEnabled($id, !!EN.queryCommandEnabled('${request.command.value}'));"))
    }

    private fun answer(now: Boolean, script: String): String =
        if (now) script else "setTimeout(function(){$script},0);"

    /**
     * Waits up to [timeoutMillis] (no limit when negative) for the value of [command]; not on the
     * main thread. Throws IllegalStateException once the bridge is shut down.
     */
    @Throws(InterruptedException::class)
    fun queryCommandValueSynchronous(command: Command, args: Any?, timeoutMillis: Long): String? {
        if (executor == null || executor.isShutdown || disposed.get()) {
            throw IllegalStateException("bridge is shut down")
        }
        val latch = CountDownLatch(1)
        var result: String? = null
        val id = JavascriptCommand.counter.incrementAndGet()
        val query = String.format(Locale.US, "EN.queryCommandValue('%s', %s)", command.value,
            Request(command).setArgument(args).argumentScript())
        valueCallbacks.register(id, true) { value ->
            result = value
            latch.countDown()
        }
        // The answer is handed over on the handler's thread, which this call must not block.
        submit(id, "noteEditor.sendData($id, JSON.stringify($query));")
        if (timeoutMillis < 0) latch.await() else latch.await(timeoutMillis, TimeUnit.MILLISECONDS)
        if (executor.isShutdown) {
            throw IllegalStateException("bridge was shut down during the call")
        }
        return result
    }

    private fun submit(id: Int, script: String) {
        val current = executor
        if (current == null || disposed.get()) {
            LOG.w("command $id dropped: no page", null)
            return
        }
        current.submit(JavascriptCommandBase(script, id))
    }

    fun reset() {
        executor?.reset()
    }

    fun shutdown() {
        executor?.submit(JavascriptExecutor.shutdownCommand)
    }

    /** The page has loaded: it is set up with the host's init script, off the main thread. */
    @JavascriptInterface
    fun onPageLoaded(reloading: Boolean, active: Boolean) {
        Thread {
            val script = host.getCeInit(reloading, active, false) ?: return@Thread
            executor?.init(script, reloading)
        }.start()
    }

    /** Called by the page after each script: the next queued command may run. */
    @JavascriptInterface
    fun ready() {
        handler.post { executor?.runNextFromQueue() }
    }

    @JavascriptInterface
    fun commandExecuted(commandId: Int) {
        execCallbacks.deliver(commandId, commandId)
    }

    @JavascriptInterface
    fun sendData(commandId: Int, data: String?) {
        valueCallbacks.deliver(commandId, data)
    }

    @JavascriptInterface
    fun sendState(commandId: Int, state: Boolean) {
        stateCallbacks.deliver(commandId, state)
    }

    @JavascriptInterface
    fun commandEnabled(commandId: Int, enabled: Boolean) {
        enabledCallbacks.deliver(commandId, enabled)
    }

    @JavascriptInterface
    fun copy(text: String?, html: String?) {
        clipboard.copy(text, html)
    }

    @JavascriptInterface
    fun paste(): String? = clipboard.paste()

    /** An event of the page by name, with its JSON arguments; handled on the main thread. */
    @JavascriptInterface
    fun handleJavascriptEvent(name: String, data: String?): Boolean {
        if (disposed.get()) {
            return false
        }
        val args = if (data.isNullOrEmpty()) JSONObject() else JSONObject(data)
        handler.post {
            when (name) {
                "contentChanged" -> host.onContentChanged(null)
                "focus" -> host.onFocusChanged(args.optBoolean("focus"), args.optBoolean("showKeyboard"))
                "openLink" -> host.onOpenLink(args)
                "openAttachment" -> host.onOpenAttachment(args)
                "resourcesChanged" -> host.onResourcesChanged(if (data.isNullOrEmpty()) null else args)
                "moreOptions" -> host.onMoreOptions(args)
                "heightChanged" -> host.onHeightChanged(args)
                "styleChange" -> host.onStyleChange(args)
                "decrypt" -> host.onDecryptRequest(args)
                "driveLinkCreated" -> host.onDriveLinkCreated(args)
                "contentLoaded" -> client?.switchContentLoadingState(args.optInt("state", 7))
                else -> {
                    // The page's other events go to the host's event handlers.
                    val event = parser?.fromMessage(name, args.toString())
                    if (event != null) host.onCeEvent(event) else LOG.w("unknown editor event $name", null)
                }
            }
        }
        return true
    }

    /** Lets the executor's registries call back the composer's callbacks. */
    private class AttachmentAdapter<T>(private val callback: AttachmentSaveCallback<T>) : callback.AttachmentSaveCallback<T> {
        override fun accept(result: T) = callback.accept(result)
    }

    companion object {
        private val LOG = AppLogger.forClass(CeJavascriptBridge::class.java)
    }
}
