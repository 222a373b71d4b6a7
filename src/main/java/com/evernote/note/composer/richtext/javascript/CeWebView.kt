/*
 * Hosts the rich-text editor inside a WebView and adapts it to the app. Key events go first to an
 * optional listener, and then Ctrl shortcuts are turned into bridge commands or undo and redo
 * calls. Scroll metrics are cached on each compute call and pushed to a fake scrollbar. Scale
 * values feed the zoom helpers and a listener, and scroll changes are swallowed for a short time
 * after the title is marked as focused. Fields are filled by an injector in every constructor, and
 * `setUndoManager` must be called before any Ctrl+Z reaches `dispatchKeyEvent`, because
 * `undoManager` is lateinit.
 */
package com.evernote.note.composer.richtext.javascript

import android.content.ClipDescription
import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.util.AttributeSet
import android.util.StringBuilderPrinter
import android.view.ActionMode
import android.view.DragEvent
import android.view.KeyEvent
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputConnection
import android.widget.Toast
import app.log.AppLogger
import com.evernote.android.ce.input.CeInputConnection
import com.evernote.android.ce.webview.JsWebView
import com.evernote.client.tracker.AnalyticsTracker
import com.evernote.help.ExpiringValue
import com.evernote.note.composer.richtext.javascript.CeCommand.Request
import com.evernote.note.composer.richtext.javascript.CeCommand.Command
import com.evernote.ui.bubblefield.StretchScrollView
import com.evernote.ui.util.EnWebView
import com.evernote.util.DeviceUtils
import com.evernote.util.DiagnosticsReport
import com.evernote.util.ErrorReporter
import com.evernote.util.Global
import com.evernote.util.KeyboardUtil
import component.ComponentRegistry
import input.CeInputHelper
import java.util.Locale

open class CeWebView : EnWebView {
    /**
     * Null until `setBridge` is called; while null, Ctrl+Shift list and to-do shortcuts are not
     * sent and fall through to the default key handling.
     */
    private var bridge: CeJavascriptBridge? = null

    // instance vars for copy-paste
    private var copyPasteEnabled = false
    /**
     * Only whether this is non-null is ever checked; the copy and cut menu listeners consume
     * clicks while it is set and copy-paste is enabled.
     */
    private var copyPasteCallback: CopyPasteEventCallback? = null

    // instance vars for undo/redo
    private lateinit var undoManager: CeUndoManager

    /**
     * Zero means unknown; `getScaleRatio`, `getIsScaleStable` and `zoomAndRun` all treat a zero
     * scale as not yet reported.
     */
    var currentScale = 0f
    var initialScale = 0f
    /**
     * Set when a wrapped input connection is created and never cleared here; it gates the keyboard
     * analytics sent on detach.
     */
    private var inputConnectionActive = false

    /**
     * Kept privately because `setOnKeyListener` is overridden; `dispatchKeyEvent` consults it
     * before anything else and stops when it returns true.
     */
    private var keyListener: View.OnKeyListener? = null

    // Set once a key other than back has been dispatched
    private var keyPressed = false

    // The agent as the web view first gave it, before the device type and version were appended
    private var defaultUserAgent: String? = null

    // Holds true for one second after the title was marked as focused, then falls back to false.
    private val titleFocusTimer: ExpiringValue<Boolean> = object : ExpiringValue<Boolean>(1000L, null) {
        // Runs when the one-second lifetime ends, so the title-focus flag reads false again and
        // scroll changes are passed on.
        @Synchronized
        override fun onExpired() {
            set(false)
        }
    }
    private var onScrollChangedListener: StretchScrollView.OnScrollChangedListener? = null
    private var onScaleChangedListener: ScaleChangedListener? = null
    private var fakeScrollbar: FakeScrollbar? = null
    /**
     * Extent, offset and range are overwritten on each matching compute call and only mirror the
     * last value computed.
     */
    private var verticalScrollExtent = 0
    private var verticalScrollOffset = 0
    private var verticalScrollRange = 0
    /**
     * Supplied by the injector during construction; `onAttachedToWindow` subscribes to its events,
     * so it must be set before the view is attached.
     */
    lateinit var dispatcher: JsWebView
    /**
     * Passed to each `CeInputConnection` that `onCreateInputConnection` creates.
     */
    var inputHelper = CeInputHelper()

