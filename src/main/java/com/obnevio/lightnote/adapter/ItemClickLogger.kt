/*
 * Fills the tracking parameters for a double click on a home feed item, and can be passed anywhere
 * a function taking the builder is expected.
 */
package com.obnevio.lightnote.adapter

import com.obnevio.lightnote.bean.LayoutMode
import com.obnevio.lightnote.util.LightNoteTrackParam
import com.obnevio.lightnote.util.MemoPrefs

/**
 * 首页条目双击的埋点参数：记录笔记 guid，并按当前布局区分瀑布流（tag_view）与列表（list_view）。
 */
internal class ItemClickLogger(
    private val adapter: MemoFeedsAdapter,
    private val memoGuid: String
) : (LightNoteTrackParam.Builder) -> Unit {

    override fun invoke(builder: LightNoteTrackParam.Builder) {
        builder.setCategory("homepage")
        builder.setAction("click_item")
        builder.setLabel("double")
        builder.setType("click")
        builder.setNoteId(memoGuid)
        // The adapter's layoutType wins when set; when it is null, the saved style from MemoPrefs
        // decides, and any value other than the staggered-grid type is logged as list_view.
        builder.setPage(
            if ((adapter.layoutType?.type ?: MemoPrefs.getMemoLayoutStyle()) == LayoutMode.STAGGERED_GRID.type) {
                "tag_view"
            } else {
                "list_view"
            }
        )
    }
}
