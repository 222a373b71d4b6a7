package com.evernote.ui;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

import com.obnevio.lightnote.R;

/** The notifications settings: they are kept by the system, which this screen opens for the app. */
public class NotificationsPreferenceFragment extends EvernotePreferenceFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.notifications_preferences);
        findPreference("SYSTEM_NOTIFICATION_SETTINGS").setOnPreferenceClickListener(preference -> {
            startActivity(new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                    .putExtra(Settings.EXTRA_APP_PACKAGE, getActivity().getPackageName()));
            return true;
        });
    }
}
