/*
 * Logs the tag search click first, then opens the search screen from the aggregate-tag activity.
 */
package com.obnevio.lightnote.activity

import android.view.View
import com.obnevio.lightnote.util.LightNoteTracker

class TagSearchClickListener(private val activity: MemoAggregateTagActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        LightNoteTracker.track(TagSearchTracker)
        MemoSearchActivity.start(activity)
    }
}
