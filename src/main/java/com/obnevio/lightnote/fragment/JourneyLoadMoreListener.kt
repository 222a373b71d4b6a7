package com.obnevio.lightnote.fragment

import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener

/**
 * Load-more passes false to loadJourneys; the refresh listener passes true.
 */
class JourneyLoadMoreListener(private val journeyFragment: MemoJourneyListFragment) : OnLoadMoreListener {
    override fun onLoadMore(refreshLayout: RefreshLayout) {
        journeyFragment.journeyViewModel.loadJourneys(false)
    }
}
