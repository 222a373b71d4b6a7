/*
 * Looks up the name of the fragment's chosen notebook and shows it as the preference summary. The
 * lookup runs wherever this runnable runs, while the summary update is posted to the UI thread.
 */
package com.evernote.ui;

import android.preference.Preference;
import android.text.TextUtils;

class PreferenceSummaryRunnable implements Runnable {
    final BusinessCardsPreferenceFragment fragment;
    final Preference preference;

    PreferenceSummaryRunnable(BusinessCardsPreferenceFragment fragment, Preference preference) {
        this.fragment = fragment;
        this.preference = preference;
    }

    @Override
    public void run() {
        String summary = fragment.account.getProviderHelper().getNotebookName(fragment.notebookGuid, false);
        // The name is read first with false as the second argument, then with true if that is
        // empty. If both are empty, the summary is left unchanged.
        if (TextUtils.isEmpty(summary)) {
            summary = fragment.account.getProviderHelper().getNotebookName(fragment.notebookGuid, true);
        }

        if (!TextUtils.isEmpty(summary)) {
            final String finalSummary = summary;
            fragment.activity.runOnUiThread(new Runnable() {
                public void run() {
                    preference.setSummary(finalSummary);
                }
            });
        }
    }
}
