package com.obnevio.lightnote.fragment

import com.obnevio.lightnote.util.LightNoteTrackParam

/**
 * Fills a tracking builder for the editor's save click, labelled no_tags when the memo had no tag
 * and with_tags otherwise.
 */
internal class SaveMemoTrackingLambda(private val emptyTag: Boolean) : (LightNoteTrackParam.Builder) -> Unit {
    override fun invoke(it: LightNoteTrackParam.Builder) {
        it.category = "editor"
        it.action = "save_item"
        it.label = if (emptyTag) {
            "no_tags"
        } else {
            "with_tags"
        }
        it.type = "click"
        it.page = "editor"
    }
}
