/*
 * Opens the account's service URL followed by "/embedded-web/redeem" in WebActivity as soon as the
 * fragment is created, records the activate event, and finishes the host activity, so the fragment
 * itself never shows.
 */
package com.evernote.ui;

import android.net.Uri;
import android.os.Bundle;

import com.evernote.client.tracker.AnalyticsTracker;
import com.evernote.util.Global;

public class TicketExchangePreferenceFragment extends EvernotePreferenceFragment
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        String target = Global.accountManager().getAccount().getInfo().getServiceUrl() + "/embedded-web/redeem";
        Uri uri = Uri.parse(target);
        startActivity(WebActivity.createActivateIntent(getActivity(), uri));
        AnalyticsTracker.trackEvent("activate", "click_activate_entry", "", null);
        getActivity().finish();
    }
}
