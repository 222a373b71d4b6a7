package account;

import com.evernote.client.AppAccountInfo;
import com.evernote.util.Global;

/** Gives the signed-in user of the active account. */
public final class AccountHolder {
    private static final AccountHolder INSTANCE = new AccountHolder();

    private AccountHolder() {
    }

    public static AccountHolder getInstance() {
        return INSTANCE;
    }

    /** The active account's user: its name, email and service. */
    public AppAccountInfo getUser() {
        return Global.accountManager().getAccount().getInfo();
    }
}
