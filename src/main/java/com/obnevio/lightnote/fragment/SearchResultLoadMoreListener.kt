/*
 * On a load-more gesture, repeats the view model search for the fragment's current keyword with 0
 * and true; the refresh listener makes the same call with false.
 */
package com.obnevio.lightnote.fragment

import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.api.RefreshLayout

internal class SearchResultLoadMoreListener(
    private val fragment: MemoSearchResultFragment
) : OnLoadMoreListener {

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        MemoSearchResultFragment.getViewModel(fragment)
            .search(fragment.keyword, 0, true)
    }
}
