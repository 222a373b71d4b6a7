package inkapi;

/**
 * An error of the ink control, handed to the owner: where it happened, whether it is fatal, and its cause.
 */
public class InkError extends Exception {
    public final boolean fatal;

    public InkError(String message, boolean fatal, Throwable cause) {
        super(message, cause);
        this.fatal = fatal;
    }
}
