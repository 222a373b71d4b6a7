/*
 * Reports WEB as its type and runs each purchase as a new WebBilling for the provider's account
 * and the screen's offer code.
 */
package provider;

import android.app.Activity;
import android.os.Bundle;

import com.evernote.billing.BillingFragmentInterface;
import com.evernote.billing.WebBilling;
import com.evernote.client.Account;

/** Payments through the app's own web store (Alipay and WeChat Pay checkout). */
public class WebBillingProvider extends BillingProvider {
    public WebBillingProvider(Account account) {
        super(account);
    }

    @Override
    public BillingType getType() {
        return BillingType.WEB;
    }

    @Override
    public BillingFragmentInterface createBillingFragment(Activity activity, Bundle savedInstanceState, String offerCode) {
        return new WebBilling(account, offerCode);
    }
}
