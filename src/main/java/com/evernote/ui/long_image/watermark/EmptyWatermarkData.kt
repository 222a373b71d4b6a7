/*
 * Marks the no-watermark choice as its own type, which reports itself restricted whatever its
 * material's limits say.
 */
package com.evernote.ui.long_image.watermark

import com.obnevio.material.vip.common.bean.LargeImageWaterMark
import com.obnevio.material.vip.common.bean.MaterialVip

class EmptyWatermarkData(vip: MaterialVip<LargeImageWaterMark>, selected: Boolean): WatermarkData(vip, selected) {

    override fun isRestricted(): Boolean {
        return true
    }
}
