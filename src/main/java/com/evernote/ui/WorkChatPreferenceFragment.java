/*
 * Settings screen for the work chat option. onCreate loads the preferences from XML. If the
 * SHOW_WORK_CHAT preference is found, it attaches a click listener that logs an on or off
 * analytics event from the checkbox's state. onResume records a page view each time the screen
 * resumes.
 */
package com.evernote.ui;

import android.os.Bundle;
import android.preference.Preference;

import com.evernote.AppPrefs;
import com.evernote.client.tracker.AnalyticsTracker;
import com.obnevio.lightnote.R;

import app.log.AppLogger;

public class WorkChatPreferenceFragment extends EvernotePreferenceFragment {
    static {
        AppLogger.forClass(WorkChatPreferenceFragment.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.work_chat_preferences);

        final Preference pref = findPreference(AppPrefs.SHOW_WORK_CHAT.getKey());
        if (pref != null) {
            pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // The cast requires the preference to be the checkbox preference type. Android
                    // toggles a two-state preference before calling this listener, so the checked
                    // state read here is the new one.
                    if (((EvernoteCheckBoxPreference) preference).isChecked()) {
                        AnalyticsTracker.trackEventWithExtra("settings", "work_chat", "show_work_chat_on", null);
                    } else {
                        AnalyticsTracker.trackEventWithExtra("settings", "work_chat", "show_work_chat_off", null);
                    }
                    // Returning true reports the click as handled.
                    return true;
                }
            });
        }


    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsTracker.trackPageView("/workChatSettings");
    }
}
