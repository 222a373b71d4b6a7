package drafts

import com.evernote.client.Account
import com.evernote.note.composer.draft.DraftMeta

/**
 * Starts the draft of an existing note for the editor.
 */
object DraftNotes {

    @JvmStatic
    fun create(account: Account, noteGuid: String?, linked: Boolean): DraftMeta =
        DraftMeta().setAccount(account).setNoteGuid(noteGuid)
            .setNotebook(account.uiHelper.getNotebookGuidForNote(noteGuid), linked)
}
