/*
 * Toggles the speech search filter on each click. It flips the view model flag searchInProgress
 * and swaps the button background between the selected and the plain circle drawable to match.
 * Unlike the other search toggles here, it sends no tracking event.
 */
package com.obnevio.lightnote.fragment

import android.view.View
import androidx.appcompat.content.res.AppCompatResources
import com.obnevio.lightnote.R

class SearchSpeechClickListener(
    private val fragment: MemoSearchHistoryFragment
) : View.OnClickListener {
    override fun onClick(v: View) {
        // The new state is the inverse of the stored flag, and true means the button is shown as
        // selected.
        val isEnable = !fragment.searchViewModel.searchInProgress
        if (isEnable) {
            fragment.findCachedViewById(R.id.search_speech)
                .background = AppCompatResources.getDrawable(
                fragment.requireContext(), R.drawable.background_history_circle_selected
            )
        } else {
            fragment.findCachedViewById(R.id.search_speech)
                .background = AppCompatResources.getDrawable(
                fragment.requireContext(), R.drawable.background_history_circle
            )
        }
        fragment.searchViewModel.searchInProgress = isEnable
    }
}
