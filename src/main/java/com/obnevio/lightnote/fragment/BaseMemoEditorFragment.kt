/*
 * Hosts the memo editor together with a camera OCR panel and keeps the image list, layout heights
 * and OCR selection in step with the editor. Editor events arrive through the EditorCallbacks
 * overrides. Picked images are reconciled with the images vector and sent to the editor as add and
 * delete commands. For OCR, setOcrEnabled shows the preview, bindCamera gets the permission and
 * camera provider, and attachAnalyzer installs the text analyzer, whose results fill a 9-column
 * grid the user selects from before inserting text. Heights come once from screen metrics and are
 * reapplied by checkContainerHeight when the keyboard height or OCR mode changes.
 */
package com.obnevio.lightnote.fragment

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.MotionEvent
import android.view.View
import android.view.ViewTreeObserver
import android.widget.LinearLayout
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.camera.core.ImageAnalysis
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.evernote.Evernote
import com.evernote.android.ce.memo.EditorImageData
import com.evernote.android.ce.memo.MemoEditorContentData
import com.evernote.android.ce.memo.OnContentStatusChangeEvent
import com.evernote.android.ce.memo.OnReadyEvent
import com.evernote.android.multishotcamera.util.ViewUtil
import com.evernote.android.permission.Permission
import com.evernote.android.permission.PermissionManager
import com.evernote.messages.PermissionExplanationActivity
import com.google.common.util.concurrent.ListenableFuture
import com.obnevio.album.bean.AlbumFile
import com.obnevio.album.ui.AlbumActivity
import com.obnevio.lightnote.R
import com.obnevio.lightnote.activity.MemoAudioNoteDetailActivity
import com.obnevio.lightnote.activity.MemoImgTextNoteDetailActivity
import com.obnevio.lightnote.activity.MemoImgTextNoteGalleryActivity
import com.obnevio.lightnote.adapter.OcrItem
import com.obnevio.lightnote.adapter.OcrTextItemResultAdapter
import com.obnevio.lightnote.bean.MemoImgWrapper
import com.obnevio.lightnote.dialog.MessageDialogs
import com.obnevio.lightnote.editor.EditorCallbacks
import com.obnevio.lightnote.editor.EditorCommand
import com.obnevio.lightnote.editor.InsertTextData
import com.obnevio.lightnote.util.LightNoteTracker
import com.obnevio.lightnote.util.analyzer.BaseMemoTextAnalyzer
import com.obnevio.lightnote.util.analyzer.GoogleMlChineseAnalyzer
import com.obnevio.lightnote.widget.calendar.CalendarUtils
import com.obnevio.lightnote.util.DisplayUtil
import com.obnevio.lightnote.widget.dragselect.v2.DragSelectReceiver
import com.obnevio.lightnote.widget.dragselect.DragSelectTouchListener
import callback.AttachmentSaveCallback
import com.google.mlkit.vision.text.Text
import app.util.AppUtils
import kotlinx.android.synthetic.main.fragment_memo_editor.*
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Locale
import java.util.Vector
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

abstract class BaseMemoEditorFragment : BaseNewMemoFragment(), EditorCallbacks {

    /**
     * Read once from the application context when the fragment is constructed, so later rotation
     * or resizing is not reflected in any height derived from it.
     */
    internal val screenWidth: Int = Evernote.getEvernoteApplicationContext().resources.displayMetrics.widthPixels
    /**
     * Starts at 96% of the screen width, for example 1036 px on a 1080 px wide screen, and may be
     * lowered once in the init block.
     */
    internal var previewHeight = (screenWidth * 0.96f).toInt() // 预览区域高度
        private set
    protected val collapsedHeight = DisplayUtil.dpToPx(Evernote.getEvernoteApplicationContext(), 205f)
    protected val screenHeight = Evernote.getEvernoteApplicationContext().resources.displayMetrics.heightPixels
    protected val toolbarHeight =
        Evernote.getEvernoteApplicationContext().resources.getDimensionPixelSize(R.dimen.memo_editor_toolbar_height)
    /**
     * 15 dp plus the status bar plus the editor's nav-bar dimension; everything below this offset
     * is room the editor container may use.
     */
    protected val contentTopMargin = DisplayUtil.dpToPx(Evernote.getEvernoteApplicationContext(), 15f) +
            (ViewUtil.getStatusBarHeight(Evernote.getEvernoteApplicationContext().resources) +
                    Evernote.getEvernoteApplicationContext().resources.getDimensionPixelSize(R.dimen.memo_editor_nab_height))
    protected val maxContainerHeight = screenHeight - contentTopMargin
    protected val minPreviewHeight = (screenHeight * 0.3).toInt()

