/*
 * Preference click handler that always logs an analytics click event, then opens the legacy SSO
 * web screen only for business users or members.
 */
package com.evernote.ui;

import android.content.Intent;
import android.preference.Preference;

import com.evernote.client.tracker.AnalyticsTracker;

class AccountInfoPreferenceClickListener implements Preference.OnPreferenceClickListener {
    final AccountInfoPreferenceFragment fragment;

    AccountInfoPreferenceClickListener(AccountInfoPreferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        AnalyticsTracker.trackEvent("internal_android_click", "EvernotePreferenceActivity", "BusinessLibrary", 0L);
        if (fragment.getAccount().getInfo().isBusinessUserOrMember()) {
            Intent intent = new Intent(fragment.activity, SSOLegacyWebActivity.class);
            intent.putExtra("SOURCE_KEY", "AccountInfoPreferenceFragment");
            fragment.activity.startActivity(intent);
        }
        // Returning true marks the click as handled even when no screen was opened.
        return true;
    }
}
