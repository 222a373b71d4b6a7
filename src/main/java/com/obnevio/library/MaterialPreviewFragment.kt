/*
 * Shows one Material taken from the host activity's intent and offers menu actions on it. onCreate
 * reads the material. onCreateView binds the views and calls initTitleAndPermission, which sets
 * the title, may request storage permission and calls showPreview; a granted permission result
 * calls showPreview again. showPreview picks one of two image views by file extension. The menu
 * enables export only for synced materials with allowed extensions. While selection mode is on,
 * onResume reloads the material from MaterialRepository, disposing any earlier subscription first
 * and again in onDestroyView.
 */
package com.obnevio.library

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Toast

import androidx.lifecycle.lifecycleScope

import com.bumptech.glide.Glide
import com.davemorrissey.labs.subscaleview.ImageSource
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView
import com.evernote.AppComponent
import com.evernote.Evernote
import com.evernote.android.permission.Permission
import com.evernote.android.permission.PermissionManager
import com.evernote.client.tracker.AnalyticsTracker
import com.evernote.messages.PermissionExplanationActivity
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.ui.helper.ENAlertDialogBuilder
import com.evernote.util.Global
import com.evernote.util.ToastUtils
import com.evernote.util.ToolbarUtils
import com.obnevio.c2t.EverTeamExporter
import com.obnevio.c2t.isC2tAvailable
import com.obnevio.c2t.trackC2tEvent
import com.obnevio.library.bean.Material
import com.obnevio.lightnote.R
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.toBitmap
import component.ComponentRegistry
import filetype.isRestrictedExtension
import filetype.isUnsupportedExtension
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import kotlinx.coroutines.launch
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.info
import app.material.MaterialRepository
import library.material.MaterialSelection
import app.sharing.SharingIntentHelper
import com.obnevio.library.constants.SyncState
import java.io.File

/**
 * 素材预览界面
 */
