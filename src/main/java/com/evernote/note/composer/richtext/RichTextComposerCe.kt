package com.evernote.note.composer.richtext

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.SystemClock
import android.text.TextUtils
import android.util.AttributeSet
import android.util.Log
import android.view.Gravity
import android.view.InputDevice
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.view.ViewTreeObserver
import android.webkit.JavascriptInterface
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.Toast
import androidx.annotation.Keep
import androidx.annotation.UiThread
import androidx.annotation.WorkerThread
import app.editor.Editor
import callback.AttachmentSaveCallback
import com.evernote.note.composer.richtext.Views.RichTextViewGroup
import app.wave.ComposerBridge
import app.wave.CommonEditorSetupFactory
import app.wave.WaveDataQueue
import app.wave.CommonEditorStyleDispatcher
import com.evernote.Evernote
import com.evernote.AppPrefs
import com.evernote.android.ce.binding.CeApp
import com.evernote.android.ce.event.ActionNotificationPipeline
import com.evernote.android.ce.event.ActionNotificationResponse
import com.evernote.android.ce.event.CeEvent
import com.evernote.android.ce.event.CeJavascriptEventParser
import com.evernote.android.ce.event.ContentChangedCeEvent
import com.evernote.android.ce.event.CreateTemplateCeEvent
import com.evernote.android.ce.event.SnackbarActionNotificationFactory
import com.evernote.android.ce.javascript.initializers.CEInitHelper
import com.evernote.android.ce.javascript.initializers.CommonEditorSetup
import com.evernote.client.EvernoteService
import com.evernote.client.StorageMigrationJob
import com.evernote.client.tracker.AnalyticsTracker
import com.evernote.help.HelpPreferences
import com.evernote.messaging.notesoverview.HexUtil
import com.evernote.eninkcontrol.ENInkControlFragment
import com.evernote.note.composer.Attachment
import com.evernote.note.composer.AttachmentList
import com.evernote.note.composer.MoreOptionsEvent
import com.evernote.note.composer.draft.DraftMeta
import com.evernote.note.composer.draft.DraftResource
import com.evernote.note.composer.richtext.javascript.AttachmentCe
import com.evernote.note.composer.richtext.javascript.CeBridgeClient
import com.evernote.note.composer.richtext.ce.CeCommandDialog
import com.evernote.note.composer.richtext.javascript.CeCommand.Command
import com.evernote.note.composer.richtext.javascript.CeCommand.Request
import com.evernote.note.composer.richtext.javascript.CeJavascriptBridge
import com.evernote.note.composer.richtext.javascript.CeUndoManager
import com.evernote.note.composer.richtext.javascript.CeWebChromeClient
import com.evernote.note.composer.richtext.javascript.CeWebView
import com.evernote.note.composer.richtext.javascript.CeWebViewClient
import com.evernote.note.composer.richtext.javascript.ClipboardHandler
import com.evernote.note.composer.richtext.javascript.FakeScrollbar
import com.evernote.note.composer.richtext.javascript.MindMapJavascriptBridge
import com.evernote.publicinterface.ProviderUris
import com.evernote.ui.NewNoteFragment
import com.evernote.ui.NoteViewFragment
import com.evernote.ui.bubblefield.StretchScrollView
import com.obnevio.lightnote.util.DisplayUtil
import com.evernote.ui.helper.AttachmentQueries
import com.evernote.ui.helper.ENAlertDialogBuilder
import com.evernote.ui.note.CeNoteFragment
import com.evernote.ui.note.FlagProvider
import com.evernote.util.ClipboardUtil
import com.evernote.util.ErrorReporter
import com.evernote.util.DeviceUtils
import com.evernote.util.FeatureFlags
import com.evernote.util.Global
import com.evernote.util.IOUtil
import com.evernote.util.PropertyBag
import com.evernote.util.KeyboardUtil
import com.evernote.util.LogUtil
import com.evernote.util.SoftKeyboardStateHelper
import com.evernote.util.StringUtil
import com.evernote.util.ToastUtils
import com.evernote.util.ViewUtil
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.obnevio.lightnote.R
import com.obnevio.main.activity.MainActivity
import com.obnevio.mindmap.MindMapFragment
import com.obnevio.mindmap.MindMapMode
import com.obnevio.note.composer.richtext.ce.event.CeEventContext
import com.obnevio.note.composer.richtext.ce.event.CeEventHost
import com.obnevio.note.composer.richtext.ce.event.CeEventRouter
import app.template.endpoint.TemplateEndpoints
import content.ContentClasses
import converter.CursorConverter
import component.ComponentRegistry
import drafts.DraftNotes
import app.editor.EditorManager
import enml.ContentProcessor
import errors.DataLossException
import functional.Callback
import functional.OptionalValue
import inkpages.PageInfo
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.internal.operators.completable.CompletableFromAction
import io.reactivex.internal.operators.single.SingleCreate
import java.io.BufferedWriter
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStreamReader
import java.io.StringReader
import java.util.Locale
import java.util.Objects
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import space.link.LinkUtils
import loadingstate.LoadingStates
import logging.Logger
import app.mindmap.MindMapHelper
import com.obnevio.mindmap.MindMapViewType
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.SingleOnSubscribe
import io.reactivex.SingleEmitter
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.internal.functions.Functions
import io.reactivex.plugins.RxJavaPlugins
import com.google.gson.annotations.SerializedName
import tracing.Breadcrumbs
import tracing.ResourceTracer

/**
 * The composer plays several roles at once: it is the bridge client that receives page callbacks,
 * the CeEventHost that routes CeEvents through ceEventRouter, the soft keyboard listener and the
 * host of CeJavascriptBridge. Most public methods guard on isBridgeAvailable or isWebViewAvailable
 * and quietly do nothing when the WebView could not be set up.
 */
