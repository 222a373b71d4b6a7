/*
 * When the search animation finishes, this launches LibrarySearchActivity from the host activity.
 * It passes any typed query and whether the fragment is in create-note mode.
 */
package com.obnevio.library

import android.animation.Animator
import android.content.Intent
import android.animation.AnimatorListenerAdapter
import com.obnevio.library.search.LibrarySearchActivity

/**
 * LibrarySearchActivity starts only when the animation ends, and its result returns with
 * REQUEST_SEARCH.
 */
class SearchAnimatorListener(
    private val fragment: MyLibraryFragment
) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator?) {
        with(fragment.getHostActivity()) {
            val text = fragment.searchEditText?.text?.toString()
            val isDataLoader = fragment.isCreateNoteMode
            val intent = Intent(this, LibrarySearchActivity::class.java)
            // A null, empty or blank query is left out, so the search screen then gets no
            // search_content extra.
            if (!text.isNullOrBlank()) {
                intent.putExtra("search_content", text)
            }
            intent.putExtra("from_new_note", isDataLoader)
            fragment.startActivityForResult(intent, MyLibraryFragment.REQUEST_SEARCH)
        }
    }
}
