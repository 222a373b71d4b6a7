package com.obnevio.lightnote.fragment

import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

/**
 * Pull-to-refresh passes true to loadJourneys; the load-more listener passes false.
 */
class JourneyRefreshListener(private val journeyFragment: MemoJourneyListFragment) : OnRefreshListener {
    override fun onRefresh(refreshLayout: RefreshLayout) {
        journeyFragment.journeyViewModel.loadJourneys(true)
    }
}
