package com.evernote.ui.securitypreference;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceScreen;

import com.evernote.AppComponent;
import com.evernote.android.ui.pinlock.biometrics.BiometricsAuthenticator;
import com.evernote.ui.EvernotePreferenceFragment;
import com.evernote.ui.pinlock.PinLockActivity;
import com.obnevio.lightnote.R;

import component.ComponentRegistry;

/** The passcode lock's settings: choosing a PIN turns the lock on. */
public class SecurityPreferenceFragment extends EvernotePreferenceFragment {
    /** Set by the app component; tells whether the device can unlock with biometrics. */
    public BiometricsAuthenticator biometricsAuthenticator;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ComponentRegistry.INSTANCE.get(getActivity(), AppComponent.class).injectSecurityFragment(this);
        PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(getActivity());
        Preference setPin = new Preference(getActivity());
        setPin.setKey("SET_PIN");
        setPin.setTitle(R.string.pin_lock_enter_new);
        // Mode 2 of the pin pad sets a new pin, typed twice, and turns the lock on.
        setPin.setIntent(new Intent(getActivity(), PinLockActivity.class).putExtra("MODE", 2));
        screen.addPreference(setPin);
        setPreferenceScreen(screen);
    }
}
