/*
 * Shows the user's library of materials for one tab in a RecyclerView, as a grid or a list, and
 * lets the user import, record, play, preview, select, sort, search and delete them. Data moves
 * from MaterialRepository through loadDataFromDatabase, which narrows it to search hits, into
 * refreshListView, which filters by tab, restores selection and download state and hands the list
 * to applySortCriteria before the adapter redraws. Imports from the camera, the album, the file
 * picker, share intents and the audio recorder all end in importMaterials, and a finished sync
 * arrives as an RxBus event that reloads the list. The fragment's handler carries the recording
 * timer, per-row download progress and full refreshes, while MaterialSelection holds the selection
 * state that the adapter, the action mode and the menu all read. setArguments must run before the
 * view is built, because it sets the lateinit tab layout and sort order that the adapter reads.
 */
package com.obnevio.library

import android.app.Activity
import android.content.Intent
import android.media.AudioManager
import android.net.Uri
import android.os.Handler
import android.provider.MediaStore
import android.text.TextUtils
import android.view.ActionMode
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.evernote.AppComponent
import com.evernote.AppPrefs
import com.evernote.android.multishotcamera.magic.MagicIntent
import com.evernote.android.permission.Permission
import com.evernote.android.permission.PermissionManager
import com.evernote.android.permission.PermissionUtils
import com.evernote.audio.AudioPlayer
import com.evernote.audio.AudioPlayerUI
import com.evernote.client.StorageMigrationJob
import com.evernote.client.tracker.AnalyticsTracker
import com.evernote.help.TutorialCards
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.SmartNotebookSettingsActivity
import com.evernote.ui.helper.NetworkUtils
import com.evernote.ui.pinlock.PinLockHelper
import com.evernote.ui.widget.CustomSwipeRefreshLayout
import com.evernote.util.CameraHelper
import com.evernote.util.FeatureFlags
import com.evernote.util.Global
import com.evernote.util.ToastUtils
import com.google.android.material.tabs.TabLayout
import com.obnevio.album.ui.AlbumActivity
import com.obnevio.library.bean.Material
import com.obnevio.library.bean.MaterialInfoBean
import com.obnevio.library.view.SortMaterialDialog
import com.obnevio.lightnote.R
import component.ComponentRegistry
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import logging.Logger
import app.material.MaterialRepository
import recorder.AudioRecorder
import app.sharing.SharingIntentHelper
import library.material.LibrarySortOrder
import library.material.LibraryViewType
import library.material.LibraryViewTypePrefs
import tab.LibraryTab
import java.text.SimpleDateFormat
import kotlin.reflect.KProperty
import android.content.Context
import android.widget.TextView
import com.evernote.Evernote
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.obnevio.library.viewmodel.LibraryViewModel
import com.obnevio.wxapi.WechatApiHolder
import io.reactivex.ObservableOnSubscribe
import java.io.File
import app.analytics.AnalyticsField
import android.content.res.Configuration
import android.os.Bundle
import android.os.Message
import android.view.Menu
import android.widget.ImageView
import android.widget.RelativeLayout
import com.evernote.android.multishotcamera.magic.MagicResultIntent
import com.evernote.messages.PermissionExplanationActivity
import com.evernote.ui.widget.EvernoteBanner
import com.evernote.util.BundleUtils.UriAndMime
import com.evernote.util.CaptureHelper
import com.obnevio.album.bean.AlbumFile
import com.obnevio.library.view.AddMaterialDialog
import bus.RxBus
import io.reactivex.disposables.Disposable
import kotlin.properties.Delegates
import recording.RecordTimer
import android.content.pm.PackageManager
import android.view.LayoutInflater
import android.view.MenuInflater
import android.view.MenuItem
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import com.evernote.util.ViewUtil
import com.obnevio.library.http.ApiClientProvider
import com.obnevio.library.http.MaterialSyncer
import library.material.MaterialSelection
import java.util.Locale
import androidx.annotation.Keep
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.evernote.client.SyncService
import com.google.gson.JsonObject
import com.obnevio.library.bean.MatchType
import com.obnevio.library.constants.MaterialDataType
import com.obnevio.library.http.AccountType
import com.obnevio.library.http.LibraryApi
import com.obnevio.library.http.LibrarySyncScheduler
import com.obnevio.library.http.SyncEvent
import com.obnevio.library.http.SyncType
import com.obnevio.rxbus.RxBusSubscribe
import app.remoteconfig.ConfigManager
import java.util.ArrayList
import java.util.HashMap
import kotlin.properties.ReadOnlyProperty
import app.util.AppUtils
import com.evernote.util.TextHighlightUtil
import com.obnevio.lightnote.util.DisplayUtil
import com.obnevio.library.constants.SyncState
import filetype.FileTypeUtils
import android.widget.Button
import android.widget.ListPopupWindow
import androidx.appcompat.app.AlertDialog
import com.evernote.util.BundleUtils
import com.obnevio.library.view.SectorProgressBar
import com.obnevio.lightnote.R.id.material_import_guide_btn
import com.obnevio.lightnote.R.id.material_import_guide_layout
import com.obnevio.lightnote.R.id.material_item_audio_length
import com.obnevio.lightnote.R.id.material_item_create_date
import com.obnevio.lightnote.R.id.material_item_download
import com.obnevio.lightnote.R.id.material_item_file_name
import com.obnevio.lightnote.R.id.material_item_file_size
import com.obnevio.lightnote.R.id.material_item_file_time
import com.obnevio.lightnote.R.id.material_item_icon
import com.obnevio.lightnote.R.id.material_item_img_src
import com.obnevio.lightnote.R.id.material_item_more
import com.obnevio.lightnote.R.id.material_item_multi_select
import com.obnevio.lightnote.R.id.material_item_play
import com.obnevio.lightnote.R.id.material_item_progressbar
import com.obnevio.lightnote.R.id.material_item_transcribe
import com.obnevio.lightnote.R.id.material_item_transcribe_container
import com.obnevio.lightnote.R.id.material_item_transcribe_loading
import com.obnevio.lightnote.R.id.material_item_upload_icon
import com.obnevio.lightnote.R.id.material_sort_order
import com.obnevio.lightnote.R.id.material_switch_view
import org.jetbrains.anko.sdk27.coroutines.onClick
import kotlin.properties.ReadWriteProperty
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.LazyHeaders
import android.util.Log

/**
 * The fragment acts as its own pull-to-refresh listener, handler callback (handleMessage serves
 * the MSG_ codes below), multi-select ActionMode callback, click listener for the floating add
 * button and audio player UI callback, so those roles share the fields declared here.
 */
open class MyLibraryFragment : EvernoteFragment(), SwipeRefreshLayout.OnRefreshListener, RefreshListener, Handler.Callback, ActionMode.Callback, View.OnClickListener, AudioPlayerUI.UiCallback {
    companion object {
        /**
         * Row kinds returned by MaterialListAdapter.getItemViewType. HEADER carries the sort and
         * layout controls, EMPTY stands in for an empty list, DATE is a group title inserted by
         * applySortCriteria, and GRID and LIST are material rows chosen by layoutType.
         */
        internal const val VIEW_TYPE_HEADER = 0
        internal const val VIEW_TYPE_EMPTY = 1
        internal const val VIEW_TYPE_DATE = 2
        internal const val VIEW_TYPE_GRID = 3
        internal const val VIEW_TYPE_LIST = 4

        /**
         * Request codes for startActivityForResult, matched in onActivityResult. The system photo
         * camera and the video camera both use REQUEST_PICK_FILE, so their results go through the
         * same branch.
         */
        private const val REQUEST_MAGIC_CAPTURE = 1
        private const val REQUEST_PICK_FILE = 2
        private const val REQUEST_PICK_ALBUM = 4
        internal const val REQUEST_SEARCH = 5
        private const val REQUEST_PICK_OTHER = 6
        /**
         * Used only by startVideoCapture's own Fragment.requestPermissions call; every other
         * permission request goes through PermissionManager and is told apart by permission rather
         * than by code.
         */
        private const val PERMISSION_REQUEST_CODE = 7

        /**
         * Message codes for handleMessage. RECORD_TIMER reposts itself every second while
         * recording, ITEM_CHANGED carries a row position in arg1 and a progress payload in arg2,
         * and REFRESH_VIEW reloads the list and the selection title.
         */
        private const val MSG_RECORD_TIMER = 1
        internal const val MSG_ITEM_CHANGED = 2
        internal const val MSG_REFRESH_VIEW = 3

        /**
         * Shared error handler for Rx subscriptions. It only prints the stack trace, so a failed
         * database load leaves the list as it was.
         */
        private val ThrowableLogger = Consumer<Throwable> { t1 ->
            t1.printStackTrace()
        }
    }

    /**
     * Multi-select action bar: shown by enterEditMode and hidden again by onDestroyActionMode, or
     * never hidden in create-note mode because that mode closes the screen instead.
     */
    private var bottomBarLayout: LinearLayout? = null
    internal var searchEditText: EditText? = null
    private var addMaterialButton: View? = null
    /**
     * Output Uri handed to the system camera in openCamera. A failed launch sets it back to null.
     */
    private var captureImageUri: Uri? = null
    /**
     * Set when openCamera asks for storage permission. onRequestPermissionsResult reads it to send
     * a storage grant back to openCamera instead of openFilePicker, and clears it on the first
     * result it handles.
     */
    private var storagePermissionPending = false
    private var sortDialog: SortMaterialDialog? = null
    /**
     * Backing state for isEditMode. Changing it changes both the row count and the position offset
     * in the adapter, so each change is followed by a full redraw.
     */
    private var isActionModeActive = false
    private var isGridLayout = false
    internal var bannerContainer: FrameLayout? = null
    /**
     * Grid column width in pixels from R.dimen.library_grid_item_width. It is set in onCreateView,
     * and onConfigurationChanged divides by it, so rotation handling relies on the view having
     * been created.
     */
    private var columnWidth = 0
    /**
     * Holds the toolbar height in pixels. slideOutToolbar moves the root view up by this distance.
     */
    private var lastTouchY = 0f

    /**
     * Non-null once enterEditMode has started the action mode; the null check there keeps a second
     * mode from being started on top of the first.
     */
    internal var actionMode: ActionMode? = null
    /**
     * Set after the multishot camera is launched. While it is set, openCamera returns at once, so
     * repeated taps don't start a second camera.
     */
    private var cameraStarted = false

    /**
     * Remote config key read in onResume: the search bar is visible only when the config value is
     * true, and it defaults to false.
     */
    private val searchEnableKey = "library_search_enable"

    /*
     *   要考虑Fragment destroy 的时候的问题
     * */
    @Volatile
    private var isRecording = false
    /**
     * Recorder, created by setupRecordView on first use and kept for later recordings. isRecording
     * is volatile because the recorder is started and its output read on an io thread while the
     * handler and click listeners check the flag on the main thread.
     */
    private var progressController: AudioRecorder? = null

    /*
     *  需要考虑Fragment destroy 的时候的问题
     * */
    @Volatile
    private var isPlaying = false
    /**
     * Created on the first startPlay and bound to the audio_player view. It is paused in onPause,
     * resumed in onResume and released in onDestroy.
     */
    private var audioPlayer: AudioPlayer? = null
    /**
     * Timer text of the recording panel; ticked once per MSG_RECORD_TIMER and reset each time the
     * panel is shown.
     */
    private var recordTimer: RecordTimer? = null

    private var tabLayout: TabLayout? = null
    /**
     * Pull-to-refresh container; stopRefreshing ends its spinner when a sync completes.
     */
    private var swipeRefreshLayout: CustomSwipeRefreshLayout? = null
    internal var recyclerView: RecyclerView? = null
    internal var materialAdapter: MaterialListAdapter? = null
    /**
     * Both layout managers are built in onCreateView. The grid one is installed through
     * updateLayoutManager, whose span lookup widens header, empty and date rows to the full width.
     */
    internal var gridLayoutManager: GridLayoutManager? = null
    internal var linearLayoutManager: LinearLayoutManager? = null
    /**
     * Set from the TAB_TYPE argument in setArguments. refreshListView and getDisplayModeLabel
     * treat it like the All tab when it is null.
     */
    internal var tab: LibraryTab? = null
    /**
     * Assigned in setArguments and changed by applySortOrder; reading it before setArguments has
     * run throws.
     */
    internal lateinit var sortOrder: LibrarySortOrder
    /**
     * Localized date pattern for the group titles built by applySortCriteria. Inside
     * MaterialListAdapter this name is shadowed by the adapter's own yyyy/MM/dd format.
     */
    private var dateFormat: SimpleDateFormat? = null
    /**
     * Download progress by materialId. updateDownloadProgress stores 1 when a download starts,
     * values in 1..100 make a row show its progress bar, and refreshListView turns an entry of 100
     * into hasLocalFile = true and removes it.
     */
    internal val indexMap = HashMap<String, Int>()
    /**
     * Matched materials returned by the search screen. In search mode only materials whose id
     * appears here are listed, and an empty list here means nothing is listed.
     */
    private val matchedItems = ArrayList<MaterialInfoBean>()

    /**
     * 重置搜索状态
     */
    internal fun resetSearch() {
        // Clearing searchKeyword ends search mode, because isSearchMode depends on it alone; the
        // reload then lists every material of the tab again.
        isLoading = false
        searchKeyword = null
        searchEditText?.setText("")
        matchedItems.clear()
        loadDataFromDatabase()
    }

    /**
     * 停止刷新功能
     */
    private fun stopRefreshing() {
        // Returns when the refresh layout has not been built yet, so a sync event arriving before
        // onCreateView does nothing here.
        val swipe = swipeRefreshLayout
        if (swipe == null) {
            return
        }

        if (swipe.isRefreshing) {
            swipeRefreshLayout?.isRefreshing = false
        }
    }

    /**
     * Fetches the app component from the registry and returns its file-sharing helper, which this
     * class uses to wrap local files in read-access Uris and VIEW intents.
     */
    private fun getAccountComponent(): SharingIntentHelper {
        return ComponentRegistry.get(this, AppComponent::class.java).getFileSharing()
    }

    /**
     * Hides the tab bar while audio plays; stopAudioPlaying shows it again. Returns true only when
     * play() returns without throwing. Both Exception and Error are caught, logged and followed by
     * stop().
     */
    private fun playAudio(audioUri: Uri): Boolean {
        tabLayout?.visibility = View.GONE
        var started = false

        try {
            // isPlaying is set before play() is called, so a second startPlay made during the call
            // is refused with the playing toast.
            isPlaying = true
            audioPlayer?.play(mActivity, audioUri, audioUri.lastPathSegment)
            started = true
        } catch (e: Exception) {
            if (Logger.isLoggable(Log.INFO, null)) {
                Logger.log(Log.INFO, null, null, "play exception stop: $e")
            }
            audioPlayer?.stop()
        } catch (e: Error) {
            if (Logger.isLoggable(Log.INFO, null)) {
                Logger.log(Log.INFO, null, null, "play error stop: $e")
            }
            audioPlayer?.stop()
        }

        return started
    }

