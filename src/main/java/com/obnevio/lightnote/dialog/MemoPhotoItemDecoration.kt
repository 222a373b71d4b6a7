/*
 * Spaces photo items that are counted in groups of four.
 */
package com.obnevio.lightnote.dialog

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.obnevio.lightnote.widget.calendar.dpToPx

class MemoPhotoItemDecoration() : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        // Positions 0, 4, 8 and so on get no left gap, while all others get 6 dp on the left.
        // Every item gets 6 dp on top.
        val position = parent.getChildAdapterPosition(view) % 4
        val space = 6
        if (position != 0) outRect.left = space.dpToPx()
        outRect.top = space.dpToPx()
    }
}
