/*
 * Fills a tracking event builder with a recorder-cancel click on the editor page, tracked when a
 * recording is too short.
 */
package com.obnevio.lightnote.viewmodel

import com.obnevio.lightnote.util.LightNoteTrackParam

object RecordCancelTrack : Function1<LightNoteTrackParam.Builder, Unit> {
    override operator fun invoke(receiver: LightNoteTrackParam.Builder): Unit = with(receiver) {
        setCategory("recorder")
        setAction("recorder_cancel")
        setType("click")
        setPage("editor")
    }
}
