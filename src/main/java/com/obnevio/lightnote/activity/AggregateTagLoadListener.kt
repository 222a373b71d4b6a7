/*
 * Loads the next page of memos for the activity's current tag, passing false where the refresh
 * listener passes true; a null tag name is sent as an empty string.
 */
package com.obnevio.lightnote.activity

import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener

internal class AggregateTagLoadListener(private val activity: MemoAggregateTagActivity): OnLoadMoreListener {
    override fun onLoadMore(refreshLayout: RefreshLayout?) {
        activity.aggregateViewModel.requestMemos(activity.tagViewModel.tagFullname.value.orEmpty(),false)
    }
}
