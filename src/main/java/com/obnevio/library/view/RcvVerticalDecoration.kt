package com.obnevio.library.view

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** Space around the rows of a vertical list: left and right of each row, and between rows. */
class RcvVerticalDecoration(private val horizontal: Int, private val vertical: Int) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val first = parent.getChildAdapterPosition(view) == 0
        outRect.set(horizontal, if (first) vertical else 0, horizontal, vertical)
    }
}
