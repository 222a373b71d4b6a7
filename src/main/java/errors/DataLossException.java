package errors;

/**
 * Reported when the editor may lose part of a note, e.g. a resource it returned without a uri.
 */
public class DataLossException extends RuntimeException {

    public DataLossException(String message) {
        super(message);
    }
}
