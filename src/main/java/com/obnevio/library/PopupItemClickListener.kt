/*
 * Handles a tap on one row of a material's more-options popup. It closes the popup, then matches
 * the row's text against localized strings to pick the action for material. The download row uses
 * the same indexMap and local-file check that MaterialMenuAdapter uses for greying, so a greyed
 * download row does nothing here. The actions call back into MyLibraryFragment to start downloads,
 * dialogs and activities.
 */
package com.obnevio.library

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.AdapterView
import android.widget.ListPopupWindow
import android.widget.TextView
import com.evernote.Evernote
import com.evernote.client.tracker.AnalyticsTracker
import com.evernote.util.ToastUtils
import com.obnevio.c2t.EverTeamExporter
import com.obnevio.c2t.trackC2tEvent
import com.obnevio.library.bean.Material
import com.obnevio.lightnote.R
import library.material.MaterialSelection
import java.io.File
import java.util.ArrayList

internal class PopupItemClickListener(
    private val window: ListPopupWindow,
    private val fragment: MyLibraryFragment,
    anchorView: View,
    private val material: Material
) : AdapterView.OnItemClickListener {
    /**
     * menu 中存一份material，目前点击一个 就会删掉 popwind.
     */
    override fun onItemClick(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
        window.dismiss()
        // Only a TextView row has a label to match; for any other view, the tap has no effect
        // beyond closing the popup.
        if (view is TextView) {
            with(view.text) {
                when (this) {
                    EverTeamExporter.getStringResource(R.string.library_create_note_with_material) -> {
                        // Creating a note needs the file on disk; without it, the user is asked to
                        // download first.
                        if (!material.hasLocalFile) {
                            ToastUtils.showToast(R.string.library_tips_please_dowload)
                        } else {
                            val data: ArrayList<String> = ArrayList()
                            // A missing id is sent as an empty string, so the list always holds
                            // exactly one entry.
                            data.add(material.materialId ?: "")
                            // The intent passes the local file as EXTRA_STREAM and the id list
                            // under EXTRA_LOCAL_ONLY, together with the mime type and full name
                            // for the attachment. It also grants read access to the file URI.
                            val intent = Intent("com.obnevio.action.CREATE_NEW_NOTE")
                            val file = File(material.localFilePath)
                            val uris = arrayOf(Uri.fromFile(file))
                            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, arrayListOf(*uris))
                            intent.putStringArrayListExtra(Intent.EXTRA_LOCAL_ONLY, data)
                            intent.putExtra("NEW_NOTE_SKIP_VIEW_MODE", true)
                            intent.putExtra("ATTACHMENT_MIME", material.mime)
                            intent.putExtra("ATTACHMENT_TITLE", material.fullName)
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                            fragment.startActivity(intent)
                        }
                    }
                    EverTeamExporter.getStringResource(R.string.library_download_material) -> {
                        AnalyticsTracker.trackEvent("Library", "more_options", "download_material", null)
                        // A download starts only when the file is not local and indexMap has no
                        // entry for this id, so a tap while the id is in indexMap does nothing.
                        if (!material.hasLocalFile && !fragment.indexMap.containsKey(material.materialId)) {
                            // The position is null when the fragment has no materialAdapter.
                            fragment.updateDownloadProgress(
                                material,
                                fragment.materialAdapter?.findPosition(material.materialId)
                            )
                        }
                    }
                    EverTeamExporter.getStringResource(R.string.export_material_to_et) -> {
                        trackC2tEvent("material_list_menu", "click_export_material")
                        // Export starts only when canExportMaterial allows it; otherwise the tap
                        // is only logged.
                        if (EverTeamExporter.canExportMaterial(material)) {
                            EverTeamExporter.startExportFlow(
                                fragment.getHostActivity(),
                                3,
                                material.materialId
                            )
                        }
                    }
                    EverTeamExporter.getStringResource(R.string.library_detail_info) -> {
                        AnalyticsTracker.trackEvent("Library", "material_details", "", null)
                        // Details need the local file. Without it, the tap starts
                        // updateDownloadProgress instead of opening MaterialDetailActivity, and
                        // unlike the download row it does not check indexMap.
                        if (!material.hasLocalFile) {
                            fragment.updateDownloadProgress(
                                material,
                                fragment.materialAdapter?.findPosition(material.materialId)
                            )
                        } else {
                            // Selection mode is switched off before the detail screen opens with
                            // the material in EXTRA_MATERIAL_INFO.
                            MaterialSelection.isSelectionMode = false
                            val intent = Intent()
                            intent.putExtra("EXTRA_MATERIAL_INFO", material)
                            intent.setClass(Evernote.getEvernoteApplicationContext(), MaterialDetailActivity::class.java)
                            fragment.startActivity(intent)
                        }
                    }
                    EverTeamExporter.getStringResource(R.string.library_delete_material) -> {
                        AnalyticsTracker.trackEvent("Library", "delete_material", "", null)
                        // Deletion is handed to the fragment's delete dialog as a one-element
                        // mutable list.
                        fragment.showDeleteDialog(false, mutableListOf(material))
                    }
                    EverTeamExporter.getStringResource(R.string.audio_transcribe) -> {
                    }
                }
            }
        }

    }
}
