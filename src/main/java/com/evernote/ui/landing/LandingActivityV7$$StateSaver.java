/*
 * Copies the activity's mIsTestUnset flag into a Bundle in save and reads it back in restore. Both
 * go through one static InjectionHelper that all instances share.
 */
package com.evernote.ui.landing;

import com.evernote.android.state.Bundler;
import com.evernote.android.state.InjectionHelper;
import com.evernote.android.state.Injector;

import java.util.HashMap;

public class LandingActivityV7$$StateSaver<T extends LandingActivityV7> extends Injector.Object<T> {

  private static final HashMap<String, Bundler<?>> BUNDLERS = new HashMap<>();

  /**
   * The helper is built with this class's name and the BUNDLERS map, and no line here adds a
   * bundler to that map.
   */
  private static final InjectionHelper HELPER = new InjectionHelper("com.evernote.ui.landing.LandingActivityV7$$StateSaver", BUNDLERS);

  @Override
  public void restore(final T target, final android.os.Bundle state) {
    // The key must match the one written in save, or the flag is not carried over.
    target.mIsTestUnset = HELPER.getBoolean(state, "mIsTestUnset");
  }

  @Override
  public void save(final T target, final android.os.Bundle state) {
    HELPER.putBoolean(state, "mIsTestUnset", target.mIsTestUnset);
  }

}
