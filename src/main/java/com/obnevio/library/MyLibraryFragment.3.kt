package com.obnevio.library

import app.analytics.AnalyticsField
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.view.ActionMode
import android.view.Menu
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.evernote.android.multishotcamera.magic.MagicResultIntent
import com.evernote.android.permission.Permission
import com.evernote.android.permission.PermissionManager
import com.evernote.audio.AudioPlayer
import com.evernote.audio.AudioPlayerUI
import com.evernote.client.tracker.Tracker2
import com.evernote.messages.PermissionExplanationActivity
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.ui.widget.EvernoteBanner
import com.evernote.util.BundleUtils.ImportItem
import com.evernote.util.CaptureHelper
import com.evernote.util.Global
import com.evernote.util.ToastUtils
import com.obnevio.album.bean.AlbumFile
import com.obnevio.library.bean.MaterialInfoBean
import com.obnevio.library.view.AddMaterialDialog
import com.obnevio.library.view.SortMaterialDialog
import com.obnevio.lightnote.R
import bus.RxBus
import io.reactivex.disposables.Disposable
import java.io.File
import kotlin.properties.Delegates
import libraryui.LibraryUiHelper
import logging.Logger2
import recording.RecordTimer
import app.sharing.SharingIntentHelper

open class MyLibraryFragment : EvernoteFragment(), SwipeRefreshLayout.OnRefreshListener, RefreshListener, Handler.Callback, ActionMode.Callback {
    /**
     * 是否正在录音
     */
    @Volatile
    private var isRecording: Boolean = false

    /**
     * 录音界面
     */
    private var audioRecordLayout: RelativeLayout? = null

    private var progressController: RecordTimer? = null

    /**
     * ------------------------------录音相关-----------------------------------
     */

    /**
     * 是否正在播放录音
     */
    @Volatile
    private var isPlaying: Boolean = false

    private var audioPlayer: AudioPlayer? = null
    private var downloadManager: MaterialManager? = null

    private var rootView: View? = null

    private var materialAdapter: MaterialListAdapter? = null
    private var gridLayoutManager: GridLayoutManager? = null

    private var createNoteButton: TextView? = null
    private var actionButtonOne: TextView? = null
    private var countView: TextView? = null

    /**
     * 搜索框
     */
    private var searchEditText: EditText? = null

    /**
     * 添加弹窗
     */
    private var addDialog: AddMaterialDialog? = null

    private var albumUri: Uri? = null

    /**
     * 排序选择弹窗
     */
    private var sortDialog: SortMaterialDialog? = null

    /**
     * 用来展示通知/Banner的布局
     */
    private var bannerContainer: FrameLayout? = null

    /**
     * gridloyout一列所占用的宽度, 用来在屏幕方向改变的时候, 计算一行应该显示的列数
     */
    private var columnWidth: Int = 0

    private var lastTouchY: Float = 0.toFloat()

    private var disposable: Disposable? = null

    // 相机返回结果之前为 true
    private var isCapturing: Boolean = false

    private val GA_NAME: String
    private val REQUEST_DEFAULT: Int
    private val REQUEST_MAGIC_CAPTURE: Int
    private val REQUEST_PICK_FILE: Int
    private val REQUEST_PICK_ALBUM: Int
    private val REQUEST_PICK_OTHER: Int
    private val REQUEST_SEARCH: Int
    private val MSG_RECORD_TIMER: Int
    private val MSG_ITEM_CHANGED: Int
    private val MSG_REFRESH_VIEW: Int

    private var orientation: Int = 0

    private val materialPositions: HashMap<String, Int>

    private var searchKeyword: String? = null

    private val matchedItems: ArrayList<MaterialInfoBean>

    private var isLoading: Boolean by Delegates.observable(false) { _, _, _ -> }

    private val materialStateListener: MaterialStateListener

    fun importMaterials(list: ArrayList<ImportItem>) {
        // Disposes any import still in progress, so only the most recent list keeps running. If
        // downloadManager is null, disposable becomes null.
        if (disposable != null) {
            disposable!!.dispose()
        }
        disposable = downloadManager?.importMaterials(list, account, object : SizeLimitCallback {
            override fun onSizeExceeded() {
                trackFileSizeShow()

                // The size-limit callback may fire after the fragment is detached, so the banner
                // is shown only when an activity is still present.
                val activity = mActivity as EvernoteFragmentActivity?
                if (activity != null) {
                    EvernoteBanner.showSizeLimitBanner(activity, this@MyLibraryFragment, getContentContainer(), object : EvernoteBanner.DismissListener {
                        override fun onDismiss() {
                            trackFileSizeClick()
                        }
                    })
                }
            }
        })
    }

