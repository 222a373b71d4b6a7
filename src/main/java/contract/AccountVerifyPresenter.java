package contract;

/** Checks the account name of the account to delete. */
public interface AccountVerifyPresenter {
}
