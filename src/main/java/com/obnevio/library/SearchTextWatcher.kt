/*
 * Shows the search clear button only while the query has non-blank text, and hides it for null,
 * empty or whitespace-only input.
 */
package com.obnevio.library

import android.text.Editable
import android.view.View
import com.evernote.ui.widget.SimpleTextWatcher

class SearchTextWatcher(
    private val fragment: MyLibraryFragment
) : SimpleTextWatcher() {

    override fun afterTextChanged(s: Editable?) {
        if (s.isNullOrBlank()) {
            fragment.clearButton?.visibility = View.GONE
        } else {
            fragment.clearButton?.visibility = View.VISIBLE
        }
    }
}
