/*
 * Buys a subscription through the Google Play billing service. Prices come from the account's
 * billing util. A purchase asks the service for a buy intent for the store's SKU, using the item
 * type and offer code set at construction. If the purchase can't be started, a
 * billing-not-available dialog is shown.
 */
package com.evernote.billing;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;

import com.evernote.billing.prices.Price;
import com.evernote.client.Account;
import com.obnevio.lightnote.R;

import java.util.Map;

import io.reactivex.Observable;

/**
 * Purchases through the Google Play store: prices from the store, and its purchase flow. When the
 * store does not take the purchase, the error dialog tells the user.
 */
public class GoogleBillingFragment implements BillingFragmentInterface {
    public static final int DIALOG_BILLING_NOT_AVAILABLE = 1;

    private final Account account;
    private final String itemType;
    private final String offerCode;

    public GoogleBillingFragment(Account account, String itemType, String offerCode) {
        this.account = account;
        this.itemType = itemType;
        this.offerCode = offerCode;
    }

    @Override
    public Observable<Map<String, Price>> observePriceEvents() {
        return account.getBillingUtil().fetchGooglePlaySkuPrices().toObservable();
    }

    @Override
    public void purchaseItem(final String internalSku, final Activity activity) {
        // Maps the internal SKU to the store's SKU. When there is no mapping, no service call is
        // made and the dialog below is shown.
        final String providerSku = account.getBillingUtil().getBillingProviderSku(internalSku);
        boolean started = providerSku != null && BillingUtil.invokeService(activity, true, false, service -> {
            android.os.Bundle answer = service.getBuyIntent(BillingUtil.sGooglePlayApiVersion, activity.getPackageName(),
                    providerSku, itemType, offerCode);
            // RESPONSE_CODE is compared with the ordinal of RESULT_OK, so the order of
            // ResponseCode must follow the service's numbers. The dialog is posted to the UI
            // thread because the callback may not run there.
            if (answer.getInt("RESPONSE_CODE") != Consts.ResponseCode.RESULT_OK.ordinal()) {
                activity.runOnUiThread(() -> buildDialog(DIALOG_BILLING_NOT_AVAILABLE, activity).show());
                return false;
            }
            // Only an accepted request records its store SKU as the last purchase request.
            account.getBillingUtil().getBillingPref().setLastPurchaseRequestSku(providerSku);
            return false;
        });
        if (!started) {
            buildDialog(DIALOG_BILLING_NOT_AVAILABLE, activity).show();
        }
    }

    /**
     * Returns no dialog. The private overload builds one from the activity and ignores id.
     */
    @Override
    public Dialog buildDialog(int id) {
        return null;
    }

    private Dialog buildDialog(int id, Activity activity) {
        return new AlertDialog.Builder(activity)
                .setMessage(R.string.billing_not_available)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
