package provider;

/** No billing provider could be made. */
public class BillingProviderException extends Exception {
    public BillingProviderException(String message) {
        super(message);
    }
}
