/*
 * Turns a click on a journey row into the adapter's item callback, passing the journey found at
 * the holder's current position.
 */
package com.obnevio.lightnote.adapter

import android.view.View
import com.obnevio.lightnote.adapter.viewholder.BaseMemoJourneyViewHolder

/** 条目点击：把所在位置的数据交给 adapter 的点击回调（回调为空时不处理）。 */
internal class MemoJourneyClickListener(
    private val holder: BaseMemoJourneyViewHolder,
    private val adapter: MemoJourneyAdapter
) : View.OnClickListener {
    override fun onClick(v: View) {
        val position = holder.bindingAdapterPosition
        // A negative position means the holder is not bound to a row, so the click is dropped
        // before it can index journeys.
        if (position < 0) return
        adapter.itemClickListener?.invoke(adapter.journeys[position])
    }
}
