package saving;

/**
 * The outcome of saving a note from the editor: its status, and the guid the note has after it.
 */
public class SaveResult {

    public enum Status {
        SUCCESS,
        /** The note has no title, text or attachment, so nothing was saved. */
        ERROR_EMPTY_NOTE,
        /** Nothing changed since the last save, so nothing was saved. */
        ERROR_NOTE_NOT_CHANGED,
        ERROR
    }

    public final Status status;
    public final String noteGuid;
    public final Throwable error;

    public SaveResult(Status status, String noteGuid, Throwable error) {
        this.status = status;
        this.noteGuid = noteGuid;
        this.error = error;
    }
}
