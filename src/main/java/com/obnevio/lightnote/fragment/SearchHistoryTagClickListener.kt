/*
 * On click, records the history-click tracking event and posts this listener's keyword to the
 * search view model's keyword LiveData. postValue delivers the keyword to observers later on the
 * main thread, not at once.
 */
package com.obnevio.lightnote.fragment

import android.view.View
import android.view.ViewGroup
import com.obnevio.discoveryinxiang.ui.FlowLayout
import com.obnevio.lightnote.util.LightNoteTracker

internal class SearchHistoryTagClickListener(
    private val keyword: String,
    private val fragment: MemoSearchHistoryFragment,
    layout: FlowLayout,
    params: ViewGroup.LayoutParams,
) : View.OnClickListener {
    override fun onClick(v: View?) {
        LightNoteTracker.track(SearchHistoryClickTracking)
        fragment.searchViewModel.keywordLiveData.postValue(keyword)
    }
}
