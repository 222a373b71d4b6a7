/*
 * Tab configuration strategy that clears the selected-tab indicator on the parent TabLayout.
 */
package com.obnevio.lightnote.activity

import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator

internal object TabIndicatorRemover:TabLayoutMediator.TabConfigurationStrategy{
    override fun onConfigureTab(tab: TabLayout.Tab, position: Int) {
        // This runs once for each tab, so the same indicator is cleared again every time; the !!
        // throws if the tab has no parent.
        tab.parent!!.setSelectedTabIndicator(null)
    }
}
