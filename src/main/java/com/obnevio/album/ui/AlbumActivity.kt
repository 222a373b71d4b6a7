/*
 * Lets the user pick files from device albums, take a photo, preview the picks and optionally crop
 * a single pick, then returns the checked list as the activity result. Settings arrive as extras,
 * written by createIntent and read in onCreate. Folders arrive from the presenter through
 * onFoldersLoaded once storage permission is granted. The selection lives in checkedFiles, which
 * the companion helpers called from click listeners, the preview round trip (request 100), the
 * camera (1) and the crop screen (2) all read or replace. Each successful exit puts checkedFiles
 * under "EXTRA_CHECKED_IMAGES" with RESULT_OK.
 */
package com.obnevio.album.ui

import android.app.Activity
import android.content.ContentValues
import android.content.Intent
import android.content.res.Configuration
import android.database.Cursor
import android.graphics.Color
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.provider.MediaStore
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evernote.Evernote
import com.evernote.android.permission.Permission
import com.evernote.android.permission.PermissionManager
import com.evernote.messages.PermissionExplanationActivity
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.ui.MultiActionClickListener
import com.evernote.ui.pinlock.PinLockHelper
import com.evernote.util.ToastUtils
import com.evernote.util.ToolbarUtils
import com.obnevio.album.adapter.AlbumFileAdapter
import com.obnevio.album.bean.AlbumFile
import com.obnevio.album.bean.AlbumFolder
import com.obnevio.album.bean.PreviewFile
import com.obnevio.album.mvp.AlbumContract
import com.obnevio.album.mvp.AlbumPresenter
import com.obnevio.album.widget.divider.Api21ItemDivider
import com.obnevio.lightnote.R
import com.obnevio.lightnote.dialog.MessageDialogs
import com.obnevio.lightnote.util.DisplayUtil
import app.log.AppLogger
import app.util.AppUtils

import listutil.ListChecker

/**
 * 相册选择选择页面
 */
open class AlbumActivity : EvernoteFragmentActivity(), AlbumContract.View {

    private lateinit var recyclerView: RecyclerView
    private lateinit var switchButton: TextView
    private lateinit var previewButton: TextView
    /**
     * Filled by onFoldersLoaded, indexed by currentFolderIndex and passed to the folder dialog; it
     * must be assigned in onCreate before the presenter can deliver folders.
     */
    private lateinit var folders: MutableList<AlbumFolder>
    private lateinit var layoutManager: GridLayoutManager

    private var presenter: AlbumContract.Presenter? = null
    private var folderDialog: AlbumFolderDialog? = null

    /**
     * The current selection. It is read from the launch intent, replaced by the presenter and by
     * the preview result, and appended to by the camera path; it is the list returned on exit.
     */
    var checkedFiles: ArrayList<AlbumFile>? = null
    /**
     * Stays null until a crop result arrives; while null, a lone checked file is sent to
     * CropPhotoActivity when needCrop is set, so each pick is cropped at most once.
     */
    private var cropImageUri: Uri? = null
    /**
     * MediaStore row created before the camera starts; onActivityResult deletes it when the
     * capture does not return OK.
     */
    private var cameraImageUri: Uri? = null
    var adapter: AlbumFileAdapter? = null

    /**
     * Folder shown in the grid; after preview, only this folder's files get their checks
     * refreshed.
     */
    private var currentFolderIndex: Int = 0
    /**
     * One value feeds both the GridLayoutManager and the adapter, so the columns and the item
     * sizing agree.
     */
    private var spanCount: Int = 3
    var maxCount = 9
    private var chooseImageOnly = false
    private var needCrop = false

    /**
     * Long.MAX_VALUE means unlimited, and checkSizeLimit then accepts without summing anything.
     */
    private var maxCheckedSize: Long = Long.MAX_VALUE
    /**
     * Set only when the launch intent carries a non-empty MIME list; otherwise the presenter gets
     * null.
     */
    private var filterMimes: com.obnevio.album.bean.MimeTypeFilter? = null

