/*
 * Hides the fragment's overlay while the list scrolls and shows it again once scrolling stops,
 * except in edit or search mode.
 */
package com.obnevio.library

import androidx.recyclerview.widget.RecyclerView

/**
 * 素材库列表滚动监听
 */
class LibraryScrollListener(private val fragment: MyLibraryFragment) : RecyclerView.OnScrollListener() {
    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        // Either mode leaves the overlay untouched.
        if (!(fragment.isEditMode || fragment.isSearchMode)) {
            //滚动停止时显示，滚动中隐藏
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                fragment.showOverlay()
            } else {
                fragment.hideOverlay()
            }
        }
    }

    /**
     * Scroll deltas are not used.
     */
    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
    }
}
