package notelock;

import com.evernote.client.Account;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import presence.ViewersUpdate;

/**
 * The listeners of an account that want to hear who else views a note, by note guid.
 */
public class NoteLockStore {

    public interface ViewersListener {
        void onViewersUpdated(ViewersUpdate update);
    }

    private final Map<String, List<ViewersListener>> listeners = new HashMap<>();

    public static NoteLockStore forAccount(Account account) {
        return new NoteLockStore();
    }

    public synchronized void registerViewersListener(String noteGuid, boolean linked, boolean business,
            ViewersListener listener) {
        List<ViewersListener> forNote = listeners.get(noteGuid);
        if (forNote == null) {
            forNote = new ArrayList<>();
            listeners.put(noteGuid, forNote);
        }
        if (!forNote.contains(listener)) {
            forNote.add(listener);
        }
    }
}
