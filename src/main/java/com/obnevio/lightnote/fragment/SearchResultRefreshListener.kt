/*
 * On pull-to-refresh, runs the view model search again for the fragment's current keyword with 0
 * and false, differing from load-more only in that flag.
 */
package com.obnevio.lightnote.fragment

import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.scwang.smartrefresh.layout.api.RefreshLayout

internal class SearchResultRefreshListener(
    private val fragment: MemoSearchResultFragment
) : OnRefreshListener {

    override fun onRefresh(refreshLayout: RefreshLayout) {
        MemoSearchResultFragment.getViewModel(fragment)
            .search(fragment.keyword, 0, false)
    }
}
