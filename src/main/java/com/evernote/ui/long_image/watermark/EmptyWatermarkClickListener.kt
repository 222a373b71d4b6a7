/*
 * Passes a tap on the no-watermark item to its binder, and ignores the tap while that item is
 * already selected.
 */
package com.evernote.ui.long_image.watermark

import android.view.View

internal class EmptyWatermarkClickListener(private val binder: EmptyWatermarkItemBinder, private val watermark: EmptyWatermarkData) : View.OnClickListener {

    override fun onClick(v: View?) {
        if (watermark.selected) {
            return
        }
        binder.onItemClick(watermark)
    }

}
