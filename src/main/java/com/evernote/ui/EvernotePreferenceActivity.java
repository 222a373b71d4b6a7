package com.evernote.ui;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import androidx.annotation.Nullable;

import com.evernote.client.Account;
import com.evernote.util.Global;
import com.obnevio.lightnote.R;

import java.util.List;

/**
 * The settings screen: a list of setting pages (res/xml/preference_headers), or straight the page
 * an intent names in {@link PreferenceActivity#EXTRA_SHOW_FRAGMENT}, for the account the intent
 * carries.
 */
public class EvernotePreferenceActivity extends PreferenceActivity {
    @Nullable
    private Account mAccount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mAccount = Global.accountManager().getAccountFromIntent(getIntent());
        super.onCreate(savedInstanceState);
    }

    public Account getAccount() {
        return mAccount != null ? mAccount : Global.accountManager().getAccount();
    }

    @Override
    public void onBuildHeaders(List<Header> target) {
        loadHeadersFromResource(R.xml.preference_headers, target);
    }

    /** Only the app's own setting pages open here. */
    @Override
    protected boolean isValidFragment(String fragmentName) {
        return fragmentName != null && fragmentName.startsWith("com.evernote.");
    }

    /** Greys out a setting that can't be changed now, and stops it from opening. */
    public static void disablePreference(Preference preference) {
        preference.setEnabled(false);
        preference.setSelectable(false);
    }
}
