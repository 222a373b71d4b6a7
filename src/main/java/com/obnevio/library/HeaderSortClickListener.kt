/*
 * Opens the fragment's sort dialog when the header's sort control is tapped.
 */
package com.obnevio.library

import android.view.View

internal class HeaderSortClickListener(private val adapter: MyLibraryFragment.MaterialListAdapter) : View.OnClickListener {

    override fun onClick(v: View) {
        adapter.fragment.showSortDialog()
    }
}
