/*
 * Fills a tracking event builder with a save-voicenote click on the editor page, tracked just
 * before a recording is saved.
 */
package com.obnevio.lightnote.viewmodel

import com.obnevio.lightnote.util.LightNoteTrackParam

object SaveVoiceNoteTrack : Function1<LightNoteTrackParam.Builder, Unit> {
    override operator fun invoke(receiver: LightNoteTrackParam.Builder): Unit = with(receiver) {
        setCategory("recorder")
        setAction("save_voicenote")
        setType("click")
        setPage("editor")
    }
}