    open fun getGaName(): String {
        return GA_NAME
    }

    override fun getFragmentName(): String {
        return GA_NAME
    }

    /**
     * Always returns true, so the handler treats every message as consumed, including unknown
     * `what` values.
     */
    override fun handleMessage(msg: Message): Boolean {
        if (msg.what == MSG_RECORD_TIMER) {
            if (isRecording) {
                if (progressController != null) {
                    progressController!!.tick()
                }

                // The timer re-posts itself once a second only while recording; clearing
                // isRecording ends the loop after the next tick.
                mHandler.sendEmptyMessageDelayed(MSG_RECORD_TIMER, 1000)
            }
        } else if (msg.what == MSG_ITEM_CHANGED) {
            // Messages can arrive after the fragment is detached, so view updates are skipped
            // then.
            if (isAttachedToActivity) {
                if (materialAdapter != null) {
                    // arg1 is the adapter position and arg2 is passed as the change payload.
                    materialAdapter!!.notifyItemChanged(msg.arg1, msg.arg2)
                }
            }
        } else if (msg.what == MSG_REFRESH_VIEW) {
            if (isAttachedToActivity) {
                updateSelectionTitle()

                loadDataFromDatabase()
            }
        }

        return true
    }

    fun showQuotaBanner() {
        val hynoteInfo = Global.accountManager().account.info()
        // The show event is tracked only for accounts that are not unlimited, but the banner is
        // shown for every account.
        if (!hynoteInfo.isUnlimited) {
            val params = HashMap<AnalyticsField, String>()
            params.put(AnalyticsField.USER_ID, account.info().userId.toString())
            if (hynoteInfo.isPlus) {
                Tracker2.trackEvent("Library", "paywall", "plus_quota_show", params, null)
            } else if (hynoteInfo.isPre) {
                Tracker2.trackEvent("Library", "paywall", "pre_quota_show", params, null)
            } else if (hynoteInfo.isPro) {
                Tracker2.trackEvent("Library", "paywall", "pro_quota_show", params, null)
            } else {
                Tracker2.trackEvent("Library", "paywall", "basic_quota_show", params, null)
            }
        }
        EvernoteBanner.showQuotaBanner(mActivity, this, bannerContainer, object : EvernoteBanner.DismissListener {
            override fun onDismiss() {
                // Account info is read again at dismiss time instead of reusing the value captured
                // when the banner was shown.
                val hynoteInfo = Global.accountManager().account.info()
                if (!hynoteInfo.isUnlimited) {
                    val params = HashMap<AnalyticsField, String>()
                    params.put(AnalyticsField.USER_ID, account.info().userId.toString())
                    if (hynoteInfo.isPlus) {
                        Tracker2.trackEvent("Library", "paywall", "plus_quota_click", params, null)
                    } else if (hynoteInfo.isPre) {
                        Tracker2.trackEvent("Library", "paywall", "pre_quota_click", params, null)
                    } else {
                        Tracker2.trackEvent("Library", "paywall", "basic_quota_click", params, null)
                    }
                }
            }
        })
    }

    fun startPlay(filePath: String?) {
        try {
            Tracker2.trackSimpleEvent("Library", "play_audio", "", null)

            if (Logger2.isLoggable(4, null)) {
                Logger2.log(4, null, null, "startPlay filePath = $filePath")
            }

            // Playback is refused for an empty path, during recording, during another playback, or
            // when the file is missing. The busy cases show a toast; the other cases return
            // silently.
            if (TextUtils.isEmpty(filePath)) {
                return
            }

            if (isRecording) {
                ToastUtils.showToast(R.string.library_recording_tips)

                return
            }

            if (isPlaying) {
                ToastUtils.showToast(R.string.library_playing_tips)

                return
            }

            val file = File(filePath!!)
            if (!file.exists()) {
                return
            }

            // The player and its UI callbacks are created on first use and then reused.
            if (audioPlayer == null) {
                val playerLayout = rootView?.findViewById<AudioPlayerUI>(R.id.audio_player)
                playerLayout?.setShowAnimation(false)
                playerLayout?.setUiCallback(this)

                audioPlayer = AudioPlayer(playerLayout, false)
            }

            // The file is played through a read-only content URI. If no account component or URI
            // is available, nothing plays.
            val sharedFile = getAccountComponent()?.createContentUri(file, SharingIntentHelper.AccessMode.READ)
            if (sharedFile != null) {
                playAudio(sharedFile)
            }
        } catch (throwable: Throwable) {
            if (Logger2.isLoggable(4, null)) {
                Logger2.log(4, null, null, "startPlay error ex = $throwable")
            }
        }

    }

