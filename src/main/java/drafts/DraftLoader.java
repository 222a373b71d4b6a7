package drafts;

import com.evernote.client.Account;
import com.evernote.note.composer.draft.DraftMeta;

import java.io.IOException;

/**
 * Reads a stored note's row into the meta information of its draft.
 */
public final class DraftLoader {

    private DraftLoader() {
    }

    /**
     * Fills metaInfo from the row of the note guid. A note that has no row is an error when it is
     * required, unless the draft makes the note (createNewNote).
     */
    public static void load(Account account, String guid, boolean linked, boolean createNewNote,
                            DraftMeta metaInfo, boolean required) throws IOException {
        metaInfo.setAccount(account);
        metaInfo.setNoteGuid(guid);
        if (!metaInfo.refreshMetaInfo() && required && !createNewNote) {
            throw new IOException("note " + guid + (linked ? " (linked)" : "") + " not found");
        }
    }
}
