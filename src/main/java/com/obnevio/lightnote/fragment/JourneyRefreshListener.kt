package com.obnevio.lightnote.fragment

import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

/**
 * Pull-to-refresh goes to the month after (switchMonth(true)); the load-more listener to the month before.
 */
class JourneyRefreshListener(private val journeyFragment: MemoJourneyListFragment) : OnRefreshListener {
    override fun onRefresh(refreshLayout: RefreshLayout) {
        journeyFragment.viewModel.switchMonth(true)
    }
}