    constructor(context: Context) : super(context) {
        injectDependencies(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        injectDependencies(context)
    }

    constructor(context: Context, attrs: AttributeSet?, style: Int) : super(context, attrs, style) {
        injectDependencies(context)
    }

    /**
     * Looks up the `CeWebViewInjector` registered for the context and lets it fill this view's
     * fields; each constructor calls it.
     */
    protected fun injectDependencies(context: Context) {
        ComponentRegistry.component(context, CeWebViewInjector::class.java).injectInto(this)
    }

    val horizontalScrollRange: Int
        get() = computeHorizontalScrollRange()

    override fun computeVerticalScrollExtent(): Int {
        verticalScrollExtent =  super.computeVerticalScrollExtent() ?: 0
        fakeScrollbar?.setExtent(verticalScrollExtent)
        return verticalScrollExtent
    }

    override fun computeVerticalScrollOffset(): Int {
        verticalScrollOffset = super.computeVerticalScrollOffset() ?: 0
        fakeScrollbar?.setOffset(verticalScrollOffset)
        return verticalScrollOffset
    }

    public override fun computeVerticalScrollRange(): Int {
        verticalScrollRange =  super.computeVerticalScrollRange() ?: 0
        fakeScrollbar?.setRange(verticalScrollRange)
        return verticalScrollRange
    }

    override fun clearFocus() {
        LOG.w("***** Clearing focus from CE", null)
        super.clearFocus()
    }

    /**
     * Ctrl shortcuts fire only on key up: Ctrl+Shift+U, T and O send list and to-do commands,
     * Ctrl+Shift+Z redoes and Ctrl+Z undoes. Every other event, including the key-down halves,
     * goes to the default handling.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        if (keyListener != null) {
            if (keyListener!!.onKey(this, event.keyCode, event)) return true
        }
        if (event.keyCode != KeyEvent.KEYCODE_BACK) {
            keyPressed = true
        }
        if (event.isCtrlPressed) {
            if (event.action == KeyEvent.ACTION_UP) {
                var commandBuilder: Request? = null
                if (event.isShiftPressed) {
                    when (event.keyCode) {
                        KeyEvent.KEYCODE_U -> commandBuilder = Request(Command.INSERT_UNORDERED_LIST)
                        KeyEvent.KEYCODE_T -> commandBuilder = Request(Command.INSERT_TODO)
                        KeyEvent.KEYCODE_O -> commandBuilder = Request(Command.INSERT_ORDERED_LIST)
                        KeyEvent.KEYCODE_Z -> {
                            undoManager.redo()
                            return true
                        }
                    }
                    // An unmatched Shift key or a missing bridge leaves the event unconsumed, so
                    // it reaches the default handling below.
                    if (bridge != null && commandBuilder != null) {
                        bridge!!.execCommand(commandBuilder, true, null)
                        return true
                    }
                } else {
                    if (event.keyCode == KeyEvent.KEYCODE_Z) {
                        undoManager.undo()
                        return true
                    }
                }
            }
        }
        return super.dispatchKeyEvent(event)
    }

    /**
     * Reports the vertical scroll range, which also refreshes the cached range and the fake
     * scrollbar.
     */
    override fun getContentHeight(): Int {
        return computeVerticalScrollRange()
    }

    override fun onCheckIsTextEditor(): Boolean {
        return true
    }

    /**
     * The ratio is current over initial scale, for example 3.0 / 2.0 = 1.5; it is 1 while the
     * initial scale is unknown.
     */
    fun getScaleRatio(): Float {
        return if (initialScale == 0f) 1f else currentScale / initialScale
    }

    /**
     * True when the configuration reports a keyboard or a non-back key has been dispatched, and
     * the editor feature is supported or the build is not production.
     */
    val isSoftKeyboardInUse: Boolean
        get() = (context.resources.configuration.keyboard != Configuration.KEYBOARD_NOKEYS || keyPressed) &&
            (Global.features().isCeSupported || !ErrorReporter.isProduction())

    fun getIsScaleStable(): Boolean {
        // Stable means within 0.1% of the initial scale: initial 2.0 and current 2.001 give
        // 0.0005, which is below 0.001.
        return initialScale != 0f && Math.abs((initialScale - currentScale) / initialScale) < 0.001f
    }

    /**
     * Marks the title field as recently focused. The mark is cleared again by a timer after one second.
     */
    fun markTitleFocused() {
        titleFocusTimer.set(true)
    }

    fun clearFocusAndHideKeyboard() {
        // Works through `loadUrl` rather than the bridge, so it has effect even when no bridge has
        // been set.
        LOG.d("***** Removing cursor and focus from CE directly without bridge, this will hide the keyboard ${ErrorReporter.stackTrace(5)}", null)
        // Blur the editor element and clear the selection in JS
        loadUrl("javascript:document.getElementById('en-note').blur();window.getSelection().removeAllRanges();")
    }

    fun resetZoom(onCompleted: Runnable?) {
        // The target is divided by the current scale in `zoomAndRun`, so the zoom factor passed on
        // is 0.011 / currentScale, clamped to at least 0.011.
        zoomAndRun(0.011f, onCompleted)
    }

    fun zoomToCurrentScale(onCompleted: Runnable?) {
        zoomAndRun(initialScale, onCompleted)
    }

    /**
     * Zooms to the desired target level and runs the provided callback action.
     *
     * @param targetZoomLevel      The zoom level to set.
     */
    private fun zoomAndRun(targetZoomLevel: Float, onCompleted: Runnable?) {
        // Does nothing, and does not run the callback, while either scale is zero. For example,
        // target 1.0 and current 2.0 give `zoomBy(0.5)`. The callback runs right after the zoom
        // call, even if that call threw.
        if (initialScale != 0f && currentScale != 0f) {
            // Calculate the required zoom difference from the actual scale
            val zoomLevel = targetZoomLevel / currentScale
            try {
                zoomBy(Math.max(0.011f, zoomLevel))
            } catch (e: Exception) {
                LOG.e("Out of bounds zooming?", e)
            }
            onCompleted?.run()
        }
    }

    protected override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // The original agent is read only once and cached, so that a later reattach does not
        // append the suffix a second time.
        val defaultUserAgentString = defaultUserAgent ?: settings.userAgentString.also { defaultUserAgent = it }
        LOG.i(defaultUserAgentString, null)

        // Without "Chrome/" in the agent, the method shows a toast and returns, leaving the agent
        // unchanged and subscribing nothing.
        if (defaultUserAgentString.indexOf("Chrome/") == -1) {
            LOG.w("Not using a Chromium WebView, bugs ahoy!", null)
            Toast.makeText(
                context,
                "This device probably has incomplete support for the CommonEditor",
                Toast.LENGTH_SHORT
            ).show()
            return
        }

        val prefix = if (DeviceUtils.isTablet()) "Android Pad" else "Android"

        // Append the device type to the user agent
        val customUA = "$defaultUserAgentString;$prefix"

        settings.userAgentString = customUA
        // The callback receives the original agent, not the one with the device suffix.
        dispatcher.events().subscribe(UserAgentCallback(this, defaultUserAgentString))
    }

