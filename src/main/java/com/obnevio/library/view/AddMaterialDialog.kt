/*
 * Fills a ShareBaseDialog with one text row per AddMaterialType value, in the enum's declaration
 * order. A tap on a row dismisses the dialog and then calls the listener with the tapped view and
 * its type.
 */
package com.obnevio.library.view

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.obnevio.lightnote.R
import com.obnevio.share.dialog.ShareBaseDialog
import librarytype.AddMaterialType

/** The sheet of ways to add a material; a choice closes it and goes to the listener. */
class AddMaterialDialog(activity: Activity, private val listener: OnAddTypeSelectedListener) : ShareBaseDialog(activity) {

    interface OnAddTypeSelectedListener {
        fun onTypeSelected(v: View, type: AddMaterialType)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.library_add_material_dialog)
        val list = findViewById<LinearLayout>(R.id.library_add_material_list)
        for (type in AddMaterialType.values()) {
            // Inflated against list without attaching, so the row gets the list's layout params;
            // it is added to the list below.
            val item = layoutInflater.inflate(R.layout.library_add_material_item, list, false) as TextView
            item.setText(type.titleRes)
            item.setOnClickListener {
                // dismiss runs first, so the sheet is already closing when the listener runs.
                dismiss()
                listener.onTypeSelected(it, type)
            }
            list.addView(item)
        }
    }
}
