/*
 * Supplies ViewPager2 with one CommonPaymentFragment per strategy, built by PaymentCommonUtils.
 * Each created fragment is kept in a fixed array so the activity can reach pages by position. A
 * slot stays null until ViewPager2 asks for that page and is overwritten if the page is built
 * again. The page count is fixed to the list size at construction.
 */
package com.evernote.paymentNew;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.evernote.paymentNew.PayTab.common.CommonPaymentFragment;
import com.evernote.paymentNew.PayTab.common.PaymentCommonUtils;

import java.util.List;

import payment.PaymentStrategy;

public class PaymentPagerAdapter extends FragmentStateAdapter {
    private CommonPaymentFragment[] fragments;
    private List<PaymentStrategy> strategies;

    public PaymentPagerAdapter(@NonNull FragmentActivity fragmentActivity, List<PaymentStrategy> list) {
        super(fragmentActivity);
        this.strategies = list;
        this.fragments = new CommonPaymentFragment[list.size()];
    }

    @Override
    @NonNull
    public Fragment createFragment(int position) {
        app.text.InfoLogHelper.logcatDebugWithInt("createFragment ", position, "newPaymentX");
        this.fragments[position] = PaymentCommonUtils.createPaymentFragment(this.strategies.get(position));
        return this.fragments[position];
    }

    public CommonPaymentFragment getFragment(int position) {
        return this.fragments[position];
    }

    @Override
    public int getItemCount() {
        return this.fragments.length;
    }
}