    /**
     * 选择大小超限制判断
     */
    internal fun checkSizeLimit(selectSize: Long): Boolean {
        // Returns true when adding selectSize bytes keeps the selection at or under
        // maxCheckedSize, and shows a dialog before returning false. With no limit set it accepts
        // at once.
        if (maxCheckedSize == Long.MAX_VALUE) {
            return true
        }
        // Example: limit 100, checked sizes 40 and 50, selectSize 20 gives a total of 110, which
        // is over the limit, so the method returns false; a selectSize of 10 gives exactly 100 and
        // passes.
        var totalSize = selectSize
        if (checkedFiles?.size ?: 0 > 0) {
            for (imageFile in checkedFiles!!) {
                totalSize += imageFile.size
            }
        }
        return if (totalSize > maxCheckedSize) {
            MessageDialogs.show(this, R.string.memo_size_exceed)
            false
        } else {
            true
        }
    }

    private fun updateChooseText() {
        // A null selection is shown as 0.
        previewButton.text = getString(R.string.album_btn_right_choose_x, checkedFiles?.size
                ?: 0)
    }

    private fun updateSubtitle() {
        // The format string receives the checked count and maxCount, for example 3 and 9.
        mToolbar?.subtitle = getString(R.string.album_toolbar_sub_title, checkedFiles?.size
                ?: 0, maxCount)
    }

