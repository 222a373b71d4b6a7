/*
 * Passes an empty-watermark choice to the fragment, which selects it like any other watermark.
 */
package com.evernote.ui.long_image.watermark

internal class EmptyWatermarkFunction(val fragment: WatermarkSelectorFragment) :
    (EmptyWatermarkData) -> Unit {
    override fun invoke(emptyWatermarkData: EmptyWatermarkData) {
        fragment.selectWatermark(emptyWatermarkData)
    }
}