    /**
     * 录音：不支持录音时改为选择音频文件
     */
    private fun recordAudio() {
        // Devices that can't record fall back to the system picker for audio files, with multiple
        // selection allowed, instead of recording.
        if (!Global.features().canRecordAudio(requireContext())) {
            val intent = Intent(Intent.ACTION_GET_CONTENT)
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
            intent.type = "audio/*"
            StorageMigrationJob.prepareForExternalApp()
            startActivityForResult(intent, 3)
            return
        }

        // Recording is refused while a call is active; once recording has started, checkRecording
        // stops it if a call begins.
        if (isInPhoneCall()) {
            ToastUtils.showToast(R.string.no_audio_record_phone_call)
            return
        }

        // Without microphone permission the request is made and this call ends.
        // onRequestPermissionsResult calls recordAudio again when the result is ALL_GRANTED.
        if (!PermissionManager.getInstance().hasPermission(Permission.MICROPHONE)) {
            PermissionManager.getInstance().requestPermission(Permission.MICROPHONE, mActivity)
            return
        }

        // isRecording is set on the main thread before the io work is scheduled, so a second tap
        // made before the recorder has started returns here.
        if (isRecording) {
            return
        }
        isRecording = true

        // The recorder is started on an io thread. The recording panel is shown afterwards on the
        // main thread, and only while the fragment is still attached to its activity.
        Observable.create<Boolean> { emitter ->
            try {
                // Run when the recorder reports that it has finished: releaseRecorder stops it and
                // posts the UI reset.
                val onFinished = Runnable {
                    releaseRecorder()
                }
                // Run when the recorded file reaches the size limit: the toast is posted to the
                // main thread and stopRecording stops the recorder and imports what it has so far.
                val onMaxSizeReached = Runnable {
                    mHandler.post {
                        if (isAttachedToActivity()) {
                            ToastUtils.showToastWithGravity(R.string.material_reached_max_size_limit, 0, 0)
                        }
                    }
                    stopRecording()
                }
                // The limit passed to the recorder is the account's maximum resource size, read
                // from the account info on each start.
                val maxSize = getAccount().info().getResourceSizeMax()
                progressController?.start(context, onFinished, onMaxSizeReached, maxSize)
                // Starts the one-second timer messages and the periodic phone-call check through
                // the handler.
                onRecordingStarted()
            } catch (e: Exception) {
                e.printStackTrace()
                releaseRecorder()
            }
            emitter.onNext(true)
            emitter.onComplete()
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                if (isAttachedToActivity()) {
                    showRecordingPanel()
                }
            }
    }

    /**
     * 停止录音，并在主线程通知录音结束
     */
    private fun releaseRecorder() {
        // isRecording is cleared only when stop() returns normally. The finally block posts
        // OnRecorderReleased to the handler whether stop() succeeded or threw.
        try {
            progressController?.stop()
            isRecording = false
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            mHandler.post(OnRecorderReleased(this))
        }
    }

    /**
     * during phone call
     */
    private fun isInPhoneCall(): Boolean {
        // Reads the audio mode from AudioManager; only MODE_IN_CALL counts as a call, and a
        // missing AudioManager counts as no call.
        val audioManager = mActivity.getSystemService(Context.AUDIO_SERVICE) as AudioManager?
        return audioManager != null && audioManager.getMode() == AudioManager.MODE_IN_CALL
    }


    /**
     * 获取材料资源列表并更新列表
     */
    private fun startInitialSync() {
        // Shows what the local database already holds first, then starts a background sync; when
        // the sync completes, syncCompleteRefresh reloads the list.
        loadDataFromDatabase()
        LibrarySyncScheduler.startSync(false)
        if (Logger.isLoggable(Log.INFO, null)) {
            Logger.log(Log.INFO, null, null, "start sync from init data list")
        }
    }

