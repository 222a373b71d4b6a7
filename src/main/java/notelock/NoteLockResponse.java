package notelock;

import java.util.List;

/** The service's answer to a note lock request: the lock's status and who else views the note. */
public class NoteLockResponse {
    public final LockStatus lockStatus;
    public final List<Integer> viewerIds;

    public NoteLockResponse(LockStatus lockStatus, List<Integer> viewerIds) {
        this.lockStatus = lockStatus;
        this.viewerIds = viewerIds;
    }

    public boolean hasViewers() {
        return viewerIds != null && !viewerIds.isEmpty();
    }

    /** Who holds the note's lock; unset when nobody does. */
    public static class LockStatus {
        public final Integer lockHolderUserId;

        public LockStatus(Integer lockHolderUserId) {
            this.lockHolderUserId = lockHolderUserId;
        }

        public boolean isSetLockHolderUserId() {
            return lockHolderUserId != null;
        }
    }
}
