package provider;

import android.app.Activity;
import android.os.Bundle;

import com.evernote.billing.BillingFragmentInterface;
import com.evernote.billing.WebBilling;
import com.evernote.client.Account;

/**
 * Payments on Amazon devices. The Amazon store's SDK is not part of this build, so its purchases
 * go through the web store.
 */
public class AmazonBillingProvider extends BillingProvider {
    public AmazonBillingProvider(Account account) {
        super(account);
    }

    @Override
    public BillingType getType() {
        return BillingType.AMAZON;
    }

    @Override
    public BillingFragmentInterface createBillingFragment(Activity activity, Bundle savedInstanceState, String offerCode) {
        return new WebBilling(account, offerCode);
    }
}
