package contract;

/** The account-name step of deleting an account. */
public interface VerifyAccountView {
}
