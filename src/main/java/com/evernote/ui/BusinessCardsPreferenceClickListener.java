/*
 * Opens the BusinessCardsPreferenceFragment notebook picker when the preference is clicked, and
 * returns true to report the click as handled.
 */
package com.evernote.ui;

import android.preference.Preference;

class BusinessCardsPreferenceClickListener implements Preference.OnPreferenceClickListener {
    final BusinessCardsPreferenceFragment fragment;

    BusinessCardsPreferenceClickListener(BusinessCardsPreferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        fragment.showNotebookPicker();
        return true;
    }
}
