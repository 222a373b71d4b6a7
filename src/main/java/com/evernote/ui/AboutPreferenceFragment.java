/*
 * Builds the about settings screen from its XML resource and shows the installed package's version
 * name as the summary of the version entry. If the package lookup fails, the summary is cleared.
 */
package com.evernote.ui;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.Preference;

import com.obnevio.lightnote.R;

/**
 * The about screen of the settings: which version of the app this is.
 */
public class AboutPreferenceFragment extends EvernotePreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.about_preferences);
        Preference version = findPreference("about_version");
        try {
            // Flag 0 asks for the basic package info, which already includes versionName.
            PackageInfo info = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            version.setSummary(info.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            version.setSummary(null);
        }
    }
}
