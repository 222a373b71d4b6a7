/*
 * On click, records the delete-history tracking event and then asks the fragment's search view
 * model to delete the keyword this listener was built with.
 */
package com.obnevio.lightnote.fragment

import android.view.View
import android.view.ViewGroup
import com.obnevio.discoveryinxiang.ui.FlowLayout
import com.obnevio.lightnote.util.LightNoteTracker

internal class SearchHistoryDeleteClickListener(
    private val keyword: String,
    private val fragment: MemoSearchHistoryFragment,
    layout: FlowLayout,
    params: ViewGroup.LayoutParams,
) : View.OnClickListener {
    override fun onClick(v: View?) {
        LightNoteTracker.track(SearchHistoryDeleteTracking)
        fragment.searchViewModel.deleteSearchHistory(keyword)
    }
}
