/*
 * Fills the note-search list used to link notes in a mind map. Each render clears the list, adds
 * one header, then adds the found notes. The header is worded differently for recent notes than
 * for search results, and only the search-results header adds a hint. The view's visibility flags
 * come from whether any note follows the header.
 */
package com.obnevio.mindmap.link

import com.evernote.client.AccountManager
import androidx.annotation.StringRes
import com.evernote.Evernote
import com.obnevio.lightnote.R
import search.NoteSearchWrapper
import app.notes.NoteSuggestionPresenter

class NoteSearchResultAdapter(accountManager: AccountManager) :
    NoteSuggestionPresenter(accountManager) {
    private fun getStringRes(@StringRes id: Int): String {
        return Evernote.getEvernoteApplicationContext().getString(id)
    }

    override fun render(taskNoteSearchWrapper: NoteSearchWrapper) {
        adapter.clear()
        val title = if (taskNoteSearchWrapper.isRecent) {
            // Recent notes get a header with a title only.
            NoteSearchTitleItem(getStringRes(R.string.recently_note))
        } else {
            NoteSearchTitleItem(
                getStringRes(R.string.notes_content),
                getStringRes(R.string.click_to_insert_note)
            )
        }

        adapter.add(title)

        taskNoteSearchWrapper.notes?.let {
            adapter.addAll(it)
        }
        // The header is always the first item, so a size above 1 means at least one note; null or
        // empty notes give the empty state.
        val hasItem = adapter.size > 1
        view.updateVisibility(hasItem, !hasItem, taskNoteSearchWrapper.isRecent)
    }

    /**
     * A fixed result limit of 8.
     */
    override fun getLimit(): Int {
        return 8
    }
}
