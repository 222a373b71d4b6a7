/*
 * Invisible activity that buys one internal SKU passed in its launch intent. onCreate checks the
 * SKU and obtains a billing fragment, finishing early when either is missing. onStart subscribes
 * to price events; each price map either starts the purchase, when the billing util maps the SKU
 * to a provider SKU, or finishes the activity. onStop disposes the subscription, so a restart
 * subscribes again. Activity results are forwarded to the billing fragment so the purchase flow
 * can complete.
 */
package com.evernote.billing;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.reactivex.internal.functions.Functions;

import com.evernote.billing.prices.Price;
import com.evernote.ui.BetterFragmentActivity;
import com.evernote.util.ErrorReporter;

import io.reactivex.disposables.Disposable;

import java.util.Map;

import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

/**
 * Starts the purchase of a single internal SKU without showing a payment UI. The activity finishes itself
 * immediately if no billing provider SKU exists for the given internal SKU.
 */
public class TransparentBillingActivity extends BetterFragmentActivity {
  private static final String INTERNAL_SKU_TO_PURCHASE_EXTRA = "INTERNAL_SKU_TO_PURCHASE_EXTRA";
  private static final String OFFER_CODE_EXTRA = "OFFER_CODE_EXTRA";

  BillingFragmentInterface mBillingFragment;
  private String mRequestedInternalSku;
  private Disposable mDisposable;

  /**
   * The offer code may be null; onCreate passes it on to the billing fragment.
   */
  public static Intent createIntent(Context launchingContext, @NonNull String internalSku, @Nullable String offerCode) {
    return new Intent(launchingContext, TransparentBillingActivity.class)
        .putExtra(INTERNAL_SKU_TO_PURCHASE_EXTRA, internalSku)
        .putExtra(OFFER_CODE_EXTRA, offerCode);
  }

  @Override
  public Dialog buildDialog(int type) {
    return mBillingFragment.buildDialog(type);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    if (mBillingFragment != null) {
      mBillingFragment.onActivityResult(requestCode, resultCode, data);
    }
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    mRequestedInternalSku = getIntent().getStringExtra(INTERNAL_SKU_TO_PURCHASE_EXTRA);
    String offerCode = getIntent().getStringExtra(OFFER_CODE_EXTRA);
    // A null or empty SKU finishes the activity at once and reports an IllegalArgumentException.
    if (TextUtils.isEmpty(mRequestedInternalSku)) {
      finish();
      ErrorReporter.reportException(new IllegalArgumentException("No internal SKU found, exiting."));
      return;
    }

    mBillingFragment = BillingUtil.getBillingFragment(this, savedInstanceState, getAccount(), offerCode);
    if (mBillingFragment == null) {
      finish();
      LOGGER.logWarn("No billing provider found! Finishing activity", null);
    }
  }

  @Override
  protected void onStart() {
    super.onStart();
    // Recreated on each start; prices are observed on the io scheduler and handled on the main
    // thread.
    mDisposable = mBillingFragment.observePriceEvents()
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Consumer<Map<String, Price>>() {
          @Override
          public void accept(Map<String, Price> priceMap) throws Exception {
            // make sure the sku is supported
            if (getAccount().getBillingUtil().getBillingProviderSku(mRequestedInternalSku) != null) {
              mBillingFragment.purchaseItem(mRequestedInternalSku, TransparentBillingActivity.this);
            } else {
              // fail fast if the payment option is not available
              finish();
            }
          }
        }, Functions.ON_ERROR_MISSING, Functions.EMPTY_ACTION, Functions.emptyConsumer());
  }

  @Override
  protected void onStop() {
    super.onStop();
    // Nulling after disposal keeps a later stop from disposing twice.
    if (mDisposable != null) {
      mDisposable.dispose();
      mDisposable = null;
    }
  }

  /**
   * This activity is not covered by the PIN lock.
   */
  @Override
  public boolean isPinLockable() {
    return false;
  }
}
