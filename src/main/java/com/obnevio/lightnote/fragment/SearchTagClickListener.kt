/*
 * Toggles the tag search filter on each click. It flips the view model flag searchHistoryLoaded,
 * swaps the button background between the selected and the plain circle drawable to match, and
 * logs a search click event.
 */
package com.obnevio.lightnote.fragment

import android.view.View
import androidx.appcompat.content.res.AppCompatResources
import com.obnevio.lightnote.R
import com.obnevio.lightnote.util.LightNoteTracker

class SearchTagClickListener(
    private val fragment: MemoSearchHistoryFragment
) : View.OnClickListener {
    override fun onClick(v: View) {
        // The new state is the inverse of the stored flag, and true means the button is shown as
        // selected.
        val isEnable = !fragment.searchViewModel.searchHistoryLoaded
        if (isEnable) {
            fragment.findCachedViewById(R.id.search_tag).background = AppCompatResources.getDrawable(
                    fragment.requireContext(), R.drawable.background_history_circle_selected
            )
        } else {
            fragment.findCachedViewById(R.id.search_tag).background = AppCompatResources.getDrawable(
                    fragment.requireContext(), R.drawable.background_history_circle
            )
        }
        fragment.searchViewModel.searchHistoryLoaded = isEnable

        // The event is tracked on every click, whether the filter was turned on or off.
        LightNoteTracker.track {
            setCategory("search")
            setAction("search_tags")
            setLabel("search_front")
            setType("click")
            setPage("search")
        }
    }
}
