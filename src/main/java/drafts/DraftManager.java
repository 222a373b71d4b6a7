package drafts;

import com.evernote.note.composer.draft.Draft;

import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Serializes work on one note's draft files: each note guid has a reentrant lock that the editor,
 * sync and the note tasks take around reading or writing the note's draft directory.
 */
public class DraftManager {

    /** Told when a draft save has finished. */
    public interface SaveListener {
        void onSaveFinished();
    }

    private static final DraftManager INSTANCE = new DraftManager();

    private final Map<String, ReentrantLock> locks = new HashMap<>();

    public static DraftManager getInstance() {
        return INSTANCE;
    }

    private synchronized ReentrantLock lockFor(String guid) {
        ReentrantLock lock = locks.get(guid);
        if (lock == null) {
            lock = new ReentrantLock();
            locks.put(guid, lock);
        }
        return lock;
    }

    /** Blocks until this thread holds the note's lock; a thread may take it again. */
    public void lock(String guid) {
        if (guid != null) {
            while (true) {
                ReentrantLock lock = lockFor(guid);
                lock.lock();
                synchronized (this) {
                    if (locks.get(guid) == lock) {
                        return;
                    }
                }
                lock.unlock();
            }
        }
    }

    /** Releases one hold of the note's lock; a guid this thread does not hold is ignored. */
    public void unlock(String guid) throws FileNotFoundException {
        if (guid == null) {
            return;
        }
        ReentrantLock lock;
        synchronized (this) {
            lock = locks.get(guid);
        }
        if (lock != null && lock.isHeldByCurrentThread()) {
            lock.unlock();
            synchronized (this) {
                if (!lock.isLocked() && !lock.hasQueuedThreads()) {
                    locks.remove(guid);
                }
            }
        }
    }

    /** Takes the locks of both notes, always in the same order, so two callers cannot deadlock. */
    public void lockAll(String guid, String otherGuid) {
        if (guid != null && otherGuid != null && guid.compareTo(otherGuid) > 0) {
            lock(otherGuid);
            lock(guid);
        } else {
            lock(guid);
            lock(otherGuid);
        }
    }

    /** Whether any thread holds the note's lock. */
    public synchronized boolean isLocked(String guid) {
        ReentrantLock lock = guid == null ? null : locks.get(guid);
        return lock != null && lock.isLocked();
    }

    /** Whether some note's draft is being written, so temporary files must be kept. */
    public synchronized boolean hasCriticalData() {
        for (ReentrantLock lock : locks.values()) {
            if (lock.isLocked()) {
                return true;
            }
        }
        return false;
    }

    /**
     * The draft an editor holds open for the note. Editors here save through DraftNoteEditor and
     * keep no Draft open with this manager, so there is none.
     */
    public Draft getDraft(String guid) {
        return null;
    }

    public boolean isOpenInEditor(String guid) {
        return getDraft(guid) != null;
    }
}
