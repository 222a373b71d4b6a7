/*
 * Handles taps on the two country choices. The guessed-country view stores guessedCountry, and the
 * locale-country view stores localeCountry, as the user-confirmed country through CountryUtils,
 * then closes the activity. Views with no id (-1) or any other id are ignored, and the activity
 * stays open.
 */
package com.evernote.ui;

import android.view.View;

import com.obnevio.lightnote.R;
import location.CountryUtils;

class CountryChoiceClickListener implements View.OnClickListener {
    final CountryChoiceActivity activity;
    final String guessedCountry;
    final String localeCountry;

    CountryChoiceClickListener(CountryChoiceActivity countryChoiceActivity, String str, String str2) {
        this.activity = countryChoiceActivity;
        this.guessedCountry = str;
        this.localeCountry = str2;
    }

    public void onClick(View view) {
        if (view.getId() == -1) {
            return;
        }
        if (view.getId() == R.id.guessed_country) {
            CountryUtils.setUserConfirmedCountry(this.activity, this.guessedCountry);
            this.activity.finish();
        } else if (view.getId() == R.id.locale_country) {
            CountryUtils.setUserConfirmedCountry(this.activity, this.localeCountry);
            this.activity.finish();
        }
    }
}
