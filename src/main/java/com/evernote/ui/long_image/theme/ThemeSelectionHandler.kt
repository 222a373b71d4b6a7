/*
 * Applies a theme picked after loading to the fragment, then tracks the background click with the
 * theme id, the VIP id of the selected watermark and the fragment's guid.
 */
package com.evernote.ui.long_image.theme

import com.evernote.ui.long_image.ConvertPictureTracker
import com.obnevio.lightnote.widget.calendar.CalendarUtils

internal class ThemeSelectionHandler(
    private val fragment: ThemeSelectorFragment
) : (ThemeData, Boolean) -> Unit {

    override fun invoke(themeData: ThemeData, selected: Boolean) {
        fragment.onThemeSelected(themeData)
        ConvertPictureTracker.trackClickBackground(
            themeData.materialVip.id.toString(),
            CalendarUtils.getVipId(fragment.watermarkViewModel.selectedLiveData.value).toString(),
            fragment.guid
        )
    }
}
