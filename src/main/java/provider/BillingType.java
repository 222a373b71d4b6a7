package provider;

/** Who takes the payment: the Google or Amazon app store, or the app's own web store. */
public enum BillingType {
    GOOGLE, AMAZON, WEB
}
