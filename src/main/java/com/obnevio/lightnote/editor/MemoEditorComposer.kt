/*
 * Hosts a rich-text editor page in a WebView, with a toolbar of image buttons under it, and links
 * the two through a JavaScript bridge. onFinishInflate builds the WebView, the toolbar and the
 * bridge in that order. After that, loadFileUrl loads the page and setUp sends its configuration.
 * Toolbar clicks become EditorCommand calls on the bridge, while events from the page come back
 * through the bridge lambda, which updates the buttons and forwards the events to editorListener.
 * A single main-looper handler carries the keyboard and height-change tasks, and release clears it
 * along with the listener and the WebView.
 */
package com.obnevio.lightnote.editor

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import callback.AttachmentSaveCallback
import com.evernote.Evernote
import com.evernote.android.ce.memo.EditorImageData
import com.evernote.android.ce.memo.EditorTagData
import com.evernote.android.ce.memo.MemoEditorContentData
import com.evernote.android.ce.memo.OnBlurEvent
import com.evernote.android.ce.memo.OnContentStatusChangeEvent
import com.evernote.android.ce.memo.OnEditorClickEvent
import com.evernote.android.ce.memo.OnFocusEvent
import com.evernote.android.ce.memo.OnHeightChangeEvent
import com.evernote.android.ce.memo.OnImageDeletedEvent
import com.evernote.android.ce.memo.OnBelvoRoClickData
import com.evernote.android.ce.memo.OnReadyEvent
import com.evernote.android.ce.memo.OnReferenceClickEvent
import com.evernote.android.ce.memo.OnTagsUpdateEvent
import com.evernote.android.ce.memo.SearchSimilarTagsEvent
import com.evernote.android.ce.memo.SetToolbarStatusData
import com.evernote.android.room.entity.BelvoRoRelations
import com.evernote.ui.util.EnWebView
import com.evernote.util.ActivityHelper
import com.evernote.util.LocaleUtil
import com.evernote.util.ViewUtil
import com.obnevio.lightnote.R
import com.obnevio.lightnote.repository.db.LightNoteTagDbRepository
import com.obnevio.lightnote.util.MemoGsonUtil
import com.obnevio.lightnote.util.MemoPrefs
import com.obnevio.lightnote.widget.calendar.playScaleAnimation
import com.obnevio.utils.isDarkMode
import component.ComponentRegistry
import app.editor.Editor
import app.editor.EditorManager
import app.util.AppUtils
import org.jetbrains.anko.runOnUiThread

