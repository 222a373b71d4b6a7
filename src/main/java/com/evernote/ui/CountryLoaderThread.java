/*
 * Loads the country list off the UI thread and feeds it into the account settings' country
 * preference. run first installs a change listener, then fills the fragment's parallel entries and
 * entryValues arrays from the list and records the current code as both saved and pending country.
 * It then posts a UI update that sets the entries, selects the current country or shows a fallback
 * summary, and closes any open picker dialog. A later user change only updates the summary and
 * pendingCountry.
 */
package com.evernote.ui;

import android.app.Dialog;
import android.preference.Preference;
import android.util.Pair;

import com.evernote.client.tracker.AnalyticsTracker;
import com.obnevio.lightnote.R;
import location.CountryUtils;

import java.util.List;

class CountryLoaderThread extends Thread {
    final AccountInfoPreferenceFragment fragment;

    CountryLoaderThread(AccountInfoPreferenceFragment fragment) {
        this.fragment = fragment;
    }

    public void run() {
        AccountInfoPreferenceFragment.LOG.logInfo("Loading user country pref", null);
        this.fragment.countryPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference pref, Object newValue) {
                AnalyticsTracker.trackEvent("settings", "account", "change_country", 0L);
                // With one or no entry values the change is refused, and the preference keeps its
                // value.
                if (CountryLoaderThread.this.fragment.countryPreference.getEntryValues().length <= 1) {
                    return false;
                }
                String count = (String) newValue;
                int index = CountryLoaderThread.this.fragment.countryPreference.findIndexOfValue(count);
                // A value that is not among the entry values is refused. Otherwise returning true
                // lets the preference store the value, while the summary shows the matching label
                // and pendingCountry keeps the code.
                if (index < 0) {
                    return false;
                }
                CountryLoaderThread.this.fragment.countryPreference.setSummary(CountryLoaderThread.this.fragment.entries[index]);
                CountryLoaderThread.this.fragment.pendingCountry = count;
                return true;
            }
        });
        try {
            List<Pair<String, String>> countryList = CountryUtils.getCountryList();
            // The two arrays stay index-aligned: entries holds each pair's first element as the
            // label, and entryValues holds its second element as the code.
            this.fragment.entries = new String[countryList.size()];
            this.fragment.entryValues = new String[countryList.size()];
            String currentCountryCode = CountryUtils.getCountryCode(this.fragment.activity);
            this.fragment.savedCountry = currentCountryCode;
            this.fragment.pendingCountry = currentCountryCode;
            int i = 0;
            // Stays -1 when no code matches, which selects the fallback summary in the UI update.
            int currentCountryIndex = -1;
            for (Pair pair : countryList) {
                this.fragment.entries[i] = (String) pair.first;
                this.fragment.entryValues[i] = (String) pair.second;
                // Matching ignores case, so "us" matches "US". If several codes match, the last
                // match wins.
                if (((String) pair.second).equalsIgnoreCase(currentCountryCode)) {
                    AccountInfoPreferenceFragment.LOG.logDebug("current country: " + ((String) pair.first) + " - " + ((String) pair.second) + " - " + i, null);
                    currentCountryIndex = i;
                }
                i++;
            }
            // Copied into a final local so the UI runnable can capture it.
            final int selectedIndex = currentCountryIndex;
            this.fragment.activity.runOnUiThread(new Runnable() {
                public void run() {
                    // The update is skipped if the fragment has stopped while the list was
                    // loading.
                    if (!CountryLoaderThread.this.fragment.stopped) {
                        CountryLoaderThread.this.fragment.countryPreference.setEntries(CountryLoaderThread.this.fragment.entries);
                        CountryLoaderThread.this.fragment.countryPreference.setEntryValues(CountryLoaderThread.this.fragment.entryValues);
                        if (selectedIndex >= 0) {
                            CountryLoaderThread.this.fragment.countryPreference.setSummary(CountryLoaderThread.this.fragment.entries[selectedIndex]);
                            CountryLoaderThread.this.fragment.countryPreference.setValue(CountryLoaderThread.this.fragment.entryValues[selectedIndex]);
                        } else {
                            CountryLoaderThread.this.fragment.countryPreference.setSummary(CountryLoaderThread.this.fragment.getString(R.string.country_dialog_title));
                        }
                        // Dismissing an open picker means its next opening shows the entries just
                        // set.
                        Dialog dialog = CountryLoaderThread.this.fragment.countryPreference.getDialog();
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                }
            });
            AccountInfoPreferenceFragment.LOG.logInfo("Done loading user country pref", null);
        } catch (Exception e) {
            // Any failure is only logged. The change listener stays installed, and the preference
            // keeps its earlier entries.
            AccountInfoPreferenceFragment.LOG.logInfo("Failed loading user country pref: " + e, null);
        }
    }
}
