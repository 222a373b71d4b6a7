package com.obnevio.lightnote.widget.dragselect.v2

/**
 * What a drag selection works on: the listener that selects or clears a range of items and
 * tells which items are selected now.
 */
object DragSelectRangeProcessor {
    interface DragSelectListener {
        fun onDragSelectRange(start: Int, end: Int, isSelected: Boolean, isFine: Boolean)

        fun getSelectedIndices(): MutableSet<Int>
    }
}
