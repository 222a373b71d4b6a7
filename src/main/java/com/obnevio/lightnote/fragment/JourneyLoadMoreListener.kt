package com.obnevio.lightnote.fragment

import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener

/**
 * Load-more goes to the month before (switchMonth(false)); the refresh listener to the month after.
 */
class JourneyLoadMoreListener(private val journeyFragment: MemoJourneyListFragment) : OnLoadMoreListener {
    override fun onLoadMore(refreshLayout: RefreshLayout) {
        journeyFragment.viewModel.switchMonth(false)
    }
}
