/*
 * Toggles the LinkedIn connection from a preference tap. When connected it disconnects and sets
 * the stored preference's title to the sign-in text; otherwise it starts the LinkedIn auth
 * activity for a result with request code 9. The click is reported as handled in both cases.
 */
package com.evernote.ui;

import android.preference.Preference;

import com.evernote.cardscan.LinkedInManager;
import com.obnevio.lightnote.R;

class LinkedInPreferenceClickListener implements Preference.OnPreferenceClickListener {
  final BusinessCardsPreferenceFragment fragment;
  final LinkedInManager linkedInManager;
  final Preference preference;

  LinkedInPreferenceClickListener(BusinessCardsPreferenceFragment fragment, LinkedInManager linkedInManager, Preference preference) {
    this.fragment = fragment;
    this.linkedInManager = linkedInManager;
    this.preference = preference;
  }

  @Override
  public boolean onPreferenceClick(Preference preference) {
    if (linkedInManager.isConnected()) {
      linkedInManager.disconnect();
      this.preference.setTitle(R.string.linked_in_pref_title_sign_in);
    } else {
      fragment.startActivityForResult(LinkedInAuthActivity.createIntent(fragment.getHostActivity()), 9);
    }
    return true;
  }
}
