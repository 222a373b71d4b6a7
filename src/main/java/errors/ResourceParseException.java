package errors;

/**
 * Reported when a resource handed back by another screen, e.g. a marked-up picture, can't be read.
 */
public class ResourceParseException extends RuntimeException {

    public ResourceParseException(Throwable cause) {
        super(cause);
    }
}
