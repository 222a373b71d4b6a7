/*
 * Turns a row click into a selection. A click on the already selected position is ignored.
 * Otherwise default-based highlighting stops, the position is recorded, all rows redraw and the
 * listener receives the item.
 */
package com.obnevio.mine.adapter

import android.view.View

internal class MaterialItemClickListener(private val adapter: ChooseMaterialAdapter, private val position: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        if (adapter.selectedPosition != position) {
            adapter.selectable = false
            adapter.selectedPosition = position
            adapter.notifyDataSetChanged()
            adapter.listener?.run {
                onMaterialClick(view, position, adapter.items?.get(position))
            }
        }
    }
}
