package com.evernote.billing;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.evernote.billing.prices.Price;

import java.util.Map;

import io.reactivex.Observable;

/** The purchase flow of one billing provider, run for a screen that sells a tier. */
public interface BillingFragmentInterface {

    /** Emits the SKU prices once they are known. */
    Observable<Map<String, Price>> observePriceEvents();

    void purchaseItem(String internalSku, Activity activity);

    Dialog buildDialog(int id);

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
