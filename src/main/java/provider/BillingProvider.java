package provider;

import android.app.Activity;
import android.os.Bundle;

import com.evernote.billing.BillingFragmentInterface;
import com.evernote.client.Account;

/** Who takes an account's payments, and the purchase flow it runs for a screen. */
public abstract class BillingProvider {
    protected final Account account;

    protected BillingProvider(Account account) {
        this.account = account;
    }

    public abstract BillingType getType();

    public abstract BillingFragmentInterface createBillingFragment(Activity activity, Bundle savedInstanceState, String offerCode);

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + getType() + "]";
    }
}
