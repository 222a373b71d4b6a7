/*
 * Plugs the Google Play store into the billing-provider contract: it reports GOOGLE and builds a
 * new GoogleBillingFragment per screen from its account, its fixed item type and the caller's
 * offer code.
 */
package provider;

import android.app.Activity;
import android.os.Bundle;

import com.evernote.billing.BillingFragmentInterface;
import com.evernote.billing.GoogleBillingFragment;
import com.evernote.client.Account;

/** Payments through the Google Play store, for items of one type ("subs" or "inapp"). */
public class GoogleBillingProvider extends BillingProvider {
    /**
     * Fixed at construction and passed to every fragment this provider creates.
     */
    private final String itemType;

    public GoogleBillingProvider(Account account, String itemType) {
        super(account);
        this.itemType = itemType;
    }

    @Override
    public BillingType getType() {
        return BillingType.GOOGLE;
    }

    @Override
    public BillingFragmentInterface createBillingFragment(Activity activity, Bundle savedInstanceState, String offerCode) {
        return new GoogleBillingFragment(account, itemType, offerCode);
    }
}