    /**
     * 从本地数据库中获取[Material]
     */
    internal fun loadDataFromDatabase() {
        // The map step narrows the list to search hits before it reaches the main thread; tab
        // filtering, selection marks and sorting happen afterwards in refreshListView.
        MaterialRepository.loadActiveMaterials().map<List<Material>> { materialList ->
            var result: List<Material> = materialList
            if (isSearchMode) {
                // In search mode an empty matchedItems yields an empty list rather than the full
                // one, so a search without hits shows the empty view.
                result = if (matchedItems.isEmpty()) {
                    ArrayList()
                } else {
                    // A material is kept when any search result has the same materialId;
                    // TextUtils.equals also counts two null ids as equal.
                    materialList.filter { bean ->
                        matchedItems.any {
                            TextUtils.equals(bean.materialId, it.materialId)
                        }
                    }
                }
            }
            result
        }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ materialList ->
                if (Logger.isLoggable(Log.INFO, null)) {
                    Logger.log(Log.INFO, null, null, "initDataFromDatabase size = ${materialList.size}")
                }
                // Runs on the main thread, because refreshListView assigns the adapter's items and
                // notifies it.
                refreshListView(materialList)
            }, ThrowableLogger)
    }

    /**
     * True only when storage permission is missing and PermissionUtils accepts the intent.
     * onActivityResult then requests storage permission instead of importing the result.
     */
    private fun canUseStorageIntent(intent: Intent): Boolean {
        return !PermissionManager.getInstance().hasPermission(Permission.STORAGE) && PermissionUtils.isIntentPermitted(getContext(), intent, 1)
    }

    /**
     * Camera entry point. Depending on device features it opens the album, the multishot camera,
     * or the system camera after camera and storage permission have been granted.
     */
    internal fun openCamera() {
        if (cameraStarted) {
            return
        }

        // When the capture feature can't be launched on this device, the album picker is offered
        // instead.
        if (!Global.features().isLaunchable(getHostActivity())) {
            openAlbum()
            return
        }

        // The multishot camera is used when the feature flag allows it and the device supports it;
        // otherwise the system ACTION_IMAGE_CAPTURE camera is used.
        if (Global.features().canUseFeature(getHostActivity(), FeatureFlags.Feature.MULTISHOT_CAMERA, null) && Global.features().isSupported(getHostActivity())) {
            try {
                PinLockHelper.addBonusGracePeriod(PinLockHelper.PinLockBonus.CAMERA_PROCESS)
                CameraHelper.prepare()
                SmartNotebookSettingsActivity.SettingsHelper.forAccount(Global.accountManager().getAccount()).apply()
                TutorialCards.updateFeatureUsed(mActivity, TutorialCards.FeatureType.SNAPSHOT, true)
                // The camera asks for location permission only when the GPS or network location
                // preference is on.
                val magicIntent = MagicIntent.Builder().setIsFromWidget(false).setAskForLocationPermission(
                    AppPrefs.GPS_ANDOR_NETWORK_LOCATION_ENABLED.value
                ).build().createIntentFromOCR(mActivity)
                StorageMigrationJob.prepareForExternalApp()
                startActivityForResult(magicIntent, REQUEST_MAGIC_CAPTURE)
                // Set only after startActivityForResult has returned, so a launch that throws
                // leaves the flag false.
                cameraStarted = true
                AnalyticsTracker.trackPageView("/multishotCamera")
            } catch (ex: Exception) {
                ToastUtils.showToastWithGravity(R.string.no_activity_found, 0, 0)
                captureImageUri = null
                cameraStarted = false
                return
            }

            AnalyticsTracker.trackEvent("internal_android_show", "GoTakeMultishotPicture", "", 0L)
        } else {
            // Camera permission is requested first; the grant comes back through
            // onRequestPermissionsResult, which calls openCamera again.
            if (!PermissionManager.getInstance().hasPermission(Permission.CAMERA)) {
                PermissionManager.getInstance().requestPermission(Permission.CAMERA, mActivity)
                return
            }

            // Storage permission is requested second. storagePermissionPending makes its result
            // call openCamera again rather than openFilePicker.
            if (!PermissionManager.getInstance().hasPermission(Permission.STORAGE)) {
                PermissionManager.getInstance().requestPermission(Permission.STORAGE, mActivity)
                storagePermissionPending = true
                return
            }

            try {
                val cameraIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                // The system camera is launched only when some app resolves ACTION_IMAGE_CAPTURE;
                // otherwise a toast reports that no activity was found.
                if (isIntentResolvable(cameraIntent)) {
                    // createCaptureUri may return null; the toast then reports that no picture was
                    // captured and nothing is launched.
                    val imageUri = NetworkUtils.createCaptureUri(true)
                    captureImageUri = imageUri
                    if (imageUri == null) {
                        ToastUtils.showToastWithGravity(R.string.no_pic_captured, 1, 0)
                        return
                    }
                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri)
                    StorageMigrationJob.prepareForExternalApp()
                    // The result comes back under REQUEST_PICK_FILE, where onActivityResult
                    // imports data.data, or albumUri when no intent comes back.
                    startActivityForResult(cameraIntent, REQUEST_PICK_FILE)
                    AnalyticsTracker.trackPageView("/phoneCamera")
                } else {
                    ToastUtils.showToastWithGravity(R.string.no_activity_found, 0, 0)
                }
            } catch (exc: Exception) {
                ToastUtils.showToastWithGravity(R.string.pic_upload_error, 0, 0)
                captureImageUri = null
            }

            AnalyticsTracker.trackEvent("internal_android_show", "GoTakePicture", "", 0L)
        }
    }

    /**
     * requireActivity throws when the fragment is detached, so callers must be attached. The
     * result is true when some installed activity resolves the intent.
     */
    private fun isIntentResolvable(intent: Intent): Boolean {
        var currentActivity: Activity = requireActivity()
        return intent.resolveActivity(currentActivity.packageManager) != null
    }

    /**
     * Opens the in-app album picker. The checked images come back under REQUEST_PICK_ALBUM as the
     * EXTRA_CHECKED_IMAGES list.
     */
    internal fun openAlbum() {
        startActivityForResult(Intent(getHostActivity(), AlbumActivity::class.java), REQUEST_PICK_ALBUM)
    }

    /**
     * Needs camera and storage permission. Missing ones are requested together through the
     * fragment, and onRequestPermissionsResult calls this method again when every requested
     * permission is granted.
     */
    internal fun startVideoCapture() {
        val runnable = Runnable {
            val videoIntent = Intent(MediaStore.ACTION_VIDEO_CAPTURE)
            if (isIntentResolvable(videoIntent)) {

                startActivityForResult(videoIntent, REQUEST_PICK_FILE)
            } else {
                ToastUtils.showToastWithGravity(R.string.no_activity_found, 0, 0)
            }
        }

        val permissions = ArrayList<String>()

        if (!PermissionManager.getInstance().hasPermission(Permission.CAMERA)) {
            // Manifest permission names are used here because this request goes through
            // Fragment.requestPermissions rather than PermissionManager.
            permissions.add("android.permission.CAMERA")
        }

        if (!PermissionManager.getInstance().hasPermission(Permission.STORAGE)) {
            permissions.add("android.permission.WRITE_EXTERNAL_STORAGE")
        }

        if (!permissions.isEmpty()) {
            requestPermissions(permissions.toTypedArray<String>(), PERMISSION_REQUEST_CODE)
        } else {
            runnable.run()
        }
    }

    /*
     *   按当前排序方式重新排列列表中的材料；
     *   按创建时间排序时，每个日期前插入一个标题项
     * */
    private fun applySortCriteria() {
        // Rebuilds the adapter's items from its current content in the chosen order and redraws.
        // Items without a materialId, which are date titles from an earlier pass, are dropped
        // first, so calling it again doesn't stack titles.
        if (materialAdapter != null) {

            val originalList = materialAdapter!!.items

            val allItems = ArrayList<Material>(originalList.size)
            val itemsWithId = ArrayList<Material>()

            for (material in originalList) {
                if (material.materialId != null) {
                    itemsWithId.add(material)
                }
            }

            when (sortOrder) {
                LibrarySortOrder.TITLE -> {
                    allItems.addAll(itemsWithId)
                    // Sorting is skipped when there are fewer than two materials, since there is
                    // nothing to reorder.
                    if (allItems.size > 1) {
                        allItems.sortWith(NameComparator())
                    }
                }

                LibrarySortOrder.SIZE -> {
                    allItems.addAll(itemsWithId)
                    if (allItems.size > 1) {
                        allItems.sortWith(ResourceSizeComparator())
                    }
                }

                LibrarySortOrder.DATE_CREATED -> {
                    // Materials are ordered by CreateTimeComparator, then grouped by their
                    // formatted creation date. LinkedHashMap keeps the groups in the order they
                    // first appear, which follows that sort.
                    val sortedByDate = itemsWithId.sortedWith(CreateTimeComparator())
                    val groupedMaterials = LinkedHashMap<String?, ArrayList<Material>>()

                    for (material in sortedByDate) {
                        // Without a dateFormat the key is null, so every material lands in one
                        // group whose title is null.
                        val dateKey = if (dateFormat != null) dateFormat!!.format(material.createTime) else null
                        var dateGroup = groupedMaterials.get(dateKey)
                        if (dateGroup == null) {
                            dateGroup = ArrayList<Material>()
                            groupedMaterials.set(dateKey, dateGroup)
                        }
                        dateGroup.add(material)
                    }

                    for (dateKey in groupedMaterials.keys) {
                        val group = groupedMaterials.get(dateKey)
                        if (group != null && !group.isEmpty()) {
                            // A date title is a bare Material whose name holds the date text and
                            // whose materialId is left unset; getItemViewType treats a null
                            // materialId as a DATE row. E.g. a and b from one day and c from
                            // another give [title1, a, b, title2, c].
                            val dateHeader = Material()
                            dateHeader.name = dateKey
                            allItems.add(dateHeader)
                            for (material in group) {
                                allItems.add(material)
                            }
                        }
                    }
                }

                else -> {}
            }

            if (Logger.isLoggable(Log.INFO, null)) {
                Logger.log(Log.INFO, null, null, "setSortCriteria list.size = ${allItems.size}")
            }
            // The new list replaces the old one and notifyDataSetChanged redraws every row, header
            // included.
            materialAdapter?.items = allItems
            materialAdapter?.notifyDataSetChanged()
        }
    }

    internal fun enterEditMode() {
        // The action mode is started only once; later calls just update the bars and redraw the
        // rows. Its title starts as the please-select prompt until updateSelectionTitle replaces
        // it.
        if (actionMode == null) {
            actionMode = getToolbar().startActionMode(this)
            mActivity.setActionModeTitle(getString(R.string.library_please_select))
            updateActionButtons()
        }

        addMaterialButton?.setVisibility(View.GONE)
        bottomBarLayout?.setVisibility(View.VISIBLE)
        isActionModeActive = true
        // A full redraw is needed because isEditMode removes the header row and shifts every
        // position by one.
        materialAdapter?.notifyDataSetChanged()
    }



	/**
	 * While selecting in the toolbar the title is the selection prompt; otherwise it is the
	 * library title.
	 */
	override fun getTitleText() = if (isSelectingInToolbar) getString(R.string.library_please_select)
	else getString(R.string.library)


	/**
	 * View model obtained through SharedViewModelProvider; onCreateView observes its refresh data
	 * for the lifetime of the view.
	 */
	private val mVm: LibraryViewModel by lazy(SharedViewModelProvider(this, null, null))


	/**
	 * MaterialManager singleton, set in onCreateView. Until then importMaterials has nothing to
	 * hand the files to, and onDestroy clears downloads only when it was set.
	 */
	private var downloadManager: MaterialManager? = null

	/**
	 * Buttons of the multi-select bar: create a note, the offline action and delete;
	 * updateActionButtons enables them from the current selection.
	 */
	private var createNoteButton: TextView?  = null

	private var actionButtonOne: TextView?   = null

	private var countView: TextView?    = null

	/**
	 * Holds the size of the last unfiltered list passed to refreshListView, before tab filtering.
	 */
	private var currentPage: Int        = 0

	/**
	 * Chooses where the selection count appears: the toolbar title when true, the action mode
	 * title when false.
	 */
	private var isSelectingInToolbar: Boolean = false


	/**
	 * User name and page path sent in openMiniProgram's launch request.
	 */
	private val miniProgramUserName = "gh_library_import"

	private val miniProgramPath = "pages/import/import"




	/**
	 * Milliseconds between phone-call checks while recording.
	 */
	private val recordCheckInterval = 1000



	/**
	 * Posted by onRecordingStarted and reposted by checkRecording; stopRecord removes it from the
	 * handler.
	 */
	private val refreshRunnable = Runnable { checkRecording() }


	private fun stopRecord() {
		// Imports what was recorded. The timer messages and call checks are cancelled on the main
		// thread, then the output file is read on an io thread and handed back as a Uri.
		if (Logger.isLoggable(Log.INFO, null)) {
			Logger.log(Log.INFO, null, null, "stop record")
		}
		// Cleared here as well, since releaseRecorder leaves the flag set when stop() throws.
		isRecording = false
		mHandler.removeMessages(MSG_RECORD_TIMER)
		mHandler.removeCallbacks(refreshRunnable)
		Observable.create(ObservableOnSubscribe<Uri> { it ->
			if (AppPrefs.Test.CE_DELAY_STOP_RECORD.value) {
				try {
					Thread.sleep(3000L)
				} catch (e: InterruptedException) {
					e.printStackTrace()
				}
			}
			val file = try {
				// If getOutputFile throws, the UI reset is posted and nothing is emitted, so
				// nothing is imported.
				progressController?.getOutputFile(context)
			} catch (e: Exception) {
				e.printStackTrace()
				mHandler.post(OnRecorderReleased(this))
				return@ObservableOnSubscribe
			}
			// A missing or zero-length file also ends without emitting; a recording stopped before
			// any bytes were written is not imported.
			if (file == null || !file.exists()) return@ObservableOnSubscribe
			val amrFileLength = file.length()
			if (Logger.isLoggable(Log.INFO, null)) {
				Logger.log(Log.INFO, null, null, "amrFileLength = $amrFileLength")
			}
			if (amrFileLength <= 0) return@ObservableOnSubscribe
			val resultUri = Uri.fromFile(file)
			if (Logger.isLoggable(Log.INFO, null)) {
				Logger.log(Log.INFO, null, null, "resultUri = $resultUri")
			}
			it.onNext(resultUri)
			it.onComplete()
		})
			.subscribeOn(Schedulers.io())
			.observeOn(AndroidSchedulers.mainThread())
			.subscribe(
				{
					if (isAttachedToActivity) {
						hideRecordingPanel()
					}
					if (Logger.isLoggable(Log.INFO, null)) {
						Logger.log(Log.INFO, null, null, "fileUri = $it")
					}
					// The recording is imported as a single attachment with MIME type audio/amr.
					val attachments = ArrayList<UriAndMime>()
					val attachment = UriAndMime().apply {
						uri = it
						mime = "audio/amr"
					}
					attachments.add(attachment)
					importMaterials(attachments)
				},
				{ e -> e.printStackTrace() }
			)
	}


	/**
	 * Files shared to the screen as SEND_MULTIPLE are imported and the event is tracked. The
	 * method reports the intent as handled in every case, even for other actions.
	 */
	override fun handleNewIntent(intent: Intent): Boolean {
		super.handleNewIntent(intent)
		if (TextUtils.equals("android.intent.action.SEND_MULTIPLE", intent.action)) {
			addAttachments(intent)
			AnalyticsTracker.trackEvent("file_drag", "drag_to_library_suc", "", null)
		}
		return true
	}


	/**
	 * Only the logout-done broadcast is handled: it closes the screen and returns true. Any other
	 * action, or a null intent, returns false.
	 */
	override fun handleSyncEvent(context: Context?, intent: Intent?): Boolean {
		if (intent?.action == "com.obnevio.action.LOGOUT_DONE.V2") {
			finishActivity()
			return true
		}
		return false
	}


	/**
	 * Builds a label from the current tab, show style and sort type.
	 */
	internal fun getDisplayModeLabel(): String {
		// Joins three parts into one label: the tab, the layout and the sort order. E.g. the
		// picture tab in grid view sorted by date gives "pic_thumb_AddDate"; a null tab is
		// labelled "all".
		val orderType = when (tab ?: LibraryTab.TAB_ALL) {
			LibraryTab.TAB_ALL -> "all"
			LibraryTab.TAB_PICTURE -> "pic"
			LibraryTab.TAB_FILES -> "doc"
			LibraryTab.TAB_AUDIO -> "audio"
			LibraryTab.TAB_VIDEO -> "video"
			LibraryTab.TAB_OTHER -> "other"
		}
		val showStyle = when (layoutType) {
			LibraryViewType.LIST -> "_list"
			LibraryViewType.GRID -> "_thumb"
		}
		val sortLabel = when (sortOrder) {
			LibrarySortOrder.TITLE -> "_FileName"
			LibrarySortOrder.SIZE -> "_FileSize"
			LibrarySortOrder.DATE_CREATED -> "_AddDate"
		}
		return "$orderType$showStyle$sortLabel"
	}


	internal fun previewMaterial(material: Material) {
		// Picks a viewer by extension: audio plays in the page's player, images and documents open
		// MaterialPreviewActivity, and everything else goes to an external VIEW intent.
		AnalyticsTracker.trackEvent("Library", "click_material", "", null)
		val extension = material.extension ?: ""
		if (FileTypeUtils.isAudio(extension)) {
			startPlay(material.localFilePath)
		} else if (!FileTypeUtils.isImage(extension) && !FileTypeUtils.isDocument(extension)) {
			try {
				if (Logger.isLoggable(Log.INFO, null)) {
					Logger.log(Log.INFO, null, null, "preview localFilePath = " + material.localFilePath)
				}
				if (Logger.isLoggable(Log.INFO, null)) {
					Logger.log(Log.INFO, null, null,
						"preview extension = " + material.extension + ", mime = " + material.mime)
				}
				// Without a local path there is nothing to open, so this branch returns before the
				// display_material page is tracked.
				if (TextUtils.isEmpty(material.localFilePath)) {
					return
				}
				val uri = Uri.fromFile(File(material.localFilePath))
				val intent = Intent()
				intent.action = "android.intent.action.VIEW"
				// Tells the receiving app, through an extra, whether the account has the PDF
				// annotation feature.
				intent.putExtra("is_evernote_premium",
					Global.features().isFeatureEnabled(FeatureFlags.Feature.PDF_ANNOTATION, account))
				// The sharing helper fills the intent with a Uri for the file, the current userId,
				// the READ access mode and the material's MIME type.
				getAccountComponent().attachToIntent(intent, Global.accountManager().getAccount().userId,
					uri, SharingIntentHelper.AccessMode.READ, material.mime)
				startActivity(intent)
			} catch (e: Exception) {
				e.printStackTrace()
			}
		} else {
			// Selection mode is cleared before the preview opens; onResume reloads the list
			// whenever it finds the flag set on return.
			MaterialSelection.isSelectionMode = false
			val intent = Intent()
			intent.putExtra("EXTRA_MATERIAL_INFO", material)
			intent.setClass(Evernote.getEvernoteApplicationContext(), MaterialPreviewActivity::class.java)
			startActivity(intent)
		}
		AnalyticsTracker.trackPage("display_material")
	}


	internal fun updateSelectionTitle(){
		// Shows "n selected" or the please-select prompt in whichever bar is in use. The toolbar
		// path refreshes the add menu item, and the action mode path refreshes the bottom-bar
		// buttons.
		val size = MaterialSelection.selectedMaterials.size
		if (size > 0) {
			if (isSelectingInToolbar) {
				val toolbar = getToolbar()
				toolbar.title = getString(R.string.library_selected_n, size)
				MaterialSelection.updateAddMenuItem()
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
				MaterialSelection.updateAddMenuItem()
			} else{
				mActivity.setActionModeTitle(
					getString(R.string.library_please_select)
				)
				updateActionButtons()
			}
		}
	}


    private fun updateActionButtons() {
		// With nothing selected all three buttons are disabled. Otherwise create note needs every
		// selected material local, the offline action needs at least one that isn't, and delete
		// needs any selection. E.g. two selected with one local: create off, offline on, delete
		// on.
		if (MaterialSelection.selectedMaterials.isEmpty()){
			createNoteButton?.isEnabled = false
		} else{
			createNoteButton?.isEnabled = MaterialSelection.selectedMaterials.values.filter { !it.hasLocalFile }.isNullOrEmpty()
		}
		if (MaterialSelection.selectedMaterials.isEmpty()){
			actionButtonOne?.isEnabled = false
		} else{
			actionButtonOne?.isEnabled = MaterialSelection.selectedMaterials.values.filter { !it.hasLocalFile }.isNotEmpty()
		}
		if (MaterialSelection.selectedMaterials.isEmpty()){
			countView?.isEnabled = false
		} else{
			countView?.isEnabled = MaterialSelection.selectedMaterials.isNotEmpty()
		}
	}


	internal fun openMiniProgram() {
		// Shows a toast when WeChat isn't installed. Otherwise it sends a launch request for the
		// configured user name and page, with the program type chosen by whether this is a release
		// build.
		if (!WechatApiHolder.isWechatInstalled(WechatApiHolder.getWxApi(), context)) {
			ToastUtils.showToast(R.string.wechat_not_installed_account_preference)
		} else {
			val req = WXLaunchMiniProgram.Req()
			req.userName = miniProgramUserName
			req.path = miniProgramPath
			req.miniprogramType = if (Global.features().isReleaseBuild()) 0 else 2
			WechatApiHolder.getWxApi().sendReq(req)
		}
	}


	private fun checkRecording() {
		// Runs every recordCheckInterval ms while recording, as long as the fragment hasn't
		// exited. A call in progress stops and imports the recording; otherwise the check
		// reschedules itself.
		if (isRecording && mActivity != null && !mbIsExited) {
			if (isInPhoneCall()) {
				stopRecord()
				ToastUtils.showToast(R.string.no_audio_record_phone_call)
			} else {
				mHandler.postDelayed(refreshRunnable, recordCheckInterval.toLong())
			}
		}
	}


	internal fun playVideo(material: Material?) {
		val localFilePath = material?.localFilePath
		val uri = Uri.fromFile(File(localFilePath!!))
		val intent = Intent("android.intent.action.VIEW")
		getAccountComponent().attachToIntent(intent, Global.accountManager().getAccount().userId,
			uri, SharingIntentHelper.AccessMode.READ, "video/*")
		if (!isIntentResolvable(intent)) {
			ToastUtils.showToast(R.string.library_video_notsupport)
		} else {
			startActivity(intent)
			AnalyticsTracker.trackEvent("Library", "play_video", "", null)
		}
	}


	private fun refreshListView(list: List<Material>?) {
		if (Logger.isLoggable(Log.INFO, null)) {
			Logger.log(Log.INFO, null, null, "refreshListView")
		}
		if (list == null) return
		// Records the size of the list as received, before tab filtering.
		currentPage = list.size
		// keep only the materials that belong to the current tab
		val materials: List<Material> = when (tab) {
			// Each tab filter dereferences extension with !!, so a material without an extension
			// throws here on any tab other than All.
			LibraryTab.TAB_PICTURE -> list.filter { material ->
				val extension = material.extension!!
				FileTypeUtils.isImage(extension)
			}
			LibraryTab.TAB_FILES -> list.filter { material ->
				val extension = material.extension!!
				FileTypeUtils.isDocument(extension)
			}
			LibraryTab.TAB_AUDIO -> list.filter { material ->
				val extension = material.extension!!
				FileTypeUtils.isAudio(extension)
			}
			LibraryTab.TAB_OTHER -> list.filter { material ->
				val extension = material.extension!!
				FileTypeUtils.isOther(extension)
			}
			LibraryTab.TAB_VIDEO -> list.filter { FileTypeUtils.isVideo(it.extension!!) }
			else -> list
		}
		// Selection survives reloads: each row's isSelected is restored from the ids held in
		// MaterialSelection.
		val selectedIds = MaterialSelection.selectedMaterials.keys
		for (material in materials) {
			material.isSelected = selectedIds.contains(material.materialId)
		}
		for (material in materials) {
			// Only rows without a local file that have a download entry are checked. Progress 100
			// marks a finished download: hasLocalFile becomes true and the entry is dropped. Any
			// other value keeps the row in the downloading state.
			if (!material.hasLocalFile && indexMap.containsKey(material.materialId)) {
				val progress = indexMap[material.materialId]
				if (progress == null || progress != 100) {
					material.hasLocalFile = false
					continue
				}
				material.hasLocalFile = true
				indexMap.remove(material.materialId)
			}
		}
		// applySortCriteria notifies the adapter itself, so only the empty case needs its own
		// notifyDataSetChanged.
		if (materials.isNotEmpty()) {
			materialAdapter?.items = materials
			applySortCriteria()
		} else {
			materialAdapter?.items = materials
			materialAdapter?.notifyDataSetChanged()
		}
		// The select menu item is enabled only while the tab has materials to select.
		getToolbar()?.menu?.findItem(R.id.library_main_select)?.isEnabled = materials.isNotEmpty()
	}


	/**
	 * Audio player UI callback: stops playback, clears isPlaying so playback or recording can
	 * start again, and shows the tab bar that playAudio hid.
	 */
	override fun stopAudioPlaying() {
		audioPlayer?.stop()
		isPlaying = false
		tabLayout?.visibility = View.VISIBLE
	}


    /**
     * 录音界面
     */
    private var audioRecordLayout: RelativeLayout? = null


    /**
     * Root of the inflated layout. The player, recording panel and button lookups go through it,
     * and slideOutToolbar and onResume animate its y position.
     */
    private var rootView: View? = null


    /**
     * 添加弹窗
     */
    private var addDialog: AddMaterialDialog? = null


    /**
     * Fallback Uri used for REQUEST_PICK_FILE results that come back without an intent.
     */
    private var albumUri: Uri? = null


    /**
     * Subscription of the latest import. A new import disposes the previous one, and onDestroy
     * disposes the last.
     */
    private var disposable: Disposable? = null


    // 相机返回结果之前为 true
    private var isCapturing: Boolean = false





    /**
     * Last known orientation. onConfigurationChanged recomputes the grid span only when the new
     * orientation differs from it.
     */
    private var orientation: Int = 0




    /**
     * Text of the active search; a non-empty value means search mode.
     */
    private var searchKeyword: String? = null


    /**
     * Set when search results arrive and cleared by resetSearch; the observer callback does
     * nothing. The JvmName annotation fixes the setter's JVM name as setIsLoading.
     */
    @set:JvmName("setIsLoading")
    private var isLoading: Boolean by Delegates.observable(false) { _, _, _ -> }




    fun importMaterials(list: ArrayList<UriAndMime>) {
        // Hands the Uris to MaterialManager for import under the current account. The previous
        // subscription is disposed first, so only the latest import keeps reporting back.
        if (disposable != null) {
            disposable!!.dispose()
        }
        disposable = downloadManager?.importMaterials(list, account, object : SizeLimitCallback {
            // When a file is over the size limit, the size-limit banner appears in
            // bannerContainer; both its showing and its dismissal are tracked.
            override fun onSizeExceeded() {
                trackFileSizeShow()

                val activity = mActivity
                if (activity != null) {
                    EvernoteBanner.showSizeLimitBanner(activity, this@MyLibraryFragment, bannerContainer, object : EvernoteBanner.OnDismissListener {
                        override fun onDismiss() {
                            trackFileSizeClick()
                        }
                    })
                }
            }
        })
    }


    /**
     * Reports gaName, the same name that keys the stored view type and sort order.
     */
    override fun getFragmentName(): String {
        return gaName
    }


    override fun handleMessage(msg: Message): Boolean {
        // Always returns true, so every message that reaches this callback counts as handled.
        if (msg.what == MSG_RECORD_TIMER) {
            if (isRecording) {
                // The timer reschedules itself only while isRecording is true, so clearing the
                // flag ends the loop even if one message is still queued.
                recordTimer?.tick()

                mHandler.sendEmptyMessageDelayed(MSG_RECORD_TIMER, 1000)
            }
        } else if (msg.what == MSG_ITEM_CHANGED) {
            if (isAttachedToActivity) {
                if (materialAdapter != null) {
                    // arg2 is passed as the payload. The adapter's payload branch reads it as
                    // download progress and updates only the progress bar, without a full rebind.
                    materialAdapter!!.notifyItemChanged(msg.arg1, msg.arg2)
                }
            }
        } else if (msg.what == MSG_REFRESH_VIEW) {
            if (isAttachedToActivity) {
                updateSelectionTitle()

                // Reloads from the database so that rows reflect state changed outside the list.
                loadDataFromDatabase()
            }
        }

        return true
    }


    fun showQuotaBanner() {
        // Tracks which account tier saw the quota banner (nothing is tracked for super VIP
        // accounts), then shows the banner in bannerContainer; dismissing it tracks a click event
        // for the tier. The USER_ID field carries the account type.
        val hynoteInfo = Global.accountManager().account.info()
        if (!hynoteInfo.isSuperVip) {
            val params = HashMap<AnalyticsField, String>()
            params.put(AnalyticsField.USER_ID, account.info().accountType.toString())
            if (hynoteInfo.isPlus) {
                AnalyticsTracker.trackEvent("Library", "paywall", "plus_quota_show", params, null)
            } else if (hynoteInfo.isPremium) {
                AnalyticsTracker.trackEvent("Library", "paywall", "pre_quota_show", params, null)
            } else if (hynoteInfo.isPro) {
                AnalyticsTracker.trackEvent("Library", "paywall", "pro_quota_show", params, null)
            } else {
                AnalyticsTracker.trackEvent("Library", "paywall", "basic_quota_show", params, null)
            }
        }
        EvernoteBanner.showQuotaBanner(mActivity, this, bannerContainer, object : EvernoteBanner.OnDismissListener {
            override fun onDismiss() {
                val hynoteInfo = Global.accountManager().account.info()
                if (!hynoteInfo.isSuperVip) {
                    val params = HashMap<AnalyticsField, String>()
                    params.put(AnalyticsField.USER_ID, account.info().accountType.toString())
                    if (hynoteInfo.isPlus) {
                        AnalyticsTracker.trackEvent("Library", "paywall", "plus_quota_click", params, null)
                    } else if (hynoteInfo.isPremium) {
                        AnalyticsTracker.trackEvent("Library", "paywall", "pre_quota_click", params, null)
                    } else {
                        AnalyticsTracker.trackEvent("Library", "paywall", "basic_quota_click", params, null)
                    }
                }
            }
        })
    }


    fun startPlay(filePath: String?) {
        // Plays a local audio file in the page's player. It returns without playing for an empty
        // path or a missing file, and with a toast while recording or already playing. Any
        // Throwable is logged and swallowed.
        try {
            AnalyticsTracker.trackSimpleEvent("Library", "play_audio", "", null)

            if (Logger.isLoggable(Log.INFO, null)) {
                Logger.log(Log.INFO, null, null, "startPlay filePath = $filePath")
            }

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

            // The player is created once, on first use, bound to the audio_player view with this
            // fragment as its UI callback.
            if (audioPlayer == null) {
                val playerLayout = rootView?.findViewById<AudioPlayerUI>(R.id.audio_player)
                playerLayout?.setUiCallback(this)

                audioPlayer = AudioPlayer(playerLayout, false)
            }

            // Plays through a read-access content Uri from the sharing helper rather than the raw
            // file path; a null Uri means nothing is played.
            val sharedFile = getAccountComponent().createContentUri(file, SharingIntentHelper.AccessMode.READ)
            if (sharedFile != null) {
                playAudio(sharedFile)
            }
        } catch (throwable: Throwable) {
            if (Logger.isLoggable(Log.INFO, null)) {
                Logger.log(Log.INFO, null, null, "startPlay error ex = $throwable")
            }
        }

    }


    fun setupRecordView() {
        // Entry point for recording. It refuses while audio plays, binds the stop button, creates
        // the recorder and timer on first use and then calls recordAudio.
        if (isPlaying) {
            ToastUtils.showToast(R.string.library_playing_tips)

            return
        }

        audioRecordLayout = rootView?.findViewById<RelativeLayout>(R.id.audio_record)
        val stopRecord = rootView?.findViewById<ImageView>(R.id.library_stop_record)
        stopRecord?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (isRecording) {
                    stopRecording()
                }
            }
        })
        if (progressController == null) {
            progressController = AudioRecorder()
        }
        if (recordTimer == null) {
            recordTimer = RecordTimer(rootView?.findViewById<TextView>(R.id.library_record_timer))
        }

        recordAudio()
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (Logger.isLoggable(Log.INFO, null)) {
            Logger.log(Log.INFO, null, null, "onActivityResult requestCode = $requestCode, resultCode = $resultCode, intent = $data")
        }

        // Any result other than RESULT_OK ends here. A cancelled search resets search mode, and a
        // non-OK camera result clears isCapturing.
        if (resultCode != Activity.RESULT_OK) {
            if (requestCode == REQUEST_SEARCH && resultCode == Activity.RESULT_CANCELED) {
                resetSearch()
            }

            if (requestCode == REQUEST_MAGIC_CAPTURE) {
                isCapturing = false
            }

            return
        }

        // The base class sees only results that came back OK.
        super.onActivityResult(requestCode, resultCode, data)
        // Returning from the camera permission explanation retries openCamera.
        if (requestCode == PermissionExplanationActivity.REQUEST_CODE) {
            if (data != null) {
                val explanation = data!!.getSerializableExtra("EXTRA_EXPLANATION") as PermissionExplanationActivity.ExplanationType
                if (explanation === PermissionExplanationActivity.ExplanationType.CAMERA || explanation === PermissionExplanationActivity.ExplanationType.CAMERA_DENIED) {
                    openCamera()
                }
            }

        } else if (requestCode == REQUEST_PICK_ALBUM) {
            if (data != null) {
                // While storage permission is still missing, the import waits for a permission
                // request instead of reading the images.
                if (canUseStorageIntent(data!!)) {
                    PermissionManager.getInstance().requestPermission(Permission.STORAGE, mActivity);
                } else {
                    // Each checked album file becomes a Uri parsed from its path, keeping its file
                    // name. An empty or absent list imports nothing.
                    val images = data!!.getParcelableArrayListExtra<AlbumFile>("EXTRA_CHECKED_IMAGES")
                    if (images == null || images.isEmpty()) {
                        return
                    }

                    val uris = ArrayList<UriAndMime>()
                    for (albumFile in images) {
                        val info = UriAndMime()
                        info.uri = Uri.parse(albumFile.path)
                        info.name = albumFile.name

                        uris.add(info)
                    }

                    importMaterials(uris)
                }
            }

        } else if (requestCode == REQUEST_MAGIC_CAPTURE) {
            isCapturing = false

            if (data != null) {
                if (canUseStorageIntent(data)) {
                    PermissionManager.getInstance().requestPermission(Permission.STORAGE, mActivity);
                } else {
                    if (Global.features().isEligible) {
                        CaptureHelper.onCaptureResult()
                    }

                    val magicResultIntent = MagicResultIntent.wrap(data)
                    // The multishot camera can ask to switch to the album instead of returning
                    // photos.
                    if (magicResultIntent != null && magicResultIntent.isOpenAlbum) {
                        // 打开相册
                        openAlbum()

                        AnalyticsTracker.trackSimpleEvent("note", "click_gallery", "taking_photo", null)
                    } else {
                        // Without a wrapper or an image list, the result is dropped.
                        val results = magicResultIntent?.imageResults ?: return
                        if (results.isEmpty()) {
                            ToastUtils.showToastWithGravity(R.string.no_pic_captured, 0, 0)
                        } else if (results.size <= 9) {
                            val uris = ArrayList<UriAndMime>()

                            for (result in results) {
                                if (Logger.isLoggable(Log.INFO, null)) {
                                    Logger.log(Log.INFO, null, null, result.toString())
                                }

                                val file = File(result.imagePath)
                                // A missing image file is skipped with a toast; the remaining
                                // images are still imported.
                                if (!file.exists()) {
                                    ToastUtils.showToastWithGravity(R.string.library_no_material_attached, 0, 0)

                                    continue
                                }

                                val uri = Uri.fromFile(file)
                                val info = UriAndMime()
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
            // Uses the result's data Uri when an intent came back, else albumUri; addAlbumUri
            // ignores a null Uri.
            val uri = if (data == null) albumUri else data.data
            addAlbumUri(uri)
        } else if (requestCode == REQUEST_PICK_OTHER) {
            addAttachments(data)
        } else if (requestCode == REQUEST_SEARCH) {
            if (data != null) {
                // The search screen returns the keyword and the matched materials; matchedItems is
                // replaced, not merged.
                searchKeyword = data!!.getStringExtra("search_content")

                matchedItems.clear()
                matchedItems.addAll(data!!.getParcelableArrayListExtra<MaterialInfoBean>("search_result") ?: ArrayList())
            }
            // Runs even when no data came back, showing the previous keyword again before the
            // reload.
            searchEditText?.setText(searchKeyword)
            isLoading = true
            loadDataFromDatabase()
        } else {
            // Requests with codes not listed above end in the base class.
            super.onActivityResult(requestCode, resultCode, data)
        }
    }


    override fun onAttach(context: Context) {
        if (Logger.isLoggable(Log.INFO, null)) {
            Logger.log(Log.INFO, null, null, "onAttach")
        }
        super.onAttach(context)
    }


    override fun onClick(view: View?) {

        when (view?.id) {
            // The add dialog is created once and reused; show() is skipped while it is already
            // visible.
            R.id.add_material_float_btn -> {
                if (addDialog == null) {
                    addDialog = AddMaterialDialog(mActivity, AddMaterialListener(this))
                }
                if (addDialog == null || !addDialog!!.isShowing) {
                    if (addDialog != null) {
                        addDialog!!.show()
                    }
                }

                AnalyticsTracker.trackSimpleEvent("Library", "add_material", "", null)
            }
        }
    }


    public override fun onConfigurationChanged(newConfig: Configuration) {

        if (Logger.isLoggable(Log.INFO, null)) {
            Logger.log(Log.INFO, null, null, "onConfigurationChanged newOrientation = " + newConfig.orientation + ", oldOrientation = " + orientation)
        }
        super.onConfigurationChanged(newConfig)
        // On a rotation the span count is recomputed from the new width; e.g. 1920 px divided by
        // 330 px columns gives 5. updateLayoutManager then reapplies the span lookup and redraws.
        if (newConfig.orientation != orientation) {
            // Returns before storing the new orientation when display metrics are unavailable.
            val dm = resources.displayMetrics ?: return
            val spanCount = dm.widthPixels / columnWidth

            if (Logger.isLoggable(Log.INFO, null)) {
                Logger.log(Log.INFO, null, null, "GridLayoutManager spanCount = $spanCount")
            }
            gridLayoutManager?.spanCount = spanCount

            materialAdapter?.updateLayoutManager()
        }

        orientation = newConfig.orientation
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        if (Logger.isLoggable(Log.INFO, null)) {
            Logger.log(Log.INFO, null, null, "onCreate")
        }
        super.onCreate(savedInstanceState)

        // Registering with RxBus lets syncCompleteRefresh receive sync events; onDestroy
        // unregisters again.
        RxBus.getDefault().register(this)
    }


    override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
        // Wires the three bottom-bar buttons each time an action mode is created; returning true
        // lets the mode start.
        createNoteButton?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Creating a note needs every selected material downloaded; otherwise a toast asks
                // for the download and no note is created.
                val undownloadItems = MaterialSelection.selectedMaterials.values.filter { !it.hasLocalFile }.toMutableList()
                if (!undownloadItems.isEmpty()) {
                    // 如果有没有下载附件，则弹toast提醒
                    ToastUtils.showToast(R.string.library_tips_please_dowload)
                } else {
                    // 获取所有选中item的本地URI
                    val uris = MaterialSelection.selectedMaterials.values.filter { it.hasLocalFile }.map { Uri.fromFile(File(it.localFilePath)) }.toCollection(ArrayList())
                    // 获取所有选中item的materialId
                    val materialIds = MaterialSelection.selectedMaterials.values.filter { it.hasLocalFile }.map { it.materialId }.toCollection(ArrayList())
                    // Selection is cleared before the note activity starts. The read-URI grant
                    // flag lets the receiving activity open the file Uris.
                    MaterialSelection.clearSelection()
                    val intent = Intent("com.obnevio.action.CREATE_NEW_NOTE")
                    intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris)
                    intent.putStringArrayListExtra(Intent.EXTRA_LOCAL_ONLY, materialIds)
                    intent.putExtra("NEW_NOTE_SKIP_VIEW_MODE", true)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    mActivity.startActivity(intent)
                }

                // The action mode is dismissed in both cases, including after the download toast.
                mActivity.dismissActionMode()
            }
        })

        actionButtonOne?.setOnClickListener(SelectedMaterialsClickListener(this))

        countView?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val materialList = MaterialSelection.selectedMaterials.values.toList()

                // Offers to delete every selected material; the confirmation listener is told that
                // the deletion comes from edit mode.
                showDeleteDialog(true, materialList)
            }
        })

        return true
    }


    private var searchLayout: LinearLayout? = null


    internal var clearButton: ImageView? = null


    /**
     * True when the arguments carry EXTRA_TEXT equal to the create-note action. The screen then
     * picks materials for a note and returns them as the activity result instead of offering the
     * add button.
     */
    internal var isCreateNoteMode = false

    /**
     * System short animation time, used by the slide animations of the root view.
     */
    private var animDuration = 0L

    /**
     * Cleared in onDestroyView together with the selection.
     */
    private val itemIndexMap: HashMap<String, Int> = HashMap()



    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // Create-note mode inflates the add menu, whose action view clicks go to
        // MenuItemClickListener. MaterialSelection keeps the menu so it can update the add item as
        // the selection changes.
        if (isCreateNoteMode) {
            inflater.inflate(R.menu.library_menu_add, menu)
            val item = menu.findItem(R.id.library_main_add)
            if (item != null) {
                item.actionView?.setOnClickListener(MenuItemClickListener(menu, item))
            }
        } else {
            inflater.inflate(R.menu.library_menu, menu)
        }
        MaterialSelection.menu = menu
        MaterialSelection.updateAddMenuItem()
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        if (Logger.isLoggable(Log.INFO, null)) {
            Logger.log(Log.INFO, null, null, "onCreateView")
        }

        super.onCreateView(inflater, container, savedInstanceState)
        // 1.初始化根布局
        rootView = inflater.inflate(R.layout.library_fragment_material_list, container, false)
        val bundle: Bundle? = arguments
        // Create-note mode is read from the arguments once per view creation.
        isCreateNoteMode = ("com.obnevio.action.CREATE_NEW_NOTE" == bundle?.getString(Intent.EXTRA_TEXT))
        // 2. 设置顶部工具栏 (Toolbar)
        setToolbar(requireActivity().findViewById<Toolbar>(R.id.toolbar))

        // 3. 初始化选项卡 (TabLayout)
        tabLayout = rootView?.findViewById(R.id.library_indicator)
        tabLayout?.apply {
            addTab(newTab().setText(R.string.library_all))
            addTab(newTab().setText(R.string.library_picture))
            addTab(newTab().setText(R.string.library_files))
            addTab(newTab().setText(R.string.library_audio))
            addTab(newTab().setText(R.string.library_video))
            addTab(newTab().setText(R.string.library_other))
            addOnTabSelectedListener(TabSelectedListener(this@MyLibraryFragment))
        }


        // 4. 初始化核心管理器和工具
        downloadManager = MaterialManager.getInstance()
        // Localized pattern with the year, used for group titles when sorting by date.
        dateFormat =
                SimpleDateFormat(getString(R.string.library_date_format_with_year),
                        Locale.getDefault())

        // 5. 配置下拉刷新 (SwipeRefreshLayout)
        swipeRefreshLayout =
                rootView?.findViewById<CustomSwipeRefreshLayout>(R.id.library_pull_refresh)?.apply {
                    setOnRefreshListener(this@MyLibraryFragment)
                    setColorSchemeResources(R.color.pull_to_refresh)
                }

        // 6. 计算并设置列表的横向间距
        orientation = if (ViewUtil.isLandscape(mActivity)) {
            Configuration.ORIENTATION_LANDSCAPE
        } else {
            Configuration.ORIENTATION_PORTRAIT
        }
        val dm = resources.displayMetrics
        columnWidth = resources.getDimensionPixelOffset(R.dimen.library_grid_item_width)
        // Number of columns that fit the screen width, rounded down; e.g. 1080 px wide with 330 px
        // columns gives 3.
        val spanCount = dm.widthPixels / columnWidth
        if (Logger.isLoggable(Log.INFO, null)) {
            Logger.log(Log.INFO, null, null, "GridLayoutManager spanCount = $spanCount")
        }

        // The leftover width is split into equal margins on both sides of every column: 1080 - 3 ×
        // 330 = 90 px, divided by 6 gives 15 px each.
        val spacing = (dm.widthPixels - columnWidth * spanCount) / (spanCount * 2)

        // 7. 初始化 RecyclerView 的 LayoutManager 和 Adapter
        gridLayoutManager = GridLayoutManager(mActivity, spanCount)
        linearLayoutManager = LinearLayoutManager(mActivity)
        recyclerView = rootView?.findViewById(R.id.library_file_list)
        // Adapter, item decoration and layout manager are attached only when the adapter is first
        // created. layoutType must already have been set by setArguments.
        if (null == materialAdapter) {
            materialAdapter = MaterialListAdapter().apply {
                items = ArrayList(0)
            }
            recyclerView?.addItemDecoration(FilterFileDecoration(this, spacing))

            // Grid mode installs the span lookup before the grid manager is attached, so header
            // and date rows span the full width from the first layout.
            when (layoutType) {
                LibraryViewType.GRID -> {
                    materialAdapter?.updateLayoutManager()
                    recyclerView?.layoutManager = gridLayoutManager
                }

                LibraryViewType.LIST -> {
                    recyclerView?.layoutManager = linearLayoutManager
                }

                else -> {
                }
            }
            // 关联 Adapter
            recyclerView?.adapter = materialAdapter
        }

        // 9. 初始化其他 UI 组件
        bannerContainer = rootView?.findViewById(R.id.info_card_container) // 信息卡片容器

        addMaterialButton =
                rootView?.findViewById<View>(R.id.add_material_float_btn)?.apply {
                    setOnClickListener(this@MyLibraryFragment)
                }
        // 10. 设置滑动监听
        recyclerView?.addOnScrollListener(LibraryScrollListener(this))

        // 11. 初始化底部多选操作栏
        bottomBarLayout = rootView?.findViewById(R.id.multi_select_operation) // 多选操作栏容器
        // Stays hidden until enterEditMode shows it.
        bottomBarLayout?.visibility = View.GONE // 默认隐藏
        createNoteButton =
                rootView?.findViewById(R.id.new_note_with_material) // 创建笔记按钮

        actionButtonOne =
                rootView?.findViewById(R.id.offline_material) // 离线按钮
        countView = rootView?.findViewById(R.id.delete_material) // 删除按钮

        // Create-note mode shows a close icon as navigation and keeps the add button hidden;
        // showOverlay also leaves it hidden in this mode.
        if (isCreateNoteMode) {
            toolbar.setNavigationIcon(R.drawable.vd_ic_close_action_mode)
            addMaterialButton?.visibility = View.GONE // 隐藏"添加资料"按钮
        }

        // 13. 初始化选中状态
        MaterialSelection.clearSelection()
        isActionModeActive = isCreateNoteMode

        // 14. 缓存一些UI相关的数值
        animDuration =
                mActivity.resources.getInteger(android.R.integer.config_shortAnimTime).toLong()
        // Stored for slideOutToolbar, which moves the root view up by this height.
        lastTouchY = mActivity.resources.getDimension(R.dimen.standard_toolbar_height)


        searchLayout = rootView?.findViewById(R.id.ll_search) //搜索布局
        searchEditText = rootView?.findViewById(R.id.et_search) //搜索输入框
        clearButton = rootView?.findViewById(R.id.iv_clear) //清空按钮
        searchEditText?.apply {
            // The field can't take focus, so a tap doesn't bring up the keyboard; taps go to
            // SearchClickListener instead.
            isFocusable = false
            setOnClickListener(SearchClickListener(this@MyLibraryFragment))
            addTextChangedListener(SearchTextWatcher(this@MyLibraryFragment))
        }

        clearButton?.setOnClickListener(ActionClickListener(this))
        // The observer is tied to the view's lifecycle owner rather than the fragment's.
        mVm.refresh.observe(viewLifecycleOwner,
                LibraryChangeObserver(this))
        return rootView
    }


    override fun onDestroy() {
        // Stops the running import and any recording first, then releases the player, clears
        // downloads and the API client, and unregisters from RxBus before the base teardown.
        disposable?.dispose()
        if (isRecording) {
            stopRecording()
        }
        // 释放音频播放器资源
        audioPlayer?.release()
        if (downloadManager != null) {
            MaterialSyncer.clearDownloads()
        }
        ApiClientProvider.clearApi()
        RxBus.getInstance().unregister(this)
        super.onDestroy()
    }


    override fun onDestroyActionMode(mode: ActionMode) {
        // Leaving multi-select clears the selection and the menu reference. In create-note mode
        // this closes the screen; otherwise the bottom bar hides, the add button returns unless a
        // search is active, and every row is unmarked and redrawn.
        MaterialSelection.clearSelection()
        isActionModeActive = false
        MaterialSelection.menu = null
        if (isCreateNoteMode) {
            mActivity.finish()
        } else {
            bottomBarLayout?.visibility = View.GONE
            addMaterialButton?.visibility =
                    if (isSearchMode) View.GONE else View.VISIBLE //显示/隐藏添加按钮
            materialAdapter?.items?.forEach { material -> material.isSelected = false }
            materialAdapter?.notifyDataSetChanged()
        }
    }


    override fun onDestroyView() {
        if (Logger.isLoggable(Log.INFO, null)) {
            Logger.log(Log.INFO, null, null, "onDestroyView")
        }

        // Both the index map and the selected materials are emptied with the view, so a new view
        // starts with no selection.
        itemIndexMap.clear()

        MaterialSelection.selectedMaterials.clear()
        super.onDestroyView()
    }


    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Asks the activity to rebuild the options menu each time the fragment becomes visible
        // again.
        if (!hidden) {
            requireActivity().invalidateOptionsMenu()
        }
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The select item enters multi-select mode.
            R.id.library_main_select -> {
                enterEditMode()
                return true
            }
            //创建新笔记
            R.id.library_main_add -> {
                // Finishes a create-note pick: while any selected material isn't downloaded a
                // toast is shown and the screen stays; otherwise the files' Uris and ids are
                // returned as the activity result and the screen closes.
                val selectedMaterialsValues = MaterialSelection.selectedMaterials.values

                val materialsNotDownloaded = selectedMaterialsValues.filter { material -> !material.hasLocalFile }.toList()
                if (materialsNotDownloaded.isNotEmpty()) {
                    ToastUtils.showToast(R.string.library_tips_please_dowload)
                    return true
                }

                val materialsAlreadyDownloaded = selectedMaterialsValues.filter { material -> material.hasLocalFile }.toList()
                val imageUris = materialsAlreadyDownloaded.map { material -> Uri.fromFile(File(material.localFilePath)) }

                val imageUrisList = ArrayList<Uri>().apply { addAll(imageUris) }
                val materialIds = materialsAlreadyDownloaded.mapNotNull { material -> material.materialId }
                val materialIdsList = ArrayList<String>().apply { addAll(materialIds) }

                MaterialSelection.clearSelection()
                val intent =
                    Intent("com.obnevio.action.CREATE_NEW_NOTE").apply {
                        putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUrisList)
                        putStringArrayListExtra(Intent.EXTRA_LOCAL_ONLY, materialIdsList)
                        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    }
                MaterialSelection.clearSelection()
                isActionModeActive = false
                MaterialSelection.menu = null
                // The intent carries the local file Uris as EXTRA_STREAM, the material ids as
                // EXTRA_LOCAL_ONLY and a read-URI grant for the receiver.
                mActivity.setResult(Activity.RESULT_OK, intent)
                mActivity.finish()
            }

            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }


    override fun onPause() {
        if (Logger.isLoggable(Log.INFO, null)) {
            Logger.log(Log.INFO, null, null, "onPause")
        }
        super.onPause()
        // 停止正在播放的音频
        audioPlayer?.pause()
    }


    /**
     * Pull to refresh: records the event and starts a library sync, whose end stops the spinner.
     */
    override fun onRefresh2() = onRefresh()

    override fun onRefresh() {
        AnalyticsTracker.trackEvent("Library", "try_sync", "", null)
        if (Logger.isLoggable(Log.INFO, null)) {
            Logger.log(Log.INFO, null, null, "onRefresh")
        }
        // The pull-to-refresh spinner keeps turning until syncCompleteRefresh calls
        // stopRefreshing.
        LibrarySyncScheduler.startSync(true)
        if (Logger.isLoggable(Log.INFO, null)) {
            Logger.log(Log.INFO, null, null, "start sync from refresh list, startSuccess = true")
        }
    }


    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>,
                                            grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // The video capture request is handled alone. If everything was granted, startVideoCapture
        // runs again; otherwise each denied permission shows a rationale when the system still
        // allows asking, or else the denied explanation.
        if (requestCode == PERMISSION_REQUEST_CODE) {
            val deniedPermissions = ArrayList<Int>()
            for (i in grantResults.indices) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    deniedPermissions.add(i)
                }
            }
            if (deniedPermissions.isEmpty()) {
                startVideoCapture()
            } else {
                for (index in deniedPermissions) {
                    if (shouldShowRequestPermissionRationale(permissions[index])) {
                        PermissionExplanationActivity.showRationale(this, permissions[index])
                    } else {
                        PermissionExplanationActivity.showDeniedExplanation(this, permissions[index])
                    }
                }
            }
            return
        }

        //2. 麦克风
        val stateM =
                PermissionManager.getInstance().getRequestResult(Permission.MICROPHONE, permissions, grantResults)
        stateM?.let {
            when (stateM) {
                PermissionManager.PermissionRequestResult.ALL_GRANTED -> {
                    // Once the microphone is granted, recording starts right away.
                    recordAudio()
                }

                PermissionManager.PermissionRequestResult.REQUEST_AGAIN -> {
                    PermissionExplanationActivity.showExplanation(this,
                            PermissionExplanationActivity.ExplanationType.MICROPHONE)
                }

                PermissionManager.PermissionRequestResult.GO_TO_SETTINGS -> {
                    PermissionExplanationActivity.showExplanation(this,
                            PermissionExplanationActivity.ExplanationType.MICROPHONE_DENIED)
                }

                else -> {
                }
            }

        }

        val cameraResult = PermissionManager.getInstance().getRequestResult(Permission.CAMERA, permissions, grantResults)
        cameraResult?.let {
            when (cameraResult) {
                PermissionManager.PermissionRequestResult.ALL_GRANTED -> {
                    // Once the camera is granted, openCamera continues to its storage check or to
                    // the launch.
                    openCamera()
                }

                PermissionManager.PermissionRequestResult.REQUEST_AGAIN -> {
                    PermissionExplanationActivity.showExplanation(this,
                            PermissionExplanationActivity.ExplanationType.CAMERA)
                }

                PermissionManager.PermissionRequestResult.GO_TO_SETTINGS -> {
                    PermissionExplanationActivity.showExplanation(this,
                            PermissionExplanationActivity.ExplanationType.CAMERA_DENIED)
                }

                else -> {
                }
            }
        }


        //3. 存储
        if (storagePermissionPending) {
            storagePermissionPending = false
            val storageResult = PermissionManager.getInstance().getRequestResult(Permission.STORAGE, permissions, grantResults)
            storageResult?.let {
                when (storageResult) {
                    PermissionManager.PermissionRequestResult.ALL_GRANTED -> {
                        openCamera()
                    }

                    PermissionManager.PermissionRequestResult.REQUEST_AGAIN -> {
                        PermissionExplanationActivity.showExplanation(this,
                                PermissionExplanationActivity.ExplanationType.STORAGE_REQUIRED)
                    }

                    PermissionManager.PermissionRequestResult.GO_TO_SETTINGS -> {
                        PermissionExplanationActivity.showExplanation(this,
                                PermissionExplanationActivity.ExplanationType.STORAGE_REQUIRED_DENIED)
                    }

                    else -> {
                    }
                }
            }
        } else {
            val stateEsle = PermissionManager.getInstance().getRequestResult(Permission.STORAGE, permissions, grantResults)
            stateEsle?.let {
                when (stateEsle) {

                    PermissionManager.PermissionRequestResult.ALL_GRANTED -> {
                        openFilePicker()
                    }

                    PermissionManager.PermissionRequestResult.REQUEST_AGAIN -> {
                        PermissionExplanationActivity.showExplanation(this,
                                PermissionExplanationActivity.ExplanationType.STORAGE_REQUIRED)
                    }

                    PermissionManager.PermissionRequestResult.GO_TO_SETTINGS -> {
                        PermissionExplanationActivity.showExplanation(this,
                                PermissionExplanationActivity.ExplanationType.STORAGE_REQUIRED_DENIED)
                    }

                    else -> {
                    }
                }
            }
        }
    }






  /**
   * Set when slideOutToolbar moves the view up; onResume slides it back once and clears the flag.
   */
  internal var shouldResetPosition = false


  /**
   * Name reported as the fragment name and used as the key for the stored view type and sort
   * order.
   */
  internal val gaName = "MyLibraryFragment"

  /**
   * Assigned in setArguments; the adapter reads it on every getItemViewType call, so it must be
   * set before the view is built.
   */
  internal lateinit var layoutType: LibraryViewType



  /**
   * Derived from searchKeyword only; resetSearch clears the keyword to leave search mode.
   */
  internal val isSearchMode: Boolean
    get() = !searchKeyword.isNullOrEmpty()


  override fun onResume() {
    if (Logger.isLoggable(Log.INFO, null)) {
      Logger.log(Log.INFO, null, null, "onResume shouldRefreshData = " + MaterialSelection.isSelectionMode)
    }
    super.onResume()

    // Search bar visibility follows the remote config value each time the fragment resumes.
    searchLayout?.let {
      it.visibility = if (ConfigManager.getInstance().getValue(searchEnableKey, false) as Boolean) View.VISIBLE else View.GONE
    }

    if (shouldResetPosition) {
      shouldResetPosition = false
      rootView?.animate()?.y(0f)?.setDuration(animDuration)?.setListener(null)?.start()
    }

    // A material edited while it was open is dropped from the search results
    // when its title no longer matches the search keyword.
    val material = MaterialSelection.currentMaterial
    // E.g. keyword "plan" and a material found by its title and renamed "budget" while open: it is
    // dropped from the results and the list reloads. Renamed "PLAN" it stays, since the title must
    // equal the keyword ignoring case. Only title matches are checked.
    var refreshNeeded = material != null
    if (material != null) {
      var itemChanged = false
      if (isSearchMode) {
        val bean = matchedItems.firstOrNull {
          TextUtils.equals(it.materialId, MaterialSelection.currentMaterial?.materialId)
        }
        if (bean != null) {
          itemChanged = bean.matchedFields?.contains(MatchType.TITLE.value) == true && MaterialSelection.currentMaterial?.name?.equals(searchKeyword ?: "", ignoreCase = true) != true
          if (itemChanged) matchedItems.remove(bean)
        }
      }
      MaterialSelection.currentMaterial = null
      refreshNeeded = itemChanged
    }

    // Without such a change, the list reloads only when MaterialSelection.isSelectionMode was set,
    // and that flag is then cleared.
    if (!refreshNeeded) {
      if (MaterialSelection.isSelectionMode) {
        MaterialSelection.isSelectionMode = false
        loadDataFromDatabase()
      }
    } else {
      MaterialSelection.isSelectionMode = false
      loadDataFromDatabase()
    }
    // Resumes the playback that onPause paused.
    audioPlayer?.resume()
  }


  override fun onStart() {
    if (Logger.isLoggable(Log.INFO, null)) {
      Logger.log(Log.INFO, null, null, "onStart")
    }
    super.onStart()
  }


  override fun onStop() {
    if (Logger.isLoggable(Log.INFO, null)) {
      Logger.log(Log.INFO, null, null, "onStop")
    }
    super.onStop()
  }


  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    if (Logger.isLoggable(Log.INFO, null)) {
      Logger.log(Log.INFO, null, null, "onViewCreated")
    }
    super.onViewCreated(view, savedInstanceState)
    // Loads from the database and starts a sync once the view exists, then imports a data Uri the
    // hosting activity was started with, if there is one.
    startInitialSync()
    activity?.intent?.data?.also { addAlbumUri(it) }
  }


  override fun setArguments(args: Bundle?) {
    if (Logger.isLoggable(Log.INFO, null)) {
      Logger.log(Log.INFO, null, null, "set arguments")
    }
    super.setArguments(args)
    // A TAB_TYPE argument is required: the cast and tab!! throw without it. Picture tabs default
    // to grid and other tabs to list; a view type stored for gaName and the tab takes precedence.
    tab = arguments?.getSerializable("TAB_TYPE") as LibraryTab
    layoutType = when (tab) {
      LibraryTab.TAB_PICTURE -> LibraryViewTypePrefs().getViewType(gaName, LibraryTab.TAB_PICTURE, LibraryViewType.GRID)
      else -> LibraryViewTypePrefs().getViewType(gaName, tab!!, LibraryViewType.LIST)
    }
    // Sort order defaults to creation date unless one is stored for gaName and this tab.
    sortOrder = LibrarySortOrder.getSortOrder(gaName, tab!!, LibrarySortOrder.DATE_CREATED)
  }


  /**
   * Reloads the list when a library sync completes.
   *
   * @param syncCompleteEvent The synchronous event
   */
  @Keep
  @RxBusSubscribe
  fun syncCompleteRefresh(syncCompleteEvent: SyncEvent) {
    if (Logger.isLoggable(Log.INFO, null)) {
      Logger.log(Log.INFO, null, null, "syncCompleteRefresh")
    }
    // SYNC_ONLY just reloads. Any other sync type clears the stored layout and sort order for
    // gaName, resets the API, cancels scheduled syncs, closes the screen
    // and requests a new sync.
    if (syncCompleteEvent.syncType == SyncType.SYNC_ONLY) {
      // Both branches reload from the database and end the pull-to-refresh spinner first.
      loadDataFromDatabase()
      stopRefreshing()
    } else {
      loadDataFromDatabase()
      stopRefreshing()
      LibraryViewTypePrefs().clearViewType(gaName)
      LibrarySortOrder.clearSortOrder(gaName)
      ApiClientProvider.clearApi()
      LibrarySyncScheduler.cancel()
      finishActivity()
      SyncService.requestSync(null, "LibraryListFragment/syncCompleteRefresh")
    }
  }


  override fun getDialogId(): Int = 6525


  fun onHandled() {}


  override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
    // Reports every action item as handled; the mode's actions run through the bottom-bar buttons
    // set up in onCreateActionMode.
    return true
  }


  override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean {
    return true
  }


  internal val isEditMode: Boolean
    get() = isActionModeActive

  /**
   * Exposes mHandler to code outside this class.
   */
  internal val handler: Handler
    get() = mHandler

  /** Reloads the list and the selection title on the main thread; callable from any thread. */
  internal fun resetRecordingUi() {
    mHandler.sendEmptyMessage(MSG_REFRESH_VIEW)
  }

  private fun onRecordingStarted() {
    // Called from the io thread; both the timer message and the call check go through mHandler, so
    // they run on the handler's thread.
    mHandler.sendEmptyMessage(MSG_RECORD_TIMER)
    mHandler.post(refreshRunnable)
  }

  private fun showRecordingPanel() {
    // Resets the timer, shows the recording panel and hides the add button while recording lasts.
    recordTimer?.reset()
    audioRecordLayout?.visibility = View.VISIBLE
    addMaterialButton?.visibility = View.GONE
  }

  /** Hides the recording panel once the recorder is released. */
  internal fun hideRecordingPanel() {
    // The add button comes back unless a search is active.
    audioRecordLayout?.visibility = View.GONE
    addMaterialButton?.visibility = if (isSearchMode) View.GONE else View.VISIBLE
  }

  /** Stops the recorder and imports what it recorded. */
  private fun stopRecording() {
    // The recorder is stopped first; stopRecord then reads its output file and imports it.
    releaseRecorder()
    stopRecord()
  }

  internal fun openFilePicker() {
    // Needs storage permission. The grant comes back through the storage branch of
    // onRequestPermissionsResult, which calls this method again.
    if (!PermissionManager.getInstance().hasPermission(Permission.STORAGE)) {
      PermissionManager.getInstance().requestPermission(Permission.STORAGE, mActivity)
      return
    }
    // Any openable file type, several at once. Results arrive under REQUEST_PICK_OTHER and go to
    // addAttachments.
    val intent = Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType("*/*")
        .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
    StorageMigrationJob.prepareForExternalApp()
    startActivityForResult(intent, REQUEST_PICK_OTHER)
  }

  /** Imports the files a share (EXTRA_STREAM) or a picker's result names. */
  private fun addAttachments(data: Intent?) {
    // EXTRA_STREAM takes precedence; without it, the files BundleUtils finds in the intent are
    // used.
    val uris = data?.getParcelableArrayListExtra<Uri>(Intent.EXTRA_STREAM)
        ?: BundleUtils.getSelectedFiles(data).map { it.uri }
    // Only the Uri of each attachment is filled in, with no MIME type or name.
    importMaterials(uris.mapTo(ArrayList()) { UriAndMime().apply { uri = it } })
  }

  private fun addAlbumUri(uri: Uri?) {
    // A null Uri imports nothing.
    uri ?: return
    importMaterials(arrayListOf(UriAndMime().apply { this.uri = uri }))
  }

  internal fun showDeleteDialog(isEditMode: Boolean, materials: List<Material>) {
    // Asks before deleting; the deletion itself is done by the positive button's listener with the
    // given materials and edit-mode flag.
    AlertDialog.Builder(mActivity)
        .setMessage(R.string.library_delete_material_confirm)
        .setPositiveButton(R.string.library_delete_material, MaterialDeleteClickListener(this, materials, isEditMode))
        .setNegativeButton(android.R.string.cancel, null)
        .show()
  }

  /** Takes deleted materials off the list at once; the database catches up on its own. */
  internal fun deleteMaterials(materials: List<Material>) {
    // Removes rows by materialId, so date titles, whose id is null, stay in place. The selection
    // title is refreshed afterwards.
    val ids = materials.mapTo(HashSet()) { it.materialId }
    materialAdapter?.apply {
      items = items.filter { it.materialId !in ids }
      notifyDataSetChanged()
    }
    updateSelectionTitle()
  }

  /**
   * Removes a single material through the same id-based path as a batch.
   */
  internal fun removeMaterial(material: Material) = deleteMaterials(listOf(material))

  /** Downloads the material's file; the row shows its progress until it is local. */
  internal fun updateDownloadProgress(material: Material, position: Int?) {
    // Materials without an id are ignored. Progress 1 marks the download as started, so binding
    // shows the progress bar. A known row is notified with payload 1 for a partial rebind, and -1
    // is passed on when the position is unknown.
    val materialId = material.materialId ?: return
    indexMap[materialId] = 1
    position?.let { materialAdapter?.notifyItemChanged(it, 1) }
    MaterialSyncer.download(material, position ?: -1, MaterialDownloadListener(this, material, materialId))
  }

  internal fun trackFileSizeShow() {
    AnalyticsTracker.trackEvent("Library", "paywall", "file_size_show", null)
  }

  internal fun trackFileSizeClick() {
    AnalyticsTracker.trackEvent("Library", "paywall", "file_size_click", null)
  }

  internal fun trackTabClick(position: Int) {
    AnalyticsTracker.trackEvent("Library", "click_tab", position.toString(), null)
  }

  internal fun showSortDialog() {
    // Opens the sort dialog with the current order preselected; the chosen order comes back
    // through SortMaterialListener.
    SortMaterialDialog(mActivity, sortOrder, SortMaterialListener(this)).show()
  }

  /** Sorts by the chosen order from now on, for this tab. */
  internal fun applySortOrder(order: LibrarySortOrder) {
    sortOrder = order
    // Stored per gaName and tab, so setArguments restores it the next time this tab is opened.
    LibrarySortOrder.setSortOrder(gaName, tab!!, order)
    applySortCriteria()
  }

  /** Starts a search: the list slides up under the toolbar, then the search screen opens. */
  internal fun slideOutToolbar() {
    // shouldResetPosition lets onResume slide the view back after returning. The target y is minus
    // the toolbar height stored in lastTouchY.
    shouldResetPosition = true
    rootView?.animate()?.y(-lastTouchY)?.setDuration(animDuration)?.setListener(SearchAnimatorListener(this))?.start()
  }

  internal fun showOverlay() {
    // The add button shows again unless the screen is in create-note mode.
    if (!isCreateNoteMode) addMaterialButton?.visibility = View.VISIBLE
  }

  internal fun hideOverlay() {
    addMaterialButton?.visibility = View.GONE
  }

  /** The actions of one material, in a popup at its row. */
  internal fun showMoreOptions(anchor: View, material: Material) {
    // Five actions in this order; MaterialMenuAdapter and PopupItemClickListener both receive the
    // same anchor and material.
    val items = arrayOf(getString(R.string.library_create_note_with_material), getString(R.string.library_download_material),
        getString(R.string.export_material_to_et), getString(R.string.library_detail_info), getString(R.string.library_delete_material))
    ListPopupWindow(mActivity).apply {
      anchorView = anchor
      setAdapter(MaterialMenuAdapter(items, this@MyLibraryFragment, anchor, material))
      setOnItemClickListener(PopupItemClickListener(this, this@MyLibraryFragment, anchor, material))
      width = resources.getDimensionPixelSize(R.dimen.library_popup_width)
      show()
    }
  }


  /**
   * Adapter over items. Outside edit mode, position 0 is the header and item i sits at position i
   * + 1; in edit mode there is no header and positions equal indexes. An empty list always shows a
   * single empty row.
   */
  inner class MaterialListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val sdf = SimpleDateFormat("yyyy/MM/dd", Locale.getDefault())
    /**
     * Replaced wholesale by refreshListView, applySortCriteria and deleteMaterials, which notify
     * the adapter afterwards.
     */
    var items: List<Material> = ArrayList(0)
    val fragment: MyLibraryFragment
      get() = this@MyLibraryFragment

    override fun getItemViewType(position: Int): Int {
      // E.g. outside edit mode with items [title, a]: position 0 is HEADER, 1 is DATE because
      // items[0] has no id, and 2 is a GRID or LIST row depending on layoutType.
      var index = position
      val itemCount = items.size
      return if (index == 0 && itemCount == 0) {
        VIEW_TYPE_EMPTY
      } else if (isEditMode) {
        if (items[index].materialId == null) {
          VIEW_TYPE_DATE
        } else {
          when (layoutType) {
            LibraryViewType.GRID -> VIEW_TYPE_GRID
            LibraryViewType.LIST -> VIEW_TYPE_LIST
          }
        }
      } else {
        if (index == 0 && itemCount > 0) {
          VIEW_TYPE_HEADER
        } else {
          index--
          if (items[index].materialId == null) {
            VIEW_TYPE_DATE
          } else {
            when (layoutType) {
              LibraryViewType.GRID -> VIEW_TYPE_GRID
              LibraryViewType.LIST -> VIEW_TYPE_LIST
            }
          }
        }
      }
    }

    override fun getItemCount(): Int {
      // E.g. three items give four rows outside edit mode and three in it; zero items give one row
      // in both modes.
      val count = items.size
      return if (isEditMode) {
        if (count == 0) 1 else count
      } else {
        if (count == 0) 1 else count + 1
      }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: List<Any>) {
      // A payload is a progress value from notifyItemChanged: 1 when a download starts, or arg2 of
      // MSG_ITEM_CHANGED. At 1 or below, the download icon is swapped for the progress bar; above
      // that only the progress value changes.
      if (payloads.isEmpty()) {
        onBindViewHolder(holder, position)
      } else {
        val progress = payloads[0] as Int
        if (holder is GridItemHolder) {
          holder.progressBar.progress = progress
          if (progress <= 1) {
            holder.downloadView.visibility = View.GONE
            holder.progressBar.visibility = View.VISIBLE
          }
        } else if (holder is ListItemHolder) {
          holder.progressBar.progress = progress
          if (progress <= 1) {
            holder.downloadView.visibility = View.GONE
            holder.progressBar.visibility = View.VISIBLE
          }
        }
      }
    }

    fun updateLayoutManager() {
      // Acts only in grid mode. Header, empty and date rows take spanCount columns and material
      // rows take one, so with three columns a date title fills its own row. The grid manager is
      // then reattached and the list redrawn.
      if (layoutType == LibraryViewType.GRID) {
        gridLayoutManager?.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
          override fun getSpanSize(position: Int): Int {
            val type = this@MaterialListAdapter.getItemViewType(position)
            return when (type) {
              VIEW_TYPE_HEADER, VIEW_TYPE_EMPTY, VIEW_TYPE_DATE -> gridLayoutManager!!.spanCount
              else -> 1
            }
          }
        }
        recyclerView?.layoutManager = gridLayoutManager
        materialAdapter?.notifyDataSetChanged()
      }
    }

    private fun loadThumbnail(material: Material, imageView: ImageView) {
      // Dirty materials with a local path show the local file. All others load from the service
      // with the auth token and account type as headers, showing the extension icon until the
      // image arrives. Both paths crop to 165 dp and round the corners by 6 dp.
      if (material.dirty && material.localFilePath != null) {
        Glide.with(imageView).load(File(material.localFilePath))
            .apply(RequestOptions().override(DisplayUtil.dpToPx(imageView.context, 165f), DisplayUtil.dpToPx(imageView.context, 165f))
                .transform(CenterCrop(), RoundedCorners(DisplayUtil.dpToPx(imageView.context, 6f))))
            .into(imageView)
        return
      }
      val authToken = Global.accountManager().account.info().authToken ?: ""
      val serviceData = JsonObject()
      serviceData.addProperty("materialId", material.materialId)
      serviceData.addProperty("materialDataType", MaterialDataType.THUMBNAIL.id)
      val serviceUrl = Global.accountManager().account.info().serviceUrl
      val url = "$serviceUrl/files/common-services/binary-datas?serviceType=1&serviceData=$serviceData"
      val headersBuilder = com.bumptech.glide.load.model.LazyHeaders.Builder()
      headersBuilder.addHeader("yxbj-auth-token", authToken)
      headersBuilder.addHeader("yxbj-account-type", LibraryApi.getAccountType().toString())
      val glideUrl = com.bumptech.glide.load.model.GlideUrl(url, headersBuilder.build())
      Glide.with(imageView).load(glideUrl)
          .placeholder(MaterialSelection.getIconForExtension(material.extension ?: ""))
          .apply(RequestOptions().override(DisplayUtil.dpToPx(imageView.context, 165f), DisplayUtil.dpToPx(imageView.context, 165f))
              .transform(CenterCrop(), RoundedCorners(DisplayUtil.dpToPx(imageView.context, 6f))))
          .into(imageView)
    }

    fun findPosition(id: String?): Int {
      // Returns the adapter position of a materialId, adding the header offset outside edit mode;
      // e.g. the id at index 2 is position 3. An empty id, or an id that isn't found, gives -1.
      if (TextUtils.isEmpty(id)) return -1
      items.run {
        for (position in 0..size.minus(1)) if (id.equals(get(position).materialId)) return position + (if (isEditMode) 0 else 1)
      }
      return -1
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
      super.onAttachedToRecyclerView(recyclerView)
      // The span lookup is installed as soon as the adapter is attached to a RecyclerView.
      updateLayoutManager()
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
      return viewGroup.run {
        // Any other type, EMPTY included, gets the empty view.
        when (viewType) {
          VIEW_TYPE_GRID -> GridItemHolder(LayoutInflater.from(mActivity).inflate(R.layout.library_grid_item, viewGroup, false))
          VIEW_TYPE_LIST -> ListItemHolder(LayoutInflater.from(mActivity).inflate(R.layout.library_list_item, viewGroup, false))
          VIEW_TYPE_HEADER -> HeaderHolder(LayoutInflater.from(mActivity).inflate(R.layout.library_list_item_header, viewGroup, false))
          VIEW_TYPE_DATE -> DateHolder(LayoutInflater.from(mActivity).inflate(R.layout.library_list_item_time, viewGroup, false))
          else -> EmptyViewHolder(LayoutInflater.from(mActivity).inflate(R.layout.library_list_item_empty, viewGroup, false))
        }
      }
    }

        /**
         * Fixed yyyy/MM/dd pattern for list rows. Within the adapter it shadows the fragment's
         * localized dateFormat.
         */
        private val dateFormat = SimpleDateFormat("yyyy/MM/dd", Locale.getDefault())


        override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
            // Grid and list rows read items[position] in edit mode and items[position - 1]
            // otherwise, matching the header offset of getItemCount.
            val itemViewType = getItemViewType(position)
            if (itemViewType == VIEW_TYPE_GRID) {//内容网格视图
                val holder = viewHolder as GridItemHolder
                val material = if (isEditMode ) items[position] else items[position - 1]
                if (Logger.isLoggable(Log.INFO, null)) {
                    Logger.log(Log.INFO, null, null, "grid position = $position, hasLocalFile = ${material.hasLocalFile}")
                }
                // Rows whose materialId is empty are left unbound.
                if (!TextHighlightUtil.isEmpty(material.materialId)) {
                    holder.fileNameView.text = material.fullName
                    if (Logger.isLoggable(Log.INFO, null)) {
                        Logger.log(Log.INFO, null, null, "material.hasLocalFile = ${material.hasLocalFile}")
                    }
                    // Local files hide the download and progress views. The play icon shows when
                    // the extension equals, ignoring case, an entry of the audio or video
                    // extension lists the helpers return.
                    if (material.hasLocalFile) {//本地存在
                        holder.downloadView.visibility = View.GONE
                        holder.progressBar.visibility = View.GONE
                        val extension = material.extension!!
                        // The play button shows when the extension matches an entry of a_2.d() or
                        // of exifinterface a_2.a(). Each comparison ignores case.
                        if (app.text.TextJoinHelper.audioExtensionValues().any { extension.equals(app.text.TextJoinHelper.audioExtension(it), true) }) {
                            holder.playView.visibility = View.VISIBLE
                        } else if (material.extension!!.let { ext -> app.text.InfoLogHelper.videoExtensionValues().any { ext.equals(app.text.InfoLogHelper.videoExtension(it), true) } }) {
                            holder.playView.visibility = View.VISIBLE
                        } else {
                            holder.playView.visibility = View.GONE
                        }
                        // A local file that hasn't been uploaded yet shows the upload icon.
                        if (material.syncState == SyncState.UN_SYNC.id) {//未同步
                            holder.uploadIconView.visibility = View.VISIBLE
                        } else {
                            holder.uploadIconView.visibility = View.GONE
                        }
                        // Sync state sets the status icon: SUCCESS hides it, while a quota,
                        // network or single-file-limit failure shows the failure icon and hides
                        // play.
                        if (material.syncState == SyncState.SUCCESS.id) {
                            holder.progressBar.visibility = View.GONE
                            holder.downloadView.setImageResource(R.drawable.vd_library_grid_item_download)
                            holder.downloadView.visibility = View.GONE
                        } else if (material.syncState == SyncState.FAILED_QUOTA.id
                            || material.syncState == SyncState.FAILED_NET.id
                            || material.syncState == SyncState.FAILED_SINGLE_LIMIT.id
                        ) {//同步失败
                            holder.progressBar.visibility = View.GONE
                            holder.playView.visibility = View.GONE
                            holder.downloadView.setImageResource(R.drawable.vd_library_list_item_sync_fail)
                            holder.downloadView.visibility = View.VISIBLE
                        }
                    } else {//本地不存在
                        holder.playView.visibility = View.GONE
                        holder.uploadIconView.visibility = View.GONE
                        // Remote-only materials: a synced one shows the progress bar while
                        // indexMap holds 1..100 for it, and the download icon otherwise; a network
                        // failure shows the failure icon.
                        if (material.syncState == SyncState.SUCCESS.id) {
                            if (indexMap.containsKey(material.materialId) && indexMap[material.materialId] in 1..100) {
                                holder.downloadView.visibility = View.GONE
                                holder.progressBar.progress = indexMap[material.materialId] ?: 100
                                holder.progressBar.visibility = View.VISIBLE
                            } else {
                                holder.progressBar.visibility = View.GONE
                                holder.downloadView.setImageResource(R.drawable.vd_library_grid_item_download)
                                holder.downloadView.visibility = View.VISIBLE
                            }
                        } else if (material.syncState == SyncState.FAILED_NET.id) {
                            holder.playView.visibility = View.GONE
                            holder.progressBar.visibility = View.GONE
                            holder.downloadView.setImageResource(R.drawable.vd_library_list_item_sync_fail)
                            holder.downloadView.visibility = View.VISIBLE
                        }
                    }
                    // The listener receives the adapter position, header offset included.
                    holder.downloadView.setOnClickListener(SyncStateClickListener(this, material, position))

                    // Edit mode hides the more and play icons and shows the checkbox in its
                    // selected state. Outside edit mode, play visibility is worked out again here.
                    if (isEditMode) {
                        holder.moreView.visibility = View.GONE
                        holder.playView.visibility = View.GONE
                        holder.multiSelectView.visibility = View.VISIBLE
                        holder.multiSelectView.setImageResource(if (material.isSelected) R.drawable.vd_library_list_item_selected else R.drawable.vd_library_grid_item_normal)

                    } else {
                        holder.multiSelectView.setImageResource(R.drawable.vd_library_grid_item_normal)
                        holder.multiSelectView.visibility = View.GONE
                        holder.moreView.visibility = View.VISIBLE
                        if (material.hasLocalFile){
                            val extension = material.extension!!
                            if (app.text.TextJoinHelper.audioExtensionValues().any { extension.equals(app.text.TextJoinHelper.audioExtension(it), true) }){
                                holder.playView.visibility = View.VISIBLE
                            }else if (material.extension!!.let { ext -> app.text.InfoLogHelper.videoExtensionValues().any { ext.equals(app.text.InfoLogHelper.videoExtension(it), true) } }){
                                holder.playView.visibility = View.VISIBLE
                            }else {
                                holder.playView.visibility = View.GONE
                            }
                        }else{
                            holder.playView.visibility = View.GONE
                        }
                    }
                    holder.moreView.setOnClickListener(GridMoreClickListener(this, material))
                    holder.playView.setOnClickListener(MaterialPreviewClickListener(this, material))
                    val ext = material.extension ?: ""
                    if (!TextHighlightUtil.isEmpty(ext)) {
                        // Clears any Glide request on iconView before setting the extension icon,
                        // so a recycled row doesn't receive an earlier row's image.
                        Glide.with(requireContext()).clear(holder.iconView)
                        holder.iconView.setImageResource(MaterialSelection.getIconForExtension(ext))
                        // Images and videos show a thumbnail in imgSrcView instead of the icon;
                        // other types show the icon over a mask.
                        if (app.text.SqlTextHelper.imageExtensionValues().any { ext.equals(app.text.SqlTextHelper.imageExtension(it), true) }
                            || app.text.InfoLogHelper.videoExtensionValues().any { ext.equals(app.text.InfoLogHelper.videoExtension(it), true) }
                        ) {//加载缩略图
                            holder.iconView.visibility = View.GONE
                            holder.imgSrcView.visibility = View.VISIBLE
                            loadThumbnail(material, holder.imgSrcView)
                        } else {
                            holder.iconView.visibility = View.VISIBLE
                            holder.imgSrcView.setImageResource(R.drawable.library_grid_item_mask)
                        }
                    }

                    holder.itemView.setOnClickListener(
                        GridItemClickListener(
                            this,
                            material,
                            position
                        )
                    )
                    holder.itemView.setOnLongClickListener(
                        GridItemLongClickListener(
                            this,
                            material,
                            position
                        )
                    )
                }
            } else if (itemViewType == VIEW_TYPE_LIST) {
                val holder = viewHolder as ListItemHolder
                val material = if (isEditMode ) items[position] else items[position - 1]
                if (!TextHighlightUtil.isEmpty(material.materialId)) {
                    holder.fileNameView.text = material.fullName
                    // Uses the adapter's yyyy/MM/dd format, not the fragment's localized one.
                    holder.fileTimeView.text = dateFormat.format(material.createTime)
                    holder.fileSizeView.text = MaterialSelection.formatFileSize(context, material.resourceSize)
                    if (Logger.isLoggable(Log.INFO, null)) {
                        Logger.log(Log.INFO, null, null, "material.hasLocalFile = ${material.hasLocalFile}")
                    }
                    if (material.hasLocalFile) {//本地存在
                        holder.progressBar.visibility = View.GONE
                        holder.downloadView.visibility = View.GONE
                        val extension = material.extension!!
                        if (app.text.TextJoinHelper.audioExtensionValues().any { extension.equals(app.text.TextJoinHelper.audioExtension(it), true) }) {
                            holder.playView.visibility = View.VISIBLE
                        } else if (material.extension!!.let { ext -> app.text.InfoLogHelper.videoExtensionValues().any { ext.equals(app.text.InfoLogHelper.videoExtension(it), true) } }) {
                            holder.playView.visibility = View.VISIBLE
                        } else {
                            holder.playView.visibility = View.GONE
                        }
                        if (material.syncState == SyncState.UN_SYNC.id) {//未同步
                            holder.uploadIconView.visibility = View.VISIBLE
                        } else {
                            holder.uploadIconView.visibility = View.GONE
                        }
                        if (material.syncState == SyncState.SUCCESS.id) {
                            holder.progressBar.visibility = View.GONE
                            holder.downloadView.setImageResource(R.drawable.vd_library_list_item_download)
                            holder.downloadView.visibility = View.GONE
                        } else if (material.syncState == SyncState.FAILED_QUOTA.id
                            || material.syncState == SyncState.FAILED_NET.id
                            || material.syncState == SyncState.FAILED_SINGLE_LIMIT.id
                        ) {//同步失败
                            holder.progressBar.visibility = View.GONE
                            holder.playView.visibility = View.GONE
                            holder.downloadView.setImageResource(R.drawable.vd_library_list_item_sync_fail)
                            holder.downloadView.visibility = View.VISIBLE
                        }
                    } else {//本地不存在
                        holder.playView.visibility = View.GONE
                        holder.uploadIconView.visibility = View.GONE
                        if (material.syncState == SyncState.SUCCESS.id) {
                            if (indexMap.containsKey(material.materialId) && indexMap[material.materialId] in 1..100) {
                                holder.downloadView.visibility = View.GONE
                                holder.progressBar.progress = indexMap[material.materialId] ?: 100
                                holder.progressBar.visibility = View.VISIBLE
                            } else {
                                holder.progressBar.visibility = View.GONE
                                holder.downloadView.setImageResource(R.drawable.vd_library_list_item_download)
                                holder.downloadView.visibility = View.VISIBLE
                            }
                        } else if (material.syncState == SyncState.FAILED_NET.id) {
                            holder.playView.visibility = View.GONE
                            holder.progressBar.visibility = View.GONE
                            holder.downloadView.setImageResource(R.drawable.vd_library_list_item_sync_fail)
                            holder.downloadView.visibility = View.VISIBLE
                        }
                    }
                    // The listener receives the adapter position, header offset included, so it
                    // can notify the row it belongs to.
                    holder.downloadView.setOnClickListener(MaterialSyncClickListener(this, material, position))

                    if (isEditMode) {
                        holder.moreView.visibility = View.GONE
                        // In edit mode the row background also marks whether the material is
                        // selected.
                        holder.multiSelectView.setImageResource(if (material.isSelected) R.drawable.vd_library_list_item_selected else R.drawable.vd_library_list_item_normal)
                        holder.multiSelectView.visibility = View.VISIBLE
                        if (material.isSelected) {
                            AppUtils.setViewBackgroundColor(holder.itemView, R.color.library_item_selected_bg)
                        } else {
                            AppUtils.setViewBackgroundColor(holder.itemView, R.color.white)

                        }

                    } else {
                        holder.multiSelectView.setImageResource(R.drawable.vd_library_list_item_normal)
                        holder.multiSelectView.visibility = View.GONE
                        holder.moreView.visibility = View.VISIBLE
                        AppUtils.setViewBackgroundColor(holder.itemView, R.color.white)
                    }
                    holder.moreView.setOnClickListener(MaterialMoreClickListener(this, material))
                    holder.playView.setOnClickListener(MaterialPreviewClickListener(this, material))
                    val ext = material.extension ?: ""
                    if (!TextHighlightUtil.isEmpty(ext)) {
                        Glide.with(requireContext()).clear(holder.iconView)
                        holder.iconView.setImageResource(MaterialSelection.getIconForExtension(ext))
                        // A duration is shown only for audio and video, formatted from
                        // audioLength.
                        if (!FileTypeUtils.isAudio(ext) && !FileTypeUtils.isVideo(ext)) {
                            holder.audioLengthView.visibility = View.GONE
                        } else {
                            holder.audioLengthView.text = MaterialSelection.formatDuration(material.audioLength)
                            holder.audioLengthView.visibility = View.VISIBLE
                        }
                        holder.iconView.visibility = View.VISIBLE
                        // List thumbnails load into iconView itself, replacing the extension icon
                        // once loaded.
                        if (FileTypeUtils.isImage(ext) || FileTypeUtils.isVideo(ext)) {
                            loadThumbnail(material, holder.iconView)
                        }
                    }

                    holder.itemView.setOnClickListener(
                        MaterialItemClickListener(
                            this,
                            material,
                            position
                        )
                    )
                    holder.itemView.setOnLongClickListener(
                        MaterialLongClickListener(
                            this,
                            material,
                            position
                        )
                    )
                }
            } else if (itemViewType == VIEW_TYPE_HEADER) {
                val holder = viewHolder as HeaderHolder
                // The import guide shows only on the All tab. The sort label and the layout icon
                // reflect the current sortOrder and layoutType, and both are clickable.
                if (tab == LibraryTab.TAB_ALL) {
                    holder.importGuideLayout.visibility = View.VISIBLE
                } else {
                    holder.importGuideLayout.visibility = View.GONE
                }
                val order = sortOrder
                when (order) {
                    LibrarySortOrder.TITLE -> DisplayUtil.applyTextResource(
                        holder.sortOrderView,
                        LibrarySortOrder.TITLE.resId
                    )
                    LibrarySortOrder.SIZE -> DisplayUtil.applyTextResource(
                        holder.sortOrderView,
                        LibrarySortOrder.SIZE.resId
                    )
                    LibrarySortOrder.DATE_CREATED -> DisplayUtil.applyTextResource(
                        holder.sortOrderView,
                        LibrarySortOrder.DATE_CREATED.resId
                    )
                    else -> {
                    }
                }
                holder.sortOrderView.setOnClickListener(HeaderSortClickListener(this))
                holder.switchView.setImageResource(MaterialSelection.fromViewType(layoutType))
                holder.switchView.setOnClickListener(HeaderHolderClickListener(this, holder))
            } else if (itemViewType == VIEW_TYPE_DATE) {
                val holder = viewHolder as DateHolder
                // Date rows show the title stored in the item's name, using the same header offset
                // as material rows.
                holder.createDateView.text = items[if (isEditMode) position else position - 1].name
            } else if (itemViewType == VIEW_TYPE_EMPTY){
                val holder = viewHolder as EmptyViewHolder
                // As in the header, the import guide shows only on the All tab.
                if (tab == LibraryTab.TAB_ALL) {
                    holder.importGuideLayout.visibility = View.VISIBLE
                } else {
                    holder.importGuideLayout.visibility = View.GONE
                }
            }
        }

  }


  /**
   * Holds the date text of a group title row built by applySortCriteria.
   */
  inner class DateHolder(view: View) : RecyclerView.ViewHolder(view) {
    val createDateView: TextView = view.findViewById(R.id.material_item_create_date)
    init {
      // Date rows carry VIEW_TYPE_HEADER as their view tag, the same tag that header and empty
      // rows use.
      view.tag = VIEW_TYPE_HEADER
    }
  }




    /**
     * Empty-list row with the import guide; its button runs ImportBannerClickAction.
     */
    inner class EmptyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val fragment: MyLibraryFragment
            get() = this@MyLibraryFragment
        val importGuideLayout: ViewGroup
        private val importGuideButton: Button

        init {
            importGuideLayout = itemView.findViewById(material_import_guide_layout)
            importGuideButton = itemView.findViewById(material_import_guide_btn)
            itemView.tag = VIEW_TYPE_HEADER
            importGuideButton.onClick {
                ImportBannerClickAction(this@EmptyViewHolder)(this, it)
            }
        }
    }


    /**
     * First row outside edit mode, holding the sort label, the layout switch and the import guide,
     * whose button runs HeaderImportBannerClickAction.
     */
    inner class HeaderHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val fragment: MyLibraryFragment
            get() = this@MyLibraryFragment
        val sortOrderView: TextView
        val switchView: ImageView
        val importGuideLayout: ViewGroup
        private val importGuideButton: Button

        init {
            sortOrderView = itemView.findViewById(material_sort_order)
            switchView = itemView.findViewById(material_switch_view)
            importGuideLayout = itemView.findViewById(material_import_guide_layout)
            importGuideButton = itemView.findViewById(material_import_guide_btn)
            itemView.tag = VIEW_TYPE_HEADER
            importGuideButton.onClick {
                HeaderImportBannerClickAction(this@HeaderHolder)(this, it)
            }
        }
    }


    /**
     * Caches the list row's views once for onBindViewHolder; its view tag is VIEW_TYPE_LIST.
     */
    inner class ListItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val iconView: ImageView
        val fileNameView: TextView
        val fileTimeView: TextView
        val fileSizeView: TextView
        val audioLengthView: TextView
        val downloadView: ImageView
        val playView: ImageView
        val progressBar: SectorProgressBar
        val moreView: ImageView
        val uploadIconView: ImageView
        val multiSelectView: ImageView

        init {
            iconView = itemView.findViewById(material_item_icon)
            fileNameView = itemView.findViewById(material_item_file_name)
            fileTimeView = itemView.findViewById(material_item_file_time)
            fileSizeView = itemView.findViewById(material_item_file_size)
            audioLengthView = itemView.findViewById(material_item_audio_length)
            val transcribeContainer = itemView.findViewById<FrameLayout>(material_item_transcribe_container)
            val transcribeLoading = itemView.findViewById<ImageView>(material_item_transcribe_loading)
            val transcribe = itemView.findViewById<ImageView>(material_item_transcribe)

            downloadView = itemView.findViewById(material_item_download)
            playView = itemView.findViewById(material_item_play)
            progressBar = itemView.findViewById(material_item_progressbar)
            moreView = itemView.findViewById(material_item_more)
            uploadIconView = itemView.findViewById(material_item_upload_icon)
            multiSelectView = itemView.findViewById(material_item_multi_select)
            itemView.tag = VIEW_TYPE_LIST
        }
    }


    /**
     * Caches the grid cell's views once for onBindViewHolder; its view tag is VIEW_TYPE_GRID.
     */
    inner class GridItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val downloadView: ImageView
        val playView: ImageView
        val multiSelectView: ImageView
        val progressBar: SectorProgressBar
        val moreView: ImageView
        val uploadIconView: ImageView
        val iconView: ImageView
        val imgSrcView: ImageView
        val fileNameView: TextView

        init {
            downloadView = itemView.findViewById(material_item_download)
            val transcribeContainer = itemView.findViewById<FrameLayout>(material_item_transcribe_container)
            val transcribeLoading = itemView.findViewById<ImageView>(material_item_transcribe_loading)
            val transcribe = itemView.findViewById<ImageView>(material_item_transcribe)
            playView = itemView.findViewById(material_item_play)
            multiSelectView = itemView.findViewById(material_item_multi_select)
            progressBar = itemView.findViewById(material_item_progressbar)
            moreView = itemView.findViewById(material_item_more)
            uploadIconView = itemView.findViewById(material_item_upload_icon)
            iconView = itemView.findViewById(material_item_icon)
            imgSrcView = itemView.findViewById(material_item_img_src)
            fileNameView = itemView.findViewById(material_item_file_name)
            itemView.tag = VIEW_TYPE_GRID
        }
    }

}
