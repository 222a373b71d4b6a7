/*
 * Handles a tap on the load-more tag image. The image's own child index is passed to fillTagPage
 * as the count of tags already shown, and a null tag page makes the tap do nothing.
 */
package com.obnevio.lightnote.adapter.viewholder

import android.view.View
import android.view.ViewGroup
import com.obnevio.discoveryinxiang.ui.FlowLayout
import com.obnevio.lightnote.bean.JourneyDetail

internal class MoreTagClickListener(private val holder: LightNoteContentViewHolder, private val flowLayout: FlowLayout, private val detail: JourneyDetail, private val params: ViewGroup.LayoutParams) :
    View.OnClickListener {
    override fun onClick(view: View?) {
        detail.tagPage?.let { tagPage ->
            val index = flowLayout.indexOfChild(view)
            holder.fillTagPage(flowLayout, params, index, tagPage)
        }
    }
}
