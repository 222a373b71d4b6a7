/*
 * Maps a picked view-mode index to a saved layout style and tracks the pick: 0 gives LIST, 1 gives
 * STAGGERED_GRID.
 */
package com.obnevio.lightnote.activity

import com.obnevio.lightnote.bean.LayoutMode
import com.obnevio.lightnote.util.LightNoteTracker
import com.obnevio.lightnote.util.MemoPrefs

internal class SettingsViewModeLambda(private val activity: MemoSettingActivity) : Function1<Int, Unit> {
    override fun invoke(p1: Int) {
        when (p1) {
            0 -> {
                LightNoteTracker.track(ListViewTrackingLambda)
                MemoPrefs.setMemoLayoutStyle(LayoutMode.LIST)
            }

            1 -> {
                LightNoteTracker.track(TagViewTrackingLambda)
                MemoPrefs.setMemoLayoutStyle(LayoutMode.STAGGERED_GRID)
            }
        }
        // The text is refreshed for every index, even one other than 0 or 1, which saves nothing
        // and tracks nothing.
        activity.refreshMemoViewText()
    }
}
