/*
 * Settings screen whose headers come from XML. Its two nested fragments load the app and developer
 * preference XML into the preferences file named ENInkControl_prefs. In onCreate the activity
 * registers as a change listener on the InkConfig preferences and hands each changed key to
 * InkConfig.onPreferenceChanged. It unregisters in onDestroy.
 */
package com.evernote.eninkcontrol;

import ink.XmlResources;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;

import java.util.List;

public class ConfigActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

    private final String logTag = "SendLog";
    com.evernote.eninkcontrol.config.InkConfig config;


    /**
     * Only the two nested fragment classes may be opened from a header; any other fragment name is
     * refused.
     */
    @Override
    protected boolean isValidFragment(String fragmentName) {
        return DevPrefsFragment.class.getName().equals(fragmentName) || AppPrefsFragment.class.getName().equals(fragmentName);
    }

    @Override
    public void onBuildHeaders(List<Header> target) {
        loadHeadersFromResource(XmlResources.config_headers, target);
    }

    @Override
    public void onCreate(Bundle b) {
        super.onCreate(b);

        // The config field is first set here, so onSharedPreferenceChanged and onDestroy rely on
        // onCreate having run.
        config = com.evernote.eninkcontrol.config.InkConfig.getInstance(this);
        config.getPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        config.onPreferenceChanged(sharedPreferences, key);
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy balances the registration in onCreate, so a
        // destroyed activity no longer forwards changes to InkConfig.
        config.getPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    public static class AppPrefsFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The file name must be set before addPreferencesFromResource, so the loaded
            // preferences read and write ENInkControl_prefs rather than the default file.
            getPreferenceManager().setSharedPreferencesName("ENInkControl_prefs");
            addPreferencesFromResource(XmlResources.app_prefs);
        }
    }

    public static class DevPrefsFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            getPreferenceManager().setSharedPreferencesName("ENInkControl_prefs");
            addPreferencesFromResource(XmlResources.dev_prefs);
        }
    }
}
