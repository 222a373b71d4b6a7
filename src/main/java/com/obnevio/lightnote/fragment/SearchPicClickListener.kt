/*
 * Toggles the picture search filter on each click. It flips the view model flag hasMoreResults,
 * swaps the button background between the selected and the plain circle drawable to match, and
 * logs a search click event.
 */
package com.obnevio.lightnote.fragment

import android.view.View
import androidx.appcompat.content.res.AppCompatResources
import com.obnevio.lightnote.R
import com.obnevio.lightnote.util.LightNoteTracker

class SearchPicClickListener(
    private val fragment: MemoSearchHistoryFragment
) : View.OnClickListener {
    override fun onClick(v: View) {
        // The new state is the inverse of the stored flag, and true means the button is shown as
        // selected.
        val isEnable = !fragment.searchViewModel.hasMoreResults
        if (isEnable) {
            fragment.findCachedViewById(R.id.search_pic).background = AppCompatResources.getDrawable(
                    fragment.requireContext(), R.drawable.background_history_circle_selected
            )
        } else {
            fragment.findCachedViewById(R.id.search_pic).background = AppCompatResources.getDrawable(
                    fragment.requireContext(), R.drawable.background_history_circle
            )
        }
        fragment.searchViewModel.hasMoreResults = isEnable

        // The event is tracked on every click, whether the filter was turned on or off.
        LightNoteTracker.track {
            setCategory("search")
            setAction("search_pics")
            setLabel("search_front")
            setType("click")
            setPage("search")
        }
    }
}
