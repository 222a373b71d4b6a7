/*
 * Shows one Material's name, mime, formatted size and creation and update dates, using the
 * device's medium date format. The companion's initFromIntent must set the material before
 * onCreateView runs. With no material, the layout is returned with its fields unfilled.
 */
package com.obnevio.library

import android.content.Intent
import android.os.Bundle
import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.evernote.ui.EvernoteFragment
import com.obnevio.library.bean.Material
import com.obnevio.lightnote.R
import library.material.MaterialSelection
import java.util.Date

/** The facts of one material: its name, type, size and when it was added and changed. */
class MaterialDetailFragment : EvernoteFragment() {

    /**
     * Set only through initFromIntent; while it is null, onCreateView fills in nothing.
     */
    private var material: Material? = null

    override fun getFragmentName(): String = "MaterialDetailFragment"

    override fun getDialogId(): Int = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.library_material_detail, container, false)
        // Copied into a local so that the rest of the method reads a non-null value even though
        // the field is mutable.
        val material = material ?: return view
        val format = DateFormat.getMediumDateFormat(inflater.context)
        view.findViewById<TextView>(R.id.material_detail_name).text = material.fullName
        view.findViewById<TextView>(R.id.material_detail_type).text = material.mime
        view.findViewById<TextView>(R.id.material_detail_size).text =
            MaterialSelection.formatFileSize(inflater.context, material.resourceSize)
        // createTime and updateTime go to Date as milliseconds since the epoch.
        view.findViewById<TextView>(R.id.material_detail_created).text = format.format(Date(material.createTime))
        view.findViewById<TextView>(R.id.material_detail_updated).text = format.format(Date(material.updateTime))
        return view
    }

    companion object {
        /** Takes the material that the intent carries under EXTRA_MATERIAL_INFO. */
        fun initFromIntent(fragment: MaterialDetailFragment, intent: Intent) {
            // A missing extra gives null, which the nullable cast allows; an extra of another type
            // throws ClassCastException.
            fragment.material = intent.getSerializableExtra("EXTRA_MATERIAL_INFO") as Material?
        }
    }
}
