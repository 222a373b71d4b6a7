/*
 * Turns a loaded list of watermark materials into WatermarkData and publishes it. Only entries
 * whose entity has client type 0 are kept, and each is wrapped as unselected. They are then picked
 * by the selected ids, or all taken, and appended to the shared item list before that list is set
 * on the LiveData.
 */
package com.evernote.ui.long_image.watermark

import com.obnevio.material.vip.common.bean.LargeImageWaterMark
import com.obnevio.material.vip.common.bean.MaterialVip
import io.reactivex.functions.Consumer

internal class WatermarkListConsumer<T>(
    private val viewModel: WatermarkViewModel,
    private val selectIdList: ArrayList<Int>,
    private val itemList: MutableList<WatermarkData>
) : Consumer<T> {
    override fun accept(list: T) {
        val waterMarks = (list as ArrayList<MaterialVip<LargeImageWaterMark>>).filter {
            it.entity?.clientType == 0
        }
        val resultWaterMarks = waterMarks.map {
            WatermarkData(
                it,
                false
            )
        }
        // itemList is appended to and not cleared, so any items it already holds stay ahead of the
        // new ones.
        if (selectIdList.isNotEmpty()) { // only the watermarks with the selected ids, in the order of the ids
            for (id in selectIdList) {
                // Ids with no match are skipped, and a repeated id adds the same item twice: ids
                // [5, 3, 5] with watermarks 3 and 5 give [5, 3, 5].
                resultWaterMarks.find { id == it.materialVip.id }?.apply {
                    itemList.add(this)
                }
            }
        } else {
            itemList.addAll(resultWaterMarks)
        }
        viewModel.watermarkListLiveData.value = itemList
    }
}