    // 键盘高度
    protected var softInputHeight = collapsedHeight
        private set

    /**
     * Starts at -1 and is not read or written anywhere else in this class.
     */
    internal var imageRotation: Int = -1

    /**
     * -1 means no index is pending, which is what isPendingIndex tests.
     */
    internal var pendingIndex: Int = -1

    /** The status bar's height, the least room the keyboard area takes. */
    protected val statusBarPadding: Int
        get() = ViewUtil.getStatusBarHeight(Evernote.getEvernoteApplicationContext().resources)

    /**
     * Set by onReady once the editor page reports it is ready; requestEditorFocus does nothing
     * until then.
     */
    @JvmField
    protected var ready = false

    private var ocrEnabled = false

    private var wrapHeight = false

    /**
     * Lets onResume tell the first resume apart from later ones when it asks the editor to hide
     * the keyboard.
     */
    private var firstResume = true

    private var editorListener: EditorActionCallback? = null

    private lateinit var cameraProviderFuture: ListenableFuture<ProcessCameraProvider>

    internal var imageAnalysis: ImageAnalysis? = null
    private var textAnalyzer: BaseMemoTextAnalyzer<Text>? = null

    /**
     * A single thread, so camera frames reach the analyzer one at a time off the main thread;
     * created lazily on first use.
     */
    private val analyzerExecutor: ExecutorService by lazy {
        Executors.newSingleThreadExecutor()
    }

    /**
     * Kept in a field so onDestroy can remove the same listener from the root view's tree
     * observer.
     */
    private var layoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null

    /**
     * Vector methods are synchronized; the 9 is only the initial capacity and does not cap how
     * many images are added.
     */
    val images = Vector<MemoImgWrapper>(9)

    /**
     * Registered in setupListeners; until then onLoaded's launch call is skipped by the safe call.
     */
    private var imagePickerLauncher: ActivityResultLauncher<Intent>? = null

    init {
        // If collapsed keyboard area, toolbar and preview do not fit below the top margin, the
        // preview falls back to 45% of screen height, for example 900 px on a 2000 px tall screen.
        if (collapsedHeight + toolbarHeight + previewHeight > maxContainerHeight) {
            previewHeight = (Evernote.getEvernoteApplicationContext().resources.displayMetrics.heightPixels * 0.45f).toInt()
        }
    }

    open val maxImageCount: Int
        get() = 9

    open val extraMemoSize: Long
        get() = 0L

    open fun shouldShowPreview(): Boolean {
        return true
    }

