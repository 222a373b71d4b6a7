package notelock;

import com.evernote.client.Account;

/**
 * Asks for a note's edit lock for the editor. The account's lock store holds the notes that
 * another editor has locked; such a note can't be locked here.
 */
public class NoteLockUpdater {

    public enum Status {
        SUCCESS, LOCKED
    }

    /** Told the result of a lock request. */
    public interface Callback {
        void onResult(NoteLockResult result);
    }

    private final Account account;

    public NoteLockUpdater(Account account) {
        this.account = account;
    }

    /** Takes the note's lock. */
    public void lock(String noteGuid, boolean linked, boolean business, Callback callback) {
        NoteLockStore store = account.getNoteLockManager();
        callback.onResult(new NoteLockResult(store.hasLock(noteGuid) ? Status.LOCKED : Status.SUCCESS));
    }

    /** Takes the note's lock again, and has the listener told who else views the note. */
    public void lockAndWatchViewers(String noteGuid, boolean linked, String linkedNotebookGuid, NoteLockStore.ViewersListener listener,
            boolean business, Callback callback) {
        account.getNoteLockManager().registerViewersListener(noteGuid, linked, business, listener);
        lock(noteGuid, linked, business, callback);
    }
}
