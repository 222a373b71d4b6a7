/*
 * Takes the material IDs of the first group in the response, or an empty list when any level is
 * missing, and loads themes for them.
 */
package com.evernote.ui.long_image.theme

import com.obnevio.material.vip.common.bean.MaterialGroupData
import io.reactivex.functions.Consumer

internal class ThemeGroupConsumer(
    private val viewModel: ThemeViewModel
) : Consumer<MaterialGroupData> {

    override fun accept(data: MaterialGroupData) {
        val idList = data.result?.groupInfo?.firstOrNull()?.materialIds ?: arrayListOf()
        ThemeViewModel.loadThemes(viewModel, idList)
    }
}
