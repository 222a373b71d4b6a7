package notestore;

import app.note.Note;
import com.evernote.client.AbstractSyncSession;
import com.evernote.client.Account;
import com.evernote.client.EvernoteService;
import com.evernote.client.EvernoteSession;
import com.evernote.client.UserStoreConnection;

/** Fetches one note, with its content, from the note store that holds it. */
public final class NoteStoreClientFactory {
    private static final NoteStoreClientFactory INSTANCE = new NoteStoreClientFactory();

    private NoteStoreClientFactory() {
    }

    public static NoteStoreClientFactory getInstance() {
        return INSTANCE;
    }

    /** Through an open connection of the session, which the caller releases. */
    public Note getNote(String guid, AbstractSyncSession session, UserStoreConnection conn) throws Exception {
        return conn.getClient().getNote(session.getAuthenticationToken(), guid, true, false, false, false);
    }

    /** Through a connection of the account's session, opened for this call. */
    public Note getNote(Account account, String guid) throws Exception {
        EvernoteSession session = EvernoteService.getSessionForAccount(account);
        UserStoreConnection conn = session.getSyncConnection();
        try {
            return getNote(guid, session, conn);
        } finally {
            conn.release();
        }
    }
}