    // 时间格式化
    internal val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())

    /**
     * Posts to the UI thread so it can be called from any thread; the button is enabled below 9
     * images and dimmed to half alpha at 9 or more.
     */
    fun updateAddImageButton() {
        requireActivity().runOnUiThread {
            val enabled = images.size < 9
            memo_editor.mImg.isEnabled = enabled
            memo_editor.mImg.alpha = if (enabled) 1f else 0.5f
        }
    }

    /**
     * Estimates the memo size as the UTF-8 byte length of the text plus the stored sizes of all
     * images, and shows a dialog when it exceeds 25 MiB.
     */
    fun isMemoSizeExceeded(contentData: MemoEditorContentData): Boolean {
        var totalBytes = 0L
        contentData.content?.let { content ->
            val length = content.length
            var index = 0
            while (index < length) {
                val char = content[index]
                when {
                    // Byte counts follow UTF-8: "a" counts 1, "é" (code 233) counts 2, a CJK
                    // character counts 3.
                    char.code < 128 -> totalBytes += 1
                    char.code < 2048 -> totalBytes += 2
                    // A high surrogate followed by a low surrogate is one supplementary character,
                    // counted as 4 bytes with both chars consumed; an unpaired surrogate counts 1.
                    char.code in 0xD800..0xDFFF -> {
                        val nextChar = if (index + 1 < length) content[index + 1] else 0.toChar()
                        if (Character.isHighSurrogate(char) && Character.isLowSurrogate(nextChar)) {
                            totalBytes += 4
                            index++
                        } else {
                            totalBytes += 1
                        }
                    }

                    else -> totalBytes += 3
                }
                index++
            }
        }
        var imagesSize = 0
        images.forEach {
            // A memo resource's size wins over the album file's size; an image with neither adds
            // 0.
            val size = it.memoRes?.size ?: (it.albumFile?.size ?: 0L)
            imagesSize += size.toInt()
        }
        // The limit is 25 * 1024 * 1024 = 26,214,400 bytes; true is returned only after the dialog
        // was offered to the host activity.
        return if (totalBytes + imagesSize > 25 * 1024 * 1024) {
            getHostActivity()?.let {
                MessageDialogs.show(it, R.string.memo_size_exceed)
            }
            true
        } else {
            false
        }
    }


    /**
     * Creates the analyzer only once; later calls just re-attach it. Nothing is attached while
     * imageAnalysis is still null.
     */
    internal fun attachAnalyzer() {
        if (textAnalyzer == null) {
            textAnalyzer =
                GoogleMlChineseAnalyzer { ocrText, success ->
                    // 回调可能在后台线程，切回主线程更新 UI
                    requireActivity().runOnUiThread(
                        OcrResultRunnable(
                            this,
                            success,
                            ocrText
                        )
                    )
                }
        }

        textAnalyzer?.let { imageAnalysis?.setAnalyzer(analyzerExecutor, it) }
    }

    /**
     * Reconciles the picker's checked list with images: album images no longer checked are
     * removed, newly checked paths are added, and images without an album file are left alone.
     */
    private fun handleImagePickerResult(intent: Intent?) {
        if (intent == null) {
            return
        }
        val checkedImages = intent.getParcelableArrayListExtra<AlbumFile>("EXTRA_CHECKED_IMAGES")
        if (checkedImages.isNullOrEmpty()) {
            return
        }
        AppUtils.logInfo(
            buildString {
                append("【选图结果】:")
                append(checkedImages.joinToString(transform = AlbumFileUriMapper))
            }
        )
        // 删除不在选中列表中的图片
        val deletedImages = images.filter { it.albumFile != null }.filter { image ->
            checkedImages.none { it == image.albumFile }
        }
        AppUtils.logInfo(
            buildString {
                append("【选图结果】删除图片:")
                append(deletedImages.joinToString(transform = ImgWrapperToLine))
            }
        )
        deletedImages.forEach {
            images.remove(it)
        }
        // Ids are captured before the editor is told, so the delete command names exactly the
        // wrappers just removed.
        val deletedIds = deletedImages.map { it.guid }

        // 添加新的图片
        val addedImages = mutableListOf<MemoImgWrapper>()
        checkedImages.forEach { newImage ->
            if (images.none { it.albumFile?.path == newImage.path }) {
                MemoImgWrapper(newImage).also {
                    images.add(it)
                    addedImages.add(it)
                }
            }
        }
        AppUtils.logInfo(
            buildString {
                append("【选图结果】新增图片:")
                append(addedImages.joinToString(transform = ImgWrapperToLineChecked))
            }
        )
        AppUtils.logInfo("【选图结果】最终图片:" + images.joinToString(transform = ImgWrapperToLineSimple))
        // The editor receives the added images first and the deletions second; a missing album
        // path is sent as an empty string.
        if (addedImages.isNotEmpty()) {
            memo_editor.execCommand(
                EditorCommand.ADD_IMAGES,
                addedImages.map { EditorImageData(it.guid, it.albumFile?.path ?: "") })
        }
        if (deletedIds.isNotEmpty()) {
            memo_editor.execCommand(
                EditorCommand.DELETE_IMAGES,
                deletedIds
            )
        }
        // Called last so the add-image button reflects the final count after both additions and
        // removals.
        updateAddImageButton()
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun setupListeners() {
        // The preview container gets its fixed height before any editor setup.
        preview_container.let {
            val layoutParams = it.layoutParams
            layoutParams.height = previewHeight
            it.layoutParams = layoutParams
        }
        memo_editor.setMenuVisible(shouldShowPreview())
        memo_editor.loadFileUrl()
        // While OCR is on, every touch on the web view is consumed so the editor cannot be edited,
        // and lifting the finger asks the listener to bring the editor back.
        memo_editor.mWebView.setOnTouchListener { _, event ->
            if (isOcrEnabled()) {
                when (event.action) {
                    MotionEvent.ACTION_UP -> editorListener?.showEditor()
                }
                return@setOnTouchListener true
            }
            false
        }
        memo_editor.setEditorListener(this)
        layoutListener = EditorLayoutListener(this)
        getRootView()?.viewTreeObserver?.addOnGlobalLayoutListener(layoutListener)

        // 注册图片选择launcher
        imagePickerLauncher =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
                if (result.resultCode == Activity.RESULT_OK) {
                    handleImagePickerResult(result.data)
                }
            }

        iv_close_ocr.setOnClickListener {
            editorListener?.showEditor()
            LightNoteTracker.track {
                category = "ocr-camera"
                action = "ocr-camera_cancel"
                type = "click"
                page = "camera"
            }
        }
        tv_insert_ocr_text.setOnClickListener {
            // Starts analysis only when the analyzer is not already accepting frames, so repeated
            // taps do not restart it.
            if (textAnalyzer?.isAcceptingFrames() != true) {
                textAnalyzer?.enableAnalysis()
            }
        }
        iv_back_ocr.setOnClickListener {
            insert_text_container.visibility = View.GONE
        }
        // Joins the selected, non-placeholder OCR characters block by block and inserts them into
        // the editor as text.
        tv_apply_ocr_text.setOnClickListener {
            if (it.isEnabled) {
                rv_ocr_text.adapter?.let { adapter ->
                    when (adapter) {
                        is OcrTextItemResultAdapter -> {
                            // 过滤出有效项目（选中且非占位符）
                            val validItems = adapter.items.filter { it.isSelected && !it.isPlaceHolder }
                            // 按 blockIndex 分组并保持原始顺序
                            val groupedItems = mutableMapOf<Int, MutableList<OcrItem>>()
                            validItems.forEach { item ->
                                groupedItems.getOrPut(item.blockIndex) { mutableListOf() }.add(item)
                            }
                            // 按 blockIndex 升序排序，并拼接结果
                            if (groupedItems.isNotEmpty()) {
                                val sbResult = StringBuilder()
                                // Blocks are emitted in ascending blockIndex order with a newline
                                // between them but not after the last; for example blocks 0 and 2
                                // holding "ab" and "cd" give "ab\ncd".
                                groupedItems.keys.sorted().forEachIndexed { index, blockIndex ->
                                    val items = groupedItems[blockIndex]
                                    val line = items?.joinToString("") { it.char.toString() }
                                    sbResult.append(line)
                                    if (index != groupedItems.size - 1) {
                                        sbResult.append("\n")
                                    }
                                }
                                insert_text_container.visibility = View.GONE
                                memo_editor.execCommand(
                                    EditorCommand.INSERT_TEXT,
                                    InsertTextData(sbResult.toString())
                                )
                            }
                        }
                    }
                }
                // The tracking event fires on any tap while the button is enabled, including when
                // nothing was inserted.
                LightNoteTracker.track {
                    category = "ocr-camera"
                    action = "save_ocr_result"
                    type = "click"
                    page = "camera"
                }
            }
        }
    }

    fun setEditorListener(y: EditorActionCallback?) {
        editorListener = y
    }

    internal fun isOcrEnabled() = ocrEnabled

    protected fun setWrapHeight(_wrapHeight: Boolean) {
        wrapHeight = _wrapHeight
    }

    protected fun isWrapHeightMode() = wrapHeight

    /**
     * Applies the height from getPreviewLayoutRes to the container only when it differs from the
     * current one, then hides the editor and sets how memo_editor sizes inside its LinearLayout.
     */
    protected fun checkContainerHeight() {
        getPreviewLayoutRes().also { height ->
            AppUtils.logInfo("checkContainerHeight : $height")
            val containerParams = container?.layoutParams
            if (containerParams != null && containerParams.height != height) {
                container?.layoutParams?.height = height
                container?.requestLayout()
                editorListener?.hideEditor()
                (memo_editor?.layoutParams as? LinearLayout.LayoutParams)?.let { params ->
                    if (wrapHeight) {
                        params.height = LinearLayout.LayoutParams.WRAP_CONTENT
                        params.weight = 0F
                    } else {
                        params.height = 0
                        params.weight = 1F
                    }
                }
            }
        }
    }

    override fun onReferenceClick(id: String, isVoice: Boolean) {
        AppUtils.logInfo("BaseMemoEditorFragment onReferenceClick id is $id")
        if (isVoice) {
            MemoAudioNoteDetailActivity.start(requireContext(), id)
        } else {
            MemoImgTextNoteDetailActivity.start(requireContext(), id, false)
        }
    }

    /**
     * ready must be set before requestEditorFocus, which returns early while ready is false.
     */
    override fun onReady(onReadyEvent: OnReadyEvent) {
        ready = true
        memo_editor.setUp(
            true,
            createTime = if (this is MemoNewImgTextNoteFragment) null else time,
            reference = reference
        )
        requestEditorFocus()
    }

    /**
     * Opens the album picker with the current album files preselected, capped at maxImageCount,
     * and with a byte budget of 25 MiB minus extraMemoSize.
     */
    override fun onLoaded() {
        imagePickerLauncher?.launch(
            AlbumActivity.createIntent(
                getHostActivity(),
                ArrayList<AlbumFile>().apply {
                    addAll(images.mapNotNull { it.albumFile })
                },
                maxImageCount,
                false,
                0,
                true,
                25 * 1024 * 1024 - extraMemoSize, arrayListOf("image/heic")
            )
        )
    }

    override fun onContentStatusChanged(editorEvent: OnContentStatusChangeEvent) {
    }

    override fun setEmptyState(empty: Boolean) {
        editorListener?.setEditorVisible(empty)
    }

    open fun onKeyboardHeightChanged(height: Int) {
        checkContainerHeight()
    }

    /**
     * Stores the reported height first so checkContainerHeight and later setOcrEnabled calls see
     * the new value.
     */
    override fun setEditorHeight(height: Int) {
        softInputHeight = height
        checkContainerHeight()
    }

    fun getDateFormat(): SimpleDateFormat {
        return dateFormat
    }

    override fun onUrlClicked(id: String) {
    }

    /**
     * Steps in order: OCR off clears the analyzer; missing camera permission triggers a request
     * and stops; the first bind fetches the camera provider asynchronously; later binds only
     * re-attach the analyzer.
     */
    private fun bindCamera() {
        if (!ocrEnabled) {
            imageAnalysis?.clearAnalyzer()
            return
        }
        val permissionManager = PermissionManager.getInstance()
        if (!permissionManager.hasPermission(Permission.CAMERA)) {
            // The grant comes back through onRequestPermissionsResult, which calls bindCamera
            // again.
            permissionManager.requestPermission(Permission.CAMERA)
            return
        }
        if (!this::cameraProviderFuture.isInitialized) {
            cameraProviderFuture = ProcessCameraProvider.getInstance(requireContext())
            cameraProviderFuture.addListener(
                {
                    // The listener runs on the main executor, so get() returns the completed
                    // provider; binding is posted to preview_view and is skipped if that view is
                    // null.
                    val cameraProvider = cameraProviderFuture.get()
                    preview_view?.post(CameraPreviewBinder(this, cameraProvider))
                },
                ContextCompat.getMainExecutor(requireContext())
            )
        } else {
            attachAnalyzer()
        }
    }

    override fun onFocus() {
    }

    override fun onBlur() {
    }

    override fun onKeyboardShown() {
    }

    override fun onKeyboardHidden() {
    }

    override fun onSaveRequested() {
    }

    override fun onEditorClosed() {
    }

    /**
     * Rebuilds the image list in the editor's order; returns null for a null or empty input and
     * leaves images itself unchanged.
     */
    fun reorderImages(oldImages: List<EditorImageData>?): ArrayList<MemoImgWrapper>? {
        if (oldImages.isNullOrEmpty()) {
            AppUtils.logInfo("【轻记图片重排序】没有图片")
            return null
        }
        val newImages = ArrayList<MemoImgWrapper>(oldImages.size)

        for (image in oldImages) {
            when {
                // Content URIs map back to existing wrappers by guid, so an id with no wrapper is
                // dropped; memo URIs become new wrappers from the parsed resource; other URLs are
                // skipped.
                DisplayUtil.isContentUri(image.url) -> {
                    images.firstOrNull { it.guid == image.id }?.let {
                        newImages.add(it)
                    }
                }

                DisplayUtil.isMemoUri(image.url) -> {
                    DisplayUtil.parseMemoRes(image.url)?.let {
                        newImages.add(MemoImgWrapper(memoRes = it))
                    }
                }
            }
        }
        AppUtils.logInfo("【轻记图片重排序】：" + newImages.joinToString(transform = { "$it\n" }))
        return newImages
    }

    /**
     * Opens the gallery with every image except memo resources marked deleted; the start index is
     * -1 when no image has the event's id.
     */
    override fun addImage(editorEvent: EditorImageData) {
        MemoImgTextNoteGalleryActivity.start(getHostActivity(),
            ArrayList<MemoImgWrapper>().apply {
                images.forEach { image ->
                    if (image.memoRes == null || image.memoRes?.isDeleted == false) {
                        add(image)
                    }
                }
            },
            images.indexOfFirst { image -> image.guid == editorEvent.id })
    }

    /**
     * Removes the image whose guid equals the given id and refreshes the add button; an unknown id
     * changes nothing.
     */
    override fun insertHtml(id: String) {
        images.firstOrNull { it.guid == id }?.let {
            images.remove(it)
            AppUtils.logInfo("【编辑器删除图片】:$id，剩余图片${images.size}:::${images.joinToString(transform = { "$it\n" })}")
            updateAddImageButton()
        }
    }

    override fun setReadOnly(readOnly: Boolean) {
    }

    fun setReady(_ready: Boolean) {
        ready = _ready
    }

    fun isReady() = ready

    /** Puts the editor back in the mode it shows outside OCR: editable, or read-only. */
    fun setEditorState() = setReadOnly(!shouldShowPreview())

    /**
     * Turning OCR on also forces wrapHeight off. View updates and camera binding only happen while
     * attached, because they touch views and the context.
     */
    fun setOcrEnabled(enabled: Boolean) {
        ocrEnabled = enabled
        if (ocrEnabled) {
            LightNoteTracker.track {
                category = "ocr-camera"
                action = "ocr-camera_open"
                page = "camera"
                type = "show"
                label = "homepage"
            }
            wrapHeight = false
        }
        if (isAttachedToActivity()) {
            memo_editor.mOCR.isSelected = ocrEnabled
            preview_container?.isVisible = ocrEnabled
            // Reapplies the stored keyboard height so the container is resized for the new mode.
            setEditorHeight(softInputHeight)
            bindCamera()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        // Non-OK results return here, so super only ever sees OK results for other request codes.
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        // PermissionExplanationActivity answers with its REQUEST_CODE. Only the camera explanation
        // types retry binding, and this code never reaches super.
        if (requestCode == PermissionExplanationActivity.REQUEST_CODE) {
            val type = intent?.getSerializableExtra("EXTRA_EXPLANATION")
            if (type == PermissionExplanationActivity.ExplanationType.CAMERA || type == PermissionExplanationActivity.ExplanationType.CAMERA_DENIED) {
                bindCamera()
            }
            return
        }
        super.onActivityResult(requestCode, resultCode, intent)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Runs bindCamera on attach; while OCR is off this only clears any analyzer.
        bindCamera()
    }

    /**
     * Detaches listeners, editor and analyzer before super. Touching the lazy executor here
     * creates it if it was never used, then shuts it down.
     */
    override fun onDestroy() {
        getRootView()?.viewTreeObserver?.removeOnGlobalLayoutListener(layoutListener)
        memo_editor?.release()
        imageAnalysis?.clearAnalyzer()
        analyzerExecutor.shutdown()
        super.onDestroy()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the camera result is handled; a null result does nothing. GRANTED rebinds, and
        // EXPLAIN and DENIED open different explanation types, whose OK result reaches
        // onActivityResult and rebinds.
        PermissionManager.getInstance().getPermissionResult(Permission.CAMERA, permissions, grantResults)?.let { result ->
            when (result) {
                PermissionManager.PermissionResult.GRANTED -> {
                    bindCamera()
                }

                PermissionManager.PermissionResult.EXPLAIN -> {
                    PermissionExplanationActivity.showExplanation(this, PermissionExplanationActivity.ExplanationType.CAMERA)
                }

                PermissionManager.PermissionResult.DENIED -> {
                    PermissionExplanationActivity.showExplanation(this, PermissionExplanationActivity.ExplanationType.CAMERA_DENIED)
                }

                else -> {
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // The first resume passes false to hideKeyboard; every later resume passes true.
        requestEditorFocus(!firstResume)
        firstResume = false
    }

    /**
     * Focuses the editor only when the fragment is visible, the editor is ready, OCR is off and
     * the editor is editable; hideKeyboard runs in the focus command's callback.
     */
    fun requestEditorFocus(b4: Boolean = false) {
        if (isVisible && ready && !ocrEnabled) {
            memo_editor?.let { editor ->
                if (editor.editable) {
                    editor.execCommandWithCallback(EditorCommand.FOCUS, callback = AttachmentSaveCallback<Int> {
                        memo_editor?.hideKeyboard(b4)
                    })
                }
            }
        }
    }

    protected val isPendingIndex: Boolean
        get() = pendingIndex != -1

    /**
     * Builds the OCR grid from text blocks: whitespace is dropped and each block is padded with
     * '.' placeholders up to a multiple of 9, so every block starts on a new row of the 9-column
     * grid.
     */
    internal fun initOcrResultRv(list: List<String>) {
        val ocrText = mutableListOf<OcrItem>()
        list.forEachIndexed { index, item ->
            item.filter { !Character.isSpaceChar(it) }
                .map { OcrItem(char = it, position = ocrText.size, blockIndex = index) }
                .let {
                    ocrText.addAll(it)
                }
            // Example: an 11-character block gives remainder 2, so 7 placeholders bring it to 18;
            // remainder 0 gives 9, outside 1..8, so nothing is added.
            val remainder = ocrText.size % 9
            val blankSize = 9 - remainder
            if (blankSize in 1..8) {
                for (i in 0 until blankSize) {
                    ocrText.add(OcrItem(char = '.', position = ocrText.size, blockIndex = index, isPlaceHolder = true))
                }
            }
        }
        // Items are built before the adapter, and every position equals the item's index in the
        // list.
        val adapter = OcrTextItemResultAdapter(ocrText)
        AppUtils.logInfo("BaseMemoEditorFragment initOcrResultRv ocrText is ${ocrText.joinToString(transform = AdapterItemIdMapper)}")
        val dragSelectReceiver = DragSelectReceiver(OcrSelectionCallback(this, adapter)).apply {
            setMode(4)
        }
        val dragSelectTouchListener = DragSelectTouchListener().apply {
            setReceiver(dragSelectReceiver)
        }
        adapter.listener = OcrItemClickListener(this, adapter, dragSelectTouchListener)
        rv_ocr_text.layoutManager = StaggeredGridLayoutManager(9, StaggeredGridLayoutManager.VERTICAL)
        rv_ocr_text.adapter = adapter
        // All items start selected, so the apply button is enabled as soon as any real character
        // exists.
        if (ocrText.isNotEmpty()) {
            adapter.setRangeSelected(0, ocrText.size - 1, true)
            updateApplyButton()
        }
        rv_ocr_text.addOnItemTouchListener(dragSelectTouchListener)

    }

    /**
     * Enabled only when at least one selected item is a real character; the colour and background
     * follow the same flag.
     */
    internal fun updateApplyButton() {
        val adapter = (rv_ocr_text.adapter as? OcrTextItemResultAdapter)
        val enabled = adapter?.items?.any { it.isSelected && !it.isPlaceHolder } ?: false
        tv_apply_ocr_text.let { textView ->
            textView.isEnabled = enabled
            AppUtils.setTextColorRes(textView, if (enabled) R.color.yxcommon_day_ffffff else R.color.light_note_disable_text)
            textView.setBackgroundResource(if (enabled) R.drawable.memo_confirm else R.drawable.memo_confirm_disable)
        }
    }

    internal fun getRootView(): View? {
        return getHostActivity()?.rootView
    }

    override fun getLayoutRes(): Int {
        return R.layout.fragment_memo_editor
    }

    companion object {
        const val DEFAULT_INDEX = 0
    }
}
