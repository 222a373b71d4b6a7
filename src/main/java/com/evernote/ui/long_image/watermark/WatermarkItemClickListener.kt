/*
 * Passes a tap to the binder only when the item is not yet selected, so the flag it passes is
 * always false.
 */
package com.evernote.ui.long_image.watermark

import android.view.View

internal class WatermarkItemClickListener(private val binder: WatermarkItemBinder, private val watermark: WatermarkData) : View.OnClickListener {

    override fun onClick(v: View?) {
        if (!watermark.selected) {
            binder.onItemClick(watermark, watermark.selected)
        }
    }

}
