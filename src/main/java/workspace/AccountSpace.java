package workspace;

import com.evernote.client.AppAccountInfo;
import com.evernote.util.Global;

/**
 * Which space the signed-in account works in: a personal account (EN), or a business member in
 * its business or its personal space.
 */
public final class AccountSpace {

    public enum Space {
        EN, BUSINESS_BUSINESS, BUSINESS_PERSIONAL
    }

    public static final AccountSpace INSTANCE = new AccountSpace();

    public Space current() {
        AppAccountInfo info = Global.accountManager().getAccount().info();
        if (!info.isBusinessUser()) {
            return Space.EN;
        }
        return info.isDefaultBusiness() ? Space.BUSINESS_BUSINESS : Space.BUSINESS_PERSIONAL;
    }
}
