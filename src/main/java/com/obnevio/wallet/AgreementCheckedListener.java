package com.obnevio.wallet;

import android.view.View;
import android.widget.CompoundButton;

/**
 * The terms box of the payment screen: the purchase button works only while the terms are agreed
 * to, and the tip shows while they are not.
 */
class AgreementCheckedListener implements CompoundButton.OnCheckedChangeListener {
    final WalletPaymentActivity activity;

    AgreementCheckedListener(WalletPaymentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        activity.purchaseButton.setEnabled(isChecked);
        activity.agreementTips.setVisibility(isChecked ? View.GONE : View.VISIBLE);
    }
}
