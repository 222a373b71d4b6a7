package contract;

/** Checks the password of the account to delete. */
public interface PasswordVerifyPresenter {
}
