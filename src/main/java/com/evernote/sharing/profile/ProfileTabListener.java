/*
 * Tab listener that logs an analytics event when the tab at index 1 is selected. Unselect and
 * reselect do nothing, and the constructor keeps no reference to the fragment.
 */
package com.evernote.sharing.profile;

import com.evernote.client.tracker.AnalyticsTracker;
import com.google.android.material.tabs.TabLayout;

class ProfileTabListener implements TabLayout.BaseOnTabSelectedListener {

    ProfileTabListener(ProfileMyMessageContainerFragment fragment) {
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        if (tab.getPosition() == 1) {
            AnalyticsTracker.trackEvent("SHARING_NOTE", "My_Message_page", "Click_WorkChat", null);
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }
}
