package com.obnevio.note.composer.richtext.ce.event

import com.evernote.android.ce.event.ContentChangedCeEvent

/**
 * The composer as the host of the page's events: told when the page's content changed.
 */
interface CeEventHost {
    fun onContentChanged(event: ContentChangedCeEvent?)
}
