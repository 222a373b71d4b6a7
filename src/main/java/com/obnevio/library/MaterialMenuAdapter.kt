/*
 * Feeds the rows of a material's more-options popup: each string in items becomes one row, and its
 * text colour marks whether that action is available for material. Rows are told apart by
 * comparing their text with localized string resources. Only the download and export rows can be
 * greyed, and every other row gets the normal colour.
 */
package com.obnevio.library

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.evernote.Evernote
import com.obnevio.c2t.isC2tAvailable
import com.obnevio.library.bean.Material
import com.obnevio.lightnote.R
import filetype.isRestrictedExtension
import filetype.isUnsupportedExtension
import com.obnevio.library.constants.SyncState
import app.util.AppUtils

class MaterialMenuAdapter(
    private val items: Array<String>,
    private val fragment: MyLibraryFragment,
    anchorView: View,
    private val material: Material
) : BaseAdapter() {
    override fun getCount(): Int = items.size

    /**
     * Returns the index itself as the item, so a row's label is reached through items or the row
     * view, not through getItem.
     */
    override fun getItem(position: Int): Any = position

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // Reuses a recycled row when one is given; otherwise it inflates
        // library_more_popup_list_item without attaching it, because the list attaches rows
        // itself.
        val view = convertView ?: LayoutInflater.from(parent.context)
            .inflate(R.layout.library_more_popup_list_item, parent, false)
        // Text and colour are set only when the row's root view is a TextView; any other root is
        // returned unchanged.
        if (view is TextView) {
            view.text = items[position]
            with(view) {
                when (text) {
                    // The row text is compared with the resource string on every call, so the
                    // match follows the current locale.
                    Evernote.getEvernoteApplicationContext().getString(R.string.library_download_material) -> {
                        // Download is greyed when indexMap already holds this materialId or the
                        // file is local. Otherwise it is shown in the normal colour.
                        if (fragment.indexMap.containsKey(material.materialId) || material.hasLocalFile) {
                            AppUtils.setTextColorRes(this, R.color.yxcommon_day_33000000_1)
                        } else {
                            AppUtils.setTextColorRes(this, R.color.yxcommon_day_ff000000_1)
                        }
                    }

                    Evernote.getEvernoteApplicationContext().getString(R.string.export_material_to_et) -> {
                        // Export is only offered for synced materials whose extension is not excluded
                        val exportable = isC2tAvailable() &&
                            material.syncState == SyncState.SUCCESS.id &&
                            !(material.extension ?: "").isRestrictedExtension() &&
                            !(material.extension ?: "").isUnsupportedExtension()
                        // Exportable rows get the normal colour and others the faded one. For
                        // example, a synced material with a restricted extension is greyed.
                        AppUtils.setTextColorRes(
                            this, if (exportable) R.color.yxcommon_day_ff000000_1
                            else R.color.yxcommon_day_33000000_1
                        )
                    }
                    else -> {
                        // Every other label is reset to the normal colour, which also clears a
                        // grey left on a recycled row.
                        AppUtils.setTextColorRes(this, R.color.yxcommon_day_ff000000_1)
                    }
                }
            }
        }
        return view
    }
}
