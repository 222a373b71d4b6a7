/*
 * Carries a TwoFactorFragment's user name, user id, re-auth flag and two-factor hint across a
 * Bundle. save writes each field under a key equal to its name, and restore reads the same four
 * keys back into the fields.
 */
package com.evernote.ui.landing;

import com.evernote.android.state.Bundler;
import com.evernote.android.state.InjectionHelper;
import com.evernote.android.state.Injector;

import java.util.HashMap;

public class TwoFactorFragment$$StateSaver<T extends TwoFactorFragment> extends Injector.Object<T> {

  private static final HashMap<String, Bundler<?>> BUNDLERS = new HashMap<>();

  private static final InjectionHelper HELPER = new InjectionHelper("com.evernote.ui.landing.TwoFactorFragment$$StateSaver", BUNDLERS);

  @Override
  public void restore(final T target, final android.os.Bundle state) {
    target.mUsername = HELPER.getString(state, "mUsername");
    target.mUserId = HELPER.getInt(state, "mUserId");
    // mReauth is a boxed Boolean, so it uses the boxed helpers, which match a type that may hold
    // null.
    target.mReauth = HELPER.getBoxedBoolean(state, "mReauth");
    target.mTwoFactorHint = HELPER.getString(state, "mTwoFactorHint");
  }

  @Override
  public void save(final T target, final android.os.Bundle state) {
    // Renaming a key here without renaming it in restore breaks restoring that field.
    HELPER.putString(state, "mUsername", target.mUsername);
    HELPER.putInt(state, "mUserId", target.mUserId);
    HELPER.putBoxedBoolean(state, "mReauth", target.mReauth);
    HELPER.putString(state, "mTwoFactorHint", target.mTwoFactorHint);
  }

}
