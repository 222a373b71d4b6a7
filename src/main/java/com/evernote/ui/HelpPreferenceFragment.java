/*
 * Builds a help settings screen from an XML preference resource and handles taps on its two
 * entries through one shared click listener. The help entry opens a URL in a viewer. For business
 * users or members, that URL is the account's support URL with query parameters for the
 * application, its build revision and the username. Other users get a fixed help page. The explore
 * entry opens an explore screen, but only for business users or members. Both taps record an
 * analytics event or do nothing else.
 */
package com.evernote.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;

import app.log.AppLogger;
import buildinfo.BuildInfo;

import com.evernote.Evernote;
import com.evernote.client.tracker.AnalyticsTracker;
import com.evernote.messages.ExploreEvernoteActivity;
import com.obnevio.lightnote.R;

public class HelpPreferenceFragment extends EvernotePreferenceFragment {

    public static final int INITIAL_STATE = 0;

    static {
        new AppLogger("HelpPreferenceFragment", null);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.help_preferences);

        // Both keys must exist in help_preferences, because the listener is set on each result
        // without a null check.
        Preference helpPreference = findPreference("HelpAndLearning");
        Preference explorePreference = findPreference("explore_yxbj");

        helpPreference.setOnPreferenceClickListener(clickListener);
        explorePreference.setOnPreferenceClickListener(clickListener);
    }


    /**
     * A single listener serves both entries and tells them apart by preference key.
     */
    private Preference.OnPreferenceClickListener clickListener = new Preference.OnPreferenceClickListener() {

        @Override
        public boolean onPreferenceClick(final Preference preference) {

            String k = preference.getKey();
            // Both handled keys return true, so the tap counts as consumed even when the explore
            // branch does nothing for a non-business user. Any other key returns false and leaves
            // the tap to default handling.
            switch (k) {
                case "HelpAndLearning":
                    String sid = getAccount().getInfo().getUsername();
                    Uri url;
                    if (getAccount().getInfo().isBusinessUserOrMember()) {
                        // The bootstrap support URL is extended, not replaced. Its existing path
                        // and query stay, and the application, revision and username parameters
                        // are appended.
                        url = Uri.parse(getAccount().getInfo().getBootstrapSupportUrl())
                                .buildUpon()
                                .appendQueryParameter("application", "YOUR_APP_ID")
                                .appendQueryParameter("application_version", BuildInfo.getInstance(Evernote.getAppContext())
                                        .getValue(BuildInfo.Key.REVISION))
                                .appendQueryParameter("requestor_username", sid).build();
                    } else {
                        url = Uri.parse("https://help.notes-app.example/hc/?layout=inapp");
                    }

                    activity.startActivity(new Intent(Intent.ACTION_VIEW, url));
                    // The event is recorded after the viewer intent is started, whichever URL was
                    // chosen.
                    AnalyticsTracker.trackEvent("settings", "support", "help_and_learning", 0L);
                    return true;
                case "explore_yxbj":
                    if (getAccount().getInfo().isBusinessUserOrMember()) {
                        AnalyticsTracker.trackEvent("internal_android_click", "NoteListFragment", "about", 0L);
                        Intent intent = new Intent();
                        intent.setClass(activity, ExploreEvernoteActivity.class);
                        startActivity(intent);
                    }
                    return true;
            }

            return false;
        }
    };
}
