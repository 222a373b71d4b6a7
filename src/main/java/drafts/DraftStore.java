package drafts;

import android.database.Cursor;

import androidx.annotation.Nullable;

import com.evernote.Evernote;
import com.evernote.client.Account;
import com.evernote.note.composer.draft.DraftNoteEditor;

/** Opens the draft of a note that the account holds. */
public final class DraftStore {

    private DraftStore() {
    }

    /** The note's draft, or null when the account holds no note under this guid (any more). */
    @Nullable
    public static DraftNoteEditor find(Account account, String guid, boolean linked) throws Exception {
        try (Cursor cursor = account.getDatabaseHelper().getReadableDatabase().query(linked ? "linked_notes" : "notes",
                new String[]{linked ? "linked_notebook_guid" : "notebook_guid"}, "guid=?", new String[]{guid}, null, null, null)) {
            if (!cursor.moveToFirst()) {
                return null;
            }
            return new DraftNoteEditor(Evernote.getAppContext(), guid, cursor.getString(0), linked, null, account);
        }
    }
}
