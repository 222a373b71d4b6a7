/*
 * On pull-to-refresh, requests the current tag's memos again with true as the second argument,
 * where the load-more listener passes false; a null tag name becomes an empty string.
 */
package com.obnevio.lightnote.activity

import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

internal class AggregateTagRefreshListener(private val activity: MemoAggregateTagActivity): OnRefreshListener {
    override fun onRefresh(it: RefreshLayout) {
        activity.aggregateViewModel.requestMemos(activity.tagViewModel.tagFullname.value.orEmpty(),true)
    }
}
