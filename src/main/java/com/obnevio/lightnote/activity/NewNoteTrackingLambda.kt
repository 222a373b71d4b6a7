/*
 * Fills a tracking builder for the editor_open show event, labelling it by the activity that opens
 * the editor.
 */
package com.obnevio.lightnote.activity

import android.app.Activity
import com.obnevio.lightnote.ui.MemoMainActivity
import com.obnevio.lightnote.util.LightNoteTrackParam

internal class NewNoteTrackingLambda(val activity: Activity) : (LightNoteTrackParam.Builder) -> Unit {
    override fun invoke(p1: LightNoteTrackParam.Builder) {
        p1.setCategory("editor")
        p1.setAction("editor_open")
        // Only MemoJourneyActivity gets calendar; MemoMainActivity and every other activity get
        // homepage.
        val label = if (activity is MemoMainActivity) "homepage"
        else if (activity is MemoJourneyActivity) "calendar"
        else "homepage"
        p1.setLabel(label)
        p1.setType("show")
        p1.setPage("editor")
    }
}
