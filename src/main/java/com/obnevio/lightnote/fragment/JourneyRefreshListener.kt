package com.obnevio.lightnote.fragment

/**
 * Pull-to-refresh passes true to loadJourneys; the load-more listener passes false.
 */
class JourneyRefreshListener(private val journeyFragment: MemoJourneyListFragment) : zf.c_2 {
    override fun a(refreshLayout: vf.i_2) {
        journeyFragment.journeyViewModel.loadJourneys(true)
    }
}
