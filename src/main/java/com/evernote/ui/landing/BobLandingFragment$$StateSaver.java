/*
 * Saves the two boolean flags mTrackedEmailEdit and mTrackedEmailType of a BobLandingFragment into
 * a Bundle, and restores them from one, each under its own field name; restore must read the same
 * keys that save writes.
 */
package com.evernote.ui.landing;

import com.evernote.android.state.Bundler;
import com.evernote.android.state.InjectionHelper;
import com.evernote.android.state.Injector;

import java.util.HashMap;

public class BobLandingFragment$$StateSaver<T extends BobLandingFragment> extends Injector.Object<T> {

  /**
   * Stays empty here: both fields are plain booleans and need no custom Bundler.
   */
  private static final HashMap<String, Bundler<?>> BUNDLERS = new HashMap<>();

  private static final InjectionHelper HELPER = new InjectionHelper("com.evernote.ui.landing.BobLandingFragment$$StateSaver", BUNDLERS);

  @Override
  public void restore(final T target, final android.os.Bundle state) {
    target.mTrackedEmailEdit = HELPER.getBoolean(state, "mTrackedEmailEdit");
    target.mTrackedEmailType = HELPER.getBoolean(state, "mTrackedEmailType");
  }

  @Override
  public void save(final T target, final android.os.Bundle state) {
    HELPER.putBoolean(state, "mTrackedEmailEdit", target.mTrackedEmailEdit);
    HELPER.putBoolean(state, "mTrackedEmailType", target.mTrackedEmailType);
  }

}
