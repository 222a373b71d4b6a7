package contract;

/** The password step of deleting an account. */
public interface VerifyPasswordView {
}
