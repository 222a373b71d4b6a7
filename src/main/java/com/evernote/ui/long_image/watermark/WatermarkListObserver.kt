package com.evernote.ui.long_image.watermark

import androidx.lifecycle.Observer

internal class WatermarkListObserver(private val fragment: WatermarkSelectorFragment) : Observer<List<WatermarkData>> {

    override fun onChanged(t: List<WatermarkData>?) {
        // Items replace the contents of the existing list. A null list throws.
        fragment.watermarkItems.clear()
        fragment.watermarkItems.addAll(t!!)
        fragment.watermarkAdapter.notifyDataSetChanged()
    }

}
