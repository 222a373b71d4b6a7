package com.obnevio.lightnote.fragment

/**
 * Load-more passes false to loadJourneys; the refresh listener passes true.
 */
class JourneyLoadMoreListener(private val journeyFragment: MemoJourneyListFragment) : zf.b_2 {
    override fun a(refreshLayout: vf.i_2) {
        journeyFragment.journeyViewModel.loadJourneys(false)
    }
}
