/*
 * Counts, on the subscribing thread, the note's resources that are not images, in the linked or
 * personal table, then emits one Boolean and completes.
 */
package com.evernote.ui.note

import com.evernote.publicinterface.ProviderUris
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

/** Emits whether the fragment's note holds attachments that are files rather than pictures. */
internal class SetMaterialObservable(private val fragment: SingleNoteFragment) : ObservableOnSubscribe<Boolean> {
    override fun subscribe(emitter: ObservableEmitter<Boolean>) {
        val uri = if (fragment.isLinkedNote) ProviderUris.LinkedResources.contentUri else ProviderUris.Resources2.contentUri
        // A null cursor counts as 0 and gives false; the NOT LIKE pattern leaves out rows such as
        // image/png.
        val files = fragment.account.noteProvider.query(uri, arrayOf("note_guid"),
                "note_guid=? AND mime NOT LIKE 'image/%'", arrayOf(fragment.getNoteGuid()), null)?.use { it.count } ?: 0
        emitter.onNext(files > 0)
        emitter.onComplete()
    }
}
