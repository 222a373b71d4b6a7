/*
 * Takes the material ids of the first group in a group response and loads watermarks for them. A
 * missing result, missing group or missing id list becomes an empty list.
 */
package com.evernote.ui.long_image.watermark

import com.obnevio.material.vip.common.bean.MaterialGroupData
import io.reactivex.functions.Consumer

internal class MaterialIdsConsumer<T>(val viewModel: WatermarkViewModel) : Consumer<T> {
    override fun accept(t: T) {
        val list = (t as MaterialGroupData).result?.groupInfo
            ?.firstOrNull()?.materialIds ?: arrayListOf()
        WatermarkViewModel.loadWatermarks(viewModel, list)
    }

}
