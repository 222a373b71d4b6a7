package contract;

/** The last step of deleting an account: the account's details and the confirmation. */
public interface UserInfoView {
}
