/*
 * Clear button handler: empties the search field. The fragment's text watcher then hides this
 * button.
 */
package com.obnevio.library.search

import android.view.View

internal class ClearClickListener internal constructor(private val fragment: LibrarySearchFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        LibrarySearchFragment.searchInputOf(fragment)?.setText("")
    }
}
