package drafts

import com.evernote.client.Account
import com.evernote.note.composer.draft.DraftNoteEditor2

/**
 * Starts the draft of an existing note for the editor.
 */
object DraftNotes {

    @JvmStatic
    fun create(account: Account, noteGuid: String?, linked: Boolean): DraftNoteEditor2 =
        DraftNoteEditor2().setAccount(account).setNoteGuid(noteGuid)
}
