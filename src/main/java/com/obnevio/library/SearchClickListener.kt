/*
 * Search button handler: it ends an open action mode while editing, logs the click under the note
 * editor or Library category depending on create-note mode, then slides the toolbar out.
 */
package com.obnevio.library

import android.view.View
import com.evernote.client.tracker.AnalyticsTracker

internal class SearchClickListener(
    private val fragment: MyLibraryFragment
) : View.OnClickListener {

    override fun onClick(v: View) {
        if (fragment.isEditMode) {
            fragment.actionMode?.finish()
        }
        if (fragment.isCreateNoteMode) {
            AnalyticsTracker.trackEvent("note", "note_editor_action", "click_search", null)
        } else {
            AnalyticsTracker.trackEvent("Library", "click_search", " ", null)
        }

        fragment.slideOutToolbar()
    }

}
