/*
 * Keeps two independent things: lists of viewer listeners by note guid, and the set of note guids
 * this client has locked. addLock ties them together by recording the lock and, when given a
 * listener, registering it for the same note. Every public method is synchronized on the store, so
 * the map and the set are never touched by two threads at once.
 */
package notelock;

import com.evernote.client.Account;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import presence.ViewersUpdate;

/**
 * The listeners of an account that want to hear who else views a note, by note guid.
 */
public class NoteLockStore {

    public interface ViewersListener {
        void onViewersUpdated(ViewersUpdate update);
    }

    private final Map<String, List<ViewersListener>> listeners = new HashMap<>();
    /** The guids of the notes whose edit lock this client holds. */
    private final Set<String> locks = new HashSet<>();

    public static NoteLockStore forAccount(Account account) {
        // The account is not consulted; each call builds a new, empty store.
        return new NoteLockStore();
    }

    public synchronized void registerViewersListener(String noteGuid, boolean linked, boolean business,
            ViewersListener listener) {
        List<ViewersListener> forNote = listeners.get(noteGuid);
        if (forNote == null) {
            forNote = new ArrayList<>();
            listeners.put(noteGuid, forNote);
        }
        // A listener already registered for this note is not added a second time; sameness is
        // decided by the listener's equals.
        if (!forNote.contains(listener)) {
            forNote.add(listener);
        }
    }

    public synchronized void unregisterViewersListener(String noteGuid, ViewersListener listener) {
        List<ViewersListener> forNote = listeners.get(noteGuid);
        // The note's entry is dropped once its last listener leaves, so the map holds no empty
        // lists.
        if (forNote != null && forNote.remove(listener) && forNote.isEmpty()) {
            listeners.remove(noteGuid);
        }
    }

    public synchronized boolean hasLock(String noteGuid) {
        return locks.contains(noteGuid);
    }

    public synchronized void addLock(String noteGuid, String notebookGuid, String linkedNotebookGuid, ViewersListener listener) {
        locks.add(noteGuid);
        if (listener != null) {
            // The nested synchronized call doesn't block because Java monitors are reentrant;
            // linked is true whenever a linked notebook guid is given.
            registerViewersListener(noteGuid, linkedNotebookGuid != null, false, listener);
        }
    }

    public synchronized void removeLock(String noteGuid) {
        locks.remove(noteGuid);
    }
}
