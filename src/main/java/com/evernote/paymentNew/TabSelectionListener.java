/*
 * Re-themes MultiTabPaymentActivity whenever a tab is selected, using the pack type of the
 * strategy at that tab's position. Positions beyond the strategy list, and reselect or unselect
 * events, are ignored.
 */
package com.evernote.paymentNew;

import com.google.android.material.tabs.TabLayout;

import pack.PackType;

class TabSelectionListener implements TabLayout.OnTabSelectedListener {
    final MultiTabPaymentActivity activity;

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    TabSelectionListener(MultiTabPaymentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        int position = tab.getPosition();
        if (position < this.activity.paymentStrategies.size()) {
            PackType payTabType = this.activity.paymentStrategies.get(position).payTabType;
            this.activity.applyTheme(payTabType);
        }
    }
}
