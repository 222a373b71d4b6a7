/*
 * Buys a subscription through the app's web store. Prices come from the billing util's web price
 * map. A purchase opens the payment screen for the SKU's tier and term, with the offer code set at
 * construction. The activity is passed in a WeakReference, and the result listener does nothing on
 * either outcome.
 */
package com.evernote.billing;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.evernote.billing.prices.Price;
import com.evernote.client.Account;
import com.evernote.payment.PaymentActivity;

import java.lang.ref.WeakReference;
import java.util.Map;

import app.note.ServiceLevel;
import io.reactivex.Observable;
import paymentflow.PaymentResultListener;

/**
 * Purchases through the app's own web store: prices from its price list, and the checkout of the
 * payment screen (Alipay or WeChat Pay) for the SKU's tier.
 */
public class WebBilling implements BillingFragmentInterface {
    private final Account account;
    private final String offerCode;

    public WebBilling(Account account, String offerCode) {
        this.account = account;
        this.offerCode = offerCode;
    }

    @Override
    public Observable<Map<String, Price>> observePriceEvents() {
        return account.getBillingUtil().fetchWebSkuToPriceMap().toObservable();
    }

    @Override
    public void purchaseItem(String internalSku, Activity activity) {
        // Every SKU that isPlusSku rejects is sold at the PREMIUM tier.
        ServiceLevel level = BillingUtil.isPlusSku(internalSku) ? ServiceLevel.PLUS : ServiceLevel.PREMIUM;
        // Only a SKU ending in "1mon" is monthly. For example, premium_1year or a null SKU takes
        // the yearly extra.
        String method = internalSku != null && internalSku.endsWith("1mon") ? "paymentIntentExtraMonthly" : "paymentIntentExtraYearly";
        // Both listener callbacks are empty, so this class learns nothing of the payment's result.
        PaymentActivity.launchPayment(new WeakReference<>(activity), level, offerCode, method, account.getInfo(),
                new PaymentResultListener() {
                    @Override
                    public void oldPayment() {
                    }

                    @Override
                    public void newPayment() {
                    }
                });
    }

    @Override
    public Dialog buildDialog(int id) {
        return null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