class MaterialPreviewFragment : EvernoteFragment(), AnkoLogger {
    override fun getFragmentName(): String = GA_NAME

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The extra is cast to a non-null Material, so the activity is expected to be started with
        // this key set; the detail action below forwards the material under the same key.
        material = activity?.intent?.getSerializableExtra("EXTRA_MATERIAL_INFO") as Material
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val parentView = inflater.inflate(R.layout.library_material_preview, container, false)
        setToolbar(parentView.findViewById(R.id.toolbar))
        previewImageView = parentView.findViewById(R.id.preview_img)
        commonImageView = parentView.findViewById(R.id.preview_common_img)
        videoPlayView = parentView.findViewById(R.id.preview_video_play)
        // Tapping the play overlay hands the local file to an external viewer. The file URI is
        // attached through the file-sharing component for the current account, with read access
        // and a video MIME type. The intent is started only if some activity can resolve it;
        // otherwise a not-supported toast is shown.
        videoPlayView?.setOnClickListener {
            lifecycleScope.launch {
                val path = material?.localFilePath!!
                val uri = Uri.fromFile(File(path))
                val intent = Intent(Intent.ACTION_VIEW)
                ComponentRegistry.getComponent(this@MaterialPreviewFragment, AppComponent::class.java).getFileSharing().attachToIntent(intent, Global.accountManager().account.userId, uri, SharingIntentHelper.AccessMode.READ, "video/*")

                if (intent.resolveActivity(requireActivity().packageManager) == null) {
                    ToastUtils.showToast(R.string.library_video_notsupport)
                } else {
                    startActivity(intent)
                    AnalyticsTracker.trackEvent("Library", "play_video", "", null)
                }
            }
        }
        initTitleAndPermission()
        return parentView
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // parseResult maps the raw arrays to a result for the storage permission only. GRANTED
        // redraws the preview now that files are readable, EXPLAIN and DENIED open the explanation
        // screen with different types, and any other result is ignored.
        when (PermissionManager.getInstance().parseResult(Permission.STORAGE, permissions, grantResults)) {
            PermissionManager.PermissionResult.GRANTED -> showPreview()
            PermissionManager.PermissionResult.EXPLAIN -> PermissionExplanationActivity.showExplanation(this, PermissionExplanationActivity.ExplanationType.STORAGE_REQUIRED)
            PermissionManager.PermissionResult.DENIED -> PermissionExplanationActivity.showExplanation(this, PermissionExplanationActivity.ExplanationType.STORAGE_REQUIRED_DENIED)
            else -> {
            }
        }
    }

    /**
     * Called from onCreateView and again after each reload in onResume, so the title follows the
     * current material.
     */
    private fun initTitleAndPermission() {
        (mActivity as EvernoteFragmentActivity).setTitle(material?.name)
        if (!PermissionManager.getInstance().hasPermission(Permission.STORAGE)) {
            PermissionManager.getInstance().requestPermission(Permission.STORAGE, mActivity)
        }
        // The preview is drawn right away whether or not the request above is still pending;
        // onRequestPermissionsResult draws it again once the permission is granted.
        showPreview()
    }

    /**
     * Chooses the view by the extension, compared case-insensitively, in a fixed order where the
     * first match returns: the two Glide-handled image types, then any other image type from
     * SqlTextHelper, then any video type from InfoLogHelper, and finally a generic icon. A null
     * extension is replaced by an empty string so no comparison sees null.
     */
    private fun showPreview() {
        val extension = material?.extension ?: ""
        val isGlideType3 = app.text.SqlTextHelper.imageExtension(3).equals(extension, true)
        val isGlideType2 = app.text.SqlTextHelper.imageExtension(2).equals(extension, true)
        // Checked before the broader image-type list so these two extensions are shown by Glide in
        // the plain ImageView instead of the scaling view.
        if (isGlideType3 || isGlideType2) {
            commonImageView?.visibility = View.GONE
            previewImageView?.visibility = View.VISIBLE
            Glide.with(this).load(File(material?.localFilePath)).into(previewImageView!!)
            return
        }

        val isScaleImageType = app.text.SqlTextHelper.imageExtensionValues().any { extension.equals(app.text.SqlTextHelper.imageExtension(it), true) }
        if (isScaleImageType) {
            // Without a local path nothing is set, but the method still returns, so the icon
            // fallback is not used and both views keep their previous visibility.
            if (material?.localFilePath != null) {
                previewImageView?.visibility = View.GONE
                commonImageView?.visibility = View.VISIBLE
                commonImageView?.setImage(ImageSource.uri(material!!.localFilePath!!))
            }
            return
        }

        val isVideoType = app.text.InfoLogHelper.videoExtensionValues().any { extension.equals(app.text.InfoLogHelper.videoExtension(it), true) }
        // A video shows a Glide-decoded frame of the file in the plain ImageView and reveals the
        // play overlay, whose click listener opens the file externally.
        if (isVideoType) {
            previewImageView?.visibility = View.VISIBLE
            commonImageView?.visibility = View.GONE
            videoPlayView?.visibility = View.VISIBLE
            Glide.with(this)
                    .load(File(material?.localFilePath!!))
                    .into(previewImageView!!)
            return
        }

        // Fallback for any other extension: the scaling view shows a bitmap of the type icon, and
        // a resource id of 0 or less means no image is set.
        previewImageView?.visibility = View.GONE
        commonImageView?.visibility = View.VISIBLE
        val previewRes = MaterialSelection.getIconForExtension(extension)
        if (previewRes > 0) {
            commonImageView?.setImage(ImageSource.bitmap(ContextCompat.getDrawable(requireContext(), previewRes)!!.toBitmap()))
        }
    }

    /**
     * Download is always shown disabled. Export is visible only when the export feature is
     * available. It is then enabled only if the material exists, its sync state equals
     * SyncState.SUCCESS.id, and its extension, with null treated as empty, is neither restricted
     * nor unsupported. For example, a synced file with a restricted extension shows the item
     * greyed out.
     */
    override fun prepareOptionsMenu(menu: Menu?) {
        if (menu == null) return
        val menuItems = ToolbarUtils.getMenuItems(menu)
        for (item in menuItems) {
            when (item.itemId) {
                R.id.download -> {
                    item.isEnabled = false
                }
                R.id.export_material_to_et -> {
                    item.isVisible = isC2tAvailable()
                    if (item.isVisible) {
                        // 同步成功，且扩展名允许导出
                        val materialTemp = material
                        item.isEnabled = (isC2tAvailable()
                                && materialTemp != null
                                && materialTemp.syncState == SyncState.SUCCESS.id
                                && !((materialTemp.extension ?: "").isRestrictedExtension()
                                || (materialTemp.extension ?: "").isUnsupportedExtension()))
                    }
                }
            }
        }
    }

    override fun getOptionMenuResId(): Int = R.menu.material_preview_menu

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The confirm listener receives both the fragment and the material, so the deletion
            // itself happens outside this method. The event is tracked even when material is null
            // and no dialog appears.
            R.id.delete -> {
                material?.run {
                    ENAlertDialogBuilder(requireContext())
                            .setTitle(R.string.library_delete_title)
                            .setMessage(R.string.library_delete_message)
                            .setPositiveButton(R.string.confirm, MaterialPreviewConfirmListener(this@MaterialPreviewFragment, this))
                            .setNegativeButton(R.string.cancel, DismissClickListener)
                            .setOnCancelListener(NoOpCancelListener)
                            .create()
                            .show()
                }
                AnalyticsTracker.trackEvent("Library", "more_options", "delete_material", null)
                return true
            }
            // Only tracked here, since prepareOptionsMenu disables this item.
            R.id.download -> {
                AnalyticsTracker.trackEvent("Library", "more_options", "download_material", null)
                return true
            }
            R.id.create_note -> {
                // A material known to have no local file gets a download hint. Otherwise a
                // new-note intent is started with the local file URI as its stream extra, plus
                // new-task and read-grant flags.
                if (material != null && !material!!.hasLocalFile) {
                    Toast.makeText(context, R.string.library_tips_please_dowload, Toast.LENGTH_SHORT).show()
                } else {
                    Intent("com.obnevio.action.CREATE_NEW_NOTE").apply {
                        putParcelableArrayListExtra(Intent.EXTRA_STREAM, arrayListOf<Uri>(Uri.fromFile(File(material?.localFilePath))))
                        putExtra("NEW_NOTE_SKIP_VIEW_MODE", true)
                        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    }.let {
                        mActivity.startActivity(it)
                    }
                }
                return true
            }
            R.id.export_material_to_et -> {
                trackC2tEvent("material_menu", "click_export_material")
                EverTeamExporter.startExportFlow(activity, 3, material?.materialId)
                return true
            }
            R.id.detail_info -> {
                // Forwards the same serializable material under the key this fragment reads in
                // onCreate.
                material?.let {
                    Intent().apply {
                        putExtra("EXTRA_MATERIAL_INFO", it)
                        setClass(Evernote.getEvernoteApplicationContext(), MaterialDetailActivity::class.java)
                    }.run {
                        startActivity(this)
                    }
                }
                AnalyticsTracker.trackEvent("Library", "material_details", "", null)
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        info { "onResume shouldRefreshData = ${MaterialSelection.isSelectionMode}, this = $this" }
        super.onResume()
        // Only while selection mode is on, the material is reloaded by id on every resume. The
        // previous subscription is disposed first so only the newest reload updates the fragment.
        // The first result replaces material; if it is null the activity is finished, otherwise
        // the title and preview are refreshed.
        if (MaterialSelection.isSelectionMode) {
            material?.materialId?.let { materialId ->
                reloadDisposable?.dispose()
                reloadDisposable = MaterialRepository.loadMaterial(materialId).observeOn(AndroidSchedulers.mainThread()).subscribe { result ->
                    material = result.first()
                    if (material == null) {
                        finishActivity()
                    } else {
                        initTitleAndPermission()
                    }
                }
            }
        }
    }

    override fun getDialogId(): Int = 6525

    /**
     * Disposing here stops a pending reload from touching the views after they are gone.
     */
    override fun onDestroyView() {
        reloadDisposable?.dispose()
        reloadDisposable = null
        super.onDestroyView()
    }

    private val GA_NAME: String = MaterialPreviewFragment::class.java.simpleName

    private var previewImageView: ImageView? = null

    /**
     * Scaling view used both for image types outside the two Glide ones and for the fallback icon
     * bitmap.
     */
    private var commonImageView: SubsamplingScaleImageView? = null

    private var videoPlayView: ImageView? = null

    /**
     * Holds the latest onResume reload so it can be replaced or disposed.
     */
    private var reloadDisposable: Disposable? = null

    /**
     * Set in onCreate and replaced by each onResume reload. The preview and menu logic reads it at
     * call time, so a reload changes what later actions act on.
     */
    internal var material: Material? = null
}
