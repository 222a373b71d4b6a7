/*
 * Handles taps and long presses on OCR result rows. A tap toggles that row's selection in the
 * adapter and then has the fragment refresh its apply button. A long press starts drag selection
 * from that row and returns true, which consumes the event.
 */
package com.obnevio.lightnote.fragment

import android.view.View
import com.obnevio.lightnote.adapter.ItemClickListener
import com.obnevio.lightnote.adapter.OcrTextItemResultAdapter
import com.obnevio.lightnote.widget.dragselect.DragSelectTouchListener

class OcrItemClickListener internal constructor(
    private val fragment: BaseMemoEditorFragment,
    private val adapter: OcrTextItemResultAdapter,
    private val listener: DragSelectTouchListener,
) : ItemClickListener {
    override fun onItemClick(view: View, position: Int) {
        adapter.toggleSelection(position)
        fragment.updateApplyButton()
    }

    override fun onItemLongClick(view: View, position: Int): Boolean {
        listener.startDragSelection(position)
        return true
    }
}
