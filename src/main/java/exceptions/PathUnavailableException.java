package exceptions;

/**
 * A stored file path that can no longer be reached, such as a database on a removed SD card.
 */
public class PathUnavailableException extends Exception {
    public PathUnavailableException() {
    }

    public PathUnavailableException(String message) {
        super(message);
    }
}