open class RichTextComposerCe : RichTextComposer<CeNoteFragment>, CeBridgeClient,
    CeCommandDialog.Listener, SoftKeyboardStateHelper.Listener, CeEventHost, CeJavascriptBridge.Host {

    /**
     * Created fresh in onPauseHook and counted down only when the STATS reply of that pause
     * arrives. saveState waits up to one second on it so the saved selection comes from the page's
     * latest reply; it stays null until the first pause, and then saveState does not wait at all.
     * When the bridge is unavailable at pause the latch is never counted down, so saveState runs
     * into its one second timeout.
     */
    @JvmField
    protected var statsLatch: CountDownLatch? = null
    /**
     * Replaced by setupBridge on inflation and on every editor switch, so callers must not keep
     * their own reference across a switch. It stays null when WebView setup failed; callers check
     * isBridgeAvailable, which also honours bridgeDisabled, before dereferencing it.
     */
    @JvmField
    var bridge: CeJavascriptBridge? = null
    @JvmField
    protected var headerContainer: ViewGroup? = null
    /**
     * Found in the fragment's view on attach; its offset follows the WebView's scrollY and its
     * height follows the WebView's layout height, through the listeners set in onFinishInflate.
     */
    @JvmField
    internal var fakeScrollbar: FakeScrollbar? = null
    /**
     * Kept so that a listener set before the WebView exists, or while detached, can be applied to
     * the WebView again in onAttachedToWindow; onDetachedFromWindow removes it from the WebView
     * but keeps this copy.
     */
    @JvmField
    internal var keyListener: View.OnKeyListener? = null
    @JvmField
    var webView: CeWebView? = null
    /**
     * Set by switchEditor before the new editor page loads. onPageFinished schedules message 102
     * only while it is set, and the handler runs it once and clears it, so at most one pending
     * switch is reported.
     */
    private var completionCallback: RichTextComposer.CompletionCallback? = null
    /**
     * Page reference of the attachment the user last opened or chose more options for.
     * removeAttachment and replaceAttachment act on it, inserts pass it as afterRef, and it is
     * cleared when the page reports that reference removed or when clearAttachmentEditRef is
     * called.
     */
    private var attachmentEditRef: String? = null
    private var globalFocusListener: ViewTreeObserver.OnGlobalFocusChangeListener? = null
    private var headerLayoutListener: View.OnLayoutChangeListener? = null
    private var softKeyboardTask: Runnable? = null
    @JvmField
    protected var findController: FindController? = null
    @JvmField
    protected var findListener: FindController.Listener? = null
    /**
     * wordCount and the counts below are filled only by updateCount from the COUNT reply, each key
     * on its own, so a reply missing a key leaves the previous value; getFormattedStats reads all
     * five.
     */
    @JvmField
    protected var wordCount: Int = 0
    @JvmField
    protected var charsWithSpaces: Int = 0
    @JvmField
    protected var charsWithoutSpaces: Int = 0
    @JvmField
    protected var paragraphCount: Int = 0
    @JvmField
    protected var lineCount: Int = 0
    /**
     * Draft metadata handed to the editor setup in getCeInit. setRichText keeps it only for the
     * Uno editor, and getCeInit may create one when none exists.
     */
    private var draftNote: DraftMeta? = null
    @JvmField
    internal var serviceConfig: TemplateEndpoints? = null
    @JvmField
    internal var eventParser: CeJavascriptEventParser? = null
    @JvmField
    internal var editorManager: EditorManager? = null
    private var ceFocusChangeListener: Callback<Boolean>? = null
    @JvmField
    protected var showKeyboardOnResume: Boolean = true
    /**
     * Current state of the loading state machine in switchContentLoadingState. It starts at 1;
     * once it reaches 7 every further switch is rejected, and isContentLoaded treats 7 as loaded.
     */
    @JvmField
    internal var loadingState: Int = 1
    @JvmField
    val styleDispatcher: CommonEditorStyleDispatcher = CommonEditorStyleDispatcher()

    /**
     * Handler bound to the looper of the thread that constructs the view. Message 101 carries a
     * loading state name in obj and a dialog id in arg1 and replays the state switch after its
     * delay; message 102 reports a finished editor switch. Both are ignored once the fragment has
     * exited.
     */
    @SuppressLint("HandlerLeak")
    @JvmField
    protected var handler2: Handler = object : Handler() {

        override fun handleMessage(message: Message) {
            val composer = this@RichTextComposerCe
            if ((composer.fragment as CeNoteFragment).mbIsExited) {
                return
            }
            when (message.what) {
                // The state travels by name, so LoadingStates.nameOf and fromName must round-trip;
                // arg1 holds the dialog id that states 3, 4 and 6 show.
                101 -> composer.switchContentLoadingState(LoadingStates.fromName(message.obj as String), 0L, message.arg1)
                // The callback is cleared after one run, so a second 102 message from a later page
                // finish does nothing unless switchEditor set a new callback.
                102 -> if (composer.completionCallback != null) {
                    LOG.debug("mEditorSwitchObservable gets notified.", null)
                    composer.completionCallback!!.onComplete()
                    composer.completionCallback = null
                }
                else -> super.handleMessage(message)
            }
        }
    }
    /**
     * Header height in dp plus one, as set by the header layout listener; -1 until the first
     * layout. updateMargin turns it into the page's top margin, and requestRTCFocusFromTitle uses
     * it as the y of its synthetic tap.
     */
    @JvmField
    internal var headerHeight = -1
    /**
     * True while a zoom animation runs; updateMargin skips sending a margin until the zoom's
     * completion runnable clears it and sends the margin for the new scale.
     */
    @JvmField
    internal var marginPending = false
    /**
     * The page's current resources, grouped by hash and addressable by page reference.
     * parseResources replaces the whole list with the entries it could parse; onResourcesChanged
     * and the insert, replace and remove paths edit it in place.
     */
    @JvmField
    var attachments = AttachmentList()
    /**
     * Attachments restored from the saved bundle; only findAttachmentByUri reads them, to map an
     * old URI to the current attachment of the same hash.
     */
    @JvmField
    internal var savedAttachments = AttachmentList()
    /**
     * First line of the note as last reported in a STATS reply; getSampleTitle and getPlainText
     * return it.
     */
    private var sampleTitle: String? = null
    /**
     * Starts true and is updated from STATS replies and content-changed events; setRichText and
     * setSimpleText set it false before loading. isEmpty and isCreateTemplateEnabled read it.
     */
    private var isEmptyState = true
    @JvmField
    protected var linkCount: Int = 0
    @JvmField
    protected var selection: String? = null
    @JvmField
    protected var lastSelection: String? = null
    /**
     * Number of RTE_FOCUS requests sent but not yet answered. While it is above zero,
     * onStyleChange ignores the selection the page reports, so a selection the focus request is
     * moving to is not overwritten by an older one.
     */
    @JvmField
    protected var pendingFocusCount = AtomicInteger()
    /**
     * Empty until a STATS reply carries isDirty; every reader uses orElse(false), so an unknown
     * state counts as clean.
     */
    @JvmField
    protected var dirtyState: OptionalValue<Boolean> = OptionalValue.empty()
    @JvmField
    protected var keyboardShown: Boolean = false
    /**
     * Set only when onFinishInflate fails; from then on isBridgeAvailable and isWebViewAvailable
     * both return false for the life of the view.
     */
    private var bridgeDisabled: Boolean = false
    @JvmField
    protected var attachmentList: MutableList<Attachment> = ArrayList()
    /**
     * Lets the debug content override replace only the first content load; later loads use the
     * real text.
     */
    @JvmField
    protected var firstLoad: Boolean = true
    /**
     * Set after an undo or redo reply in the Uno editor, so the content change that the undo or
     * redo itself causes does not reset the undo and redo flags; onContentChanged clears it again.
     */
    private var undoRedoPending: Boolean = false
    private var disposables: CompositeDisposable = CompositeDisposable()
    /**
     * Shows the soft keyboard for the WebView. showKeyboardDelayed posts it after 200 ms,
     * onSoftKeyboardStateChanged reposts it right away, and stopShowKeyboard removes it; it does
     * nothing once the WebView is unavailable.
     */
    private var restoreFocusTask: Runnable = object : Runnable {

        override fun run() {
            if (!this@RichTextComposerCe.isWebViewAvailable()) {
                return
            }
            this@RichTextComposerCe.keyboardHelper.showSoftInput(this@RichTextComposerCe.webView, 1)
        }
    }
    /**
     * Time of the last ink editor start request, moved on every request including throttled ones;
     * see startInkEditorWithAttachment.
     */
    private var lastInkEditorStart: Long = 0
    /**
     * Last to-do count from STATS; parseStats compares each new count with it to tell the watcher
     * when to-dos appear or vanish.
     */
    private var todoCount = 0
    @JvmField
    protected val undoManager: CeUndoManager
    /**
     * Editor the page runs; chosen in the constructor, forced to MIND_MAP for mind maps, and
     * replaced by switchEditor. It picks the page URL, the init asset and the Uno or classic code
     * paths.
     */
    private var editorType: Editor
    /**
     * Wrapper handed to the event router and queue; setupBridge points it at the current bridge
     * and release clears it.
     */
    @JvmField
    val ceBridgeHolder: ComposerBridge
    private var ceEventHandlerHolder: WaveDataQueue
    @JvmField
    internal val ceEventRouter: CeEventRouter
    /** Set once the configuration has changed under the editor. */
    private val configChanged = AtomicBoolean(false)

    constructor(context: Context) : this(context, null)

    /**
     * The undo manager is built before anything reads it. Injection only happens for a signed-in
     * account; editorManager is dereferenced right after it, and without injection none of the
     * injected fields are assigned here, so the default editor is used.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        HashMap<String, Any>()
        lastInkEditorStart = 0L
        clearFindState()
        inkEditorOpen = false
        undoManager = CeUndoManager(this)
        if (!isInEditMode) {
            val currentFragment = fragment
            if (currentFragment != null) {
                currentFragment.refreshToolbarState()
            }
        }
        if (ViewUtil.getAccount(this, getContext()).isSignedIn) {
            ComponentRegistry.get(context, RichTextComposerComponent::class.java).injectRichTextComposer(this)
            editorType = editorManager!!.currentEditor
        } else {
            editorType = Editor.defaultEditor
        }
        // A mind map fragment overrides whatever editor the manager chose, so isMindMap and
        // editorType agree from here on.
        if (isMindMap()) {
            editorType = Editor.MIND_MAP
        }
        // Responses from action notifications (snackbar actions) are turned into a message by
        // eventParser and sent back to the page as RESOLVE_ACTION_NOTIFICATION on the main thread;
        // a response that arrives while no bridge exists is dropped.
        val actionNotificationPipeline = ActionNotificationPipeline(SnackbarActionNotificationFactory(this))
        actionNotificationPipeline.observeResponses().observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Consumer<ActionNotificationResponse> {

                override fun accept(response: ActionNotificationResponse) {
                    val composer = this@RichTextComposerCe
                    val currentBridge = composer.bridge
                    if (currentBridge != null) {
                        val message = composer.eventParser!!.toMessage(response)
                        val request = Request(Command.RESOLVE_ACTION_NOTIFICATION)
                        request.setMessage(message)
                        currentBridge.execCommand(request, true, null)
                    }
                }
            }, Functions.ON_ERROR_MISSING, Functions.EMPTY_ACTION, Functions.emptyConsumer())
        ceBridgeHolder = ComposerBridge(context)
        ceEventHandlerHolder = WaveDataQueue(ceBridgeHolder)
        // The event context gathers what routed CeEvents need: the bridge holder, editor type,
        // account, fragment, parser, handler, this host, the notification pipeline, the attachment
        // list and the event queue.
        ceEventRouter = CeEventRouter(
            CeEventContext(
                ceBridgeHolder,
                editorType,
                activity.getAccount(),
                fragment,
                context,
                eventParser,
                handler2,
                this,
                actionNotificationPipeline,
                attachments,
                ceEventHandlerHolder
            )
        )
    }

    /**
     * Runs on a worker thread because it blocks on a synchronous page query. Every failure returns
     * an empty ContentFromCe with success false. When the page answers success false with a
     * cryptInfo array, the fragment's encryption helper receives it, the array is added to args
     * and the query repeats: a first reply {"success":false,"cryptInfo":[...]} leads to a second
     * call, whose successful reply is returned.
     */
    @WorkerThread
    private fun getEnmlFromCe(args: PropertyBag): ContentFromCe {
        var content = ContentFromCe()
        if (!isBridgeAvailable()) {
            try {
                Breadcrumbs.log("getEnmlFromCE::bridge not available, returning empty")
                ErrorReporter.report(IllegalStateException("getEnmlFromCE::bridge not available, returning empty"))
            } catch (ignore: Throwable) {
            }
            return content
        }
        try {
            val response = bridge!!.queryCommandValueSynchronous(Command.RTE_CONTENT, args.build(), -1L)
            try {
                val jsonObject = JSONObject(response)
                // Gson fills content before the structure check, so a reply that parses but has
                // neither success nor cryptInfo returns that parsed object; a reply that is not
                // JSON at all fails in the line above and returns the empty one.
                content = Gson().fromJson(response, ContentFromCe::class.java)
                if (content.success) {
                    return content
                }
                if (!jsonObject.has("cryptInfo")) {
                    throw JSONException("Unexpected JSON structure")
                }
                val cryptInfo = jsonObject.get("cryptInfo") as JSONArray
                (fragment as CeNoteFragment).encryptionHelper.onCryptInfo(cryptInfo)
                args.put("cryptInfo", cryptInfo)
                return getEnmlFromCe(args)
            } catch (parseException: JSONException) {
                LOG.error("getEnmlFromCE::Failed to parse CE response: " + response, parseException)
                try {
                    Breadcrumbs.log("getEnmlFromCE::Failed to parse CE response: " + parseException.message)
                } catch (ignore: Throwable) {
                }
                ErrorReporter.report(parseException)
                return content
            }
        } catch (ise: IllegalStateException) {
            // Thrown by the synchronous query when the bridge shuts down mid-call; reported and
            // answered with empty content rather than rethrown, so the caller gets empty ENML.
            LOG.error("getEnmlFromCE::Bridge was shutdown during call!", ise)
            try {
                Breadcrumbs.log("getEnmlFromCE::Bridge was shutdown during call!")
            } catch (ignore: Throwable) {
            }
            ErrorReporter.report(ise)
            return content
        } catch (interrupt: InterruptedException) {
            LOG.error("getEnmlFromCE::queryCommandValueSynchronous was interrupted!", interrupt)
            try {
                Breadcrumbs.log("getEnmlFromCE::queryCommandValueSynchronous was interrupted!")
            } catch (ignore: Throwable) {
            }
            ErrorReporter.report(interrupt)
            return content
        }
    }

    /**
     * Asks the page for STATS and feeds the reply to parseStats without forcing the selection. The
     * query waits for its result only when a follow-up runnable is given, and that runnable runs
     * after the stats are parsed.
     */
    private fun updateStats(after: Runnable?) {
        if (!isBridgeAvailable()) {
            return
        }
        LOG.debug("updateStats(): " + ErrorReporter.stackTrace(5), null)
        bridge!!.queryCommandValue(Request(Command.STATS), after != null, object : Callback<String?> {

            override fun accept(value: String?) {
                this@RichTextComposerCe.parseStats(value, false)
                after?.run()
            }
        })
    }

    /**
     * Sends one attachment action to the page as a RESOURCES request and returns the hex hash
     * right away, before the page confirms; returns an empty string when the bridge is down. With
     * no reference and no current selection the page is first focused at the bottom, so the new
     * resource lands at the end of the note. afterRef is sent only when it names an attachment
     * already known.
     */
    private fun handleAttachment(attachment: Attachment, action: String, ref: String?, afterRef: String?): String {
        LOG.debug("handleAttachment() " + action + " ref=" + ref, null)
        if (!isBridgeAvailable()) {
            LOG.error("handleAttachment() returned null because bridge is not available", null)
            return ""
        }
        val hash = HexUtil.encode(attachment.mResourceHash)
        val json = attachment.toPropertyBag(hash, fragment.isLinkedNote, fragment.isEditable(), false)
        json.put("action", action)
        if (!TextUtils.isEmpty(attachment.getEnml())) {
            json.put("enml", attachment.getEnml())
        }
        if (ref != null) {
            json.put("reference", ref)
        } else if (selection == null) {
            LOG.debug("handleAttachment(): RTE_FOCUS " + ErrorReporter.stackTrace(5), null)
            focusEditorContent(PropertyBag.of("pos", "bottom").build())
        }
        if (afterRef != null && attachments.getAttachmentByRef(afterRef) != null) {
            json.put("afterRef", afterRef)
            LOG.debug("replaceAttachment():: added afterRef $afterRef", null)
        }
        // The progress dialog stays up until the page answers; the reply then starts a resource
        // refresh on a new thread, which updates attachments through parseResources.
        fragment.showProgressDialog2(3386)
        val request = Request(Command.RESOURCES)
        request.setArgument(JSONArray().put(json.build()))
        bridge!!.execCommand(request, false, object : Callback<Int?> {

            override fun accept(value: Int?) {
                LOG.debug("Attachment added as a resource to CE", null)
                this@RichTextComposerCe.fragment.dismissProgressDialog()
                Thread { this@RichTextComposerCe.refreshResources(false, null) }.start()
            }
        })
        return hash
    }

    /**
     * Queries the page's resource list, lets parseResources rebuild attachments from it, then
     * passes the raw reply to the listener if one was given.
     */
    fun refreshResources(waitForResult: Boolean, listener: Callback<String?>?) {
        if (!isBridgeAvailable()) {
            return
        }
        bridge!!.queryCommandValue(Request(Command.RESOURCES), waitForResult, object : Callback<String?> {

            override fun accept(value: String?) {
                this@RichTextComposerCe.parseResources(value)
                listener?.accept(value)
            }
        })
    }

    private fun sensitivePrintStats(json: JSONObject): String {
        if (Global.features().allowsSensitiveLogs()) {
            return json.toString()
        }
        val builder = StringBuilder("{")
        val keys = json.keys()
        while (keys.hasNext()) {
            val key = keys.next()
            builder.append("\"").append(key).append("\":")
            try {
                if (key == "firstLine") {
                    builder.append(json.get(key).toString().length)
                } else {
                    builder.append(json.get(key))
                }
            } catch (e: Exception) {
                LOG.error("sensitivePrintStats(): ", e)
            }
            builder.append(",")
        }
        return builder.append("}").toString()
    }

    /**
     * Creates the bridge that suits the editor, a mind map bridge or the plain one, and registers
     * it with the WebView as "noteEditor". The router context and the bridge holder are pointed at
     * it too, so page events and queued data reach the new bridge. switchEditor removes the old
     * "noteEditor" interface before calling this.
     */
    private fun setupBridge() {
        if (webView == null) {
            return
        }
        if (isMindMap()) {
            bridge?.setDisposed(true)
            bridge = MindMapJavascriptBridge(
                this, eventParser, handler2, webView,
                ClipboardHandler(getContext(), fragment), activity,
                ViewUtil.getAccount(this, getContext())
            )
        } else {
            bridge = CeJavascriptBridge(
                this, eventParser, handler2, webView,
                ClipboardHandler(getContext(), fragment), activity,
                ViewUtil.getAccount(this, getContext()), this
            )
        }
        ceEventRouter.context.composer = bridge
        ceBridgeHolder.setEditor(bridge)
        webView!!.addJavascriptInterface(bridge, "noteEditor")
    }

    /**
     * Opens the ink editor over the given layout: migration is checked, the keyboard and toolbar
     * buttons are hidden, and a STATS query lets InkAttachmentCallback collect attachment data.
     * The ink container is moved into the layout's root view and a new ink fragment, wired to
     * InkEditorListener, replaces whatever sits in the ink editor slot with commitNow, so the
     * fragment exists when this returns. A layout with no root view still marks the editor open.
     */
    private fun openInkEditor(layout: View?, saveState: Boolean) {
        if (layout == null) {
            LOG.error("startInkEditorWithAttachment(): layout is null", null)
            return
        }
        LOG.debug("startInkEditorWithAttachment() and save instanced state:$saveState", null)
        StorageMigrationJob.checkMigration()
        closeKeyboard()
        formatBar.hideToolbarButtons()
        attachmentList.clear()
        if (isBridgeAvailable()) {
            bridge!!.queryCommandValue(Request(Command.STATS), false, InkAttachmentCallback(this))
        }
        ensureInkEditorContainer()
        inkEditorContainer.visibility = View.VISIBLE
        val inkParent = layout.findViewById<View>(R.id.root) as ViewGroup?
        if (inkParent != null) {
            ViewUtil.removeFromParent(inkEditorContainer)
            inkParent.addView(inkEditorContainer, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
            val inkEditor = ENInkControlFragment()
            inkEditor.setCallback(InkEditorListener(this))
            activity.supportFragmentManager.beginTransaction().replace(R.id.ink_editor, inkEditor).commitNow()
        }
        inkEditorOpen = true
        LOG.debug("ink is open+++++++++++++++++++", null)
    }

    /**
     * Throttles starts to one per 500 ms of quiet, since every call, throttled or not, moves
     * lastInkEditorStart. With calls at 1000, 1300, 1700 and 1900 ms, the first opens the editor,
     * the calls at 1300 and 1700 are dropped (each within 500 ms of the call before it), and 1900
     * opens it again because 1700 + 500 is earlier than 1900.
     */
    private fun startInkEditorWithAttachment(attachment: Attachment?) {
        val throttled: Boolean
        if (lastInkEditorStart + 500L > System.currentTimeMillis()) {
            lastInkEditorStart = System.currentTimeMillis()
            throttled = true
        } else {
            lastInkEditorStart = System.currentTimeMillis()
            throttled = false
        }
        if (throttled) {
            return
        }
        setStartInkEditor(true)
        try {
            LOG.debug("startInkEditorWithAttachment()", null)
            inkEditorOpen = true
            openInkEditor(fragment.getView(), false)
        } catch (ex: Exception) {
            LOG.error("startInkEditorWithAttachment", ex)
            ErrorReporter.report(ex)
        }
    }

    /** Leaves the ink editor through its fragment, which hands the pages drawn to InkEditorListener. */
    fun closeInkEditor() {
        (activity.supportFragmentManager.findFragmentById(R.id.ink_editor) as ENInkControlFragment?)
            ?.addInkStroke(null, System.currentTimeMillis(), null, null)
    }

    /**
     * The ink editor has closed. Pages drawn go into the note as its ink attachment, a picture of the
     * page view, and the change listeners hear of it once the page holds it; nothing drawn adds nothing.
     */
    fun onInkEditorClosed(pages: List<PageInfo>, pageView: View, time: Long) {
        if (pages.isNotEmpty()) {
            // The picture is taken at the page view's current size on a white background, so
            // transparent ink shows on white; it is written as a full-quality PNG into the cache
            // directory under a name that includes the close time.
            val picture = Bitmap.createBitmap(pageView.width, pageView.height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(picture)
            canvas.drawColor(Color.WHITE)
            pageView.draw(canvas)
            val file = File(context.cacheDir, "ink_$time.png")
            FileOutputStream(file).use { picture.compress(Bitmap.CompressFormat.PNG, 100, it) }
            insertAttachment(Attachment(context, Uri.fromFile(file), Attachment.TYPE_INK, file.name,
                "application/vnd.evernote.ink", file.length(), null, null))
            // The change listeners are told only after the resource refresh has answered, so they
            // see the ink attachment in attachments.
            refreshResources(false, object : Callback<String?> {

                override fun accept(value: String?) {
                    changeListeners.forEach { it.onChanged(true) }
                }
            })
        }
        // The ink fragment is removed with commitNow and the container detached whether or not
        // anything was drawn, so inkEditorOpen is false only once the editor is gone.
        val manager = activity.supportFragmentManager
        manager.findFragmentById(R.id.ink_editor)?.let { manager.beginTransaction().remove(it).commitNow() }
        ViewUtil.removeFromParent(inkEditorContainer)
        inkEditorOpen = false
    }

    /**
     * Decides whether the keyboard should come back on resume, then snapshots the page's stats. A
     * true flag is kept when content is loaded; otherwise it is recomputed and holds only if the
     * WebView has focus, the note is editable, a soft or hardware keyboard is in use and the
     * fragment is visible.
     */
    override fun onPauseHook() {
        val previous = showKeyboardOnResume
        val keepKeyboard: Boolean
        if (!previous || !isContentLoaded()) {
            val view = webView
            keepKeyboard = view != null && view.hasFocus() && fragment.isEditable() &&
                (activity.isSoftKeyboardVisible() || isHardwareKeyboardConnected()) &&
                fragment.isVisible
        } else {
            keepKeyboard = true
        }
        showKeyboardOnResume = keepKeyboard
        val view = webView
        LOG.debug("onPause(): " + (view != null && view.hasFocus()) + " && " + fragment.isEditable() +
            " && (" + activity.isSoftKeyboardVisible() + " || " +
            isHardwareKeyboardConnected() + ") && " + fragment.isVisible +
            " resulting with mShowKeyboardOnResume:" + previous + "->" + showKeyboardOnResume, null)
        statsLatch = CountDownLatch(1)
        if (isBridgeAvailable()) {
            bridge!!.queryCommandValue(Request(Command.STATS), false, object : Callback<String?> {

                override fun accept(value: String?) {
                    val composer = this@RichTextComposerCe
                    composer.parseStats(value, false)
                    // For the Uno editor, the selection just reported is kept as lastSelection,
                    // which restoreEditorFocusIfNecessary and requestRTCFocusOnContentLoaded focus
                    // again later.
                    if (composer.isUno()) {
                        composer.lastSelection = composer.selection
                    }
                    LOG.debug("******* onPause(): processed stats! " + composer.selection, null)
                    composer.statsLatch!!.countDown()
                }
            })
        }
    }

    fun getCharsWithSpaces(): Int {
        return charsWithSpaces
    }

    fun getWordCount(): Int {
        return wordCount
    }

    protected fun execCommandWithHelp(command: Command, trackingLabel: String, helpKey: String) {
        HelpPreferences.mark(Evernote.getAppContext(), helpKey)
        execCommand(command, trackingLabel)
    }

    fun getContentHeight(): Int {
        val view = webView
        return view?.contentHeight ?: 0
    }

    /**
     * Queries the page's word, character, line and paragraph counts and waits for the reply. Each
     * count is updated only when its key is present, and the runnable runs whether or not the
     * reply could be parsed, so callers always continue.
     */
    fun updateCount(after: Runnable?) {
        if (!isBridgeAvailable()) {
            return
        }
        LOG.debug("updateCount(): " + ErrorReporter.stackTrace(5), null)
        bridge!!.queryCommandValue(Request(Command.COUNT), true, object : Callback<String?> {

            override fun accept(value: String?) {
                try {
                    val json = JSONObject(value)
                    LOG.debug("Got count from CE: " + json, null)
                    if (json.has("words")) {
                        this@RichTextComposerCe.wordCount = json.getInt("words")
                    }
                    if (json.has("charsWithSpaces")) {
                        this@RichTextComposerCe.charsWithSpaces = json.getInt("charsWithSpaces")
                    }
                    if (json.has("charsWithoutSpaces")) {
                        this@RichTextComposerCe.charsWithoutSpaces = json.getInt("charsWithoutSpaces")
                    }
                    if (json.has("lines")) {
                        this@RichTextComposerCe.lineCount = json.getInt("lines")
                    }
                    if (json.has("paragraphs")) {
                        this@RichTextComposerCe.paragraphCount = json.getInt("paragraphs")
                    }
                    after?.run()
                } catch (e: JSONException) {
                    LOG.error("Can't parse count returned by CE", e)
                    after?.run()
                }
            }
        })
    }

    /**
     * Rebuilds savedAttachments from the bundle and restores the edit reference, selection and
     * lastSelection before the superclass restores its own state. A missing
     * SI_SHOW_KEYBOARD_ON_RESUME key reads as false.
     */
    override fun restoreState(bundle: Bundle) {
        LOG.debug("****** onRestoreInstanceState()", null)
        attachmentEditRef = bundle.getString("SI_ATTACHMENT_EDITING")
        val parcelableArrayList = bundle.getParcelableArrayList<Attachment>("SI_ATTACHMENTS")
        savedAttachments.clear()
        if (parcelableArrayList != null) {
            for (attachment in parcelableArrayList) {
                savedAttachments.addAttachment(attachment, attachment.getHash())
            }
        }
        setSelection(bundle.getString("SI_SELECTION", null))
        lastSelection = bundle.getString("SI_LAST_SELECTION", null)
        super.restoreState(bundle)
        showKeyboardOnResume = bundle.getBoolean("SI_SHOW_KEYBOARD_ON_RESUME")
        LOG.debug("****** onRestoreInstanceState() restored selection" + selection + " / showKeyboard:" +
            showKeyboardOnResume, null)
    }

    /**
     * Sends the header height to the page as the note's top margin, divided by the WebView's scale
     * ratio so the gap matches the header at any zoom: a 60 dp header at ratio 2 gives about 30.
     * Skipped while a zoom is in progress or when the WebView or bridge is down.
     */
    fun updateMargin() {
        if (!marginPending && isWebViewAvailable() && isBridgeAvailable()) {
            val top = headerHeight / webView!!.getScaleRatio()
            val args = PropertyBag.create()
            args.put("note", PropertyBag.of("top", top).build())
            val request = Request(Command.MARGIN)
            request.setArgument(args.build())
            bridge!!.execCommand(request, true, null)
        }
    }

    /**
     * Applies the text zoom preference plus 50, so a preference of 50 gives a text zoom of 100.
     * Focus is restored only when the fragment is visible and the content has loaded; before
     * loading, requestRTCFocusOnContentLoaded handles focus.
     */
    override fun onResume() {
        LOG.debug("onResume(): mShowKeyboardOnResume:" + showKeyboardOnResume + " onContentLoaded:" + isContentLoaded(), null)
        var webSettings: WebSettings? = null
        val view = webView
        if (view != null) {
            webSettings = view.settings
        }
        if (webSettings != null) {
            webSettings.textZoom = AppPrefs.TEXT_ZOOM.value() + 50
        }
        val currentFragment = fragment
        if (!(currentFragment != null && currentFragment.isVisible)) {
            return
        }
        if (isContentLoaded()) {
            restoreEditorFocusIfNecessary()
        }
    }

    /**
     * Formats the five counts that updateCount last stored; call updateCount first for current
     * numbers.
     */
    fun getFormattedStats(): String {
        return activity.getString(
            R.string.show_formatted_note_stats, activity.getString(R.string.words), wordCount,
            activity.getString(R.string.char_w_spaces), charsWithSpaces, activity.getString(R.string.char_wo_spaces),
            charsWithoutSpaces, activity.getString(R.string.lines), lineCount, activity.getString(R.string.paragraphs),
            paragraphCount
        )
    }

    protected fun refreshStats() {
        updateStats(null)
    }

    fun requestChanges() {
        if (isBridgeAvailable()) {
            bridge!!.execCommand(Request(Command.RTE_CHANGES), true, null)
        }
    }

    fun getNoteGuid(): String? {
        return fragment.getNoteGuid()
    }

    /**
     * Waits up to one second for the stats that onPauseHook asked for, so the selection saved
     * below is as fresh as possible; a timeout or interruption is only logged. When the keyboard
     * should come back, a missing selection falls back to lastSelection.
     */
    override fun saveState(bundle: Bundle) {
        LOG.debug("****** onSaveInstanceState()", null)
        bundle.putParcelableArrayList("SI_ATTACHMENTS", ArrayList(attachments.getAttachments()))
        bundle.putString("SI_ATTACHMENT_EDITING", attachmentEditRef)
        bundle.putBoolean("in_ink", inkEditorOpen)
        bundle.putBoolean("SI_SHOW_KEYBOARD_ON_RESUME", showKeyboardOnResume)
        try {
            val latch = statsLatch
            if (latch != null && latch.await(1L, TimeUnit.SECONDS)) {
                LOG.debug("****** onSaveInstanceState(): retrieved new selection!", null)
            } else {
                LOG.warn("****** onSaveInstanceState(): failed to wait for new selection", null)
            }
        } catch (e: Exception) {
            LOG.error("****** onSaveInstanceState(): failed to wait for new selection", e)
        }
        if (showKeyboardOnResume) {
            bundle.putString("SI_SELECTION", selection ?: lastSelection)
        } else {
            bundle.putString("SI_SELECTION", selection)
        }
        bundle.putString("SI_LAST_SELECTION", lastSelection)
        LOG.debug("****** onSaveInstanceState(): mShowKeyboardOnResume:" + showKeyboardOnResume + " selection " +
            selection + "/" + lastSelection, null)
        super.saveState(bundle)
    }

    /**
     * Wraps verifyDirtyState in a Single that emits its one answer; the work starts on
     * subscription.
     */
    fun verifyDirtyStateAsync(): Single<Boolean> {
        val producer = object : SingleOnSubscribe<Boolean> {

            override fun subscribe(emitter: SingleEmitter<Boolean>) {
                this@RichTextComposerCe.verifyDirtyState(object : Callback<Boolean> {

                    override fun accept(value: Boolean) {
                        emitter.onSuccess(value)
                    }
                })
            }
        }
        return RxJavaPlugins.onAssembly(SingleCreate(producer))
    }

    /**
     * Removes and destroys the WebView and nulls it, so every later isWebViewAvailable check
     * fails, then shows the render error dialog.
     */
    fun handleRenderError() {
        LOG.error("handleRenderError()", null)
        val view = webView
        if (view != null) {
            ViewUtil.removeFromParent(view)
            webView!!.destroy()
            webView = null
        }
        activity.betterShowDialog(3439)
    }

    /**
     * Answers whether the note has unsaved page changes. Without a bridge the last known dirty
     * flag is returned; otherwise fresh stats are fetched first. A dirty result is reported as a
     * content change, after which the fragment's own changed flag is reset.
     */
    fun verifyDirtyState(callback: Callback<Boolean>) {
        LOG.debug("verifyDirtyState()", null)
        if (!isBridgeAvailable()) {
            callback.accept(dirtyState.orElse(false))
            return
        }
        updateStats(object : Runnable {

            override fun run() {
                val composer = this@RichTextComposerCe
                LOG.debug("verifyDirtyState(): after updateStats() " + composer.dirtyState.orElse(false), null)
                if (composer.dirtyState.orElse(false)) {
                    composer.onContentChanged(null)
                    (composer.fragment as CeNoteFragment).contentChanged = false
                }
                callback.accept(composer.dirtyState.orElse(false))
            }
        })
    }

    fun onViewModeChanged(mode: com.evernote.note.composer.richtext.Views.Mode, animate: Boolean) {
        formatBar.refreshToolbarLayout()
    }

    /**
     * Returns the WebView's isSoftKeyboardInUse flag, false without a WebView; onPauseHook and
     * onSoftKeyboardStateChanged use it as the hardware keyboard test.
     */
    fun isHardwareKeyboardConnected(): Boolean {
        val view = webView
        return view != null && view.isSoftKeyboardInUse
    }

    /**
     * Gives the WebView native focus and, when asked, shows the keyboard after the 200 ms delay of
     * showKeyboardDelayed.
     */
    fun focusEditor(showKeyboard: Boolean) {
        if (!isWebViewAvailable()) {
            return
        }
        webView!!.requestFocus()
        if (showKeyboard) {
            showKeyboardDelayed()
        }
    }

    /**
     * Sends a delete for the attachment under the current edit reference and removes it locally
     * only when that reference is known; the reference is then cleared either way.
     */
    override fun removeAttachment(attachment: Attachment) {
        LOG.debug("removeAttachment()::" + attachment.getUri(), null)
        val hash = handleAttachment(attachment, "delete", attachmentEditRef, null)
        attachmentEditRef?.let { attachments.removeAttachment(hash, it) }
        attachmentEditRef = null
    }

    protected fun isBridgeAvailable(): Boolean {
        return bridge != null && !bridgeDisabled
    }

    /**
     * Creating a template needs a non-empty note, the router context's enabled flag, an existing
     * note and the Uno editor; the flag comes from the CREATE_TEMPLATE query in onContentChanged.
     */
    fun isCreateTemplateEnabled(): Boolean {
        Log.d("isCreateTEmplateEnabled", "isCreateTemplateEnabled() mIsEmpty is:" + isEmptyState +
            " mCreateTemplateEnabled is:" + ceEventRouter.context.isEnabled +
            " isNewNote is:" + fragment.isNewNote +
            " isUno is:" + isUno())
        return !isEmptyState && ceEventRouter.context.isEnabled && !fragment.isNewNote && isUno()
    }

    fun createDriveLink(title: String, mimeType: String) {
        if (!isBridgeAvailable()) {
            return
        }
        val request = Request(Command.CREATE_NEW_DRIVE_LINK)
        val args = PropertyBag.create()
        args.put("title", title)
        args.put("mimeType", mimeType)
        request.setArgument(args.build())
        bridge!!.execCommand(request, true, null)
    }

    /**
     * Works out which page reference to update. If the edit reference points at an attachment with
     * another hash, the first attachment in the original hash's group is used instead, and only
     * when it is an AttachmentCe. With a reference, an update is sent and the local list swaps old
     * for new; without one nothing happens and false is returned.
     */
    override fun replaceAttachment(attachment: Attachment, replacement: Attachment): Boolean {
        LOG.debug("replaceAttachment()::" + replacement.getUri(), null)
        val hash = HexUtil.encode(attachment.mResourceHash)
        var ref: String? = attachmentEditRef
        if (ref != null) {
            if (hash != attachments.getAttachmentByRef(ref)?.getHash()) {
                val matchList = attachments.getAttachmentsForGroup(hash)
                if (matchList != null && matchList.size > 0) {
                    val match = attachments.getAttachmentsForGroup(hash)[0]
                    ref = if (match is AttachmentCe) match.mCeReference else null
                } else {
                    ref = null
                }
            }
        }
        if (ref != null) {
            val replacementHash = handleAttachment(replacement, "update", ref, null)
            attachments.addAttachment(replacement, replacementHash)
            attachments.removeAttachment(hash, ref)
            return true
        }
        return false
    }

    fun isMindMap(): Boolean {
        return fragment is MindMapFragment || editorType == Editor.MIND_MAP
    }

    /**
     * Every format bar button goes to the format bar first; then the button's command is sent with
     * its analytics label. Each branch catches and reports its own exception, so one failing
     * command does not escape the click handler.
     */
    override fun createClickListener(): View.OnClickListener {
        return object : View.OnClickListener {

            override fun onClick(view: View) {
                val composer = this@RichTextComposerCe
                composer.formatBar.onButtonClicked(view)
                when (view.id) {
                    R.id.bold -> try {
                        composer.execCommand(Command.BOLD, "bold")
                    } catch (e: Exception) {
                        LOG.error("mBtnClickListener()::Error=", e)
                        ErrorReporter.report(e)
                    }
                    R.id.bullet -> try {
                        composer.execCommandWithHelp(Command.INSERT_UNORDERED_LIST, "bulleted_list", "fd_markup_list")
                    } catch (e: Exception) {
                        LOG.error("mBtnClickListener()::Error=", e)
                        ErrorReporter.report(e)
                    }
                    androidx.appcompat.R.id.checkbox -> try {
                        composer.execCommandWithHelp(Command.INSERT_TODO, "checkbox", "fd_markup_list")
                        composer.refreshStats()
                    } catch (e: Exception) {
                        LOG.error("mBtnClickListener()::Error=", e)
                        ErrorReporter.report(e)
                    }
                    R.id.highlight -> try {
                        composer.execCommand(Command.HIGHLIGHT, "highlighter")
                    } catch (e: Exception) {
                        LOG.error("mBtnClickListener()::Error=", e)
                        ErrorReporter.report(e)
                    }
                    R.id.horizontal_rule -> try {
                        composer.execCommand(Command.INSERT_HORIZONTAL_RULE, "horizontal_rule")
                    } catch (e: Exception) {
                        LOG.error("mBtnClickListener()::Error=", e)
                        ErrorReporter.report(e)
                    }
                    R.id.indent_left -> try {
                        composer.execCommandWithHelp(Command.OUTDENT, "indent_left", "fd_sublists")
                    } catch (e: Exception) {
                        LOG.error("mBtnClickListener()::Error=", e)
                        ErrorReporter.report(e)
                    }
                    R.id.indent_right -> try {
                        composer.execCommandWithHelp(Command.INDENT, "indent_right", "fd_sublists")
                    } catch (e: Exception) {
                        LOG.error("mBtnClickListener()::Error=", e)
                        ErrorReporter.report(e)
                    }
                    androidx.core.R.id.italic -> try {
                        composer.execCommand(Command.ITALIC, "italic")
                    } catch (e: Exception) {
                        LOG.error("mBtnClickListener()::Error=", e)
                        ErrorReporter.report(e)
                    }
                    R.id.numbered_bullet -> try {
                        composer.execCommandWithHelp(Command.INSERT_ORDERED_LIST, "numbered_list", "fd_markup_list")
                    } catch (e: Exception) {
                        LOG.error("mBtnClickListener()::Error=", e)
                        ErrorReporter.report(e)
                    }
                    R.id.paste_simple -> try {
                        composer.pasteSimple()
                    } catch (e: Exception) {
                        LOG.error("mBtnClickListener()::Error=", e)
                        ErrorReporter.report(e)
                    }
                    R.id.simplify_formatting -> try {
                        composer.simplifyFormatting()
                    } catch (e: Exception) {
                        LOG.error("mBtnClickListener()::Error=", e)
                        ErrorReporter.report(e)
                    }
                    R.id.strikethrough -> try {
                        composer.execCommand(Command.STRIKETHROUGH, "strikethrough")
                    } catch (e: Exception) {
                        LOG.error("mBtnClickListener()::Error=", e)
                        ErrorReporter.report(e)
                    }
                    R.id.subscript -> try {
                        composer.execCommand(Command.SUBSCRIPT, "subscript")
                    } catch (e: Exception) {
                        LOG.error("mBtnClickListener()::Error=", e)
                        ErrorReporter.report(e)
                    }
                    R.id.superscript -> try {
                        composer.execCommand(Command.SUPERSCRIPT, "superscript")
                    } catch (e: Exception) {
                        LOG.error("mBtnClickListener()::Error=", e)
                        ErrorReporter.report(e)
                    }
                    R.id.underline -> try {
                        composer.execCommand(Command.UNDERLINE, "underline")
                    } catch (e: Exception) {
                        LOG.error("mBtnClickListener()::Error=", e)
                        ErrorReporter.report(e)
                    }
                }
            }
        }
    }

    /**
     * Marks the content loaded (state 7) and focuses the page. The selection used is, in order:
     * for Uno the saved lastSelection, which is consumed so it is used only once; otherwise the
     * current selection; otherwise no argument.
     */
    fun requestRTCFocusOnContentLoaded() {
        if (isWebViewAvailable() && isBridgeAvailable()) {
            switchContentLoadingState(7)
            LOG.debug("requestRTCFocusOnContentLoaded(): RTE_FOCUS Content loaded! selection:" +
                selection + " " + ErrorReporter.stackTrace(5), null)
            fragment.startEditing(null, true)
            webView!!.requestFocus()
            var value: JSONObject? = null
            val previousSelection = lastSelection
            if (isUno() && previousSelection != null) {
                value = PropertyBag.of("selection", previousSelection).build()
                lastSelection = null
            }
            if (value == null) {
                val currentSelection = selection
                if (currentSelection != null) {
                    value = PropertyBag.of("selection", currentSelection).build()
                }
            }
            requestRTEFocus(value, false, null)
        }
    }

    fun hasFragment(): Boolean {
        return fragment != null
    }

    override fun openInkEditor() {
        startInkEditorWithAttachment(null)
    }

    /**
     * The page is cleared by sending empty content, after the superclass has cleared its own
     * state.
     */
    override fun clearContent() {
        super.clearContent()
        if (!isBridgeAvailable()) {
            return
        }
        val request = Request(Command.RTE_CONTENT)
        request.setArgument(PropertyBag.of("content", "").build())
        bridge!!.execCommand(request, true, null)
    }

    /**
     * A co-editing fragment counts as loaded at any state; otherwise only state 7 does.
     */
    fun isContentLoaded(): Boolean {
        val currentFragment = fragment
        return currentFragment != null && currentFragment.isCoEditing() || loadingState == 7
    }

    /**
     * On a tablet or foldable in landscape within MainActivity, the fragment's intent is
     * relaunched with the pad-landscape edit flag instead of opening the ink editor here.
     */
    fun editInk(attachment: Attachment) {
        val currentActivity = activity
        if (currentActivity is MainActivity) {
            if ((DeviceUtils.isTablet() || DeviceUtils.isFoldable()) && ViewUtil.isLandscape(currentActivity)) {
                val currentFragment = fragment
                if (currentFragment != null) {
                    val intent: Intent = currentFragment.getFragmentIntent()!!
                    intent.putExtra("intent_param_pad_land_edit_click", true)
                    fragment.launchActivityForResult(intent, -1)
                    return
                }
            }
        }
        AnalyticsTracker.trackEvent("note", "note_editor_action", "edit_ink", 0L)
        formatBar.hideToolbarButtons()
        startInkEditorWithAttachment(attachment)
    }

    fun isUno(): Boolean {
        return editorType.isUno
    }

    /**
     * Asks the page to scroll the cursor into view, only when the WebView has focus and the note
     * is editable.
     */
    fun scrollCursorInFocus() {
        if (isWebViewAvailable() && isBridgeAvailable() && webView!!.hasFocus() && fragment.isEditable()) {
            LOG.debug("scrollCursorInFocus(): RTE_FOCUS " + ErrorReporter.stackTrace(5), null)
            val focusValue = PropertyBag.create()
            focusValue.put("scroll", true)
            focusEditorContent(focusValue.build())
        }
    }

    protected fun isWebViewAvailable(): Boolean {
        return webView != null && !bridgeDisabled
    }

    /**
     * Debug builds load the editor through the editor manager; other builds load the editor type's
     * file URL directly.
     */
    fun loadEditor() {
        if (!isWebViewAvailable()) {
            return
        }
        val view = webView
        if (view != null) {
            if (Global.features().isDebugEnabled()) {
                editorManager!!.loadEditor(editorType, view, "")
            } else {
                view.loadUrl(editorType.fileUrl)
            }
        }
    }

    override fun onCeEvent(event: CeEvent) {
        ceEventRouter.route(event)
    }

    /**
     * Handles a content change from the page. Read-only notes are ignored. For Uno, unless an undo
     * or redo just answered, a change enables undo and disables redo; the non-short-circuit or
     * makes both setters run, and the toolbar refreshes only if either flag changed. For the
     * classic editor undo is enabled only for changes before the content has loaded.
     */
    override fun onContentChanged(event: ContentChangedCeEvent?) {
        LOG.debug("onContentChanged(): Starting...", null)
        val currentFragment = fragment
        if (currentFragment is CeNoteFragment && currentFragment.isReadOnly()) {
            LOG.debug("onContentChanged(): Abort for readonly note.", null)
            return
        }
        // Read before setChanged so the classic branch below sees the loaded state as it was
        // before this change.
        val wasLoaded = isContentLoaded()
        setChanged(true, false)
        fragment.onContentChanged()
        if (isUno()) {
            if (!undoRedoPending && (undoManager.setCanUndo(true) or undoManager.setCanRedo(false))) {
                fragment.refreshToolbarState()
            }
            undoRedoPending = false
        } else if (!wasLoaded) {
            undoManager.setCanUndo(true)
            fragment.refreshToolbarState()
        }
        if (event != null) {
            try {
                isEmptyState = event.isEmpty
            } catch (ignore: Exception) {
            }
        }
        LOG.debug("onContentChanged(): done!", null)
        // The page is asked whether a template can be created; BooleanSettingCallback stores the
        // answer that isCreateTemplateEnabled reads.
        if (isUno()) {
            bridge!!.queryCommandEnabled(Request(Command.CREATE_TEMPLATE), true, BooleanSettingCallback(this))
        }
    }

    /**
     * Looks for the URI among the current attachments first, then among the restored ones, where a
     * match is mapped by hash to the first current attachment of that group. Each hit returns a
     * new Attachment built from the found one; an IOException shows a toast and returns null.
     */
    override fun findAttachmentByUri(uri: Uri?): Attachment? {
        try {
            for (resource in attachments) {
                if (uri == resource.getUri()) {
                    return Attachment(getContext(), resource, 0, resource.mFileName, resource.mMime, resource.mLength, null)
                }
            }
            for (resource in savedAttachments) {
                if (uri == resource.getUri()) {
                    val hash = resource.getHash()
                    val matches = attachments.getAttachmentsForGroup(hash)
                    if (matches != null) {
                        return Attachment(getContext(), matches[0], 0, resource.mFileName, resource.mMime, resource.mLength, null)
                    }
                }
            }
        } catch (e: IOException) {
            LOG.error("Failed to create Attachment", e)
            ToastUtils.showToastWithGravity(R.string.unknown_error, Toast.LENGTH_LONG, Gravity.NO_GRAVITY)
        }
        return null
    }

    /**
     * The task is posted, not run, so a delayed keyboard can still be cancelled by
     * stopShowKeyboard.
     */
    fun showKeyboardDelayed() {
        handler2.postDelayed(restoreFocusTask, 200L)
    }

    /**
     * The focus listener hears every change; gaining focus also starts editing, and the keyboard
     * is shown only when asked and the ink editor is closed.
     */
    override fun onFocusChanged(hasFocus: Boolean, showKeyboard: Boolean) {
        val listener = ceFocusChangeListener
        listener?.accept(hasFocus)
        if (hasFocus) {
            LOG.debug("onFocusChanged(): startEditing", null)
            fragment.startEditing(null, true)
        }
        if (showKeyboard && !inkEditorOpen) {
            LOG.debug("onFocusChanged(): show keyboard!", null)
            val currentActivity = activity
            KeyboardUtil.showSoftKeyboard(currentActivity, currentActivity.currentFocus)
        }
    }

    fun getAttachmentByFileName(fileName: String): Attachment? {
        try {
            for (resource in attachments) {
                if (fileName == resource.mFileName) {
                    return Attachment(getContext(), resource, 0, resource.mFileName, resource.mMime, resource.mLength, null)
                }
            }
        } catch (e: IOException) {
            LOG.error("Failed to create Attachment", e)
            ToastUtils.showToastWithGravity(R.string.unknown_error, Toast.LENGTH_LONG, Gravity.NO_GRAVITY)
        }
        return null
    }

    /**
     * Shuts the bridge down and detaches it from the holder, the event queue and style listeners;
     * after this the page receives no more commands through these objects.
     */
    fun release() {
        if (isBridgeAvailable()) {
            bridge?.shutdown()
        }
        ceBridgeHolder.setEditor(null)
        ceEventHandlerHolder.clear()
        styleDispatcher.clearListeners()
    }

    /**
     * A reply without an "error" key makes getString throw, which is swallowed, so only a reply
     * with that key shows the failure toast.
     */
    override fun onDriveLinkCreated(json: JSONObject) {
        fragment.dismissProgressDialog()
        try {
            if (json.getString("error") != null) {
                Toast.makeText(activity, R.string.creating_doc_failure, Toast.LENGTH_LONG).show()
            }
        } catch (ignore: Exception) {
        }
    }

    /**
     * The edit reference is set from the event before the lookup, even when no attachment matches.
     * Only a context action or a press opens the attachment; other events stop after the lookup.
     */
    @Throws(JSONException::class)
    override fun onOpenAttachment(args: JSONObject) {
        val action = args.optString("action")
        val eventType = args.optString("eventType")
        clearEditorFocus()
        attachmentEditRef = args.getString("reference")
        val attachment = getAttachmentFromJson(args)
        if (attachment == null) {
            LOG.debug("onOpenAttachment attachment is null", null)
            return
        }
        LOG.debug("onOpenAttachment $attachment", null)
        if ("android-context" != action && "press" != eventType) {
            return
        }
        (richTextWatcher as NewNoteFragment<*>.AttachmentHelper).openAttachment(attachment)
    }

    fun openLink(uri: Uri, clearFocus: Boolean) {
        if (clearFocus) {
            clearEditorFocus()
        }
        if (LinkUtils.isNoteLink(uri)) {
            val linkedGuid = LinkUtils.extractNoteGuid(uri)
            if (linkedGuid != null && linkedGuid == fragment.getNoteGuid()) {
                ToastUtils.showToast(R.string.same_note)
                return
            }
            if (fragment.hasUnsavedChanges() && fragment.canSave()) {
                fragment.saveNote(false, OpenLinkAfterSaveTask(this, uri), null, R.string.saving_note)
            } else {
                fragment.openNoteLink(uri)
            }
            return
        }
        try {
            fragment.startActivity(Intent(Intent.ACTION_VIEW, uri))
        } catch (e: ActivityNotFoundException) {
            val scheme = uri.scheme + "://"
            ENAlertDialogBuilder(activity).setTitle(R.string.cannot_open_link_title)
                .setMessage(activity.getString(R.string.cannot_open_link_message, scheme))
                .setPositiveButton(R.string.ok, DismissOnClickListener.INSTANCE).create().show()
        }
    }

    @Throws(JSONException::class)
    override fun onOpenLink(json: JSONObject) {
        val uri = Uri.parse(json.getString("href"))
        LOG.warn("onOpenLink(): " + json, null)
        openLink(uri.normalizeScheme(), true)
    }

    /**
     * Applies a resource diff from the page. Without args the whole list is fetched again instead.
     * Removals clear the edit reference when it is removed and drop the matching hash and
     * reference; additions skip entries without a hash or already present with the same reference
     * and hash, and keep only those with a usable URI.
     */
    override fun onResourcesChanged(args: JSONObject?) {
        var changed = false
        if (args != null) {
            try {
                if (args.has("removed")) {
                    val removed = args.optJSONArray("removed")
                    if (removed != null) {
                        for (index in 0 until removed.length()) {
                            val resourceJson = removed.optJSONObject(index) ?: continue
                            val reference = resourceJson.optString("reference")
                            if (reference == null) {
                                LOG.warn("***TODO*** onResourcesChanged(): while removing, ref is NULL", null)
                            }
                            val editRef = attachmentEditRef
                            if (editRef != null && reference != null && TextUtils.equals(editRef, reference)) {
                                LOG.debug("onResourcesChanged unsetting mAttachmentEditRef from " + attachmentEditRef +
                                    " to null since it was removed", null)
                                attachmentEditRef = null
                            }
                            val hash = if (resourceJson.has("hash")) resourceJson.optString("hash") else null
                            if (attachments != null && hash != null && reference != null) {
                                LOG.debug("onResourcesChanged(): removed $hash/$reference", null)
                                attachments.removeAttachment(hash, reference)
                                changed = true
                            }
                            ResourceTracer.traceRemoved(resourceJson)
                        }
                    }
                }
                if (args.has("added")) {
                    val added = args.optJSONArray("added")
                    if (added != null) {
                        for (index in 0 until added.length()) {
                            val resourceJson = added.optJSONObject(index) ?: continue
                            val hash = if (resourceJson.has("hash")) resourceJson.optString("hash") else null
                            val reference = resourceJson.optString("reference")
                            if (hash == null) {
                                continue
                            }
                            val currentAttachments = attachments ?: continue
                            if (currentAttachments.getAttachmentByRef(reference)?.takeIf { it.getHash() == hash } != null) {
                                continue
                            }
                            try {
                                val attachment = AttachmentCe.fromJson(Evernote.getAppContext(), fragment.getNoteGuid(), resourceJson, hash, attachments)
                                if (attachment.getUri() != null && "null" != attachment.getUri().toString()) {
                                    LOG.debug("onResourcesChanged(): added $hash $attachment", null)
                                    attachments.addAttachment(attachment, hash)
                                    changed = true
                                } else {
                                    ResourceTracer.traceNullUri(resourceJson)
                                    ErrorReporter.report(DataLossException("Potential data loss issue, resource returned from CE has null URI"))
                                }
                            } catch (e: Exception) {
                                LOG.error("onResourcesChanged(): Can't parse returned resource", e)
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                LOG.error("onResourcesChanged()", e)
            }
        } else {
            refreshResources(false, null)
        }
        // The change is marked only once content is loaded, so the resources reported while
        // loading a note do not mark it as changed.
        if (changed && isContentLoaded()) {
            setChanged(false, true)
        }
    }

    /**
     * Blocks on the page, so it must run on a worker thread; it is synchronized so two saves do
     * not interleave their queries and writes. resetChangesState asks the page to reset its change
     * tracking with this read. An empty result is replaced by a minimal empty note document before
     * writing.
     */
    @Synchronized
    @WorkerThread
    @Throws(IOException::class)
    override fun writeEnml(writer: BufferedWriter, yDocWriter: BufferedWriter?, commentYDocWriter: BufferedWriter?) {
        val args = PropertyBag.create()
        args.put("type", "enml")
        args.put("resetChangesState", true)
        val content = getEnmlFromCe(args)
        if (content != null && StringUtil.isNullOrEmpty(content.enml)) {
            content.enml = "<!DOCTYPE en-note SYSTEM \"http://xml.evernote.com/pub/enml2.dtd\"><en-note><div><br /></div></en-note>"
        }
        LogUtil.debugSensitive(LOG, "Got content from CE", "Got content from CE: " + content)
        try {
            if (content != null) {
                val enml = content.enml
                if (enml == null || enml.trim().isEmpty()) {
                    LOG.debug("empty content", null)
                    Breadcrumbs.log("RichTextCompserCe - getCompleteEnml : got empty content")
                }
            } else {
                LOG.debug("empty content", null)
                Breadcrumbs.log("RichTextCompserCe - getCompleteEnml : got empty content")
            }
        } catch (ignore: Throwable) {
        }
        // Output is the XML declaration followed by the ENML; the Y doc writers are optional and
        // get an empty string when the page sent none.
        val out = writer.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>")
        out.append(content.enml ?: "")
        if (yDocWriter != null) {
            yDocWriter.append(content.yDoc ?: "")
        }
        if (commentYDocWriter != null) {
            commentYDocWriter.append(content.commentYDoc ?: "")
        }
    }

    /**
     * Switches the page to another editor. When the resolved editor differs, the old "noteEditor"
     * interface is removed, a new bridge is set up and the new page is loaded; the callback then
     * runs from message 102, about 300 ms after the page finishes. When nothing changes the
     * callback runs at once.
     */
    fun switchEditor(editor: Editor, callback: RichTextComposer.CompletionCallback) {
        if (!isWebViewAvailable()) {
            return
        }
        val resolved = editorManager!!.selectEditor(editor)
        if (resolved != editorType) {
            editorType = resolved
            if (Global.features().isDebugEnabled()) {
                editorManager!!.loadEditor(editorType, webView!!, "")
            }
            val view = webView
            if (view != null) {
                completionCallback = callback
                view.removeJavascriptInterface("noteEditor")
                setupBridge()
                webView!!.loadUrl(editorType.fileUrl)
                LOG.debug(String.format("load new editor at : %s, editor is: %s", editorType.fileUrl, editorType.name), null)
            } else {
                LOG.debug("editor not changed : " + editorType.name, null)
                callback.onComplete()
            }
        } else {
            LOG.debug("editor not changed : " + editorType.name, null)
            callback.onComplete()
        }
    }

    /**
     * Attachments take precedence: if the args name a known attachment it is opened. Otherwise,
     * for a non-empty href, the "ceOptions" entries become menu options and every other key except
     * href and title goes into the extras as text. The option the user picks goes back to the page
     * with the original event.
     */
    @Throws(JSONException::class)
    override fun onMoreOptions(args: JSONObject) {
        if (!isBridgeAvailable()) {
            return
        }
        val attachment = getAttachmentFromJson(args)
        if (attachment != null) {
            attachmentEditRef = args.getString("reference")
            (richTextWatcher as NewNoteFragment<*>.AttachmentHelper).openAttachment(attachment)
            return
        }
        val href = args.getString("href")
        val title = if (args.has("title")) args.getString("title") else null
        if (!TextUtils.isEmpty(href)) {
            val event = MoreOptionsEvent(href, title)
            val keys = args.keys()
            while (keys.hasNext()) {
                val key = keys.next()
                if (key == "ceOptions") {
                    try {
                        val optionsArray = args.getJSONObject(key).getJSONArray("optionsArray")
                        for (index in 0 until optionsArray.length()) {
                            val option = optionsArray.getJSONObject(index)
                            event.options.add(MoreOptionsEvent.Option(option.getString("id"), option.getString("text")))
                        }
                        // A malformed ceOptions object is logged and skipped; the remaining keys
                        // still become extras.
                        continue
                    } catch (e: JSONException) {
                        LOG.warn("Error getting ceOptions", e)
                        continue
                    }
                }
                if (key != "href" && key != "title") {
                    event.extras.put(key, args.get(key).toString())
                }
            }
            (richTextWatcher as NewNoteFragment<*>.AttachmentHelper).showMoreOptions(event, object : RichTextComposer.StringCallback {

                override fun onText(optionId: String) {
                    val request = Request(Command.OPTION_SELECTED)
                    val selected = PropertyBag.create()
                    selected.put("showEvent", args)
                    selected.put("selectedOptionId", optionId)
                    request.setArgument(selected)
                    this@RichTextComposerCe.bridge!!.execCommand(request, true, null)
                }
            })
            return
        }
        LOG.warn("onMoreOptions called for unknown object", null)
    }

    override fun onHeightChanged(args: JSONObject) {
        // The page reports its height in dp; it is converted to pixels before the fragment resizes
        // the editor.
        val height = DisplayUtil.dpToPx(getContext(), args.optInt("height").toFloat())
        fragment.setEditorHeight(height)
    }

    /**
     * Asks the page for its resources, waiting at most 5000 ms. A null reply, a timeout or any
     * other failure falls back to the current attachment list; without a bridge null is returned.
     */
    override fun getDraftResources(): List<DraftResource>? {
        if (!isBridgeAvailable()) {
            return null
        }
        try {
            val resources = bridge!!.queryCommandValueSynchronous(Command.RESOURCES, null, 5000L)
                ?: throw Exception("Resources came back null, probably timeout")
            return parseResources(resources)
        } catch (ex: Exception) {
            LOG.warn("Can't get inlineResources now", ex)
            return ArrayList(attachments.getAttachments())
        }
    }

    /**
     * Reflects the page's style report on the toolbar. A reported selection is taken only when
     * content is loaded or there is no selection yet, and only when no focus request is pending.
     * Button states come from the state object, list buttons from the insertunorderedlist value,
     * and enabled states from the enabled object.
     */
    @Throws(JSONException::class)
    override fun onStyleChange(args: JSONObject) {
        if (args.has("selection")) {
            val newSelection = args.getString("selection")
            if (!isContentLoaded() && selection != null) {
                LOG.debug("onStyleChange(): note is not loaded yet and we have an existing selection:" +
                    selection + ", ignoring returned selection:" + newSelection, null)
            } else if (pendingFocusCount.get() == 0) {
                setSelection(newSelection)
            } else {
                LOG.debug("onStyleChange(): Non-zero unresolved focuses, ignoring returned selection: " + newSelection, null)
            }
        }
        styleDispatcher.updateStyles(args)
        val state = args.getJSONObject("state")
        formatBar.boldButton.isActivated = Command.BOLD.isOn(state)
        formatBar.italicButton.isActivated = Command.ITALIC.isOn(state)
        formatBar.underlineButton.isActivated = Command.UNDERLINE.isOn(state)
        formatBar.strikethroughButton.isActivated = Command.STRIKETHROUGH.isOn(state)
        formatBar.highlightButton.isActivated = Command.HIGHLIGHT.isOn(state)
        formatBar.superscriptButton.isActivated = Command.SUPERSCRIPT.isOn(state)
        formatBar.subscriptButton.isActivated = Command.SUBSCRIPT.isOn(state)
        formatBar.updateFontState(false)
        val value = args.getJSONObject("value")
        val listType = value.optString("insertunorderedlist")
        if ("ul" == listType) {
            formatBar.activateBullet()
        } else {
            formatBar.bulletButton.isActivated = false
        }
        if ("ol" == listType) {
            formatBar.activateNumberedBullet()
        } else {
            formatBar.numberedBulletButton.isActivated = false
        }
        value.optString("fontname")
        val enabled = args.getJSONObject("enabled")
        // In Uno the page's undo and redo enablement is shown directly; in the classic editor both
        // buttons stay enabled and the page's answers go into canUndo and canRedo instead.
        if (isUno()) {
            undoManager.setUndoEnabled(Command.UNDO.isOn(enabled))
            undoManager.setRedoEnabled(Command.REDO.isOn(enabled))
        } else {
            undoManager.setUndoEnabled(true)
            undoManager.setRedoEnabled(true)
            undoManager.setCanUndo(Command.UNDO.isOn(enabled))
            undoManager.setCanRedo(Command.REDO.isOn(enabled))
        }
        formatBar.checkboxButton.isEnabled = Command.INSERT_TODO.isOn(enabled)
        formatBar.indentLeftButton.isEnabled = Command.OUTDENT.isOn(enabled)
        formatBar.indentRightButton.isEnabled = Command.INDENT.isOn(enabled)
        formatBar.bulletButton.isEnabled = Command.INSERT_UNORDERED_LIST.isOn(enabled)
        formatBar.numberedBulletButton.isEnabled = Command.INSERT_ORDERED_LIST.isOn(enabled)
        fragment.refreshToolbarState()
    }

    /**
     * Delivers the parsed resource list to the callback after the page answers; without a bridge
     * the callback is never called.
     */
    fun getInlineResourcesAsync(callback: Callback<List<DraftResource>>) {
        if (!isBridgeAvailable()) {
            return
        }
        bridge!!.queryCommandValue(Request(Command.RESOURCES), true, object : Callback<String?> {

            override fun accept(value: String?) {
                callback.accept(this@RichTextComposerCe.parseResources(value))
            }
        })
    }

    fun checkFindController() {
        val controller = findController
        if (controller is WebViewFindController) {
            Objects.requireNonNull(controller)
        }
    }

    /**
     * Builds draft resources from the page's resource array and replaces attachments with the ones
     * it could parse. A null or "undefined" reply returns an empty list and leaves attachments
     * untouched. If the array stops parsing partway, attachments still becomes the list of entries
     * parsed before the failure.
     */
    protected fun parseResources(resources: String?): ArrayList<DraftResource> {
        LOG.debug("Got resources from CE: " + resources, null)
        if (resources != null && !"undefined".equals(resources, ignoreCase = true)) {
            val list = ArrayList<DraftResource>()
            val matched = AttachmentList()
            try {
                val array = JSONArray(resources)
                for (index in 0 until array.length()) {
                    val resourceJson = array.getJSONObject(index)
                    var url = resourceJson.optString("url")
                    // An entry with no url key (optString gives "") gets a provider URI built from
                    // account, linked flag, note and hash, written back into the JSON so
                    // AttachmentCe.fromJson sees it; an entry whose url is "undefined" is skipped.
                    if (url == null || url == "undefined") {
                        continue
                    }
                    val hash = resourceJson.getString("hash")
                    try {
                        if (TextUtils.isEmpty(url)) {
                            url = ProviderUris.ResourceUris.noteResourceUri(
                                Global.accountManager().getAccount().userId, fragment.isLinkedNote,
                                fragment.getNoteGuid(), hash
                            ).toString()
                            resourceJson.put("url", url)
                        }
                    } catch (ex: Exception) {
                        LOG.debug("Compose resource got an exception: $ex", null)
                    }
                    if (TextUtils.isEmpty(url)) {
                        continue
                    }
                    try {
                        val attachment = AttachmentCe.fromJson(Evernote.getAppContext(), fragment.getNoteGuid(), resourceJson, hash, attachments)
                        if (attachment.getUri() != null && "null" != attachment.getUri().toString()) {
                            list.add(attachment)
                            matched.addAttachment(attachment, hash)
                        } else {
                            ResourceTracer.traceNullUri(resourceJson)
                            ErrorReporter.report(DataLossException("Potential data loss issue, resource returned from CE has null URI"))
                        }
                    } catch (ex: Exception) {
                        LOG.error("Can't parse returned resource", ex)
                    }
                }
            } catch (ex: JSONException) {
                LOG.error("Can't parse returned resources", ex)
            }
            attachments = matched
            LOG.debug("Matched resources: $list", null)
            return list
        }
        return ArrayList()
    }

    /**
     * Off the main thread it asks the page synchronously for only the firstLine stat and returns
     * it. On the main thread it cannot block, so it starts an asynchronous stats refresh and
     * returns the cached value, which may be stale. A malformed reply throws a RuntimeException.
     */
    fun getSampleTitle(): String? {
        if (Looper.getMainLooper().thread != Thread.currentThread()) {
            try {
                if (!isBridgeAvailable()) {
                    return sampleTitle
                }
                val stats = bridge!!.queryCommandValueSynchronous(
                    Command.STATS,
                    JSONObject().put("stats", JSONArray().put("firstLine")), -1L
                )
                if (stats != null) {
                    val statsJson = JSONObject(stats)
                    LOG.debug("Got stats from CE: " + sensitivePrintStats(statsJson), null)
                    sampleTitle = statsJson.optString("firstLine")
                }
            } catch (e: JSONException) {
                throw RuntimeException(e)
            } catch (e: IllegalStateException) {
                LOG.error("getSampleTitle() failed", e)
            } catch (e: InterruptedException) {
                LOG.error("getSampleTitle() failed", e)
            }
        } else {
            updateStats(null)
        }
        return sampleTitle
    }

    fun parseStats(stats: String?, force: Boolean) {
        try {
            val json = JSONObject(stats)
            LOG.debug("Got stats from CE: " + sensitivePrintStats(json), null)
            val previousTodos = todoCount
            val todos = json.getInt("todo")
            todoCount = todos
            val listener = richTextWatcher
            if (listener != null && todos != previousTodos) {
                if (todos > 0) {
                    (listener as NewNoteFragment<*>.AttachmentHelper).onTodosAdded()
                } else {
                    (listener as NewNoteFragment<*>.AttachmentHelper).onTodosCleared()
                }
            }
            sampleTitle = json.optString("firstLine", null)
            if (json.has("isEmpty")) {
                isEmptyState = json.getBoolean("isEmpty")
            }
            if (json.has("isDirty")) {
                LOG.debug("get stats:" + dirtyState.orElse(false) + " \$\$json:" + json.getBoolean("isDirty") +
                    " \$\$optional:" + OptionalValue.of(json.getBoolean("isDirty")).orElse(false).toString() +
                    " \$\$json:" + sensitivePrintStats(json), null)
                dirtyState = OptionalValue.of(json.getBoolean("isDirty"))
            }
            if (json.has("link")) {
                linkCount = json.getInt("link")
            }
            if (json.has("selection")) {
                setSelection(json.getString("selection"), force)
            }
            if (json.has("lastSelection")) {
                val last = json.getString("lastSelection")
                // The page may send the string "null"; it is stored as a real null so
                // restoreLastSelection falls back to restoreLastSelection:true.
                lastSelection = if (last != null && last != "null") last else null
            }
        } catch (e: JSONException) {
            LOG.error("Can't parse stats returned by CE", e)
        }
    }

    fun requestBlur() {
        if (isWebViewAvailable() && isBridgeAvailable()) {
            LOG.debug("requestBlur()", null)
            bridge!!.execCommand(Request(Command.BLUR), false, object : Callback<Int?> {

                override fun accept(value: Int?) {
                    LOG.debug("requestBlur(): done!", null)
                }
            })
        }
    }

    override fun getContentModel(): CeUndoManager {
        return undoManager
    }

    /**
     * Tells the page whether the note is editable; the reply is only logged.
     */
    fun requestEditable(editable: Boolean) {
        if (isWebViewAvailable() && isBridgeAvailable()) {
            LOG.debug("requestEditable($editable)", null)
            val request = Request(Command.EDITABLE)
            request.setArgument(editable)
            bridge!!.execCommand(request, false, object : Callback<Int?> {

                override fun accept(value: Int?) {
                    LOG.debug("requestEditable(" + editable + "): done!", null)
                }
            })
        }
    }

    /**
     * Focuses the page with force set, but only once content has loaded; requestRTCFocus below
     * sends a plain focus whenever the WebView exists.
     */
    fun requestRTCFocusForced() {
        if (isWebViewAvailable() && isBridgeAvailable() && isContentLoaded()) {
            fragment.startEditing(null, true)
            webView!!.requestFocus()
            LOG.debug("requestRTCFocus(): RTE_FOCUS " + ErrorReporter.stackTrace(5), null)
            requestRTEFocus(PropertyBag.of("force", true).build(), false, null)
        }
    }

    fun requestRTCFocus() {
        if (!isWebViewAvailable()) {
            return
        }
        fragment.startEditing(null, true)
        webView!!.requestFocus()
        LOG.debug("requestRTCFocus(): RTE_FOCUS " + ErrorReporter.stackTrace(5), null)
        requestRTEFocus(null, false, null)
    }

    /**
     * The note is empty only with the ink editor closed, the page reporting empty and no
     * attachments.
     */
    override fun isEmpty(): Boolean {
        return !inkEditorOpen && isEmptyState && attachments.isEmpty()
    }

    fun hasTodos(): Boolean {
        return todoCount > 0
    }

    /**
     * Maps resources to attachments by hash. When two resources share a hash the later one
     * replaces the earlier and a warning is logged; a null list gives an empty map.
     */
    @Throws(IOException::class)
    protected fun buildAttachmentMap(resources: List<DraftResource>?): Map<String, Attachment> {
        val map = HashMap<String, Attachment>()
        if (resources == null) {
            return map
        }
        for (resource in resources) {
            LOG.verbose("buildAttachmentMap()::uri=" + resource.getUri(), null)
            val attachment = Attachment(Evernote.getAppContext(), 0, null, resource, false)
            if (map.put(attachment.getHash(), attachment) != null) {
                LOG.warn("Duplicate attachment " + resource.getUri(), null)
            }
        }
        return map
    }

    /**
     * Moves focus from the title into the page. The synthetic tap is sent only while the keyboard
     * is not shown, so it can bring the keyboard up; 100 ms later the page is focused at the top,
     * scrolled, and forced only when the keyboard is still not shown.
     */
    fun requestRTCFocusFromTitle() {
        if (isWebViewAvailable() && isBridgeAvailable()) {
            webView!!.requestFocus()
            if (!keyboardShown) {
                val downTime = SystemClock.uptimeMillis()
                val eventTime = SystemClock.uptimeMillis()
                // The synthetic tap lands at x = 8 dp and y = headerHeight dp, both converted to
                // px. The same event is dispatched as ACTION_DOWN and then as ACTION_UP.
                val x = DisplayUtil.getDensity() * 8.0f
                val headerY = headerHeight.toFloat()
                val motionEvent = MotionEvent.obtain(downTime, eventTime, MotionEvent.ACTION_DOWN, x, DisplayUtil.getDensity() * headerY, 0)
                motionEvent.source = InputDevice.SOURCE_TOUCHSCREEN
                webView!!.dispatchTouchEvent(motionEvent)
                motionEvent.action = MotionEvent.ACTION_UP
                webView!!.dispatchTouchEvent(motionEvent)
                motionEvent.recycle()
            }
            LOG.debug("requestRTCFocusFromTitle(): RTE_FOCUS " + ErrorReporter.stackTrace(5), null)
            webView!!.postDelayed(object : Runnable {

                override fun run() {
                    val value = PropertyBag.create()
                    value.put("pos", "top")
                    value.put("force", !this@RichTextComposerCe.keyboardShown)
                    value.put("scroll", true)
                    this@RichTextComposerCe.focusEditorContent(value.build())
                }
            }, 100L)
        }
    }

    /**
     * Drops focus both natively and in the page and hides the keyboard.
     */
    fun clearEditorFocus() {
        if (isWebViewAvailable() && isBridgeAvailable()) {
            webView!!.clearFocus()
            webView!!.clearFocusAndHideKeyboard()
        }
    }

    /**
     * Focus request that waits for the page's reply.
     */
    protected fun focusEditorContent(args: JSONObject?) {
        requestRTEFocus(args, true, null)
    }

    override fun sendCommand(request: Request) {
        if (!isBridgeAvailable()) {
            return
        }
        bridge!!.execCommand(request, true, null)
    }

    fun createSummary(detail: String) {
        if (isBridgeAvailable()) {
            val request = Request(Command.CREATE_SUMMARY)
            request.setArgument(detail)
            bridge!!.execCommand(request, false, null)
        }
    }

    /**
     * Every focus request passes through here so pendingFocusCount stays balanced: it rises before
     * the request is sent and falls in the reply, before the caller's callback runs.
     */
    protected fun requestRTEFocus(args: JSONObject?, waitForResult: Boolean, callback: Callback<Int?>?) {
        val request = Request(Command.RTE_FOCUS)
        if (args != null) {
            request.setArgument(args)
        }
        LOG.debug("requestRTEFocus(): INCREMENT to " + pendingFocusCount.incrementAndGet(), null)
        bridge!!.execCommand(request, waitForResult, object : Callback<Int?> {

            override fun accept(value: Int?) {
                LOG.debug("requestRTEFocus(): DECREMENT to " + this@RichTextComposerCe.pendingFocusCount.decrementAndGet(), null)
                callback?.accept(value)
            }
        })
    }

    /**
     * An empty template guid is sent as null, so the page sees no template; the message carries
     * the guid and whether the note is a template.
     */
    fun createTemplate() {
        if (!isBridgeAvailable()) {
            return
        }
        val request = Request(Command.CREATE_TEMPLATE)
        val parser = eventParser
        fragment.getTemplateInfo()
        val templateGuid = if (fragment.getTemplateInfo().templateGuid != null &&
            !fragment.getTemplateInfo().templateGuid.isEmpty()
        ) fragment.getTemplateInfo().templateGuid else null
        val isTemplate = fragment.isTemplate()
        request.setMessage(parser!!.toMessage(CreateTemplateCeEvent(templateGuid, isTemplate)))
        bridge!!.execCommand(request, true, null)
    }

    /**
     * Focuses the last known selection, or asks the page to restore its own last selection when
     * none is stored.
     */
    protected fun restoreLastSelection() {
        val previousSelection = lastSelection
        requestRTEFocus(
            if (previousSelection != null) PropertyBag.of("selection", previousSelection).build()
            else PropertyBag.of("restoreLastSelection", true).build(),
            false, null
        )
    }

    /**
     * The fragment decrypts with the block's id and revision, the revision defaulting to an empty
     * string when missing.
     */
    @Throws(JSONException::class)
    override fun onDecryptRequest(args: JSONObject) {
        val idContainer = PropertyBag.create()
        idContainer.put("id", args.getString("id"))
        idContainer.put("rev", args.optString("rev", ""))
        val ids = idContainer.build()
        fragment.decryptContent(ids, args.getString("cipherText"), args.getString("hint"), args.getString("cipher"))
    }

    fun clearAttachmentEditRef() {
        attachmentEditRef = null
    }

    /**
     * Inserts dragged text in the page's simple paste mode; returns false only when there is no
     * bridge.
     */
    fun pasteDraggedText(text: String): Boolean {
        if (!isBridgeAvailable()) {
            return false
        }
        AnalyticsTracker.trackEventWithExtras("text_drag", "drag_to_note_suc", "", null)
        val json = PropertyBag.create()
        json.put("value", text)
        json.put("mode", "simple")
        val request = Request(Command.PASTE)
        request.setArgument(json.build())
        bridge!!.execCommand(request, true, null)
        return true
    }

    /**
     * marginPending blocks margin updates during the zoom; the completion clears it and sends one
     * margin for the new scale.
     */
    fun zoomIn() {
        if (!isWebViewAvailable()) {
            return
        }
        marginPending = true
        webView!!.zoomToCurrentScale(object : Runnable {

            override fun run() {
                this@RichTextComposerCe.marginPending = false
                this@RichTextComposerCe.updateMargin()
            }
        })
    }

    /**
     * Hooks the header and fake scrollbar found in the fragment's view and reapplies the saved key
     * listener to the WebView.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (!isInEditMode) {
            val currentFragment = fragment
            if (currentFragment != null) {
                val view = currentFragment.getView()
                if (view != null) {
                    headerContainer = view.findViewById<View>(R.id.note_header_container) as ViewGroup?
                }
                val group = headerContainer
                headerLayoutListener = object : View.OnLayoutChangeListener {

                    override fun onLayoutChange(
                        v: View, left: Int, top: Int, right: Int, bottom: Int,
                        oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int
                    ) {
                        // Converts the header's pixel height to dp and adds one: 150 px at density
                        // 3 gives 51. The margin is sent only when the value changes.
                        val height = ((bottom - top) / DisplayUtil.getDensity()).toInt() + 1
                        val composer = this@RichTextComposerCe
                        if (height != composer.headerHeight) {
                            composer.headerHeight = height
                            composer.updateMargin()
                        }
                    }
                }
                group?.addOnLayoutChangeListener(headerLayoutListener)
                fakeScrollbar = view?.findViewById<View>(R.id.fake_scrollbar) as FakeScrollbar?
                if (fakeScrollbar != null && isWebViewAvailable()) {
                    webView!!.setFakeScrollbar(fakeScrollbar)
                }
            }
        }
        val view = webView
        if (view != null) {
            val listener = keyListener
            if (listener != null) {
                view.setOnKeyListener(listener)
            }
        }
    }

    /**
     * On tablets with a selection, the page's last selection is restored 100 ms later, and the
     * WebView takes native focus once the page answers.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        LOG.debug("****** onConfigurationChanged(): " + selection, null)
        if (DeviceUtils.isTablet() && selection != null) {
            val restore = PropertyBag.of("restoreLastSelection", true).build()
            handler2.postDelayed(object : Runnable {

                override fun run() {
                    this@RichTextComposerCe.requestRTEFocus(restore, false, object : Callback<Int?> {

                        override fun accept(value: Int?) {
                            this@RichTextComposerCe.webView!!.requestFocus()
                        }
                    })
                }
            }, 100L)
        }
        configChanged.set(true)
    }

    /**
     * Removes the listeners added on attach and inflation and disposes the disposables; a disposed
     * CompositeDisposable disposes anything added to it later.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        val currentActivity = activity
        if (currentActivity != null) {
            val content = currentActivity.findViewById<View>(android.R.id.content) as ViewGroup?
            if (globalFocusListener != null && isWebViewAvailable()) {
                webView!!.viewTreeObserver.removeOnGlobalFocusChangeListener(globalFocusListener)
                globalFocusListener = null
            }
        }
        headerLayoutListener?.let { headerContainer?.removeOnLayoutChangeListener(it) }
        headerLayoutListener = null
        val view = webView
        view?.setOnKeyListener(null)
        disposables.dispose()
    }

    /**
     * All WebView setup sits in one try block: any failure, including the forced one from the mock
     * update preference, disables the bridge for good and shows the WebView error, and the
     * superclass's onFinishInflate is then skipped. The bridge is set up before the WebView
     * receives it and before the editor page loads.
     */
    @SuppressLint("SetJavaScriptEnabled", "AddJavascriptInterface")
    public override fun onFinishInflate() {
        try {
            if (AppPrefs.Test.MOCK_WEBVIEW_UPDATE.value()) {
                throw Exception("Mock Webview Update")
            }
            webView = (findViewById<View>(R.id.common_editor) as ViewStub).inflate() as CeWebView
            webView!!.isVerticalScrollBarEnabled = false
            webView!!.isHorizontalScrollBarEnabled = false
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val webViewPackage = WebView.getCurrentWebViewPackage()
                if (webViewPackage != null) {
                    LOG.debug("WebView version: " + webViewPackage.versionName, null)
                }
                setRenderPriority()
            }
            val view: WebView = webView!!
            view.setBackgroundColor(view.resources.getColor(R.color.ce_background))
            // Gives the page an "androidUtils" object whose one method turns a note link into a
            // web link for the current account.
            webView!!.addJavascriptInterface(object : Any() {

                @JavascriptInterface
                fun convertEvernoteLinkToPublicLink(link: String?): String? {
                    return LinkUtils.toWebLink(this@RichTextComposerCe.activity.getAccount(), link)
                }
            }, "androidUtils")
            webView!!.setVerticalScrollbarOverlay(true)
            // When focus moves from the WebView to the title, the WebView marks the title as
            // focused, drops its own focus and keyboard, and the selection is cleared so it is not
            // restored later.
            globalFocusListener = object : ViewTreeObserver.OnGlobalFocusChangeListener {

                override fun onGlobalFocusChanged(oldFocus: View?, newFocus: View?) {
                    LOG.debug("onGlobalFocusChanged(): keyboard $oldFocus -> $newFocus", null)
                    if (oldFocus === this@RichTextComposerCe.webView && newFocus != null &&
                        newFocus.id == R.id.title
                    ) {
                        LOG.debug("onGlobalFocusChanged(): temporarily ignoring webview scroll events", null)
                        this@RichTextComposerCe.webView!!.markTitleFocused()
                        this@RichTextComposerCe.webView!!.clearFocusAndHideKeyboard()
                        this@RichTextComposerCe.setSelection(null)
                    }
                }
            }
            webView!!.viewTreeObserver.addOnGlobalFocusChangeListener(globalFocusListener)
            if (!isInEditMode) {
                if (Global.features().isDebugEnabled()) {
                    WebView.setWebContentsDebuggingEnabled(true)
                }
                val settings = webView!!.settings
                settings.javaScriptEnabled = true
                settings.builtInZoomControls = true
                settings.displayZoomControls = false
                settings.domStorageEnabled = true
                settings.databaseEnabled = true
                // The app cache is limited to 8388608 bytes (8 MiB) in the application cache
                // directory.
                settings.setAppCacheMaxSize(8388608L)
                settings.setAppCachePath(getContext().applicationContext.cacheDir.absolutePath)
                settings.setAppCacheEnabled(true)
                settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
                settings.allowFileAccess = true
            }
            webView!!.webChromeClient = CeWebChromeClient()
            // After any page load finishes, a pending editor-switch callback is reported 300 ms
            // later through message 102.
            webView!!.webViewClient = object : CeWebViewClient(this) {

                override fun onPageFinished(view: WebView, url: String) {
                    super.onPageFinished(view, url)
                    if (this@RichTextComposerCe.completionCallback != null) {
                        val handler = this@RichTextComposerCe.handler2
                        handler.sendMessageDelayed(handler.obtainMessage(102), 300L)
                    }
                }
            }
            webView!!.setCopyPasteEventCallback(false, object : CeWebView.CopyPasteEventCallback {})
            webView!!.setOnClickListener(object : View.OnClickListener {

                override fun onClick(view: View) {
                    this@RichTextComposerCe.fragment.onEditRequested()
                }
            })
            // Before content loads, scroll events are ignored. Afterwards the header is shifted up
            // by scrollY so it scrolls with the note, the fake scrollbar follows, and the fragment
            // hears the scroll.
            webView!!.setOnScrollChangedListener(object : StretchScrollView.OnScrollChangedListener {

                override fun onScrollChanged(scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
                    val composer = this@RichTextComposerCe
                    if (!composer.isContentLoaded()) {
                        return
                    }
                    val group = composer.headerContainer
                    if (group != null) {
                        group.translationY = (-scrollY).toFloat()
                    }
                    val scrollbar = composer.fakeScrollbar
                    scrollbar?.setOffset(scrollY)
                    composer.fragment.onScrollChanged(scrollX, scrollY, oldScrollX, oldScrollY)
                }
            })
            webView!!.setOnScaleChangedListener(object : CeWebView.ScaleChangedListener {

                override fun onScaleChanged(scale: Float) {
                    this@RichTextComposerCe.updateMargin()
                }
            })
            // Keeps the fake scrollbar as tall as the WebView. The new height is set at once, but
            // requestLayout is posted so it runs after the current layout pass rather than inside
            // it; one runnable is created and reused.
            webView!!.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {

                private var layoutTask: Runnable? = null

                override fun onLayoutChange(
                    v: View, left: Int, top: Int, right: Int, bottom: Int,
                    oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int
                ) {
                    val scrollbar: View? = this@RichTextComposerCe.fakeScrollbar
                    if (scrollbar != null) {
                        (scrollbar.layoutParams as FrameLayout.LayoutParams).height = bottom - top
                        if (layoutTask == null) {
                            layoutTask = object : Runnable {

                                override fun run() {
                                    this@RichTextComposerCe.fakeScrollbar!!.requestLayout()
                                }
                            }
                        }
                        this@RichTextComposerCe.handler2.post(layoutTask)
                    }
                }
            })
            setupBridge()
            webView!!.setUndoManager(undoManager)
            webView!!.setBridge(bridge, isUno())
            // An empty page is loaded first, then loadEditor loads the editor itself, except in
            // edit mode.
            webView!!.loadData("", "text/html", null)
            val controller: FindController = WebViewFindController(webView)
            findController = controller
            val listener = findListener
            if (listener != null) {
                controller.setListener(listener)
            }
            if (!isInEditMode) {
                loadEditor()
            }
            super.onFinishInflate()
        } catch (ex: Exception) {
            LOG.error("Error initializing web view", ex)
            bridgeDisabled = true
            fragment.showErrorMessage(R.string.webview_not_available)
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Debounces keyboard changes: each call cancels the previous pending task and schedules a new
     * one 500 ms later. On close, a hardware keyboard keeps focus, a spurious hide restores the
     * last selection, and an explicit hide clears focus and selection; nothing happens while the
     * activity is not running. On open, the last selection is restored when the WebView has focus
     * but no selection and find mode is off.
     */
    override fun onSoftKeyboardStateChanged(isOpen: Boolean): Boolean {
        if (!isWebViewAvailable()) {
            return false
        }
        val previousTask = softKeyboardTask
        if (previousTask != null) {
            handler2.removeCallbacks(previousTask)
        }
        val task = object : Runnable {

            override fun run() {
                val composer = this@RichTextComposerCe
                LOG.debug("***** onSoftKeyboardStateChanged(): open:" + isOpen, null)
                if (!isOpen) {
                    if (composer.fragment.isActivityRunning()) {
                        if (composer.isHardwareKeyboardConnected()) {
                            LOG.debug("Soft keyboard hidden, probably explicitly, but hardware keyboard is connected, not removing focus from CE", null)
                            composer.formatBar.setKeyboardShown(true)
                        } else if (KeyboardUtil.isSpuriousHide()) {
                            LOG.debug("Soft keyboard hidden, but probably due to some funkiness in Android, lets attempt to restore it", null)
                            composer.restoreLastSelection()
                            composer.formatBar.setKeyboardShown(true)
                        } else {
                            LOG.debug("***** onSoftKeyboardStateChanged(): Soft keyboard hidden, probably explicitly, removing focus from CE", null)
                            composer.webView!!.clearFocusAndHideKeyboard()
                            composer.formatBar.setKeyboardShown(false)
                            composer.setSelection(null)
                        }
                    } else {
                        LOG.debug("***** onSoftKeyboardStateChanged(): Activity not running, probably starting another, don't clear the focus", null)
                    }
                } else {
                    composer.keyboardShown = true
                    if (!KeyboardUtil.isKeyboardSuppressed()) {
                        if (composer.selection == null && composer.webView!!.hasFocus() && !composer.fragment.isInFindMode()) {
                            LOG.debug("***** onSoftKeyboardStateChanged(): Restoring last selection: " + composer.lastSelection, null)
                            composer.formatBar.setKeyboardShown(true)
                            composer.restoreLastSelection()
                        }
                    }
                }
            }
        }
        softKeyboardTask = task
        handler2.postDelayed(task, 500L)
        // The keyboard task is reposted right away, replacing any delayed one, while the fragment
        // is attached.
        handler2.removeCallbacks(restoreFocusTask)
        if (fragment.isAttachedToActivity) {
            handler2.post(restoreFocusTask)
        }
        return false
    }

    /**
     * Returns a Completable that runs the insert when subscribed, on the subscribing thread since
     * no scheduler is given. A null attachment does nothing; otherwise the attachment is inserted
     * after the current edit reference and added to attachments under its hash.
     */
    override fun createAttachmentTask(attachment: Attachment?, resourceTypes: Array<String>?, resourceNames: Array<String>?): Completable {
        val action = object : Action {

            override fun run() {
                if (AppPrefs.Test.DELAY_ATTACHMENTS.value()) {
                    SystemClock.sleep(3000L)
                }
                if (attachment != null) {
                    AnalyticsTracker.trackEvent("note", "note_editor_action", "attachment", 0L)
                    val composer = this@RichTextComposerCe
                    val hash = composer.handleAttachment(attachment, "insert", null, composer.attachmentEditRef)
                    composer.attachments.addAttachment(attachment, hash)
                }
            }
        }
        return RxJavaPlugins.onAssembly(CompletableFromAction(action))
    }

    /**
     * Pastes the text of the first clipboard item in simple mode; an empty clipboard does nothing.
     */
    fun pasteSimple() {
        if (!isBridgeAvailable()) {
            return
        }
        AnalyticsTracker.trackEvent("note", "note_editor_action", "paste_simple", 0L)
        val clipboardManager = ClipboardUtil.getClipboardManager(Evernote.getAppContext())
        if (!clipboardManager.hasPrimaryClip()) {
            return
        }
        val item = clipboardManager.primaryClip!!.getItemAt(0)
        val json = PropertyBag.create()
        json.put("value", item.text)
        json.put("mode", "simple")
        val request = Request(Command.PASTE)
        request.setArgument(json.build())
        bridge!!.execCommand(request, true, null)
    }

    /**
     * When the keyboard should come back, focus is restored on the handler: an empty argument when
     * a selection exists, otherwise the stored lastSelection.
     */
    fun restoreEditorFocusIfNecessary() {
        if (showKeyboardOnResume) {
            LOG.debug("restoreEditorFocusIfNecessary(): CE had focus, show Keyboard", null)
            val args = if (selection != null) JSONObject() else PropertyBag.of("selection", lastSelection).build()
            handler2.post(RestoreFocusRunnable(this, args))
        }
    }

    /**
     * Redo makes undo possible at once; the page is then asked whether redo is still possible. In
     * Uno the reply sets undoRedoPending so the content change the redo causes keeps these flags.
     */
    fun redo(): Boolean {
        if (!isBridgeAvailable()) {
            return false
        }
        val command = Command.REDO
        execCommand(command, "redo")
        undoManager.setCanUndo(true)
        bridge!!.queryCommandState(Request(command), true, object : Callback<Boolean> {

            override fun accept(value: Boolean) {
                val composer = this@RichTextComposerCe
                composer.undoManager.setCanRedo(value)
                composer.fragment.refreshToolbarState()
                if (composer.isUno()) {
                    composer.undoRedoPending = true
                }
            }
        })
        return true
    }

    /**
     * Reopens the ink editor when the saved state says it was open.
     */
    fun restoreInkState(layout: View, savedState: Bundle) {
        if (savedState.getBoolean("in_ink", false)) {
            openInkEditor(layout, true)
        }
    }

    fun simplifyFormatting() {
        if (!isBridgeAvailable()) {
            return
        }
        bridge!!.execCommand(Request(Command.SIMPLE_TEXT), true, null)
    }

    fun createLink(link: String) {
        if (!isBridgeAvailable()) {
            return
        }
        val request = Request(Command.CREATE_LINK)
        request.setArgument(link)
        bridge!!.execCommand(request, true, null)
    }

    /**
     * Mirror of redo: undo makes redo possible, and the page's reply decides whether undo remains
     * possible.
     */
    fun undo(): Boolean {
        if (!isBridgeAvailable()) {
            return false
        }
        val command = Command.UNDO
        execCommand(command, "undo")
        undoManager.setCanRedo(true)
        bridge!!.queryCommandState(Request(command), true, object : Callback<Boolean> {

            override fun accept(value: Boolean) {
                val composer = this@RichTextComposerCe
                composer.undoManager.setCanUndo(value)
                composer.fragment.refreshToolbarState()
                if (composer.isUno()) {
                    composer.undoRedoPending = true
                }
            }
        })
        return true
    }

    fun setCEVersion(ceVersion: String) {
        LOG.debug("CE Version is $ceVersion", null)
    }

    fun setCeFocusChangeListener(listener: Callback<Boolean>?) {
        ceFocusChangeListener = listener
    }

    fun setEditable(editable: Boolean) {
        setEditable(editable, null)
    }

    fun setFindListener(listener: FindController.Listener?) {
        findListener = listener
        val controller = findController
        controller?.setListener(listener)
    }

    /**
     * The listener is kept in keyListener as well, so it survives the WebView being set up or
     * reattached later.
     */
    override fun setOnKeyListener(listener: View.OnKeyListener?) {
        super.setOnKeyListener(listener)
        keyListener = listener
        val view = webView
        view?.setOnKeyListener(listener)
    }

    /**
     * Called from onFinishInflate only on API 26 and above; false keeps the renderer's priority
     * when the WebView is not visible.
     */
    @TargetApi(26)
    fun setRenderPriority() {
        val view: WebView? = webView
        view?.setRendererPriorityPolicy(2, false)
    }

    /**
     * Loads note content into the page. The state goes back to 1, the margin is sent, and the
     * content is wrapped with its resources keyed by hex hash. With a bridge, known URIs are kept
     * for incoming attachments; a co-editing note is marked loaded at once, otherwise the NOTE
     * metadata is sent, the state moves to 2 (which schedules state 3 after 2 s and state 4 after
     * 30 s), and the content follows with ResourceLoadCallback.
     */
    override fun setRichText(
        richText: CharSequence,
        attachmentMap: Map<String, Attachment>?,
        draft: DraftMeta?,
        compositionHost: RichTextComposer.ComposerHost?
    ) {
        switchContentLoadingState(1)
        if (isUno()) {
            draftNote = draft
        }
        updateMargin()
        val note = PropertyBag.create()
        note.put("type", "enml")
        val contentOverride = AppPrefs.Test.CE_CONTENT_OVERRIDE
        // In debug builds, unless the override preference equals "x", the first load shows the
        // override content instead of the note.
        if (Global.features().isDebugEnabled() && !contentOverride.valueEquals("x")) {
            note.put("content", if (firstLoad) contentOverride.value() else richText.toString())
            firstLoad = false
        } else {
            note.put("content", richText.toString())
        }
        val currentFragment = fragment
        if (currentFragment != null) {
            currentFragment.isCoEditing()
        }
        val mapCopy = LinkedHashMap(attachmentMap ?: emptyMap())
        note.put("scrollToTop", "false")
        if (attachmentMap != null) {
            val host = fragment
            if (host != null) {
                val linked = host.isLinkedNote
                LOG.debug("getAttachmentsAsJson(): " + mapCopy, null)
                val resourcesJson = PropertyBag.create()
                for (attachment in mapCopy.values) {
                    val hash = HexUtil.encode(attachment.mResourceHash)
                    resourcesJson.put(hash, attachment.toPropertyBag(hash, linked, fragment.isEditable(), false).build())
                }
                note.put("resources", resourcesJson.build())
            }
        }
        val contentRequest = Request(Command.RTE_CONTENT)
        contentRequest.setArgument(note)
        if (isBridgeAvailable()) {
            isEmptyState = false
            switchContentLoadingState(1)
            if (attachmentMap != null) {
                val updated = LinkedHashMap(attachmentMap)
                // An incoming attachment whose hash already has a group takes that group's URI: if
                // attachments already holds hash h with URI u, the new attachment for h gets u
                // before both are added.
                for (hash in updated.keys) {
                    val matches = attachments.getAttachmentsForGroup(hash)
                    if (matches != null && !matches.isEmpty()) {
                        updated[hash]!!.setUri(matches[0].getUri())
                    }
                }
                val target = attachments
                for ((hash, attachment) in updated) {
                    target.addAttachment(attachment, hash)
                }
            }
            LOG.debug("****** loadContent(): Content loading...", null)
            val host = fragment
            if (host != null && host.isCoEditing()) {
                switchContentLoadingState(7)
                compositionHost?.onCleared()
                fragment.dismissProgressDialog()
            } else {
                val noteRequest = Request(Command.NOTE)
                val noteArgs = PropertyBag.create()
                val metadata: JSONObject?
                if (draft == null) {
                    metadata = null
                } else {
                    val metadataBuilder = PropertyBag.create()
                    metadataBuilder.put("sourceUrl", draft.getSourceUrl())
                    metadata = metadataBuilder.build()
                }
                noteArgs.put("metadata", metadata)
                noteRequest.setArgument(noteArgs)
                bridge!!.execCommand(noteRequest, true, null)
                switchContentLoadingState(2)
                bridge!!.execCommand(contentRequest, true, ResourceLoadCallback(this, compositionHost))
            }
        }
    }

    fun setSelection(newSelection: String?) {
        setSelection(newSelection, false)
    }

    fun setShowKeyboardOnResume(show: Boolean) {
        showKeyboardOnResume = show
    }

    /**
     * Loads HTML text. The progress dialog appears only if the page has not answered within 2000
     * ms; the reply marks content loaded and cancels or dismisses the dialog.
     */
    override fun setSimpleText(text: CharSequence) {
        isEmptyState = false
        val progressTask = object : Runnable {

            override fun run() {
                this@RichTextComposerCe.fragment.showProgressDialog2(3394)
            }
        }
        handler2.postDelayed(progressTask, 2000L)
        if (!isBridgeAvailable()) {
            handler2.removeCallbacks(progressTask)
            return
        }
        val request = Request(Command.RTE_CONTENT)
        val args = PropertyBag.create()
        args.put("type", "html")
        args.put("content", text.toString())
        request.setArgument(args)
        bridge!!.execCommand(request, false, object : Callback<Int?> {

            override fun accept(value: Int?) {
                val composer = this@RichTextComposerCe
                composer.switchContentLoadingState(7)
                composer.handler2.removeCallbacks(progressTask)
                composer.fragment.dismissProgressDialog()
                LOG.debug("****** setSimpleText(): Content loaded!", null)
            }
        })
        super.setSimpleText(text)
    }

    fun setWebViewBackgroundColor(color: Int) {
        val view: WebView? = webView
        view?.setBackgroundColor(color)
    }

    /**
     * The listener is handed to the event router's context as its note host.
     */
    fun setiCeNoteRichTextListener(listener: FlagProvider) {
        ceEventRouter.context.noteHost = listener
    }

    fun find(text: String) {
        findController!!.find(text)
    }

    fun updateStatsThen(runnable: Runnable) {
        updateStats(runnable)
    }

    fun clearFind() {
        findController!!.clear()
    }

    /** Drops the matches of a search in the note, when a search was made. */
    private fun clearFindState() {
        findController?.clear()
    }

    /**
     * Returns a Completable that inserts text when subscribed. Text that parses as a JSON object,
     * such as {"a":1}, is sent as an object; anything else, such as hello, is sent as a plain
     * string.
     */
    override fun createTextTask(text: String): Completable {
        val action = object : Action {

            override fun run() {
                if (AppPrefs.Test.DELAY_ATTACHMENTS.value()) {
                    SystemClock.sleep(3000L)
                }
                val request = Request(Command.RTE_INSERT_TEXT)
                try {
                    request.setArgument(JSONObject(text))
                } catch (e: Exception) {
                    request.setArgument(text)
                }
                this@RichTextComposerCe.bridge!!.execCommand(request, true, null)
            }
        }
        return RxJavaPlugins.onAssembly(CompletableFromAction(action))
    }

    fun findNext(forward: Boolean) {
        findController!!.findNext(forward)
    }

    fun zoomOut() {
        if (!isWebViewAvailable()) {
            return
        }
        marginPending = true
        webView!!.resetZoom(object : Runnable {

            override fun run() {
                this@RichTextComposerCe.marginPending = false
                this@RichTextComposerCe.updateMargin()
            }
        })
    }

    fun stopShowKeyboard() {
        LOG.debug("stopShowKeyboard()", null)
        handler2.removeCallbacks(restoreFocusTask)
    }

    /**
     * Finds the attachment the page event names. It needs both a hash and a reference, and matches
     * only when the attachment at that reference has the same hash. Comment data, canAddThread and
     * threadList, is copied when present; a missing or bad field is logged without failing the
     * lookup.
     */
    @Throws(JSONException::class)
    fun getAttachmentFromJson(resource: JSONObject): Attachment? {
        if (!resource.has("hash")) {
            return null
        }
        val hash = resource.getString("hash")
        val ref = resource.getString("reference")
        val attachment = attachments.getAttachmentByRef(ref)?.takeIf { it.getHash() == hash }
        try {
            attachment?.canAddThread = resource.getBoolean("canAddThread")
            val threadArray = resource.getJSONArray("threadList")
            val threads = ArrayList<String>()
            for (index in 0 until threadArray.length()) {
                threads.add(threadArray.get(index).toString())
            }
            attachment?.threadList = threads
        } catch (e: Exception) {
            LOG.error("onOpenAttachment comment info  error: " + e.toString(), null)
        }
        if (!TextUtils.isEmpty(hash) && attachment == null) {
            LOG.warn("onOpenAttachment attachment not found: $hash/$ref", null)
        }
        return attachment
    }

    @UiThread
    override fun switchContentLoadingState(state: Int) {
        switchContentLoadingState(state, 0L, 0)
    }

    /**
     * Builds the resource object for the editor setup, keyed by hex hash; page attachments also
     * carry their download state.
     */
    fun getAttachmentsAsGsonJson(attachmentMap: Map<String, Attachment>, linked: Boolean): JsonObject {
        LOG.debug("getAttachmentsAsGsonJson(): $attachmentMap", null)
        val resources = JsonObject()
        for (attachment in attachmentMap.values) {
            val hash = HexUtil.encode(attachment.mResourceHash)
            val json = attachment.toJson(hash, linked, fragment.isEditable(), false)
            if (attachment is AttachmentCe) {
                json.addProperty("state", attachment.mDownloadState.toString())
            }
            resources.add(hash, json)
        }
        return resources
    }

    /**
     * With a delay the switch is replayed later by message 101. Otherwise a switch is rejected
     * when the state is already 7, when it is the same state, or when the state is 6 and the new
     * one is not 7. Example: 1 to 2 is accepted and schedules 3 at 2000 ms and 4 at 30000 ms; if 7
     * arrives at 1500 ms it removes every 101 message, so neither fires.
     */
    @UiThread
    fun switchContentLoadingState(state: Int, delay: Long, dialogId: Int) {
        if (delay > 0L) {
            handler2.sendMessageDelayed(handler2.obtainMessage(101, dialogId, 0, LoadingStates.nameOf(state)), delay)
        } else {
            val current = loadingState
            if (current != 7 && current != state && (current != 6 || state == 7)) {
                LOG.debug("switchContentLoadingState(): switching loading state from " + LoadingStates.nameOf(loadingState) +
                    " to " + LoadingStates.nameOf(state), null)
                when (state) {
                    2 -> {
                        // Both timeouts are queued at once: state 3 shows the loading dialog, and
                        // state 4 shows the timeout dialog unless 7 arrives first.
                        switchContentLoadingState(3, 2000L, 3394)
                        switchContentLoadingState(4, 30000L, 3441)
                    }
                    3 -> if (!fragment.betterHasDialogsShowing()) {
                        if (dialogId == 0) {
                            fragment.showProgressDialog2(3386)
                        } else {
                            fragment.showProgressDialog2(dialogId)
                        }
                    }
                    4 -> {
                        fragment.dismissProgressDialog()
                        activity.betterShowDialog(dialogId)
                    }
                    5 -> {
                        // loadingState is written only after the side effects, so the nested
                        // switch sees the old state: from 2, the call with 3 is accepted and
                        // stores 3, and then the outer call stores 5 and schedules state 6 after
                        // 60000 ms.
                        switchContentLoadingState(3)
                        switchContentLoadingState(6, 60000L, R.string.webview_wtf)
                    }
                    6 -> {
                        // Reaching 6 cancels every pending state message and replaces the dialogs
                        // with an error dialog whose text is the string resource in dialogId.
                        handler2.removeMessages(101)
                        fragment.dismissProgressDialog()
                        fragment.betterRemoveDialog(3441)
                        fragment.showErrorDialog(resources.getString(dialogId), false)
                        LOG.debug("Note Content Loading: Error dialog shown (timeout)", null)
                    }
                    // Reaching 7 removes the loading and timeout dialogs and all pending state
                    // messages, then tells the fragment that content has loaded.
                    7 -> {
                        fragment.betterRemoveDialog(3387)
                        fragment.betterRemoveDialog(3441)
                        fragment.dismissProgressDialog()
                        handler2.removeMessages(101)
                        fragment.onNoteContentLoaded()
                    }
                    else -> {
                    }
                }
                loadingState = state
            } else {
                LOG.debug("switchContentLoadingState(): REJECTED: switching loading state from " +
                    LoadingStates.nameOf(loadingState) + " to " + LoadingStates.nameOf(state), null)
            }
        }
    }

    /** The page keeps its own focus; there are no view groups to focus. */
    override fun setRvgFocusState(rvg: RichTextViewGroup?, isFromRestore: Boolean) {
    }

    /** Puts an attachment that the note already holds at the cursor. */
    override fun doInsertResource(hash: String?, mime: String?) {
        // An unknown or null hash does nothing; subscribing runs the insert on the calling thread.
        findAttachmentByHash(hash)?.let { createAttachmentTask(it, null, null).subscribe() }
    }

    /**
     * Subscribing runs the insert on the calling thread, and the insert ends with attachments
     * holding the attachment under its hash.
     */
    override fun insertAttachment(attachment: Attachment?) {
        createAttachmentTask(attachment, null, null).subscribe()
    }

    override fun refreshContent() {
        refreshResources(false, null)
    }

    /**
     * Gives the first attachment of the hash's group, or null for a null hash or an unknown group.
     */
    override fun findAttachmentByHash(hash: String?): Attachment? =
        hash?.let { attachments.getAttachmentsForGroup(it)?.firstOrNull() }

    override fun findAttachmentByFileName(fileName: String?): Attachment? = fileName?.let { getAttachmentByFileName(it) }

    /** What prepares the page before an attachment goes in: the editor's focus comes back. */
    val editorController: RichTextComposerCe get() = this

    /**
     * Restores editor focus and keyboard when onPauseHook or setShowKeyboardOnResume asked for it.
     */
    fun prepareForInsert() = restoreEditorFocusIfNecessary()

    /** The page keeps its own undo history, so a transition opens no undo step here. */
    override fun beginTransition(tag: String?) {
    }

    /** Ink is edited in the page itself; a result from elsewhere only completes. */
    override fun setInkResult(resultInk: Editor?, callback: RichTextComposer.CompletionCallback?) {
        callback?.onComplete()
    }

    /**
     * Returns the note's first line from stats, not its full text; see getSampleTitle for the
     * thread rules.
     */
    override fun getPlainText(): String? = getSampleTitle()

    /**
     * Content counts as pending until it has loaded or the note is co-edited.
     */
    override fun hasPendingContent(): Boolean = !isContentLoaded()

    /**
     * A null text is sent as empty text through the same task as createTextTask.
     */
    override fun applyText(text: String?) {
        createTextTask(text ?: "").subscribe()
    }

    override fun fetchDraftResources(callback: AttachmentSaveCallback<List<DraftResource>>?) {
        getInlineResourcesAsync(object : Callback<List<DraftResource>> {
            override fun accept(value: List<DraftResource>) {
                callback?.accept(value)
            }
        })
    }

    /**
     * Resets the bridge, forgets the selection and loads the editor page again, which makes the
     * page request a new init script.
     */
    override fun reloadContent() {
        if (isBridgeAvailable()) {
            bridge!!.reset()
        }
        setSelection(null)
        loadEditor()
    }

    /**
     * Builds the script that starts the editor page; it reads files and queries the database, so
     * it runs on a worker thread. A signed-out account gets an empty string and any exception
     * gives null. The classic editor returns after the placeholder substitution; the Uno editor
     * also gathers tokens, draft, content, Y docs and resources for CommonEditorSetup.
     */
    @WorkerThread
    override fun getCeInit(reloading: Boolean, active: Boolean, forceActive: Boolean): String? {
        LOG.debug("getCeInit", null)
        try {
            val account = ViewUtil.getAccount(this, getContext())
            if (!account.isSignedIn) {
                return ""
            }
            // Uno and classic editors start from different init assets, whose placeholders are
            // filled below from preferences, tracked command lists, the locale tag and the rich
            // links flag.
            val assetName = if (isUno()) "ce_local/init.js" else "ce_local/init_classic.js"
            val reader = InputStreamReader(Evernote.getAppContext().assets.open(assetName))
            var outlineMode = false
            val script = IOUtil.readAsset(reader, assetName, 0).toString()
                .replace("\${mutationObserver}", AppPrefs.MUTATION_OBSERVER.value().toString())
                .replace("\${phoneNumber}", AppPrefs.PHONE_NUMBER.value().toString())
                .replace("\${ceDebug}", AppPrefs.Test.CE_DEBUG.value().toString())
                .replace("\${trackStateChanges}", Command.toCommandList(TRACK_STATE_COMMANDS))
                .replace("\${trackValueChanges}", Command.toCommandList(TRACK_VALUE_COMMANDS))
                .replace("\${trackEnabledChanges}", Command.toCommandList(TRACK_ENABLED_COMMANDS))
                .replace("\${locale}", "'" + Locale.getDefault().toLanguageTag() + "'")
                .replace("\${richlinkEnabled}", Global.features().isEnabled(FeatureFlags.Feature.RICH_LINKS, account).toString())
            val falseValue = "false"
            val initScript: String
            // A mind map starts in outline mode when its stored view type is OUTLINE; all other
            // notes start with outline mode off.
            if (isMindMap()) {
                if (MindMapHelper.getViewType(Evernote.getAppContext(), account, fragment.getNoteGuid()) == MindMapViewType.OUTLINE) {
                    outlineMode = true
                }
                initScript = script.replace("\${outlineModeEnabled}", if (outlineMode) "true" else falseValue)
            } else {
                initScript = script.replace("\${outlineModeEnabled}", "false")
            }
            if (!isUno()) {
                // The hint text is quoted as a JSON string so quotes or line breaks in it cannot
                // break the script.
                return initScript.replace("\${placeholder}", JSONObject.quote(hintText))
            }
            val baseUrl = serviceConfig!!.getServiceUrl()
            val noteGuid = fragment.getNoteGuid()
            var notebookGuid = fragment.notebookGuid
            val isNewNote = fragment.isNewNote
            val businessToken = if (fragment.isBusinessNote()) account.info().getBusinessAuthToken() else null
            // Token order: the business token of a business note first, then the linked
            // notebook's session token, with the notebook's own guid in place of notebookGuid,
            // then the account's.
            var authToken: String?
            if (!businessToken.isNullOrEmpty()) {
                authToken = businessToken
            } else if (fragment.isLinkedNote) {
                authToken = try {
                    EvernoteService.getSession2(context, account).getLinkedNotebookSession(notebookGuid)?.authenticationToken
                } catch (e: Exception) {
                    null
                }
                if (authToken != null) {
                    notebookGuid = account.providerHelper.getNotebookGuid(notebookGuid)
                }
            } else {
                authToken = null
            }
            if (authToken == null) {
                authToken = account.info().getAuthToken()
            }
            try {
                // Without a draft, one is created only when the note's content class id names an
                // editor version (after its '#'), which becomes its content version. Failures are
                // ignored, and the setup then receives a null draft.
                if (draftNote == null && fragment != null) {
                    val editorVersion = account.uiHelper.getContentClassId(fragment.getNoteGuid(), fragment.isLinkedNote)
                        ?.substringAfter('#', "")?.takeIf { it.isNotEmpty() }
                    if (editorVersion != null) {
                        val newDraft = DraftNotes.create(account, fragment.getNoteGuid(), fragment.isLinkedNote)
                        draftNote = newDraft
                        newDraft.setContentVersion(editorVersion)
                    }
                }
            } catch (ignore: Exception) {
            }
            val coEditing = fragment.isCoEditing()
            var enml: String
            var localYDoc = ""
            var remoteYDoc = ""
            var commentYDoc = ""
            var isRteNote = coEditing
            if (hasFragment()) {
                enml = ""
            } else if (fragment.isNewNote && !reloading) {
                enml = ""
                if (isMindMap() && fragment.isNewNote) {
                    try {
                        // A new mind map gets a starter document whose hidden center block holds a
                        // root node with id 1 named by the untitled mind map string.
                        enml = (" \n             <?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?>\n             <!DOCTYPE en-note SYSTEM 'http://xml.evernote.com/pub/enml2.dtd'>\n             <en-note>\n                <center style='display:none;'>" +
                            ("\n        {\"id\":\"1\",\"name\":\"" +
                                Evernote.getAppContext().getString(R.string.untitled_mindmap) + "\"}\n    ").trimIndent() +
                            "</center>\n             </en-note>\n            ").trimIndent()
                    } catch (e: Exception) {
                        LOG.error("#####! getCeInit mindMap e = " + e.message, null)
                    }
                }
            } else {
                // A failed read logs and leaves the ENML empty rather than failing the whole init.
                enml = try {
                    IOUtil.readFully(InputStreamReader(account.fileHelper.openEnmlStream(noteGuid, fragment.isLinkedNote))).toString()
                } catch (e: Exception) {
                    LOG.error("#####! getCeInit enml e = " + e.message, null)
                    ""
                }
                // Outside co-editing, the note counts as an RTE note only when its content class
                // equals the RTE class; a lookup failure falls back to the co-editing flag.
                isRteNote = try {
                    if (!coEditing) TextUtils.equals(
                        account.uiHelper.getContentClass(noteGuid, fragment.isLinkedNote),
                        ContentClasses.RTE.value()
                    ) else coEditing
                } catch (e: Exception) {
                    LOG.error("#####! getCeInit content class e = " + e.message, null)
                    coEditing
                }
                // RTE notes also load the local and remote Y docs and the local comment doc; each
                // failed read leaves that doc empty.
                if (isRteNote) {
                    localYDoc = try {
                        IOUtil.readFully(InputStreamReader(account.fileHelper.openYDocStream(noteGuid, fragment.isLinkedNote, true))).toString()
                    } catch (e: Exception) {
                        LOG.error("#####! getCeInit localYDoc e = " + e.message, null)
                        ""
                    }
                    remoteYDoc = try {
                        IOUtil.readFully(InputStreamReader(account.fileHelper.openYDocStream(noteGuid, fragment.isLinkedNote, false))).toString()
                    } catch (e: Exception) {
                        LOG.error("#####! getCeInit remoteYDoc e = " + e.message, null)
                        ""
                    }
                    commentYDoc = try {
                        IOUtil.readFully(InputStreamReader(account.fileHelper.openLocalCommentStream(noteGuid, fragment.isLinkedNote))).toString()
                    } catch (e: Exception) {
                        LOG.error("#####! getCeInit commentYDoc e = " + e.message, null)
                        ""
                    }
                }
            }
            LOG.debug(StringBuilder().append("###### isRteNote = ").append(isRteNote).append(",,,,mode = ").append("")
                .append(",,,,active = ").append(active || forceActive).append(",,,,snapShot = ").append("").toString(), null)
            var resourcesJson = JsonObject()
            // Resources are gathered only for active, forced, RTE or co-edited notes, from the
            // resource ids found in the ENML; a query failure leaves an empty map.
            if (active || forceActive || isRteNote || coEditing) {
                val linked = fragment.isLinkedNote
                var resources: List<DraftResource>? = null
                try {
                    resources = AttachmentQueries.queryResources(
                        account, noteGuid, linked, ContentProcessor().extractIds(StringReader(enml)),
                        CursorConverter { cursor -> DraftResource(cursor, linked) }
                    )
                } catch (ignore: Exception) {
                }
                val map = buildAttachmentMap(resources)
                resourcesJson = getAttachmentsAsGsonJson(LinkedHashMap(map), fragment.isLinkedNote)
            }
            val setup: CommonEditorSetup
            if (hasFragment()) {
                setup = CommonEditorSetupFactory.createTestSetup(account, authToken, enml, reloading, "", outlineMode)
            } else {
                setup = CommonEditorSetupFactory.createNoteSetup(
                    isRteNote, forceActive, AppPrefs.Test.CE_DEBUG.value(), account, noteGuid, notebookGuid,
                    isNewNote, authToken, draftNote, true, baseUrl, isMindMap(), Global.features().isTestBuild(), enml,
                    localYDoc, remoteYDoc, commentYDoc, CeApp.CE, false, reloading, resourcesJson, "", "", outlineMode
                )
            }
            return CEInitHelper.getCEInitScript(setup)
        } catch (e: Exception) {
            LOG.error("Can't read init.js", e)
            return null
        }
    }

    /**
     * Sends a command without waiting and logs it under the tracking label; without a bridge
     * nothing is sent or tracked.
     */
    protected fun execCommand(command: Command, trackingLabel: String) {
        val request = Request(command)
        if (isBridgeAvailable()) {
            AnalyticsTracker.trackEvent("note", "note_editor_action", trackingLabel, 0L)
            bridge!!.execCommand(request, true, null)
        }
    }

    /**
     * Posts the ACTIVE request to the handler; making the note read-only also hides the toolbar
     * buttons first. The listener runs after the request is sent, not after the page answers.
     */
    fun setEditable(editable: Boolean, listener: OnEditableSetListener?) {
        if (!isBridgeAvailable()) {
            return
        }
        handler2.post(object : Runnable {

            override fun run() {
                val composer = this@RichTextComposerCe
                if (!editable) {
                    composer.formatBar.hideToolbarButtons()
                }
                val request = Request(Command.ACTIVE)
                request.setArgument(editable)
                composer.bridge!!.execCommand(request, true, null)
                listener?.onEditableSet()
            }
        })
    }

    /**
     * While the ink editor is open only forced updates are taken, so selections reported during
     * ink editing do not replace the one to restore. The string "null" is stored as a real null.
     */
    fun setSelection(newSelection: String?, force: Boolean) {
        if (!force && inkEditorOpen) {
            LOG.debug("****** setSelection(): IGNORED because we are in ink editor: " + newSelection + " " +
                ErrorReporter.stackTrace(5), null)
            return
        }
        LOG.debug("****** setSelection(): " + newSelection + " force:" + force + " " + ErrorReporter.stackTrace(5), null)
        selection = if (newSelection == null || newSelection == "null") null else newSelection
    }

    fun updateHint(hint: String) {}

    /**
     * After a note opened from search results has loaded: the search's first word is found in the
     * note, then the callback hears the search's words.
     */
    class ExtraLoadTask(
        private val composer: RichTextComposerCe,
        private val key: String,
        private val callback: AttachmentSaveCallback<String>
    ) : AsyncTask<Void, Void, String>() {
        /**
         * Extracts the highlightable keywords for the search key, using an empty URI.
         */
        override fun doInBackground(vararg params: Void?): String =
            NoteViewFragment.KeywordSearchInfo().apply { init(Uri.EMPTY, key) }.highlightableKeywords

        override fun onPostExecute(words: String) {
            // Only the first word is searched: "red apple" finds "red", and a single word is
            // searched whole.
            if (words.isNotEmpty() && composer.findController != null) {
                composer.find(words.substringBefore(' '))
            }
            callback.accept(words)
        }
    }

    /**
     * Told once setEditable has posted and sent its ACTIVE request.
     */
    interface OnEditableSetListener {

        fun onEditableSet()
    }

    /**
     * The three command lists are written into the init script so the page reports their state,
     * value and enabled changes, which onStyleChange reads.
     */
    companion object {
        @JvmField
        protected val LOG: Logger = Logger.forClass(RichTextComposerCe::class.java)

        private val TRACK_STATE_COMMANDS = arrayOf(
            Command.BOLD, Command.ITALIC, Command.UNDERLINE, Command.HIGHLIGHT,
            Command.SUPERSCRIPT, Command.SUBSCRIPT, Command.STRIKETHROUGH
        )

        private val TRACK_VALUE_COMMANDS = arrayOf(Command.FONT_NAME, Command.FONT_SIZE)

        private val TRACK_ENABLED_COMMANDS = arrayOf(
            Command.UNDO, Command.REDO, Command.INSERT_TODO, Command.INSERT_UNORDERED_LIST,
            Command.INSERT_ORDERED_LIST, Command.INDENT, Command.OUTDENT
        )
    }

    @Keep
    class ContentFromCe {

        @JvmField
        @SerializedName("commentYDoc")
        var commentYDoc: String? = null

        @JvmField
        @SerializedName("value")
        var enml: String? = null

        @JvmField
        @SerializedName("success")
        var success: Boolean = false

        @JvmField
        @SerializedName("yDoc")
        var yDoc: String? = null

        /**
         * Non-public builds print the content for debugging; public builds fall back to the
         * default identity string so note text does not reach logs.
         */
        override fun toString(): String {
            if (!Global.features().isPublicBuild()) {
                val builder = StringBuilder("ContentFromCe{success=")
                builder.append(success)
                builder.append(", enml='")
                builder.append(enml).append('\'').append(", yDoc='")
                builder.append(yDoc).append('\'').append(", commentYDoc='")
                return builder.append(commentYDoc).append('\'').append('}').toString()
            }
            return super.toString()
        }
    }
}
