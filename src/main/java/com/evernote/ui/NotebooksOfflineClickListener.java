/*
 * Opens the tier carousel from the notebooks settings when the offline preference is tapped. It
 * passes the stored tier with the fixed strings "perm_offline_button_settings" and "OFFLINE", and
 * always reports the click as handled.
 */
package com.evernote.ui;

import android.preference.Preference;

import app.note.ServiceLevel;

class NotebooksOfflineClickListener implements Preference.OnPreferenceClickListener {
    final NotebooksPreferenceFragment fragment;
    final ServiceLevel tier;

    NotebooksOfflineClickListener(NotebooksPreferenceFragment fragment, ServiceLevel tier) {
        this.fragment = fragment;
        this.tier = tier;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        this.fragment.activity.startTierCarousel(this.tier, "perm_offline_button_settings", "OFFLINE");
        return true;
    }
}
