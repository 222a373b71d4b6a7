package com.obnevio.library

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.text.TextUtils
import android.view.ActionMode
import android.view.View
import android.widget.TextView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.evernote.Evernote
import com.evernote.AppPrefs
import com.evernote.audio.AudioPlayer
import com.evernote.client.tracker.Tracker2
import com.evernote.ui.EvernoteFragment
import com.evernote.util.AttachmentHelper.Attachment
import com.evernote.util.FeatureUtil
import com.evernote.util.Global
import com.evernote.util.ToastUtils
import com.google.android.material.tabs.TabLayout
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.obnevio.library.bean.Material
import com.obnevio.library.http.MaterialDownloadManager
import com.obnevio.library.view.SortMaterialDialog
import com.obnevio.library.viewmodel.LibraryViewModel
import com.obnevio.lightnote.R
import com.obnevio.wxapi.WXApiHelper
import filetype.FileTypeUtil
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import library.material.LibrarySortOrder
import libraryui.LibraryUiHelper
import logging.Logger2
import materialtab.LibraryTab
import uripermission.AccountComponent
import java.io.File

class MyLibraryFragment : EvernoteFragment(),
	SwipeRefreshLayout.OnRefreshListener,
	RefreshListener,
	Handler.Callback, ActionMode.Callback {

	override fun getTitleText() = if (isSelectingInToolbar) getString(R.string.library_please_select)
	else getString(R.string.library)

	private val mVm: LibraryViewModel by lazy { LibraryViewModel() }

	@Volatile
	private var isRecording = false
	@Volatile
	private var isPlaying = false
	private var audioPlayer: AudioPlayer? = null
	private var downloadManager: MaterialManager? = null
	private var tabLayout: TabLayout?  = null
	private var materialAdapter: MaterialListAdapter? = null
	private var createNoteButton: TextView?  = null
	private var actionButtonOne: TextView?   = null
	private var countView: TextView?    = null
	private var currentPage: Int        = 0
	private var sortDialog: SortMaterialDialog?     = null
	private var isSelectingInToolbar: Boolean = false
	private var copyToEnterprise: Float        = 0f
	private val miniProgramUserName: String
	private val miniProgramPath: String
	private val requestCode: Int
	private val pendingAction: String
	private val spanCount: Int
	private val recordCheckInterval: Int
	private val MSG_RECORD_TIMER: Int
	private var tab: LibraryTab
	private var displayStyle: SortOrder
	private var sortType: LibrarySortOrder
	// download progress in percent, keyed by material id
	private val downloadProgress: HashMap<String, Int>
	private val refreshRunnable: Runnable

	private fun stopRecord() {
		if (Logger2.isLoggable(4, null)) {
			Logger2.log(4, null, null, "stop record")
		}
		// Cleared before the callbacks are removed, so a check already in flight sees false and
		// does not post itself again.
		isRecording = false
		mHandler.removeMessages(MSG_RECORD_TIMER)
		mHandler.removeCallbacks(refreshRunnable)
		// Reads the finished recording on the io scheduler and imports it on the main thread.
		// Nothing is emitted when the file is missing, unreadable or empty, so no import happens
		// in those cases.
		Observable.create(ObservableOnSubscribe<Uri> { it ->
			if (AppPrefs.Test.CE_DELAY_STOP_RECORD.value) {
				try {
					Thread.sleep(3000L)
				} catch (e: InterruptedException) {
					e.printStackTrace()
				}
			}
			val file = try {
				recorderHelper?.getOutputFile(context)
			} catch (e: Exception) {
				e.printStackTrace()
				// On failure the recording state is reset and the emitter is left without a
				// signal, so the subscriber never runs.
				resetRecording()
				return@ObservableOnSubscribe
			}
			if (file == null || !file.exists()) return@ObservableOnSubscribe
			val amrFileLength = file.length()
			if (Logger2.isLoggable(4, null)) {
				Logger2.log(4, null, null, "amrFileLength = $amrFileLength")
			}
			// A zero-length file counts as no recording.
			if (amrFileLength <= 0) return@ObservableOnSubscribe
			val resultUri = Uri.fromFile(file)
			if (Logger2.isLoggable(4, null)) {
				Logger2.log(4, null, null, "resultUri = $resultUri")
			}
			it.onNext(resultUri)
			it.onComplete()
		})
			.subscribeOn(Schedulers.io())
			.observeOn(AndroidSchedulers.mainThread())
			.subscribe(
				{
					// The fragment may have detached while the file was being read.
					if (isAttachedToActivity) {
						setSearchVisible(false)
					}
					if (Logger2.isLoggable(4, null)) {
						Logger2.log(4, null, null, "fileUri = $it")
					}
					val attachments = ArrayList<Attachment>()
					val attachment = Attachment().apply {
						uri = it
						contentType = "audio/amr"
					}
					attachments.add(attachment)
					importMaterials(attachments)
				},
				{ e -> e.printStackTrace() }
			)
	}

	override fun handleNewIntent(intent: Intent): Boolean {
		super.handleNewIntent(intent)
		// Only SEND_MULTIPLE adds attachments, but the intent is always reported as handled.
		if (TextUtils.equals("android.intent.action.SEND_MULTIPLE", intent.action)) {
			addAttachments(intent)
			Tracker2.trackEvent("file_drag", "drag_to_library_suc", "", null)
		}
		return true
	}

	override fun onBroadcastReceived(context: Context, intent: Intent): Boolean {
		if (intent.action == "com.obnevio.action.LOGOUT_DONE.V2") {
			finishActivity()
			return true
		}
		return false
	}

	/**
	 * Builds a label from the current tab, show style and sort type.
	 */
	private fun getDisplayModeLabel(): String {
		val orderType = when (tab) {
			LibraryTab.TAB_ALL -> "all"
			LibraryTab.TAB_PICTURE -> "pic"
			LibraryTab.TAB_FILES -> "doc"
			LibraryTab.TAB_AUDIO -> "audio"
			LibraryTab.TAB_VIDEO -> "video"
			LibraryTab.TAB_OTHER -> "other"
		}
		val showStyle = when (displayStyle) {
			SortOrder.SORT_ORDER -> "_list"
			SortOrder.SORT_ORDER_THUMBNAIL -> "_thumb"
		}
		val sortOrder = when (sortType) {
			LibrarySortOrder.LIBRARY_ORDER_BY_FILENAME -> "_FileName"
			LibrarySortOrder.LIBRARY_ORDER_BY_FILESIZE -> "_FileSize"
			LibrarySortOrder.LIBRARY_ORDER_BY_IMPORTTIME -> "_AddDate"
		}
		// For example, IMAGE, thumbnail and file size give "pic_thumb_FileSize".
		return "$orderType$showStyle$sortOrder"
	}

	private fun previewMaterial(material: Material) {
		Tracker2.trackEvent("Library", "click_material", "", null)
		val extension = material.extension ?: ""
		// Audio plays in place, images and documents open MaterialPreviewActivity, and any other
		// type goes to an external VIEW intent.
		if (FileTypeUtil.isAudio(extension)) {
			playAudio(material.localFilePath)
		} else if (!FileTypeUtil.isImage(extension) && !FileTypeUtil.isDocument(extension)) {
			try {
				if (Logger2.isLoggable(4, null)) {
					Logger2.log(4, null, null, "preview localFilePath = " + material.localFilePath)
				}
				if (Logger2.isLoggable(4, null)) {
					Logger2.log(4, null, null,
						"preview extension = " + material.extension + ", mime = " + material.mime)
				}
				// This returns from the whole method, so the display_material page is not tracked
				// for a material with no local path.
				if (TextUtils.isEmpty(material.localFilePath)) {
					return
				}
				val uri = Uri.fromFile(File(material.localFilePath))
				val intent = Intent()
				intent.action = "android.intent.action.VIEW"
				intent.putExtra("is_evernote_premium",
					Global.features().isFeatureEnabled(FeatureUtil.Feature.PDF_ANNOTATION, account))
				getAccountComponent()?.grantUriAccess(intent, Global.accountManager().getAccount().getUserId(),
					uri, AccountComponent.AccessMode.READ, material.mime)
				startActivity(intent)
			} catch (e: Exception) {
				e.printStackTrace()
			}
		} else {
			LibraryUiHelper.setPreviewMode(false)
			val intent = Intent()
			intent.putExtra("EXTRA_MATERIAL_INFO", material)
			intent.setClass(Evernote.getAppContext(), MaterialPreviewActivity::class.java)
			startActivity(intent)
		}
		Tracker2.trackPage("display_material")
	}

	private fun updateSelectionTitle(){
		val size = LibraryUiHelper.selectedMaterials.size
		if (size > 0) {
			if (isSelectingInToolbar) {
				val toolbar = getToolbar()
				toolbar.title = getString(R.string.library_selected_n, size)
				LibraryUiHelper.updateToolbarMenu()
			} else {
				mActivity.setActionModeTitle(
					getString(R.string.library_selected_n,size)
				)
				updateActionButtons()
			}
		} else {
			if(isSelectingInToolbar){
				val toolbar = getToolbar()
				toolbar.title = getString(R.string.library_please_select)
				LibraryUiHelper.updateToolbarMenu()
			} else{
				mActivity.setActionModeTitle(
					getString(R.string.library_please_select)
				)
				updateActionButtons()
			}
		}
	}

    private fun updateActionButtons() {
		if (LibraryUiHelper.selectedMaterials.isEmpty()){
			createNoteButton?.isEnabled = false
		} else{
			// Create-note is enabled only when every selected material has a local file.
			createNoteButton?.isEnabled = LibraryUiHelper.selectedMaterials.values.filter { !it.hasLocalFile }.isNullOrEmpty()
		}
		if (LibraryUiHelper.selectedMaterials.isEmpty()){
			actionButtonOne?.isEnabled = false
		} else{
			// Enabled when at least one selected material has no local file yet.
			actionButtonOne?.isEnabled = LibraryUiHelper.selectedMaterials.values.filter { !it.hasLocalFile }.isNotEmpty()
		}
		if (LibraryUiHelper.selectedMaterials.isEmpty()){
			countView?.isEnabled = false
		} else{
			countView?.isEnabled = LibraryUiHelper.selectedMaterials.isNotEmpty()
		}
	}

	private fun openMiniProgram() {
		if (!WXApiHelper.isInstalled(WXApiHelper.getApi(), context)) {
			ToastUtils.showToast(R.string.wechat_not_installed_account_preference)
		} else {
			val req = WXLaunchMiniProgram.Req()
			req.userName = miniProgramUserName
			req.path = miniProgramPath
			// Type 0 is used for release builds and 2 for all others.
			req.miniprogramType = if (Evernote.isReleaseBuild()) 0 else 2
			WXApiHelper.getApi().sendReq(req)
		}
	}

	private fun checkRecording() {
		// Polls while recording. A phone call ends the recording. Otherwise the check runs again
		// after recordCheckInterval ms. It stops silently once the fragment has exited.
		if (isRecording && mActivity != null && !mbIsExited) {
			if (isInPhoneCall()) {
				stopRecord()
				ToastUtils.showToast(R.string.no_audio_record_phone_call)
			} else {
				mHandler.postDelayed(refreshRunnable, recordCheckInterval.toLong())
			}
		}
	}

	private fun playVideo(material: Material?) {
		val localFilePath = material?.localFilePath
		// The material and its local path must be non-null, or this throws.
		val uri = Uri.fromFile(File(localFilePath!!))
		val intent = Intent("android.intent.action.VIEW")
		getAccountComponent()?.grantUriAccess(intent, Global.accountManager().getAccount().getUserId(),
			uri, AccountComponent.AccessMode.READ, "video/*")
		// Shows a toast instead of starting an activity when nothing can handle the intent.
		if (!isIntentResolvable(intent)) {
			ToastUtils.showToast(R.string.library_video_notsupport)
		} else {
			startActivity(intent)
			Tracker2.trackEvent("Library", "play_video", "", null)
		}
	}

	private fun refreshListView(list: List<Material>?) {
		if (Logger2.isLoggable(4, null)) {
			Logger2.log(4, null, null, "refreshListView")
		}
		if (list == null) return
		// Counts the unfiltered list, not the materials shown for the current tab.
		currentPage = list.size
		mVm.materialCount.value = currentPage
		// keep only the materials that belong to the current tab
		val materials: List<Material> = when (tab) {
			LibraryTab.TAB_PICTURE -> list.filter { material ->
				val extension = material.extension!!
				ImageFileType.values().any { extension.equals(it.suffix, ignoreCase = true) }
			}
			LibraryTab.TAB_FILES -> list.filter { material ->
				val extension = material.extension!!
				DocumentFileType.values().any { extension.equals(it.suffix, ignoreCase = true) }
			}
			LibraryTab.TAB_AUDIO -> list.filter { material ->
				val extension = material.extension!!
				AudioFileType.values().any { extension.equals(it.suffix, ignoreCase = true) }
			}
			LibraryTab.TAB_OTHER -> list.filter { material ->
				val extension = material.extension!!
				OtherFileType.values().any { extension.equals(it.suffix, ignoreCase = true) }
			}
			LibraryTab.TAB_VIDEO -> list.filter { FileTypeUtil.isVideo(it.extension!!) }
			else -> list
		}
		val selectedIds = LibraryUiHelper.selectedMaterials.keys
		for (material in materials) {
			material.isSelected = selectedIds.contains(material.materialId)
		}
		for (material in materials) {
			// Reconciles download progress. At 100 the material is marked local and its entry is
			// dropped. Any other value, such as 60, keeps the entry and leaves it non-local.
			if (!material.hasLocalFile && downloadProgress.containsKey(material.materialId)) {
				val progress = downloadProgress[material.materialId]
				if (progress == null || progress != 100) {
					material.hasLocalFile = false
					continue
				}
				material.hasLocalFile = true
				downloadProgress.remove(material.materialId)
			}
		}
		// Once no download is tracked, the listener is no longer needed.
		if (downloadProgress.isEmpty() && downloadManager != null) {
			MaterialDownloadManager.removeDownloadListener()
		}
		// Only a non-empty list is re-sorted. An empty one just refreshes the adapter.
		if (materials.isNotEmpty()) {
			materialAdapter?.setItems(materials)
			applySortCriteria()
		} else {
			materialAdapter?.setItems(materials)
			materialAdapter?.notifyDataSetChanged()
		}
		// Selection is disabled when the current tab shows nothing.
		getToolbar()?.menu?.findItem(R.id.library_main_select)?.isEnabled = materials.isNotEmpty()
	}

	override fun stopAudioPlaying() {
		audioPlayer?.stop()
		isPlaying = false
		tabLayout?.visibility = View.VISIBLE
	}

}
