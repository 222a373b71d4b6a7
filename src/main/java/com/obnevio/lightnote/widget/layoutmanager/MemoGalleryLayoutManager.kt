/*
 * Lays out every item in one pass, with no recycling or scrolling, on a grid of columnCount
 * columns. Item 0 fills a 2×2 block, and items 1 and 2 stack in the column to its right. Cell size
 * is each child's decorated measured width divided by columnCount, so a child measuring the full
 * row width gives cells one third of that row.
 */
package com.obnevio.lightnote.widget.layoutmanager

import androidx.recyclerview.widget.RecyclerView

class MemoGalleryLayoutManager : RecyclerView.LayoutManager() {

    private var columnCount = 3 /*列数*/

    override fun generateDefaultLayoutParams(): RecyclerView.LayoutParams {
        return RecyclerView.LayoutParams(
            RecyclerView.LayoutParams.WRAP_CONTENT,
            RecyclerView.LayoutParams.WRAP_CONTENT
        )
    }

    override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
        // Scrapping all attached views first means each layout pass re-adds every item from
        // scratch.
        detachAndScrapAttachedViews(recycler)

        val itemCount = state.itemCount
        var offsetX = 0
        var offsetY = 0

        for (i in 0 until itemCount) {
            val view = recycler.getViewForPosition(i)
            addView(view)

            measureChildWithMargins(view, 0, 0)
            val itemWidth: Int = getDecoratedMeasuredWidth(view) / columnCount /*最终展示的itemWidth*/
            var right: Int = offsetX + if (i == 0) itemWidth * 2 else itemWidth
            var bottom: Int = offsetY + if (i == 0) itemWidth * 2 else itemWidth

            layoutDecoratedWithMargins(view, offsetX, offsetY, right, bottom)

            /*更新下一个子view的偏移量*/
            if (i == 1 || i ==2) {
                offsetX = if (i==1) right - itemWidth else 0
                offsetY = bottom
            } else {
                if (i != 0 && (i + 1) % columnCount == 0) {
                    offsetX = 0
                    offsetY = bottom
                } else {
                    offsetX = right
                }
            }
        }
    }


    /**
     * Auto-measure lets the RecyclerView size itself from the children this layout places,
     * including when it wraps its content.
     */
    override fun isAutoMeasureEnabled(): Boolean {
        return true
    }

    override fun canScrollHorizontally(): Boolean {
        return false
    }

    override fun canScrollVertically(): Boolean {
        return false
    }
}
