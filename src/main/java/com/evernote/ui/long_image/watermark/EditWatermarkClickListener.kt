/*
 * Opens the watermark text editor from the selector screen when the edit button is tapped. It
 * reads the current selection from WatermarkSelectorFragment and ignores taps when nothing or the
 * empty choice is selected. Otherwise it reports the edit through ConvertPictureTracker, then
 * stacks an EditorWatermarkFragment over R.id.root with the same guid, so going back returns to
 * the selector.
 */
package com.evernote.ui.long_image.watermark

import android.os.Bundle
import android.view.View
import app.prefs.getLargeImageThemeId
import com.evernote.ui.long_image.ConvertPictureTracker
import com.obnevio.lightnote.R
import com.obnevio.lightnote.widget.calendar.CalendarUtils

class EditWatermarkClickListener(private val fragment: WatermarkSelectorFragment) : View.OnClickListener {

    override fun onClick(v: View?) {
        if (fragment.selectedWatermark == null || fragment.selectedWatermark is EmptyWatermarkData) {
            return
        }
        ConvertPictureTracker.trackWatermarkEdit(
            fragment.themeViewModel.selectedTheme.value.getLargeImageThemeId().toString(),
            CalendarUtils.getVipId(fragment.selectedWatermark).toString(),
            fragment.guid
        )
        fragment.parentFragmentManager.beginTransaction()
                .add(R.id.root, EditorWatermarkFragment().apply {
                    // Uses the same key that the selector reads its own guid from.
                    arguments = Bundle().apply {
                        putString("extra_guid", fragment.guid)
                    }
                }, "EditorWatermarkFragment")
                .addToBackStack("EditorWatermarkFragment")
                .commit()
    }

}
