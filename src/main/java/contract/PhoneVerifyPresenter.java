package contract;

/** Checks the code sent to the phone of the account to delete. */
public interface PhoneVerifyPresenter {
}
