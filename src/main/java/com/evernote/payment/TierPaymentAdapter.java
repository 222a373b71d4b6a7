/*
 * Supplies the single page of a ViewPager2 payment screen. The host must be a NewPaymentActivity,
 * because the constructor casts to it. With superVip set, the page is built from a SUPER_VIP
 * PaymentStrategy with the offer and promo codes from the activity's intent; otherwise the
 * activity creates it. Call setSuperVip before the page is first requested.
 */
package com.evernote.payment;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.evernote.paymentNew.PayTab.common.PaymentCommonUtils;

import payment.PaymentStrategy;
import pack.PackType;

public class TierPaymentAdapter extends FragmentStateAdapter {

     NewPaymentActivity activity;

    public void setSuperVip(boolean superVip) {
        this.superVip = superVip;
    }

    private boolean superVip;
    public TierPaymentAdapter(@NonNull FragmentActivity fragmentActivity) {
        super(fragmentActivity);
        activity = (NewPaymentActivity) fragmentActivity;
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        if (superVip) {
            PaymentStrategy.PaymentStrategyBuilder builder = new PaymentStrategy.PaymentStrategyBuilder();
            builder.setPackType(PackType.SUPER_VIP);
            builder.setOfferCode(activity.getIntent().getStringExtra("paymentOfferCode"));
            builder.setPromoCode(activity.getIntent().getStringExtra("super_promo_code"));
            return PaymentCommonUtils.createPaymentFragment(builder.build());
        }
        return activity.createPaymentFragment();
    }

    @Override
    public int getItemCount() {
        return 1;
    }
}
