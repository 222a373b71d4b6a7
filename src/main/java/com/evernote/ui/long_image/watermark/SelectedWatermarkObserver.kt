/*
 * Copies the view model's selected watermark into WatermarkSelectorFragment and tints the edit
 * button to match. When the no-watermark entry is selected, the button text turns translucent
 * green. This matches EditWatermarkClickListener, which ignores taps in that state. Any other
 * choice gets the solid green color resource.
 */
package com.evernote.ui.long_image.watermark

import android.graphics.Color
import android.widget.TextView
import androidx.lifecycle.Observer
import com.obnevio.lightnote.R

class SelectedWatermarkObserver(private val fragment: WatermarkSelectorFragment) : Observer<WatermarkData> {

    override fun onChanged(t: WatermarkData?) {
        // The selection is stored first, because both the tint check below and the click listeners
        // read it from the fragment.
        fragment.selectedWatermark = t
        if (fragment.selectedWatermark is EmptyWatermarkData) {
            fragment.requireView().findViewById<TextView>(R.id.edit_watermark).setTextColor(Color.parseColor("#4a00BF66"))
        } else {
            fragment.requireView().findViewById<TextView>(R.id.edit_watermark).setTextColor(fragment.resources.getColor(R.color.yxcommon_day_00bf66))
        }

    }
}
