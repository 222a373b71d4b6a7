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
import com.evernote.Pref
import com.evernote.android.multishotcamera.magic.MagicIntent
import com.evernote.android.permission.Permission
import com.evernote.android.permission.PermissionManager
import com.evernote.android.permission.PermissionUtils
import com.evernote.audio.AudioPlayer
import com.evernote.client.StorageMigrationJob
import com.evernote.client.tracker.Tracker2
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
import components.ComponentRegistry
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import logging.Logger
import app.material.MaterialRepository
import recorder.AudioRecorder
import app.sharing.SharingIntentHelper
import library.material.LibrarySortOrder
import tabs.LibraryTab
import java.text.SimpleDateFormat
import kotlin.reflect.KProperty
import kotlin.properties.ReadWriteProperty

open class MyLibraryFragment : EvernoteFragment(), SwipeRefreshLayout.OnRefreshListener, RefreshListener, Handler.Callback, ActionMode.Callback {
    companion object {
        private lateinit var delegatedProperties: Array<KProperty<*>>
        /**
         * This is the shared error handler for subscriptions; errors are only printed, and no UI
         * change follows.
         */
        private val ThrowableLogger = Consumer<Throwable> { t1 ->
            t1.printStackTrace()
        }
    }

    private var bottomBarLayout: LinearLayout? = null
    private var searchEditText: EditText? = null
    private var addMaterialButton: View? = null
    private var captureImageUri: Uri? = null
    private var storagePermissionPending = false
    private var sortDialog: SortMaterialDialog? = null
    private var isActionModeActive = false
    private var isGridLayout = false
    private var bannerContainer: FrameLayout? = null
    private var columnWidth = 0
    private var lastTouchY = 0f

    private var actionMode: ActionMode? = null
    private var cameraStarted = false

    private val initialSortCode: Int
    private val searchEnableKey: String
    private val REQUEST_MAGIC_CAPTURE: Int
    private val REQUEST_PICK_FILE: Int
    private val REQUEST_PICK_ALBUM: Int
    private val REQUEST_SEARCH: Int
    private val permissionRequestCode: Int
    private val MSG_RECORD_TIMER: Int
    private val MSG_ITEM_CHANGED: Int
    private val MSG_REFRESH_VIEW: Int

    /*
     *   要考虑Fragment destroy 的时候的问题
     * */
    @Volatile
    private var isRecording = false
    private var progressController: AudioRecorder? = null

    /*
     *  需要考虑Fragment destroy 的时候的问题
     * */
    @Volatile
    private var isPlaying = false
    private var audioPlayer: AudioPlayer? = null

    private var tabLayout: TabLayout? = null
    private var swipeRefreshLayout: CustomSwipeRefreshLayout? = null
    private var recyclerView: RecyclerView? = null
    private var materialAdapter: MaterialListAdapter? = null
    private var gridLayoutManager: GridLayoutManager? = null
    private var linearLayoutManager: LinearLayoutManager? = null
    private var tab: LibraryTab? = null
    private var sortType = 0
    private lateinit var sortOrder: LibrarySortOrder
    private var dateFormat: SimpleDateFormat? = null
    private val indexMap = HashMap<String, Int>()
    private val matchedItems = ArrayList<MaterialInfoBean>()
    private lateinit var loadingState: ReadWriteProperty<Any?, Boolean>
    private lateinit var activityProvider: AudioManagerProvider

    /**
     * 重置搜索状态
     */
    private fun resetSearch() {
        loadingState.setValue(this, delegatedProperties[0], false)
        searchEditText?.setText("")
        // The matches are cleared before the reload so it is not narrowed by stale search results.
        matchedItems.clear()
        loadDataFromDatabase()
    }

    /**
     * 停止刷新功能
     */
    private fun stopRefreshing() {
        // The field is read once into a local so the null check and the isRefreshing read use the
        // same instance.
        val swipe = swipeRefreshLayout
        if (swipe == null) {
            return
        }

        if (swipe.isRefreshing) {
            swipeRefreshLayout?.isRefreshing = false
        }
    }

    private fun getAccountComponent(): SharingIntentHelper {
        return ComponentRegistry.get(this, AppComponent::class.java).sharingIntentHelper()
    }

