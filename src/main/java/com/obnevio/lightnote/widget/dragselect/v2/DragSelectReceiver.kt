package com.obnevio.lightnote.widget.dragselect.v2

/**
 * Turns a drag over a list into selections. Mode 1 selects what the drag covers; mode 2 toggles it
 * and puts back what the drag leaves; mode 3 selects, or clears when the first item was selected;
 * mode 4 does as 3 and puts back what the drag leaves.
 */
class DragSelectReceiver(private val listener: DragSelectRangeProcessor.DragSelectListener) {
    private var mode = 1
    private var original: Set<Int> = emptySet()
    private var firstSelected = false

    fun setMode(mode: Int) {
        this.mode = mode
    }

    fun onSelectionStarted(start: Int) {
        original = HashSet(listener.getSelectedIndices())
        firstSelected = start in original
        apply(start)
    }

    /** The drag now covers from..to (either order), after covering lastFrom..lastTo. */
    fun onSelectionChanged(lastFrom: Int, lastTo: Int, from: Int, to: Int) {
        val now = minOf(from, to)..maxOf(from, to)
        for (i in minOf(lastFrom, lastTo)..maxOf(lastFrom, lastTo)) {
            if (i !in now && (mode == 2 || mode == 4)) {
                listener.onDragSelectRange(i, i, i in original, true)
            }
        }
        for (i in now) {
            apply(i)
        }
    }

    private fun apply(position: Int) {
        val selected = when (mode) {
            2 -> position !in original
            3, 4 -> !firstSelected
            else -> true
        }
        listener.onDragSelectRange(position, position, selected, true)
    }
}