    internal fun takePhoto() {
        // With maxCount 9 and 9 files already checked, a toast is shown and the camera is not
        // opened.
        if (checkedFiles!!.size >= maxCount) {
            ToastUtils.showToastText(getString(R.string.album_toast_over_max, maxCount), Toast.LENGTH_LONG)
            return
        }

        // Without camera permission it only requests it; onRequestPermissionsResult calls
        // takePhoto again once the permission is granted.
        if (!PermissionManager.getInstance().isGranted(Permission.CAMERA)) {
            // Permission is not granted
            PermissionManager.getInstance().requestPermission(Permission.CAMERA, this)
            return
        }
        PinLockHelper.addBonusGracePeriod(PinLockHelper.PinLockBonus.PROFILE_TAKE_PICTURE)
        try {
            val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            if (takePictureIntent.resolveActivity(packageManager) != null) {
                val values = ContentValues()
                // An empty image row gives the camera app a content uri to write into; the uri is
                // kept in a field because the result callback has no other way to get it.
                cameraImageUri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri)
                // Request code 1 routes the result to the camera branch of onActivityResult.
                startActivityForResult(takePictureIntent, 1)
            } else {
                ToastUtils.showToastWithGravity(R.string.no_activity_found, Toast.LENGTH_SHORT, 0)
            }
        } catch (e: Exception) {
            // Any failure, such as the insert throwing, is logged and shown as a toast, and no
            // capture is started.
            LOGGER.logError("could not create file for picture", e)
            ToastUtils.showToastWithGravity(R.string.pic_upload_error, Toast.LENGTH_SHORT, 0)
        }
    }

    override fun onFoldersLoaded(folders: ArrayList<AlbumFolder>?, checkedFiles: ArrayList<AlbumFile>?) {
        // Appends rather than replaces, so the list grows with each load.
        folders?.apply {
            this@AlbumActivity.folders.addAll(this)
        }
        this.checkedFiles = checkedFiles
        // A null selection becomes an empty list, so the later non-null assertions on checkedFiles
        // hold.
        if (checkedFiles == null) {
            this.checkedFiles = ArrayList()
        }
        adapter?.let {
            // The grid first shows the files of folder 0, so at least one folder is expected here.
            it.updateFiles(folders!![0].albumFiles)
            it.notifyDataSetChanged()
        }
    }

    override fun initToolbar() {
        val toolbar = findViewById<Toolbar>(R.id.album_toolbar)
        mToolbar = toolbar
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        toolbar.setNavigationOnClickListener { view -> finish() }
        // Runs after onCreate has read checkedFiles, so the subtitle shows the preselected count.
        updateSubtitle()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled or failed capture drops the MediaStore row that takePhoto inserted, so no
        // empty image is left behind. Every other non-OK result is ignored.
        if (resultCode != Activity.RESULT_OK) {
            if (requestCode == 1) {
                cameraImageUri?.let { contentResolver.delete(it, null, null) }
                cameraImageUri = null
            }
            return
        }
        when (requestCode) {
            // Camera result: the new image is checked at once, and its MIME type, its size and,
            // when available, its "_data" path are read from the content resolver.
            1 -> if (cameraImageUri != null) {
                val uri = cameraImageUri!!
                val imageFile = AlbumFile()
                imageFile.isChecked = true
                imageFile.uriString = uri.toString()
                try {
                    imageFile.mimeType = Evernote.getEvernoteApplicationContext().contentResolver.getType(uri)
                    val pfd = Evernote.getEvernoteApplicationContext().contentResolver.openFileDescriptor(uri, "r")
                    // The size comes from the file descriptor's statSize, and it is then checked
                    // against maxCheckedSize below.
                    imageFile.size = pfd!!.statSize
                    var path: String?
                    try {
                        // Looking up the path is best effort; a query failure, an empty cursor or
                        // a missing column leaves path null, and the rest still goes ahead.
                        val cursor: Cursor? = contentResolver.query(uri, arrayOf("_display_name", "_data"), null, null, null)
                        path = cursor?.use {
                            if (it.moveToFirst()) it.getString(it.getColumnIndex("_data")) else null
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        path = null
                    }
                    imageFile.path = path
                    pfd.close()
                } catch (e: Exception) {
                    AppUtils.logError("拍照返回解析数据异常", e)
                }

                // Example: with a 10 MB limit, 8 MB already checked and a 3 MB photo, the photo is
                // not added and the screen stays open.
                if (checkSizeLimit(imageFile.size)) {
                    checkedFiles!!.add(imageFile)
                    // A photo that becomes the only pick goes to the crop screen first when
                    // needCrop is set and no crop exists yet; otherwise the selection is returned
                    // at once.
                    if (checkedFiles!!.size == 1 && needCrop && cropImageUri == null) {
                        val imageUriPath = uri.toString()
                        val cropPhotoIntent = Intent(this, CropPhotoActivity::class.java)
                        cropPhotoIntent.putExtra("image_uri", imageUriPath)
                        startActivityForResult(cropPhotoIntent, 2)
                    } else {
                        MediaScannerConnection.scanFile(this, arrayOf(uri.path), null, MediaScanCompletedListener(this))
                        val intent = Intent()
                        intent.putParcelableArrayListExtra("EXTRA_CHECKED_IMAGES", checkedFiles)
                        setResult(Activity.RESULT_OK, intent)
                        finish()
                    }
                }
            }
            100 -> {
                // Preview result: the preview's checked list replaces the selection, even when no
                // folders are loaded.
                val previewFile: PreviewFile? = data!!.getParcelableExtra<PreviewFile>("EXTRA_PREVIEW_IMAGES")
                if (previewFile != null) {
                    this.checkedFiles = previewFile.checkedFiles
                    // With no folders there is no grid to refresh, and the early return also skips
                    // the subtitle and button updates.
                    if (folders.size == 0) {
                        return
                    }
                    val albumFiles = folders[currentFolderIndex].albumFiles
                    if (albumFiles != null && albumFiles.size > 0) {
                        // Each file in the current folder is rechecked by equality with the
                        // returned list, and an empty or null list unchecks them all.
                        for (albumFile in albumFiles) {
                            if (checkedFiles == null || checkedFiles!!.size == 0) {
                                albumFile.isChecked = false
                            } else {
                                albumFile.isChecked = checkedFiles!!.contains(albumFile)
                            }
                        }
                        // The subtitle and button text are refreshed only when the current folder
                        // has files.
                        updateSubtitle()
                        updateChooseText()
                    }
                    adapter?.apply {
                        updateFiles(albumFiles)
                        notifyDataSetChanged()
                    }
                }
            }
            2 -> {
                val uri = data!!.getParcelableExtra<Parcelable>("crop_image_uri")
                if (uri is Uri) {
                    cropImageUri = uri
                    // The crop uri replaces the uri and path of the only checked file. With any
                    // other count, the uri is stored but the screen stays open.
                    if (checkedFiles!!.size == 1) {
                        checkedFiles!![0].uriString = uri.toString()
                        checkedFiles!![0].path = uri.toString()
                        val intent = Intent()
                        intent.putParcelableArrayListExtra("EXTRA_CHECKED_IMAGES", checkedFiles)
                        setResult(Activity.RESULT_OK, intent)
                        finish()
                    }
                }
            }
            8290 -> {
                // An explanation result reloads the album only for the two storage explanation
                // types; any other type does nothing here.
                val explanation = data!!.getSerializableExtra("EXTRA_EXPLANATION") as PermissionExplanationActivity.ExplanationType?
                if (explanation == PermissionExplanationActivity.ExplanationType.STORAGE_REQUIRED || explanation == PermissionExplanationActivity.ExplanationType.STORAGE_REQUIRED_DENIED) {
                    presenter?.loadAlbum(checkedFiles)
                }
            }
            else -> {
            }
        }
    }

    override fun onConfigurationChanged(configuration: Configuration) {
        super.onConfigurationChanged(configuration)
        // The first visible item is saved so the grid can return to it after the orientation swap.
        val position = layoutManager.findFirstVisibleItemPosition()
        // Landscape scrolls horizontally and portrait scrolls vertically; any other orientation
        // value throws.
        layoutManager.orientation = when (configuration.orientation) {
            Configuration.ORIENTATION_LANDSCAPE -> LinearLayoutManager.HORIZONTAL
            Configuration.ORIENTATION_PORTRAIT -> LinearLayoutManager.VERTICAL
            else -> throw AssertionError("This should not be the case.")
        }
        // Setting the adapter again makes the RecyclerView lay out all items anew in the new
        // orientation.
        recyclerView.adapter = adapter
        layoutManager.scrollToPosition(position)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.album_activity)
        ToolbarUtils.setSystemBarColors(this, resources.getColor(R.color.memo_common_bg_color))
        val intent = intent
        if (intent != null) {
            // Without the extra the selection starts empty; maxCount falls back to 9 and the size
            // limit to unlimited.
            checkedFiles = intent.getParcelableArrayListExtra<AlbumFile>("EXTRA_CHECKED_IMAGES") ?: ArrayList()
            chooseImageOnly = intent.getBooleanExtra("EXTRA_CHOOSE_IMG_ONLY", false)
            maxCount = intent.getIntExtra("EXTRA_MAX_COUNT", 9)
            needCrop = intent.getBooleanExtra("EXTRA_NEED_CROP", false)
            intent.getIntExtra("EXTRA_CROP_SHAPE", 0)
            maxCheckedSize = intent.getLongExtra("EXTRA_MAX_CHECKED_SIZE", Long.MAX_VALUE)
            // The key must match the spelling used in createIntent.
            val filters = intent.getStringArrayListExtra("EXTRA_FILER_MIMES")
            if (filters != null && !filters.isEmpty()) {
                filterMimes = com.obnevio.album.bean.MimeTypeFilter(filters)
            }
        }
        // It runs after checkedFiles and maxCount are read, because initToolbar fills in the
        // subtitle from them.
        initToolbar()
        recyclerView = findViewById<RecyclerView>(R.id.album_recycler_view)
        switchButton = findViewById<TextView>(R.id.album_footer_btn_switch)
        previewButton = findViewById<TextView>(R.id.album_footer_btn_preview)
        layoutManager = GridLayoutManager(this, spanCount)
        adapter = AlbumFileAdapter(this, spanCount)
        recyclerView.layoutManager = layoutManager
        val dividerSize = resources.getDimensionPixelSize(R.dimen.album_4_dp)
        recyclerView.addItemDecoration(Api21ItemDivider(Color.TRANSPARENT, dividerSize, dividerSize))
        recyclerView.adapter = adapter
        updateChooseText()
        switchButton.setOnClickListener(SwitchClickListener(this))
        findViewById<View>(R.id.tv_confirm).setOnClickListener(ConfirmSelectionListener(this))
        adapter?.setOnItemClickListener(FileItemClickListener(this))
        previewButton.setOnClickListener(MultiActionClickListener(this, 2))
        // It is created before the presenter, because onFoldersLoaded appends to this list.
        folders = ArrayList()
        // The presenter receives 0 when only images may be chosen and 2 otherwise, together with
        // the optional MIME filter.
        presenter = AlbumPresenter(this, this, if (!chooseImageOnly) 2 else 0, filterMimes)

        // Folders load either here or, after a storage grant, in onRequestPermissionsResult.
        if (!PermissionManager.getInstance().isGranted(Permission.STORAGE)) {
            // Permission is not granted
            PermissionManager.getInstance().requestPermission(Permission.STORAGE, this)
        } else {
            presenter?.loadAlbum(checkedFiles)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaching and clearing the presenter turns later presenter calls in this activity into
        // no-ops.
        presenter?.run {
            detach()
            presenter = null
        }
    }

    override fun onMultiWindowModeChanged(isInMultiWindowMode: Boolean, newConfig: Configuration) {
        super.onMultiWindowModeChanged(isInMultiWindowMode, newConfig)
        adapter!!.apply {
            // The new width in dp is converted to pixels for the adapter, so items are resized for
            // the window.
            setScreenWidth(DisplayUtil.dpToPx(this@AlbumActivity, newConfig.screenWidthDp.toFloat()).toFloat())
            notifyDataSetChanged()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        var explain: Intent? = null
        // Storage is checked first; a GRANTED result loads the album, and EXPLAIN or DENIED
        // prepares an explanation screen.
        val storageStatus = PermissionManager.getInstance().onPermissionResult(Permission.STORAGE, permissions, grantResults)
        when (storageStatus) {
            PermissionManager.PermissionResult.GRANTED -> {
                presenter?.loadAlbum(checkedFiles)
            }
            PermissionManager.PermissionResult.EXPLAIN ->
                explain = PermissionExplanationActivity.createIntent(this, PermissionExplanationActivity.ExplanationType.STORAGE_REQUIRED)
            PermissionManager.PermissionResult.DENIED ->
                explain = PermissionExplanationActivity.createIntent(this, PermissionExplanationActivity.ExplanationType.STORAGE_REQUIRED_DENIED)
            else -> {
            }
        }
        if (explain != null) {
            // Both explanations share PermissionExplanationActivity.REQUEST_CODE, handled in onActivityResult.
            startActivityForResult(explain, PermissionExplanationActivity.REQUEST_CODE)
            // It returns so that a storage explanation is not followed by a camera explanation
            // from the same callback.
            return
        }
        val cameraStatus = PermissionManager.getInstance().onPermissionResult(Permission.CAMERA, permissions, grantResults)
        when (cameraStatus) {
            // A camera grant retries takePhoto, which had stopped at its permission check.
            PermissionManager.PermissionResult.GRANTED -> {
                explain = null
                takePhoto()
            }
            PermissionManager.PermissionResult.EXPLAIN ->
                explain = PermissionExplanationActivity.createIntent(this, PermissionExplanationActivity.ExplanationType.CAMERA)
            PermissionManager.PermissionResult.DENIED ->
                explain = PermissionExplanationActivity.createIntent(this, PermissionExplanationActivity.ExplanationType.CAMERA_DENIED)
            else -> {
            }
        }
        if (explain != null) {
            startActivityForResult(explain, PermissionExplanationActivity.REQUEST_CODE)
        }
    }

    public override fun isPinLockable(): Boolean {
        return true
    }

    companion object {
        protected val LOGGER = AppLogger.forClass(AlbumActivity::class.java)

        @JvmStatic
        fun openPreview(activity: AlbumActivity, view: View?) {
            val checkedFiles = activity.checkedFiles
            // Nothing happens with an empty or null selection; the preview always opens at the
            // first checked file and keeps maxCount as its limit.
            if (checkedFiles != null && checkedFiles.size > 0) {
                val previewFile = PreviewFile()
                val allFiles = ArrayList<AlbumFile>()
                // allFiles is a separate list, so unchecking in preview does not shrink the list
                // being paged.
                allFiles.addAll(checkedFiles)
                previewFile.addAllFiles(allFiles)
                previewFile.addCheckedFiles(checkedFiles)
                previewFile.currentPosition = 0
                previewFile.limitCount = activity.maxCount
                val intent = Intent(activity, PreviewActivity::class.java)
                intent.putExtra("EXTRA_PREVIEW_IMAGES", previewFile)
                // Request 100 returns the edited selection to onActivityResult.
                activity.startActivityForResult(intent, 100)
            }
        }

        @JvmStatic
        fun showFolderDialog(activity: AlbumActivity) {
            // The dialog is skipped when there is a single folder and ListChecker reports all its
            // files as checked.
            if (activity.folders.size == 1 && ListChecker.isAllChecked(activity.folders[0].albumFiles)) {
                return
            }
            // The dialog is built once and reused, and it is shown only when it is not already
            // showing.
            if (activity.folderDialog == null) {
                activity.folderDialog = AlbumFolderDialog(activity, activity.folders, FolderSelectListener(activity))
            }
            if (!activity.folderDialog!!.isShowing) {
                activity.folderDialog!!.show()
                // The system bar colours are set again after showing the dialog.
                ToolbarUtils.setSystemBarColors(activity, activity.resources.getColor(R.color.memo_common_bg_color))
            }
        }

        @JvmStatic
        fun confirmSelection(activity: AlbumActivity) {
            // Checks run in this order: an empty selection gives a toast, more than maxCount gives
            // a toast, a lone pick that still needs cropping opens the crop screen, and anything
            // else passes the size check and returns. Example: with maxCount 9 and 10 checked
            // files, only the toast is shown.
            if (activity.checkedFiles?.size ?: 0 > 0) {
                if (activity.checkedFiles!!.size > activity.maxCount) {
                    ToastUtils.showToastText(activity.getString(R.string.album_toast_over_max, activity.maxCount), Toast.LENGTH_LONG)
                } else if (activity.checkedFiles?.size == 1 && activity.needCrop && activity.cropImageUri == null) {
                    val imageUriStr = activity.checkedFiles!![0].uriString
                    val cropPhotoIntent = Intent(activity, CropPhotoActivity::class.java)
                    cropPhotoIntent.putExtra("image_uri", imageUriStr)
                    activity.startActivityForResult(cropPhotoIntent, 2)
                } else {
                    // An extra size of 0 checks the current selection alone against the limit.
                    if (activity.checkSizeLimit(0)) {
                        val data = Intent()
                        data.putParcelableArrayListExtra("EXTRA_CHECKED_IMAGES", activity.checkedFiles)
                        activity.setResult(Activity.RESULT_OK, data)
                        activity.finish()
                    }
                }
            } else {
                ToastUtils.showToast(R.string.ocr_toast_please_select_one_item)
            }
        }

        @JvmStatic
        fun refreshSelectionViews(activity: AlbumActivity) {
            activity.updateSubtitle()
            activity.updateChooseText()
        }

        @JvmStatic
        fun onFolderSelected(activity: AlbumActivity, position: Int) {
            ToolbarUtils.setSystemBarColors(activity, activity.resources.getColor(R.color.memo_common_bg_color))
            // The stored index is what the preview branch later uses to refresh checks.
            activity.currentFolderIndex = position
            // An empty folder list leaves the screen unchanged; otherwise position must be a valid
            // index into folders.
            activity.folders.takeIf { it.size != 0 }?.let {
                val folder = it[position]
                activity.switchButton.text = folder.name
                activity.adapter?.apply {
                    updateFiles(folder.albumFiles)
                    notifyDataSetChanged()
                    // The grid scrolls to the top so the new folder starts at its first file.
                    activity.recyclerView.scrollToPosition(0)
                }
            }
        }

        @JvmStatic
        fun createIntent(activity: Activity,
                             checkedFiles: ArrayList<AlbumFile>?,
                             maxCount: Int,
                             needCrop: Boolean,
                             cropShape: Int,
                             chooseImgOnly: Boolean,
                             maxCheckedSize: Long,
                             filterMimes: ArrayList<String>?): Intent {
            // Builds the launch intent with the same extra keys that onCreate reads.
            val intent = Intent(activity, AlbumActivity::class.java)
            // A null list is left out, and onCreate then starts with an empty selection.
            checkedFiles?.let { intent.putParcelableArrayListExtra("EXTRA_CHECKED_IMAGES", it) }
            intent.putExtra("EXTRA_MAX_COUNT", maxCount)
            intent.putExtra("EXTRA_NEED_CROP", needCrop)
            intent.putExtra("EXTRA_CROP_SHAPE", cropShape)
            intent.putExtra("EXTRA_MAX_CHECKED_SIZE", maxCheckedSize)
            intent.putExtra("EXTRA_CHOOSE_IMG_ONLY", chooseImgOnly)
            // A null or empty filter list is left out, so no MIME filter is applied.
            if (filterMimes?.isEmpty() == false) {
                intent.putStringArrayListExtra("EXTRA_FILER_MIMES", filterMimes)
            }
            return intent
        }
    }
}
