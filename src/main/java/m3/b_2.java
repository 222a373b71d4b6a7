package m3;

import com.evernote.client.Account;

import notelock.NoteLockStore;

/**
 * Asks for a note's edit lock for the editor. The account's lock store holds the notes that
 * another editor has locked; such a note can't be locked here.
 */
public class b_2 {

    public enum g_2 {
        SUCCESS, LOCKED
    }

    /** Told the result of a lock request. */
    public interface d_2 {
        void a(c result);
    }

    private final Account account;

    public b_2(Account account) {
        this.account = account;
    }

    /** Takes the note's lock. */
    public void d(String noteGuid, boolean linked, boolean business, d_2 callback) {
        NoteLockStore store = account.getNoteLockManager();
        callback.a(new c(store.hasLock(noteGuid) ? g_2.LOCKED : g_2.SUCCESS));
    }

    /** Takes the note's lock again, and has the listener told who else views the note. */
    public void o(String noteGuid, boolean linked, String linkedNotebookGuid, NoteLockStore.ViewersListener listener,
            boolean business, d_2 callback) {
        account.getNoteLockManager().registerViewersListener(noteGuid, linked, business, listener);
        d(noteGuid, linked, business, callback);
    }
}
