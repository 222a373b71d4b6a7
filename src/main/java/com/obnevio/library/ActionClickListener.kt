/*
 * Click handler that hands every click to the fragment's resetSearch.
 */
package com.obnevio.library

import android.view.View

internal class ActionClickListener(
    private val fragment: MyLibraryFragment
) : View.OnClickListener {
    override fun onClick(v: View) {
        fragment.resetSearch()
    }
}
