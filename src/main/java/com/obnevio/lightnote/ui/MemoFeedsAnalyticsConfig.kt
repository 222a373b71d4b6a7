/*
 * Fills the analytics builder for a feed "show" event from the fragment's current scroll action
 * and scroll index. The page value depends on the stored layout style.
 */
package com.obnevio.lightnote.ui

import com.obnevio.lightnote.bean.LayoutMode
import com.obnevio.lightnote.util.LightNoteTrackParam
import com.obnevio.lightnote.util.MemoPrefs

internal class MemoFeedsAnalyticsConfig(private val fragment: MemoFeedsFragment) : (LightNoteTrackParam.Builder) -> Unit {

    override fun invoke(builder: LightNoteTrackParam.Builder) {
        builder.run {
            setCategory("homepage")
            setAction(fragment.scrollAction)
            // A scrollIndex of 3 gives the label "screen_3".
            setLabel("screen_" + fragment.scrollIndex)
            setType("show")
            // Any stored style other than staggered grid is reported as "list_view".
            setPage(
                if (MemoPrefs.getMemoLayoutStyle() ==
                    LayoutMode.STAGGERED_GRID.type
                ) "tag_view" else "list_view"
            )
        }
    }
}
