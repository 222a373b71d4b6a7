package com.obnevio.library

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.ActionMode
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.evernote.android.permission.Permission
import com.evernote.android.permission.PermissionManager
import com.evernote.audio.AudioPlayerV2
import com.evernote.client.tracker.Tracker2
import com.evernote.messages.PermissionExplanationActivity
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.widget.CustomSwipeRefreshLayout
import com.evernote.util.ToastUtils
import com.evernote.util.ViewUtil2
import com.google.android.material.tabs.TabLayout
import com.obnevio.library.http.ApiClientProvider
import com.obnevio.library.http.MaterialSyncApi
import com.obnevio.library.viewmodel.LibraryViewModel
import com.obnevio.lightnote.R
import bus.RxBus
import library.material.MaterialSelection
import logging.Logger2
import java.io.File
import java.text.SimpleDateFormat
import java.util.Locale

open class MyLibraryFragment : EvernoteFragment(), SwipeRefreshLayout.OnRefreshListener,
        RefreshListener, Handler.Callback,
        ActionMode.Callback {

    /**
     * Volatile so a change made on another thread is seen when onDestroy checks it.
     */
    @Volatile
    private var isRecording = false

    private var audioPlayer: AudioPlayerV2? = null

    private var downloadManager: MaterialManager? = null

    private var rootView: View? = null

    private var tabLayout: TabLayout? = null

    private var swipeRefreshLayout: CustomSwipeRefreshLayout? = null

    private var recyclerView: RecyclerView? = null

    private var materialAdapter: MaterialListAdapter? = null

    private var gridLayoutManager: GridLayoutManager? = null

    private var linearLayoutManager: LinearLayoutManager? = null

    private var dateFormat: SimpleDateFormat? = null

    private var bottomBarLayout: LinearLayout? = null

    private var createNoteButton: TextView? = null

    private var actionButtonOne: TextView? = null

    private var countView: TextView? = null

    private var searchLayout: LinearLayout? = null

    private var searchEditText: EditText? = null

    private var clearButton: ImageView? = null

    private var addMaterialButton: View? = null

    private var storagePermissionPending = false
    private var isActionModeActive = false
    private var isCreateNoteMode = false
    private var bannerContainer: FrameLayout? = null
    private var columnWidth = 0
    private var animDuration = 0L
    private var lastTouchY = 0f
    private var disposable: io.reactivex.disposables.c_2? = null

    private val permissionRequestCode: Int
    private var orientation = 0
    private var sortType: ListMode
    private val itemIndexMap: HashMap<String, Int> = HashMap()
    private val viewModelLazy: Lazy<*>

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        if (isCreateNoteMode) {
            inflater.inflate(R.menu.library_menu_add, menu)
            val item = menu.findItem(R.id.library_main_add)
            if (item != null) {
                // A menu item with an action view does not pass its clicks to
                // onOptionsItemSelected, so a listener is set on the view itself.
                item.actionView?.setOnClickListener(MenuItemClickListener(menu, item))
            }
        } else {
            inflater.inflate(R.menu.library_menu, menu)
        }
        // MaterialSelection keeps the menu so it can update the add item as the selection changes.
        // It is set back to null when selection ends.
        MaterialSelection.menu = menu
        MaterialSelection.updateAddMenuItem()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        if (Logger2.isLoggable(4, null)) {
            Logger2.log(4, null, null, "onCreateView")
        }

        super.onCreateView(inflater, container, savedInstanceState)
        // 1.初始化根布局
        rootView = inflater.inflate(R.layout.library_fragment_material_list, container, false)
        val bundle: Bundle? = arguments
        // Create-note mode is on only when the EXTRA_TEXT argument equals this action. With no
        // arguments it stays off.
        isCreateNoteMode = ("com.obnevio.action.CREATE_NEW_NOTE" == bundle?.getString(Intent.EXTRA_TEXT))
        // 2. 设置顶部工具栏 (Toolbar)
        attachToolbar(requireActivity().findViewById<Toolbar>(R.id.toolbar))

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
        orientation = if (ViewUtil2.isLandscape(mActivity)) {
            Configuration.ORIENTATION_LANDSCAPE
        } else {
            Configuration.ORIENTATION_PORTRAIT
        }
        val dm = resources.displayMetrics
        columnWidth = resources.getDimensionPixelOffset(R.dimen.library_grid_item_width)
        // Integer division, so any partial column's width is dropped here and handed out as
        // spacing below.
        val spanCount = dm.widthPixels / columnWidth
        if (Logger2.isLoggable(4, null)) {
            Logger2.log(4, null, null, "GridLayoutManager spanCount = $spanCount")
        }

        // Leftover width is split so each item gets equal padding on both sides. For example, a
        // 1080 px screen with 320 px columns gives spanCount 3, leftover 1080 - 960 = 120, and
        // spacing 120 / (3 * 2) = 20 px per side.
        val spacing = (dm.widthPixels - columnWidth * spanCount) / (spanCount * 2)

        // 7. 初始化 RecyclerView 的 LayoutManager 和 Adapter
        gridLayoutManager = GridLayoutManager(mActivity, spanCount)
        linearLayoutManager = LinearLayoutManager(mActivity)
        recyclerView = rootView?.findViewById(R.id.library_file_list)
        // Adapter, spacing decoration and layout manager are set up only while no adapter exists.
        if (null == materialAdapter) {
            materialAdapter = MaterialListAdapter().apply {
                items = ArrayList(0)
            }
            recyclerView?.addItemDecoration(SpacingDecoration(this, spacing))

            when (sortType) {
                ListMode.GRID -> {
                    // Grid mode updates the adapter's layout state before the grid manager is
                    // attached.
                    materialAdapter?.updateLayoutManager()
                    recyclerView?.layoutManager = gridLayoutManager
                }

                ListMode.LIST -> {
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
        recyclerView?.addOnScrollListener(ScrollListener(this))

        // 11. 初始化底部多选操作栏
        bottomBarLayout = rootView?.findViewById(R.id.multi_select_operation) // 多选操作栏容器
        bottomBarLayout?.visibility = View.GONE // 默认隐藏
        createNoteButton =
                rootView?.findViewById(R.id.new_note_with_material) // 创建笔记按钮

        actionButtonOne =
                rootView?.findViewById(R.id.offline_material) // 离线按钮
        countView = rootView?.findViewById(R.id.delete_material) // 删除按钮

        if (isCreateNoteMode) {
            toolbar.setNavigationIcon(R.drawable.vd_ic_close_action_mode)
            addMaterialButton?.visibility = View.GONE // 隐藏"添加资料"按钮
        }

        // 13. 初始化选中状态
        MaterialSelection.clearSelection()
        // In create-note mode the fragment starts out in selection mode.
        isActionModeActive = isCreateNoteMode

        // 14. 缓存一些UI相关的数值
        animDuration =
                mActivity.resources.getInteger(android.R.integer.config_shortAnimTime).toLong()
        lastTouchY = mActivity.resources.getDimension(R.dimen.standard_toolbar_height)


        searchLayout = rootView?.findViewById(R.id.ll_search) //搜索布局
        searchEditText = rootView?.findViewById(R.id.et_search) //搜索输入框
        clearButton = rootView?.findViewById(R.id.iv_clear) //清空按钮
        searchEditText?.apply {
            // Not focusable, so a tap reaches the click listener instead of starting text entry.
            isFocusable = false
            setOnClickListener(SearchClickListener(this@MyLibraryFragment))
            addTextChangedListener(SearchTextWatcher(this@MyLibraryFragment))
        }

        clearButton?.setOnClickListener(ActionClickListener(this))
        (viewModelLazy.value as LibraryViewModel).refresh.observe(viewLifecycleOwner,
                LibraryChangeObserver(this))
        return rootView
    }

    override fun onDestroy() {
        disposable?.dispose()
        // A recording in progress is stopped before the player is released.
        if (isRecording) {
            stopRecording()
        }
        // 释放音频播放器资源
        audioPlayer?.release()
        // Downloads are cleared only if the manager was obtained, which happens in onCreateView.
        if (downloadManager != null) {
            MaterialSyncApi.clearDownloads()
        }
        ApiClientProvider.clearApi()
        RxBus.getInstance().unregister(this)
        super.onDestroy()
    }

    override fun onDestroyActionMode(mode: ActionMode) {
        MaterialSelection.clearSelection()
        isActionModeActive = false
        MaterialSelection.menu = null
        // Create-note mode exists only to pick materials, so ending selection there closes the
        // activity.
        if (isCreateNoteMode) {
            mActivity.finish()
        } else {
            bottomBarLayout?.visibility = View.GONE
            // The add button stays hidden while search is active.
            addMaterialButton?.visibility =
                    if (isSearchMode()) View.GONE else View.VISIBLE //显示/隐藏添加按钮
            // Per-item selected flags are reset as well as the shared selection, then the whole
            // list is redrawn.
            materialAdapter?.items?.forEach { material -> material.selected = false }
            materialAdapter?.notifyDataSetChanged()
        }
    }

    override fun onDestroyView() {
        if (Logger2.isLoggable(4, null)) {
            Logger2.log(4, null, null, "onDestroyView")
        }

        // Index and selection state are tied to the current view and are rebuilt with the next
        // one.
        itemIndexMap.clear()

        MaterialSelection.selectedMaterials.clear()
        super.onDestroyView()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // The menu is rebuilt when shown again because its contents depend on isCreateNoteMode.
        if (!hidden) {
            requireActivity().invalidateOptionsMenu()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.library_main_select -> {
                enterEditMode()
                return true
            }
            //创建新笔记
            R.id.library_main_add -> {
                // If any selected material has no local file, the whole action stops with a toast
                // and no result is returned.
                val selectedMaterialsValues = MaterialSelection.selectedMaterials.values

                val materialsNotDownloaded = selectedMaterialsValues.filter { material -> !material.hasLocalFile }.toList()
                if (materialsNotDownloaded.isNotEmpty()) {
                    ToastUtils.showToast(R.string.library_tips_please_dowload)
                    return true
                }

                // After the check above, every selected material has a local file, so this keeps
                // all of them.
                val materialsAlreadyDownloaded = selectedMaterialsValues.filter { material -> material.hasLocalFile }.toList()
                val imageUris = materialsAlreadyDownloaded.map { material -> Uri.fromFile(File(material.localFilePath)) }

                // Intent array-list extras need an ArrayList, so the mapped lists are copied into
                // one.
                val imageUrisList = ArrayList<Uri>().apply { addAll(imageUris) }
                val materialIds = materialsAlreadyDownloaded.map { material -> material.materialId }
                val materialIdsList = ArrayList<String>().apply { addAll(materialIds) }

                // The URI and id lists already hold their own copies, so clearing the selection
                // does not empty them.
                MaterialSelection.clearSelection()
                val intent =
                    Intent("com.obnevio.action.CREATE_NEW_NOTE").apply {
                        // The URI and id lists are built from the same list, so entries at the
                        // same index belong to the same material.
                        putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUrisList)
                        putStringArrayListExtra(Intent.EXTRA_LOCAL_ONLY, materialIdsList)
                        // Grants the receiver of the result read access to the attached URIs.
                        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    }
                MaterialSelection.clearSelection()
                isActionModeActive = false
                MaterialSelection.menu = null
                // Sends the chosen materials back to the caller, then closes this screen.
                mActivity.setResult(Activity.RESULT_OK, intent)
                mActivity.finish()
            }

            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    override fun onPause() {
        if (Logger2.isLoggable(4, null)) {
            Logger2.log(4, null, null, "onPause")
        }
        // Playback does not continue while the fragment is not in the foreground.
        super.onPause()
        // 停止正在播放的音频
        audioPlayer?.pause()
    }

    /**
     * Only records the event and logs; this method starts nothing itself.
     */
    override fun onRefresh() {
        Tracker2.trackEvent("Library", "try_sync", "", null)
        if (Logger2.isLoggable(4, null)) {
            Logger2.log(4, null, null, "onRefresh")
        }
        if (Logger2.isLoggable(4, null)) {
            Logger2.log(4, null, null, "start sync from refresh list, startSuccess = true")
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>,
                                            grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        if (requestCode == permissionRequestCode) {
            val deniedPermissions = ArrayList<Int>()
            // grantResults and permissions share indices, so the stored indices are used to look
            // up the denied permission names.
            for (i in grantResults.indices) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    deniedPermissions.add(i)
                }
            }
            if (deniedPermissions.isEmpty()) {
                startVideoCapture()
            } else {
                for (index in deniedPermissions) {
                    // When this returns false after a denial, the system will no longer show the
                    // dialog, so the denied explanation is shown instead of the rationale.
                    if (shouldShowRequestPermissionRationale(permissions[index])) {
                        PermissionExplanationActivity.showRationale(this, permissions[index])
                    } else {
                        PermissionExplanationActivity.showDeniedExplanation(this, permissions[index])
                    }
                }
            }
            // This request code is fully handled above, so the microphone, camera and storage
            // checks below are skipped for it.
            return
        }

        //2. 麦克风
        val stateM =
                PermissionManager.getInstance().getRequestResult(Permission.MICROPHONE, permissions, grantResults)
        stateM?.let {
            when (stateM) {
                PermissionManager.PermissionRequestResult.ALL_GRANTED -> {
                    startAudioSelection()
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

        val state4 = PermissionManager.getInstance().getRequestResult(Permission.CAMERA, permissions, grantResults)
        state4?.let {
            when (state4) {
                PermissionManager.PermissionRequestResult.ALL_GRANTED -> {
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
            val state2 = PermissionManager.getInstance().getRequestResult(Permission.STORAGE, permissions, grantResults)
            state2?.let {
                when (state2) {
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
                        startFilePicker()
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

}