    private fun playAudio(audioUri: Uri): Boolean {
        tabLayout?.visibility = View.GONE
        var started = false

        try {
            isPlaying = true
            // isPlaying is set before play is attempted, and the tab bar is hidden even if play
            // fails.
            audioPlayer?.play(mActivity, audioUri, audioUri.lastPathSegment)
            started = true
        } catch (e: Exception) {
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "play exception stop: $e")
            }
            audioPlayer?.stop()
        } catch (e: Error) {
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "play error stop: $e")
            }
            audioPlayer?.stop()
        }

        return started
    }

    /**
     * 录音：不支持录音时改为选择音频文件
     */
    private fun recordAudio() {
        // On devices without recording support, this falls back to picking one or more existing
        // audio files with request code 3.
        if (!Global.features().canRecordAudio(context)) {
            val intent = Intent(Intent.ACTION_GET_CONTENT)
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
            intent.type = "audio/*"
            StorageMigrationJob.prepareForExternalApp()
            startActivityForResult(intent, 3)
            return
        }

        // The phone-call check comes before the permission check, so no microphone prompt is shown
        // during a call.
        if (isInPhoneCall()) {
            ToastUtils.showToast(R.string.no_audio_record_phone_call)
            return
        }

        if (!PermissionManager.getInstance().hasPermission(Permission.MICROPHONE)) {
            PermissionManager.getInstance().requestPermission(Permission.MICROPHONE, mActivity)
            return
        }

        if (isRecording) {
            return
        }
        // The flag is set before the async start so that a second call made while starting returns
        // early instead of starting the recorder twice.
        isRecording = true

        // The recorder is started on the io scheduler, and the UI change is observed on the main
        // thread. Because true is emitted even after a start failure, the subscriber runs in both
        // cases, but it only touches the UI while the fragment is attached.
        Observable.create<Boolean> { emitter ->
            try {
                val onFinished = Runnable {
                    releaseRecorder()
                }
                // The toast is posted to mHandler so it is shown through the main handler, and it
                // is skipped if the fragment has been detached by then. The save then runs inside
                // the callback itself.
                val onMaxSizeReached = Runnable {
                    mHandler.post {
                        if (isAttachedToActivity()) {
                            ToastUtils.showToastWithGravity(R.string.material_reached_max_size_limit, 0, 0)
                        }
                    }
                    saveRecording(this@MyLibraryFragment)
                }
                // Recording is capped at the account's maximum resource size, and reaching that
                // cap triggers onMaxSizeReached.
                val maxSize = getAccount().info().getMaxResourceSize()
                progressController?.start(context, onFinished, onMaxSizeReached, maxSize)
                onRecordingStarted(this@MyLibraryFragment)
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
                    setRecordingActive(this@MyLibraryFragment, true)
                    showRecordingPanel(this@MyLibraryFragment)
                }
            }
    }

    /**
     * 停止录音，并在主线程通知录音结束
     */
    private fun releaseRecorder() {
        try {
            progressController?.stop()
            isRecording = false
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            // The release notice is posted in finally, so it is sent even when stop throws. In
            // that case isRecording is not reset.
            mHandler.post(OnRecorderReleased(this))
        }
    }

    /**
     * during phone call
     */
    private fun isInPhoneCall(): Boolean {
        // A null AudioManager is treated as not being in a call.
        val audioManager = activityProvider.get() as AudioManager?
        return audioManager != null && audioManager.getMode() == AudioManager.MODE_IN_CALL
    }


    /**
     * 获取材料资源列表并更新列表
     */
    private fun startInitialSync() {
        loadDataFromDatabase()
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "start sync from init data list")
        }
    }

    /**
     * 从本地数据库中获取[Material]
     */
    private fun loadDataFromDatabase() {
        MaterialRepository.getAllMaterials().map<List<Material>> { materialList ->
            var result: List<Material> = materialList
            if (shouldShowSelection(this@MyLibraryFragment)) {
                // In selection mode the list is narrowed to items whose materialId appears in
                // matchedItems. An empty match list yields an empty list, not the full one.
                result = if (matchedItems.isEmpty()) {
                    ArrayList()
                } else {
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
                if (Logger.isLoggable(4, null)) {
                    Logger.log(4, null, null, "initDataFromDatabase size = ${materialList.size}")
                }
                refreshListView(this@MyLibraryFragment, materialList)
            }, ThrowableLogger)
    }

    private fun canUseStorageIntent(intent: Intent): Boolean {
        // This is true only when storage permission is missing and the intent is still permitted
        // for the context.
        return !PermissionManager.getInstance().hasPermission(Permission.STORAGE) && PermissionUtils.isIntentPermitted(getContext(), intent, 1)
    }

    private fun openCamera() {
        // This guards against launching the multishot camera twice. The flag is set only after
        // startActivityForResult returns, and it is cleared if the launch throws.
        if (cameraStarted) {
            return
        }

        // If the camera cannot be launched, the album picker is opened instead.
        if (!Global.features().isLaunchable(getHostActivity())) {
            openAlbum()
            return
        }

        // The multishot path requests no camera or storage permission here. Only the system camera
        // path below does.
        if (Global.features().canUseFeature(getHostActivity(), FeatureFlags.Feature.MULTISHOT_CAMERA, null) && Global.features().isSupported(getHostActivity())) {
            try {
                PinLockHelper.addBonusGracePeriod(PinLockHelper.PinLockBonus.CAMERA_PROCESS)
                CameraHelper.onCameraLaunch()
                SmartNotebookSettingsActivity.Settings.forAccount(Global.accountManager().getAccount()).refresh()
                TutorialCards.updateFeatureUsed(mActivity, TutorialCards.FeatureType.SNAPSHOT, true)
                val magicIntent = MagicIntent.Builder().setIsFromWidget(false).setAskForLocationPermission(
                    Pref.GPS_ANDOR_NETWORK_LOCATION_ENABLED.value
                ).build().createIntentFromOCR(mActivity)
                StorageMigrationJob.prepareForExternalApp()
                startActivityForResult(magicIntent, REQUEST_MAGIC_CAPTURE)
                cameraStarted = true
                Tracker2.trackPageView("/multishotCamera")
            } catch (ex: Exception) {
                ToastUtils.showToastWithGravity(R.string.no_activity_found, 0, 0)
                captureImageUri = null
                cameraStarted = false
                return
            }

            Tracker2.trackEvent("internal_android_show", "GoTakeMultishotPicture", "", 0L)
        } else {
            if (!PermissionManager.getInstance().hasPermission(Permission.CAMERA)) {
                PermissionManager.getInstance().requestPermission(Permission.CAMERA, mActivity)
                return
            }

            if (!PermissionManager.getInstance().hasPermission(Permission.STORAGE)) {
                PermissionManager.getInstance().requestPermission(Permission.STORAGE, mActivity)
                // This records that the pending storage request came from the camera flow.
                storagePermissionPending = true
                return
            }

            try {
                val cameraIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                if (isIntentResolvable(cameraIntent)) {
                    val imageUri = NetworkUtils.createCaptureUri(true)
                    // The uri is kept in a field because, with EXTRA_OUTPUT, the camera app writes
                    // the photo to this uri instead of returning it in the result. If the uri is
                    // null, the field is cleared and the launch is abandoned.
                    captureImageUri = imageUri
                    if (imageUri == null) {
                        ToastUtils.showToastWithGravity(R.string.no_pic_captured, 1, 0)
                        return
                    }
                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri)
                    StorageMigrationJob.prepareForExternalApp()
                    startActivityForResult(cameraIntent, REQUEST_PICK_FILE)
                    Tracker2.trackPageView("/phoneCamera")
                } else {
                    ToastUtils.showToastWithGravity(R.string.no_activity_found, 0, 0)
                }
            } catch (exc: Exception) {
                ToastUtils.showToastWithGravity(R.string.pic_upload_error, 0, 0)
                captureImageUri = null
            }

            // This event is sent after a failed resolve or a caught exception too. Only the early
            // returns skip it.
            Tracker2.trackEvent("internal_android_show", "GoTakePicture", "", 0L)
        }
    }

    private fun isIntentResolvable(intent: Intent): Boolean {
        // requireActivity throws if the fragment is not attached.
        var currentActivity: Activity = requireActivity()
        return intent.resolveActivity(currentActivity.packageManager) != null
    }

    private fun openAlbum() {
        startActivityForResult(Intent(getHostActivity(), AlbumActivity::class.java), REQUEST_PICK_ALBUM)
    }

    private fun startVideoCapture() {
        val runnable = Runnable {
            val videoIntent = Intent(MediaStore.ACTION_VIDEO_CAPTURE)
            if (processIntent(this@MyLibraryFragment, videoIntent)) {

                startActivityForResult(videoIntent, REQUEST_PICK_FILE)
            } else {
                ToastUtils.showToastWithGravity(R.string.no_activity_found, 0, 0)
            }
        }

        val permissions = ArrayList<String>()

        if (!PermissionManager.getInstance().hasPermission(Permission.CAMERA)) {
            permissions.add("android.permission.CAMERA")
        }

        if (!PermissionManager.getInstance().hasPermission(Permission.STORAGE)) {
            permissions.add("android.permission.WRITE_EXTERNAL_STORAGE")
        }

        // All missing permissions are requested together. In that case the capture runnable is not
        // run from here.
        if (!permissions.isEmpty()) {
            requestPermissions(permissions.toTypedArray<String>(), permissionRequestCode)
        } else {
            runnable.run()
        }
    }

    /*
     *   按当前排序方式重新排列列表中的材料；
     *   按创建时间排序时，每个日期前插入一个标题项
     * */
    private fun applySortCriteria() {
        if (materialAdapter != null) {

            val originalList = materialAdapter!!.getItems() ?: return

            val allItems = ArrayList<Material>(originalList.size)
            val itemsWithId = ArrayList<Material>()

            // Only items with a non-null materialId are carried into the re-sorted list; every
            // other item is left out of what is passed back to the adapter.
            for (material in originalList) {
                if (material.getMaterialId() != null) {
                    itemsWithId.add(material)
                }
            }

            when (sortOrder) {
                LibrarySortOrder.NAME -> {
                    allItems.addAll(itemsWithId)
                    // Lists of zero or one item are left unsorted.
                    if (allItems.size > 1) {
                        allItems.sortWith(NameComparator())
                    }
                }

                LibrarySortOrder.RESOURCE_SIZE -> {
                    allItems.addAll(itemsWithId)
                    if (allItems.size > 1) {
                        allItems.sortWith(ResourceSizeComparator())
                    }
                }

                LibrarySortOrder.CREATE_TIME -> {
                    val sortedByDate = itemsWithId.sortedWith(CreateTimeComparator())
                    // Groups are kept in a LinkedHashMap so they come out in first-seen order,
                    // which follows the date-sorted list. For example, items a and b on one day
                    // and c on the next give: header, a, b, header, c, which is five entries.
                    val groupedMaterials = LinkedHashMap<String?, ArrayList<Material>>()

                    for (material in sortedByDate) {
                        // When dateFormat is null, every item shares the null key, so all of them
                        // fall into one group under a single header whose name is null.
                        val dateKey = if (dateFormat != null) dateFormat!!.format(material.getCreateTime()) else null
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
                            // A date header is a fresh Material whose only field set here is its
                            // name, which holds the formatted date.
                            val dateHeader = Material()
                            dateHeader.setName(dateKey)
                            allItems.add(dateHeader)
                            for (material in group) {
                                allItems.add(material)
                            }
                        }
                    }
                }

                else -> {}
            }

            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "setSortCriteria list.size = ${allItems.size}")
            }
            materialAdapter?.setItems(allItems)
            materialAdapter?.notifyDataSetChanged()
        }
    }

    private fun enterEditMode() {
        // The action mode is started only once. The button visibility and the adapter refresh
        // below run on every call.
        if (!isActionModeStarted()) {
            actionMode = getToolbar().startActionMode(this)
            mActivity.setActionModeTitle(getString(R.string.library_please_select))
            updateActionButtons()
        }

        addMaterialButton?.setVisibility(View.GONE)
        bottomBarLayout?.setVisibility(View.VISIBLE)
        isActionModeActive = true
        materialAdapter?.notifyDataSetChanged()
    }

}
