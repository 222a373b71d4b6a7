/*
 * Handles a watermark click by selecting it in the fragment first, then reporting the click with
 * the current theme's id, the watermark's vip id and the fragment's guid.
 */
package com.evernote.ui.long_image.watermark

import app.prefs.getLargeImageThemeId
import com.evernote.ui.long_image.ConvertPictureTracker
import com.evernote.ui.long_image.theme.ThemeData
import com.obnevio.lightnote.widget.calendar.CalendarUtils

internal class WatermarkSelectFunction(private val fragment: WatermarkSelectorFragment) :
    (WatermarkData, Boolean) -> Unit {
    override fun invoke(watermarkData: WatermarkData, selected: Boolean) {
        fragment.selectWatermark(watermarkData)

        // The value can be null when no theme is selected; getLargeImageThemeId is called on the
        // nullable receiver.
        val themeData: ThemeData? = fragment.themeViewModel.selectedTheme.value
        ConvertPictureTracker.trackClickWatermark(
            themeData.getLargeImageThemeId().toString(),
            CalendarUtils.getVipId(watermarkData).toString(),
            fragment.guid
        )
    }
}
