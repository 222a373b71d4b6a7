/*
 * Shifts the item offsets of views tagged as grid items by horizontalOffset; other views get no
 * offset.
 */
package com.obnevio.library

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * 素材筛选对应的item偏移量
 */
class FilterFileDecoration(private val fragment: MyLibraryFragment, private val horizontalOffset: Int) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        if (view.tag == MyLibraryFragment.VIEW_TYPE_GRID) {
            // Rect.offset adds horizontalOffset to both left and right.
            outRect.offset(horizontalOffset, 0)
        }
    }

}
