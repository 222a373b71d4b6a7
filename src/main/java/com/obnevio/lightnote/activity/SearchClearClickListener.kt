/*
 * A click listener that empties the search field.
 */
package com.obnevio.lightnote.activity

import android.view.View
import com.evernote.ui.search.ActionModeListeningEditText
import com.obnevio.lightnote.R

internal class SearchClearClickListener(
        private val activity: MemoSearchActivity
) : View.OnClickListener {

    override fun onClick(view: View) {
        // Setting the field to empty text fires any TextWatcher attached to it, such as the
        // empty-text branch of SearchTextWatcher.
        activity.findViewById<ActionModeListeningEditText>(R.id.search).setText("")
    }
}
