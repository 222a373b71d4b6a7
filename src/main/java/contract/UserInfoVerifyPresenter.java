package contract;

/** Deletes the account once the user confirms. */
public interface UserInfoVerifyPresenter {
}