    fun setupRecordView() {
        // Recording cannot start while audio is playing.
        if (isPlaying) {
            ToastUtils.showToast(R.string.library_playing_tips)

            return
        }

        audioRecordLayout = rootView?.findViewById<RelativeLayout>(R.id.audio_record)
        val stopRecord = rootView?.findViewById<ImageView>(R.id.library_stop_record)
        stopRecord?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (isRecording) {
                    updateActionBar()

                    setSearchVisible(false)
                }
            }
        })
        // The timer is bound to the timer view once and reused across recordings.
        if (progressController == null) {
            progressController = RecordTimer(rootView?.findViewById<TextView>(R.id.library_record_timer), false)
        }

        startAudioSelection()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (Logger2.isLoggable(4, null)) {
            Logger2.log(4, null, null, "onActivityResult requestCode = $requestCode, resultCode = $resultCode, intent = $data")
        }

        // Non-OK results return before super is called. A cancelled search resets the search
        // state, and a cancelled camera capture still clears isCapturing.
        if (resultCode != Activity.RESULT_OK) {
            if (requestCode == REQUEST_SEARCH && resultCode == Activity.RESULT_CANCELED) {
                resetSearch()
            }

            if (requestCode == REQUEST_MAGIC_CAPTURE) {
                isCapturing = false
            }

            return
        }

        super.onActivityResult(requestCode, resultCode, data)
        // When the permission explanation screen returns CAMERA or CAMERA_DENIED, the camera is
        // opened again.
        if (requestCode == 8290) {
            if (data != null) {
                val explanation = data!!.getSerializableExtra("EXTRA_EXPLANATION") as PermissionExplanationActivity.Explanation
                if (explanation === PermissionExplanationActivity.Explanation.CAMERA || explanation === PermissionExplanationActivity.Explanation.CAMERA_DENIED) {
                    openCamera()
                }
            }

        } else if (requestCode == REQUEST_PICK_ALBUM) {
            if (data != null) {
                if (canUseStorageIntent(data!!)) {
                    PermissionManager.getInstance().requestPermission(Permission.STORAGE, mActivity);
                } else {
                    val images = data!!.getParcelableArrayListExtra<AlbumFile>("EXTRA_CHECKED_IMAGES")
                    // An empty or absent selection imports nothing.
                    if (images == null || images.isEmpty()) {
                        return
                    }

                    val uris = ArrayList<ImportItem>()
                    for (albumFile in images) {
                        val info = ImportItem()
                        info.uri = Uri.parse(albumFile.path)
                        info.name = albumFile.name

                        uris.add(info)
                    }

                    importMaterials(uris)
                }
            }

        } else if (requestCode == REQUEST_MAGIC_CAPTURE) {
            // Cleared before the data check, so capture state is reset even when no data is
            // returned.
            isCapturing = false

            if (data != null) {
                if (canUseStorageIntent(data)) {
                    PermissionManager.getInstance().requestPermission(Permission.STORAGE, mActivity);
                } else {
                    if (Global.features().isEligible) {
                        CaptureHelper.onCaptureResult()
                    }

                    val magicResultIntent = MagicResultIntent.wrap(data)
                    if (magicResultIntent != null && magicResultIntent.isOpenAlbum) {
                        // 打开相册
                        openAlbum()

                        Tracker2.trackSimpleEvent("note", "click_gallery", "taking_photo", null)
                    } else {
                        val results = magicResultIntent.imageResults
                        if (results.isEmpty()) {
                            ToastUtils.showToastWithGravity(R.string.no_pic_captured, 0, 0)
                        } else if (results.size <= 9) {
                            val uris = ArrayList<ImportItem>()

                            for (result in results) {
                                if (Logger2.isLoggable(4, null)) {
                                    Logger2.log(4, null, null, result.toString())
                                }

                                val file = File(result.imagePath)
                                // A missing file shows a toast and is skipped, while the remaining
                                // images are still imported.
                                if (!file.exists()) {
                                    ToastUtils.showToastWithGravity(R.string.library_no_material_attached, 0, 0)

                                    continue
                                }

                                val uri = Uri.fromFile(file)
                                val info = ImportItem()
                                info.uri = uri
                                info.name = ""
                                uris.add(info)
                            }

                            importMaterials(uris)
                        }
                    }
                }
            }

        } else if (requestCode == REQUEST_PICK_FILE) {
            // With no result data, falls back to albumUri.
            val uri = if (data == null) albumUri else data.data
            addAlbumUri(uri)
        } else if (requestCode == REQUEST_PICK_OTHER) {
            addAttachments(data)
        } else if (requestCode == REQUEST_SEARCH) {
            // Without data, the previous keyword and matched items are kept and reloaded.
            if (data != null) {
                searchKeyword = data!!.getStringExtra("search_content")

                matchedItems.clear()
                matchedItems.addAll(data!!.getParcelableArrayListExtra<MaterialInfoBean>("search_result") ?: ArrayList())
            }
            searchEditText?.setText(searchKeyword)
            isLoading = true
            loadDataFromDatabase()
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onAttach(context: Context) {
        if (Logger2.isLoggable(4, null)) {
            Logger2.log(4, null, null, "onAttach")
        }
        super.onAttach(context)
    }

    override fun onClick(view: View?) {
        super.onClick(view)

        when (view?.id) {
            R.id.add_material_float_btn -> {
                // The dialog is created once and reused. show() is skipped while it is already
                // visible, so repeated taps do not stack dialogs.
                if (addDialog == null) {
                    addDialog = AddMaterialDialog(mActivity, AddMaterialListener(this))
                }
                if (addDialog == null || !addDialog!!.isShowing) {
                    if (addDialog != null) {
                        addDialog!!.show()
                    }
                }

                Tracker2.trackSimpleEvent("Library", "add_material", "", null)
            }
        }
    }

    public override fun onConfigurationChanged(newConfig: Configuration) {

        if (Logger2.isLoggable(4, null)) {
            Logger2.log(4, null, null, "onConfigurationChanged newOrientation = " + newConfig.orientation + ", oldOrientation = " + orientation)
        }
        super.onConfigurationChanged(newConfig)
        // Columns are recomputed only when the orientation actually changes.
        if (newConfig.orientation != orientation) {
            val dm = resources.displayMetrics ?: return
            // Requires columnWidth > 0. For example, a width of 1080 px with a columnWidth of 360
            // gives 3 columns, and integer division drops any remainder.
            val spanCount = dm.widthPixels / columnWidth

            if (Logger2.isLoggable(4, null)) {
                Logger2.log(4, null, null, "GridLayoutManager spanCount = $spanCount")
            }
            gridLayoutManager?.spanCount = spanCount

            materialAdapter?.updateLayoutManager()
        }

        // Stored after the comparison. Because orientation starts at 0, the first configuration
        // change always counts as a change.
        orientation = newConfig.orientation
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        if (Logger2.isLoggable(4, null)) {
            Logger2.log(4, null, null, "onCreate")
        }
        super.onCreate(savedInstanceState)

        // Subscribes this fragment to EventBus events for the rest of its lifecycle.
        RxBus.getDefault().register(this)
    }

    override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
        createNoteButton?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // A note is created only when every selected material has a local file. Otherwise
                // a toast is shown and nothing is launched.
                val undownloadItems = LibraryUiHelper.selectedMaterials.values.filter { !it.hasLocalFile }.toMutableList()
                if (!undownloadItems.isEmpty()) {
                    // 如果有没有下载附件，则弹toast提醒
                    ToastUtils.showToast(R.string.library_tips_please_dowload)
                } else {
                    // 获取所有选中item的本地URI
                    val uris = LibraryUiHelper.selectedMaterials.values.filter { it.hasLocalFile }.map { Uri.fromFile(File(it.localFilePath)) }.toCollection(ArrayList())
                    // 获取所有选中item的materialId
                    val materialIds = LibraryUiHelper.selectedMaterials.values.filter { it.hasLocalFile }.map { it.materialId }.toCollection(ArrayList())
                    // Both lists use the same filter on the same map, so the URIs and the material
                    // IDs share the same order. The selection is cleared before the note screen
                    // starts.
                    LibraryUiHelper.clearSelectedMaterials()
                    val intent = Intent("com.obnevio.action.CREATE_NEW_NOTE")
                    intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris)
                    // EXTRA_LOCAL_ONLY carries the material ID list, not a boolean.
                    intent.putStringArrayListExtra(Intent.EXTRA_LOCAL_ONLY, materialIds)
                    intent.putExtra("NEW_NOTE_SKIP_VIEW_MODE", true)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    // Lets the receiving activity read the attached file URIs.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    mActivity.startActivity(intent)
                }

                // The action mode is dismissed in both outcomes, including when the note was
                // blocked because files were not downloaded.
                mActivity.dismissActionMode()
            }
        })

        actionButtonOne?.setOnClickListener(SelectedMaterialsClickListener(this))

        countView?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Passes a snapshot copy, so later selection changes do not alter the list the
                // dialog receives.
                val materialList = LibraryUiHelper.selectedMaterials.values.toList()

                showDeleteDialog(true, materialList)
            }
        })

        return true
    }

}
