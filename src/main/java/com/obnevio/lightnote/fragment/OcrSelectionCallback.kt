/*
 * Connects drag selection to the OCR result adapter. Each dragged range from start to end is set
 * to isSelected in the adapter, and then the fragment refreshes its apply button. The drag
 * processor reads the current selection through the adapter's selectedPositions.
 */
package com.obnevio.lightnote.fragment

import com.obnevio.lightnote.adapter.OcrTextItemResultAdapter
import com.obnevio.lightnote.widget.dragselect.v2.DragSelectRangeProcessor

class OcrSelectionCallback internal constructor(
    private val fragment: BaseMemoEditorFragment,
    private val adapter: OcrTextItemResultAdapter,
) : DragSelectRangeProcessor.DragSelectListener {
    override fun onDragSelectRange(
        start: Int,
        end: Int,
        isSelected: Boolean,
        isFine: Boolean,
    ) {
        adapter.setRangeSelected(start, end, isSelected)
        fragment.updateApplyButton()
    }

    override fun getSelectedIndices(): MutableSet<Int> {
        return adapter.selectedPositions
    }
}
