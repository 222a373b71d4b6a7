package contract;

/** The phone-code step of deleting an account. */
public interface VerifyPhoneView {
}
