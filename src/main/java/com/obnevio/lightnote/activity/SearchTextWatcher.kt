/*
 * Keeps the search screen in step with the query text. Non-empty text shows the clear button.
 * Empty text hides that button, forces the soft keyboard onto the search field and shows the
 * search history.
 */
package com.obnevio.lightnote.activity

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import com.evernote.ui.search.ActionModeListeningEditText
import com.obnevio.lightnote.R

class SearchTextWatcher(
        private val activity: MemoSearchActivity
) : TextWatcher {

    /**
     * The text passed in decides the branch, but the views are looked up on the activity by id.
     */
    override fun afterTextChanged(text: Editable) {
        if (text.isNotEmpty()) {
            activity.findViewById<ImageView>(R.id.search_clear)
                    .visibility = View.VISIBLE
        } else {
            activity.findViewById<ImageView>(R.id.search_clear)
                    .visibility = View.GONE
            val inputMethodManager = activity
                    .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            // SHOW_FORCED asks the keyboard to appear even though the field was not just tapped.
            inputMethodManager.showSoftInput(
                    activity.findViewById<ActionModeListeningEditText>(R.id.search),
                    InputMethodManager.SHOW_FORCED
            )
            MemoSearchActivity.showHistory(activity)
        }
    }

    /**
     * The other TextWatcher callbacks are left empty, so all the work happens after the change.
     */
    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
}
