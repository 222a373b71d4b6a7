/*
 * Unchecked exception that the license code throws, with a message that describes the failure.
 */
package app.license;

public class LicenseException extends RuntimeException {
    private static final long serialVersionUID = 6878446161271116909L;

    public LicenseException(String message) {
        super(message);
    }
}
