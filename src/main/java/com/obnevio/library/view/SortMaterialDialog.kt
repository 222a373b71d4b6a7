/*
 * Lists every LibrarySortOrder, in declaration order, as rows, reusing the add-material dialog's
 * layouts, and marks as selected the row equal to the order given at construction. A tap dismisses
 * the dialog and then reports the chosen order with its view.
 */
package com.obnevio.library.view

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.obnevio.lightnote.R
import com.obnevio.share.dialog.ShareBaseDialog
import library.material.LibrarySortOrder

/** The sheet of sort orders, the current one marked; a choice closes it and goes to the listener. */
class SortMaterialDialog(
    activity: Activity,
    private val current: LibrarySortOrder,
    private val listener: OnSortSelectedListener
) : ShareBaseDialog(activity) {

    interface OnSortSelectedListener {
        fun onSortSelected(view: View, sortOrder: LibrarySortOrder)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Same layout and ids as AddMaterialDialog; only the rows' text and selected state differ.
        setContentView(R.layout.library_add_material_dialog)
        val list = findViewById<LinearLayout>(R.id.library_add_material_list)
        for (order in LibrarySortOrder.values()) {
            val item = layoutInflater.inflate(R.layout.library_add_material_item, list, false) as TextView
            item.setText(order.resId)
            // Only the selected state is set here; how a selected row looks comes from the row
            // layout. When current is one of the values, exactly one row is marked.
            item.isSelected = order == current
            item.setOnClickListener {
                dismiss()
                // Reported even when the chosen order is the current one.
                listener.onSortSelected(it, order)
            }
            list.addView(item)
        }
    }
}
