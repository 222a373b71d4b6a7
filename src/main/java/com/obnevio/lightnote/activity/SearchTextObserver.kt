/*
 * Copies each observed text value into the search box and puts the cursor at its end; for example,
 * "abc" sets the selection to index 3.
 */
package com.obnevio.lightnote.activity

import androidx.lifecycle.Observer
import com.evernote.ui.search.ActionModeListeningEditText
import com.obnevio.lightnote.R

internal class SearchTextObserver(private val activity: MemoSearchActivity) : Observer<String> {
    override fun onChanged(text: String) {
        activity.findViewById<ActionModeListeningEditText>(R.id.search).setText(text)
        activity.findViewById<ActionModeListeningEditText>(R.id.search).setSelection(text.length)
    }

}
