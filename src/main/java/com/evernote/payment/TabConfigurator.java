/*
 * Configures each tab that a TabLayoutMediator creates. Every tab gets the same title resource,
 * unless that resource is 0, and the selected-tab indicator of the tab's TabLayout is removed.
 */
package com.evernote.payment;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

public final class TabConfigurator implements TabLayoutMediator.TabConfigurationStrategy {
    public final int titleRes;

    public TabConfigurator(int titleRes) {
        this.titleRes = titleRes;
    }

    @Override
    public final void onConfigureTab(TabLayout.Tab tab, int i) {
        int noFlags = NewPaymentActivity.NO_FLAGS;
        final int textRes = this.titleRes;
        if (textRes != 0) {
            tab.setText(textRes);
        }
        tab.parent.setSelectedTabIndicator(null);
    }
}
