/*
 * Stateless checkbox listener shared as a single instance. Every check or uncheck is written into
 * PrivacyManager's agree state.
 */
package com.evernote.ui.landing;

import android.widget.CompoundButton;

import com.obnevio.privacy.PrivacyManager;

public final class PrivacyCheckListener implements CompoundButton.OnCheckedChangeListener {
  public static final PrivacyCheckListener INSTANCE = new PrivacyCheckListener();
  @Override
  public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    PrivacyManager.INSTANCE.getAgreeState().setValue(isChecked);
  }

  private PrivacyCheckListener() {
  }
}