class MemoEditorComposer @JvmOverloads constructor(
	context: Context,
	attrs: AttributeSet? = null
) : LinearLayout(context, attrs), View.OnClickListener {

	/**
	 * The toolbar buttons are assigned in initMenuView, so reading any of them before
	 * onFinishInflate has run throws UninitializedPropertyAccessException.
	 */
	@Suppress("SpellCheckingInspection")
	lateinit var mLi: ImageView
	lateinit var mBold: ImageView
	lateinit var mAudio: ImageView
	lateinit var mTagIcon: ImageView
	lateinit var mImg: ImageView
	lateinit var mOCR: ImageView
	lateinit var mSave: ImageView
	lateinit var mBack: ImageView

	/**
	 * Called with each new height reported by EditorChromeClient; while it is null, the reports
	 * are ignored.
	 */
	private var progressCallback: ((newWebViewHeight: Int) -> Unit)? = null

	/**
	 * 编辑器内容回调
	 */
	internal var editorListener: EditorCallbacks? = null

	/**
	 * 是否可编辑
	 */
	var editable = true

	/**
	 * 隐藏键盘任务
	 */
	private val hideKeyboardTask = Runnable {
		// Reads mWebView when it runs, so it must only be posted after initWebView. Keeping one
		// shared Runnable lets release drop any pending post.
		ActivityHelper.hideKeyboard(mWebView.context, mWebView)
	}

	/**
	 * 可编辑菜单
	 */
	private lateinit var memoEditorMenu: View

	lateinit var mEditorManager: EditorManager

	/**
	 * Editor.QUICK_NOTE is read on the first loadFileUrl call, not at construction.
	 */
	private val quickNoteLazy = lazy { Editor.QUICK_NOTE }

	/**
	 * Every post from hideKeyboard and every height change goes through this main-looper handler,
	 * and the bridge also receives it.
	 */
	@SuppressLint("HandlerLeak")
	private val handler = Handler(Looper.getMainLooper())
	lateinit var mWebView: EnWebView
	private lateinit var javaScriptBridge: MemoEditorJavaScriptBridge

	/**
	 * Component injection runs only for an active account; otherwise the injected members stay
	 * unset.
	 */
	init {
		val account = ViewUtil.getAccount(this, context)
		if (account.isActive) {
			ComponentRegistry
				.get(context, MemoEditorComposerComponent::class.java)
				.inject(this)
		}
	}

	private fun initMenuView() {
		val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
		// Inflated with attachToRoot false and then added by hand. Because initWebView runs first,
		// the toolbar ends up below the WebView.
		memoEditorMenu = inflater.inflate(R.layout.menu_memo_editor, this@MemoEditorComposer, false).apply {
			mLi = findViewById(R.id.iv_memo_li)
			mBold = findViewById(R.id.iv_memo_bold)
			mTagIcon = findViewById(R.id.iv_memo_tag)
			mImg = findViewById(R.id.iv_memo_img)
			mAudio = findViewById(R.id.iv_memo_audio)
			mOCR = findViewById(R.id.iv_memo_ocr)
			mSave = findViewById(R.id.iv_memo_save)
			mBack = findViewById(R.id.iv_memo_back_input)

			mLi.setOnClickListener(this@MemoEditorComposer)
			mBold.setOnClickListener(this@MemoEditorComposer)
			mTagIcon.setOnClickListener(this@MemoEditorComposer)
			mImg.setOnClickListener(this@MemoEditorComposer)
			mAudio.setOnClickListener(this@MemoEditorComposer)
			mOCR.setOnClickListener(this@MemoEditorComposer)
			mSave.setOnClickListener(this@MemoEditorComposer)
			mBack.setOnClickListener(this@MemoEditorComposer)
		}
		addView(memoEditorMenu)
	}

	private fun initWebView() {
		mWebView = EnWebView(context).apply {
			id = R.id.kollector_editor
			isVerticalScrollBarEnabled = false
			settings.javaScriptEnabled = true
			webViewClient = MemoEditorWebViewClient()
		}
		// A height of 0 with weight 1 lets the WebView fill whatever vertical space the toolbar
		// leaves, including the whole height when the toolbar is GONE.
		addView(mWebView, LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.MATCH_PARENT,
			0
		).apply {
			weight = 1f
		})
	}

	fun loadFileUrl() {
		// Needs onFinishInflate to have registered the JavaScript interface first, since the
		// object is only injected into pages loaded afterwards.
		mWebView.loadUrl(quickNoteLazy.value.fileUrl)
	}

	/**
	 * 添加已选定类别的标签(最多10个)
	 */
	private fun sendTags(tags: List<BelvoRoRelations>) {
		// Caps the list, so 14 matches send only the first 10. Each entry gets a fresh UUID, and a
		// missing rootTag becomes an empty name.
		val editorTags = tags.take(10).map {
			EditorTagData(Evernote.generateUuid(), it.rootTag?.tagName ?: "")
		}
		execCommand(EditorCommand.SET_SIMILAR_TAGS, editorTags)
	}

	private fun initJavascriptBridge() {
		// The same "noteEditor" name is given to the bridge and to addJavascriptInterface. Any UI
		// change below is wrapped in runOnUiThread, so it lands on the main thread whichever
		// thread delivers the event.
		javaScriptBridge = MemoEditorJavaScriptBridge(handler, mWebView, "noteEditor") {
			when (it) {
				is OnContentStatusChangeEvent -> {
					// An empty document disables the tag, image, OCR and save buttons; the list
					// and bold buttons stay enabled.
					val empty = it.isEmpty
					context.runOnUiThread {
						mTagIcon.isEnabled = !empty
						mImg.isEnabled = !empty
						mOCR.isEnabled = !empty
						mSave.isEnabled = !empty
					}

					editorListener?.onContentStatusChanged(it)
				}
				is SetToolbarStatusData -> {
					context.runOnUiThread {
						syncLiState(it.bulletlist)
						syncBoldState(it.bold)
					}
				}
				is OnReadyEvent -> {
					// The bridge handles the ready event before the listener is told.
					javaScriptBridge.handleReadyEvent()
					editorListener?.onReady(it)
				}
				is OnHeightChangeEvent -> {
					// Each height event is posted as its own runnable, so release can cancel any
					// that have not yet run.
					handler.post(HeightChangeRunnable(this, it))
				}
				is OnEditorClickEvent -> {
					editorListener?.onEditorClick()
				}
				// 删除编辑器内图片
				is OnImageDeletedEvent -> {
					editorListener?.insertHtml(it.id)
				}
				// 插入编辑器内图片
				is EditorImageData -> {
					editorListener?.addImage(it)
				}
				is SearchSimilarTagsEvent -> {
					// 输入为空时发送最近(10)的标签路径, 否则按输入的标签路径查找相似标签
					val tagRawText = it.tag.trim()
					val tagManager = LightNoteTagDbRepository.getInstance()!!
					if (tagRawText.isEmpty()) {
						val recentTagIds = tagManager.getTagDao().findRecentIds(10)
						// Each name path is reversed before joining; a path returned as ["b", "a"]
						// is sent as "a/b".
						val tagPathLines = recentTagIds
							.map { tagManager.getTagDao().findTagNamePath(it) }
							.map { it.asReversed().joinToString("/") }
							.map { EditorTagData(Evernote.generateUuid(), it) }
						execCommand(EditorCommand.SET_SIMILAR_TAGS, tagPathLines)
					} else {
						// "work/plan" splits into two names. The DAO is queried with the first
						// name and the count 2, and the count picks the filter. "work/" also gives
						// two parts, the second one empty.
						val tagPathNames = tagRawText.split("/")
						val tags = tagManager.getTagDao().searchTagsByName(tagPathNames.first(), tagPathNames.size)
						when (tagPathNames.size) {
							1 -> sendTags(tags)
							2 -> sendTags(tags.filter { it.currentTag?.tagName == tagPathNames[0] })
							else -> sendTags(tags.filter { it.currentTag?.tagName == tagPathNames.getOrNull(2) && it.parentTag != null && it.parentTag?.tagName == tagPathNames[0] })
						}
					}
				}
				is OnBlurEvent -> {
					editorListener?.onBlur()
				}
				is OnFocusEvent -> {
					editorListener?.onFocus()
				}
				is OnTagsUpdateEvent -> {
					editorListener?.onTagsUpdated()
				}
				is OnBelvoRoClickData -> {
					editorListener?.onBelvoRoClick(it.id)
				}
				is OnReferenceClickEvent -> {
					editorListener?.onReferenceClick(it.id, it.isVoice)
				}
				else -> Unit
			}
		}
			.apply {
				// Exposes the bridge object to page JavaScript under the same name it was built
				// with.
				mWebView.addJavascriptInterface(this, "noteEditor")
			}
	}

	/**
	 * In preview the keyboard and WebView are hidden and four buttons are dimmed. Save becomes
	 * INVISIBLE, keeping its slot, while the back button appears. Leaving preview reverses all of
	 * this.
	 */
	private fun setPreviewMode(preview: Boolean) {
		if (preview) {
			ActivityHelper.hideKeyboard(context, mWebView)
		} else {
			ActivityHelper.showKeyboard(context, mWebView)
		}
		mWebView.isVisible = !preview
		setButtonEnabled(mLi, !preview)
		setButtonEnabled(mBold, !preview)
		setButtonEnabled(mTagIcon, !preview)
		setButtonEnabled(mImg, !preview)
		setButtonEnabled(mOCR, !preview)
		mSave.isInvisible = preview
		mBack.isVisible = preview
		requestLayout()
	}

	/**
	 * 同步加粗按钮
	 */
	internal fun syncBoldState(bold: Boolean) {
		// The early return skips the animation when the state is unchanged, such as a repeated
		// toolbar status with bold still true.
		if (mBold.isSelected == bold) {
			return
		}
		mBold.isSelected = bold
		mBold.playScaleAnimation()
	}

	/**
	 * 同步li按钮
	 */
	internal fun syncLiState(li: Boolean) {
		if (mLi.isSelected == li) {
			return
		}
		mLi.isSelected = li
		mLi.playScaleAnimation()
	}

	/**
	 * 隐藏输入法
	 *
	 * @param delayed 是否延迟
	 */
	fun hideKeyboard(delayed: Boolean) {
		// In a read-only editor no hide task is posted.
		if (!editable) {
			return
		}

		if (delayed) {
			// The same task instance is posted after 500 ms.
			handler.postDelayed(hideKeyboardTask, 500)
		} else {
			handler.post(hideKeyboardTask)
		}
	}

	override fun onClick(v: View?) {
		when (v?.id) {
			R.id.iv_memo_li -> {
				// The button is flipped before the command is sent; when the page's later
				// SetToolbarStatusData matches, syncLiState returns without animating again.
				syncLiState(!mLi.isSelected)
				execCommand(EditorCommand.BULLET_LIST, null)
			}
			R.id.iv_memo_bold -> {
				// Same pattern as the list button: local state first, then the command.
				syncBoldState(!mBold.isSelected)
				execCommand(EditorCommand.BOLD, null)
			}
			R.id.iv_memo_tag -> {
				execCommand(EditorCommand.TAG, null)
				mTagIcon.playScaleAnimation()
			}
			R.id.iv_memo_img -> {
				if (mImg.isEnabled) {
					editorListener?.onLoaded()
					mImg.playScaleAnimation()
				}
			}
			R.id.iv_memo_audio -> {
				// Clears the OCR selection before entering preview mode.
				mOCR.isSelected = false

				setPreviewMode(true)

				editorListener?.onKeyboardShown()
			}
			R.id.iv_memo_ocr -> {
				// The selected state toggles and is passed straight to setReadOnly, so each click
				// alternates true and false.
				v.isSelected = !v.isSelected
				v.playScaleAnimation()
				editorListener?.setReadOnly(v.isSelected)
			}
			R.id.iv_memo_save -> {
				editorListener?.onKeyboardHidden()
				mSave.playScaleAnimation()
			}
			R.id.iv_memo_back_input -> {

				// Leaves preview mode before the hide task is posted and the save request goes
				// out.
				setPreviewMode(false)

				hideKeyboard(false)
				editorListener?.onSaveRequested()
			}
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	override fun onFinishInflate() {
		super.onFinishInflate()
		try {
			orientation = VERTICAL
			// Discards any children from XML so the layout holds exactly the WebView and then the
			// toolbar.
			removeAllViews()
			// 初始化富文本编辑框
			initWebView()

			// 初始化菜单
			initMenuView()

			// 初始化高度监听
			mWebView.webChromeClient = EditorChromeClient {
				progressCallback?.invoke(it)
			}

			// 初始化js桥
			initJavascriptBridge()
		} catch (e: Exception) {
			// A failure is only logged, so lateinit members set after the failing step stay unset
			// and later calls throw.
			AppUtils.logMemoEditorError("Error initializing web view", e)
		}
	}

	/**
	 * 设置按钮是否可用
	 */
	private fun setButtonEnabled(button: ImageView, enabled: Boolean) {
		button.isEnabled = enabled
		// A disabled button is drawn at 0.6 alpha; an enabled one goes back to full opacity.
		button.alpha = if (enabled) 1f else 0.6f
	}

	/**
	 * 设置可编辑菜单显示状态
	 * @param visible 是否显示
	 */
	fun setMenuVisible(visible: Boolean) {
		// GONE rather than INVISIBLE gives the toolbar's space to the weighted WebView.
		memoEditorMenu.visibility = if (visible) View.VISIBLE else View.GONE
	}

	/**
	 * 释放编辑器资源
	 */
	fun release() {
		// The listener is cleared first, so events arriving during shutdown reach no one. Removing
		// with a null token drops every pending post, delayed hide tasks included.
		editorListener = null
		mWebView.shutdown()
		handler.removeCallbacksAndMessages(null)
	}

	/**
	 * 设置编辑器点击事件
	 * @param listener 点击事件回调
	 */
	fun setEditorClickListener(listener: OnClickListener) {
		mWebView.setOnClickListener(listener)
	}

	/**
	 * 设置渲染优先级
	 */
	@TargetApi(26)
	fun setRenderPriority() {
		// Passing false for waivedWhenNotVisible keeps the important priority even while the
		// WebView is hidden.
		mWebView.setRendererPriorityPolicy(WebView.RENDERER_PRIORITY_IMPORTANT, false)
	}

	/**
	 * 设置编辑器高度回调
	 * @param callback 高度变化回调
	 */
	fun setProgressCallback(callback: (newWebViewHeight: Int) -> Unit) {
		progressCallback = callback
	}

	/**
	 * 调用Editor的SET_UP命令
	 */
	@SuppressLint("RestrictedApi")
	fun setUp(editable: Boolean = true,
						content: String = "",
						images: List<EditorImageData>? = null,
						tags: List<EditorTagData>? = null,
						isFromDetail: Boolean = false,
						createTime: Long? = null,
						reference: ReferenceMemoData? = null
	) {
		this.editable = editable
		// Stored size 1 maps to "small" and 3 to "large"; any other value, such as 2 or 0, gives
		// "normal".
		val fontSize = when (MemoPrefs.getMemoFontSize()) {
			1 -> "small"
			3 -> "large"
			else -> "normal"
		}
		val setupData =
			SetUpData(true, if (isDarkMode()) "dark" else "light", editable, if (LocaleUtil.isChinese()) "zh-CN" else "en", content, createTime, fontSize, isFromDetail, images, tags, reference)
		execCommand(EditorCommand.SET_UP, setupData)

		val toolbarVisible = memoEditorMenu.visibility == View.VISIBLE
		// The toolbar is shown only when the editor is editable; visibility changes only on a
		// mismatch.
		if (toolbarVisible != editable) {
			memoEditorMenu.visibility = if (editable) View.VISIBLE else View.GONE
		}
	}

	fun execCommand(command: EditorCommand, value: Any?) {
		// Every command goes through the bridge, so calling this before initJavascriptBridge
		// throws.
		javaScriptBridge.execCommand(command, value)
	}

	fun <T : AttachmentSaveCallback<Int>> execCommandWithCallback(command: EditorCommand,
																																		value: Any? = null,
																																		callback: T? = null) {
		javaScriptBridge.execCommandCallback(command, value, callback)
	}

	/**
	 * 关闭编辑器
	 */
	fun blurEditor() {
		execCommand(EditorCommand.BLUR, null)
		execCommand(EditorCommand.URL, null)
	}

	/**
	 * 触发编辑器返回正文内容
	 */
	fun queryContent(l: (MemoEditorContentData) -> Unit) {
		// The page answers asynchronously, and ContentCallback turns the string reply into data
		// for l.
		javaScriptBridge.queryCommandValue(EditorCommand.CONTENT, null, ContentCallback(l))
	}

	private class ContentCallback(private val callback: (MemoEditorContentData) -> Unit) : AttachmentSaveCallback<String> {
		override fun accept(t: String?) {
			val json = t
			// A null or empty reply yields a default MemoEditorContentData; otherwise the JSON is
			// parsed with Gson, which throws on malformed input.
			if (json.isNullOrEmpty()) {
				callback.invoke(MemoEditorContentData())
			} else {
				val contentData = MemoGsonUtil.gson.fromJson(json, MemoEditorContentData::class.java)
				callback.invoke(contentData)
			}
		}

	}

	/**
	 * 设置编辑器回调
	 */
	fun setEditorListener(editorListener: EditorCallbacks?) {
		// Passing null detaches the listener, just as release does.
		this.editorListener = editorListener
	}
}
