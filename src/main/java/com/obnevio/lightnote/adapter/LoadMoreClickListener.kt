/*
 * Click handler for the load-more row. When more pages remain, it fetches the next page into
 * memoSummariesPage and refreshes the whole list; otherwise it hands the click to
 * LightNoteSummaryAdapter.onLoadMoreClick.
 */
package com.obnevio.lightnote.adapter

import android.view.View

internal class LoadMoreClickListener(
    private val adapter: LightNoteSummaryAdapter,
    position: Int
) : View.OnClickListener {

    override fun onClick(view: View) {
        if (!adapter.memoSummariesPage.hasMore()) {
            LightNoteSummaryAdapter.onLoadMoreClick(adapter, view)
        } else if (adapter.memoSummariesPage.hasMore()) {
            adapter.apply {
                memoSummariesPage.getNextPageDatas()
                notifyDataSetChanged()
            }
        }
    }
}
