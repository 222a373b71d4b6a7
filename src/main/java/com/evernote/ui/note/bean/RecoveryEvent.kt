/*
 * Mutable holder for a draft's recovered content, note version and resources.
 */
package com.evernote.ui.note.bean

import androidx.annotation.Keep
import com.evernote.note.composer.draft.DraftResource

@Keep
data class RecoveryEvent(
    var content: String?,
    var noteVersion: NoteVersion?,
    var resources: ArrayList<DraftResource>?
)