    /**
     * Dumps the editor info to the debug log. A null connection from the WebView is returned as
     * is, without a wrapper, and the active flag stays unset.
     */
    override fun onCreateInputConnection(outAttrs: EditorInfo): InputConnection? {
        val sb = StringBuilder()
        outAttrs.dump(StringBuilderPrinter(sb), "")
        LOG.d("onCreateInputConnection $sb", null)

        // Wrap the connection returned by the WebView
        val superConnection = super.onCreateInputConnection(outAttrs)
        if (superConnection == null) {
            LOG.d("Got a null inputConnection - skipping creation of wrapper", null)
            return null
        }
        val inputConnection = CeInputConnection(superConnection, this, inputHelper)
        inputConnectionActive = true
        return inputConnection
    }

    protected override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Analytics are sent only if an input connection was ever created: the hardware branch is
        // tagged with OS release, manufacturer and model, and the other branch is tagged with the
        // current input method.
        if (inputConnectionActive) {
            if (isSoftKeyboardInUse) {
                val tag =
                    String.format(Locale.US, "%s, %s %s", Build.VERSION.RELEASE, Build.MANUFACTURER, Build.MODEL)
                AnalyticsTracker.trackEvent("internal_android_ce", "hardware_keyboard", tag, 0L)
                LOG.i("Hardware keyboard is used: $tag", null)
            } else {
                // A failure to read the input method is logged and reported, not rethrown, so
                // detaching always completes.
                try {
                    val tag = KeyboardUtil.currentInputMethod(context)
                    DiagnosticsReport.putMetadata("Input method", tag)
                    AnalyticsTracker.trackEvent("internal_android_ce", "keyboard", tag, 0L)
                    LOG.i("Input method: $tag", null)
                } catch (e: Throwable) {
                    LOG.e("Couldn't read IME",e)
                    ErrorReporter.report(e)
                }
            }
        }
    }

    /**
     * Drags without a description or MIME types, and plain-text drags, get the default handling;
     * any other drag, such as an image-only drag, is refused by returning false.
     */
    override fun onDragEvent(event: DragEvent): Boolean {
        val cbd = event.clipDescription ?: return super.onDragEvent(event)
        if (cbd.mimeTypeCount <= 0) return super.onDragEvent(event)
        if (event.clipDescription.hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) return super.onDragEvent(
            event
        ) else return false
    }

    override fun onFinishTemporaryDetach() {
        LOG.d("onFinishTemporaryDetach", null)
        super.onFinishTemporaryDetach()
    }

    override fun onPause() {
        LOG.d("onPause", null)
        super.onPause()
    }

    override fun onResume() {
        LOG.d("onResume", null)
        super.onResume()
    }

    /**
     * While the title-focus flag is true, each scroll change restarts the timer for 500 ms and is
     * dropped before `super` and the listener run, so a burst of scrolls keeps extending the
     * window.
     */
    override fun onScrollChanged(scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
        // This token is used to ignore certain scrolljump events after a title field focus
        if (titleFocusTimer.get() == true) {
            titleFocusTimer.restart(500L)
            LOG.d("onScrollChanged(): ignoring scroll changed because title was recently focused", null)
            return
        }
        super.onScrollChanged(scrollX, scrollY, oldScrollX, oldScrollY)
        if (onScrollChangedListener != null) {
            onScrollChangedListener!!.onScrollChanged(scrollX, scrollY, oldScrollX, oldScrollY)
        }
    }

    override fun onStartTemporaryDetach() {
        LOG.d("onStartTemporaryDetach", null)
        super.onStartTemporaryDetach()
    }

    /**
     * The second argument is not used.
     */
    fun setBridge(bridge: CeJavascriptBridge?, ignored: Boolean) {
        this.bridge = bridge
    }

    fun setCopyPasteEventCallback(enabled: Boolean, callback: CopyPasteEventCallback?) {
        copyPasteEnabled = enabled
        copyPasteCallback = callback
    }

    /**
     * The initial scale is taken only from the first call, while it is still zero; later calls
     * change only the current scale. The listener gets the current scale over the initial scale,
     * for example 3.0 / 2.0 = 1.5.
     */
    fun setCurrentScale(initial: Float, current: Float) {
        if (initialScale == 0f) {
            initialScale = initial
        }
        currentScale = current

        if (onScaleChangedListener != null) onScaleChangedListener!!.onScaleChanged(current / initialScale)
    }

    fun setFakeScrollbar(fakeScrollbar: FakeScrollbar?) {
        this.fakeScrollbar = fakeScrollbar
    }

    override fun setOnKeyListener(keyListener: View.OnKeyListener?) {
        this.keyListener = keyListener
    }

    fun setOnScaleChangedListener(listener: ScaleChangedListener?) {
        onScaleChangedListener = listener
    }

    fun setOnScrollChangedListener(listener: StretchScrollView.OnScrollChangedListener?) {
        this.onScrollChangedListener = listener
    }

    fun setUndoManager(undoManager: CeUndoManager) {
        this.undoManager = undoManager
    }

    /**
     * Both `startActionMode` overloads hand the new mode to `configureCopyCutMenu`; a null mode is
     * returned unchanged.
     */
    override fun startActionMode(callback: ActionMode.Callback, type: Int): ActionMode? {
        val mode = super.startActionMode(callback, type)
        configureCopyCutMenu(mode)
        return mode
    }

    override fun startActionMode(callback: ActionMode.Callback): ActionMode? {
        val mode = super.startActionMode(callback)
        configureCopyCutMenu(mode)
        return mode
    }

    /**
     * Items are matched by title, case-insensitively, in English or Chinese; an item with a null
     * title is skipped.
     */
    private fun configureCopyCutMenu(mode: ActionMode?) {
        // Nothing is changed unless copy-paste is enabled, a callback is registered and the menu
        // exists.
        if (!copyPasteEnabled || copyPasteCallback == null || mode == null) return
        val menu = mode.menu ?: return

        var copyItem: MenuItem? = null
        var cutItem: MenuItem? = null

        for (i in 0 until menu.size()) {
            val item = menu.getItem(i) ?: continue
            val title = item.title?.toString() ?: continue

            if ("复制".equals(title, ignoreCase = true) || "copy".equals(title, ignoreCase = true)) {
                copyItem = item
            } else {
                if ("剪切".equals(title, ignoreCase = true) || "cut".equals(title, ignoreCase = true)) {
                    cutItem = item
                }

                if (copyItem != null && cutItem != null) break
            }
        }

        // Copy-paste enablement and the callback are checked again at click time; returning false
        // lets the default copy or cut run.
        copyItem?.setOnMenuItemClickListener {
            if (copyPasteEnabled && copyPasteCallback != null) {
                return@setOnMenuItemClickListener true  // the event is consumed while a callback is registered
            } else {
                return@setOnMenuItemClickListener false
            }
        }

        cutItem?.setOnMenuItemClickListener {
            if (copyPasteEnabled && copyPasteCallback != null) {
                return@setOnMenuItemClickListener true  // the event is consumed while a callback is registered
            } else {
                return@setOnMenuItemClickListener false
            }
        }
    }

    /**
     * Receives the current scale over the initial scale after each `setCurrentScale` call.
     */
    interface ScaleChangedListener {
        fun onScaleChanged(scale: Float)
    }

    /**
     * Has no methods; only whether an instance is registered affects the copy and cut menu items.
     */
    interface CopyPasteEventCallback

    companion object {
        protected val LOG = AppLogger.forClass(CeWebView::class.java)
    }
}
