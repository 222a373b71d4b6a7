/*
 * Decides whether a keyboard action on the search field submits a search. A submitted search
 * records one tracking event first and then calls the activity's submitSearch. The return value
 * tells the framework whether the action was consumed.
 */
package com.obnevio.lightnote.activity

import android.text.TextUtils
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import com.evernote.ui.search.ActionModeListeningEditText
import com.obnevio.lightnote.R
import com.obnevio.lightnote.util.LightNoteTracker

internal class SearchEditorActionListener(
        private val activity: MemoSearchActivity
) : TextView.OnEditorActionListener {

    override fun onEditorAction(view: TextView, actionId: Int, event: KeyEvent?): Boolean {
        return when {
            // When the search field is empty, no search is submitted and false is returned
            // whatever the action is.
            TextUtils.isEmpty(activity.findViewById<ActionModeListeningEditText>(R.id.search).text.toString()) -> false
            // The IME search button submits a search even when no key event is supplied.
            actionId == EditorInfo.IME_ACTION_SEARCH -> true.also {
                LightNoteTracker.track {
                    setCategory("search")
                    setAction("search_keywords")
                    setLabel("search_front")
                    setType("click")
                    setPage("search")
                }
                MemoSearchActivity.submitSearch(activity)
            }
            // A hardware Enter key submits only on ACTION_DOWN, so one press gives one search and
            // the matching ACTION_UP falls through to false. The safe call makes the check false
            // for a null event, which also allows event.action to be read.
            event?.keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_DOWN -> true.also {
                LightNoteTracker.track {
                    setCategory("search")
                    setAction("search_keywords")
                    setLabel("search_front")
                    setType("click")
                    setPage("search")
                }
                MemoSearchActivity.submitSearch(activity)
            }
            else -> false
        }
    }
}
