package errors;

import java.io.IOException;

/** The local copy of a note is older than the version that is asked for. */
public class LatestNoteException extends IOException {
    public LatestNoteException(String message) {
        super(message);
    }
}
