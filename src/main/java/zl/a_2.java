package zl;

import com.evernote.client.AppAccountInfo;
import com.evernote.util.Global;

/**
 * Which space the signed-in account works in: a personal account (EN), or a business member in
 * its business or its personal space.
 */
public final class a_2 {

    public enum a_3 {
        EN, BUSINESS_BUSINESS, BUSINESS_PERSIONAL
    }

    public static final a_2 a = new a_2();

    public a_3 b() {
        AppAccountInfo info = Global.accountManager().getAccount().info();
        if (!info.isBusinessUser()) {
            return a_3.EN;
        }
        return info.isDefaultBusiness() ? a_3.BUSINESS_BUSINESS : a_3.BUSINESS_PERSIONAL;
    }
}
