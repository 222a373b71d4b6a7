package notelock;

/** How a request for a note's edit lock went. */
public class NoteLockResult {
    public final NoteLockUpdater.Status status;

    public NoteLockResult(NoteLockUpdater.Status status) {
        this.status = status;
    }
}
