/*
 * Saves two flags of a RegistrationFragment into a Bundle and restores them, through one static
 * InjectionHelper. mbUserEdited is read and written as a field. mShowFullRegisterPage goes through
 * its getter and setter.
 */
package com.evernote.ui.landing;

import com.evernote.android.state.Bundler;
import com.evernote.android.state.InjectionHelper;
import com.evernote.android.state.Injector;

import java.util.HashMap;

public class RegistrationFragment$$StateSaver<T extends RegistrationFragment> extends Injector.Object<T> {

  private static final HashMap<String, Bundler<?>> BUNDLERS = new HashMap<>();

  private static final InjectionHelper HELPER = new InjectionHelper("com.evernote.ui.landing.RegistrationFragment$$StateSaver", BUNDLERS);

  @Override
  public void restore(final T target, final android.os.Bundle state) {
    target.mbUserEdited = HELPER.getBoolean(state, "mbUserEdited");
    // Restoring through the setter rather than a field write means any work the setter does also
    // runs on restore.
    target.setMShowFullRegisterPage(HELPER.getBoolean(state, "mShowFullRegisterPage"));
  }

  @Override
  public void save(final T target, final android.os.Bundle state) {
    // The keys written here must match the keys read in restore, one for one.
    HELPER.putBoolean(state, "mbUserEdited", target.mbUserEdited);
    HELPER.putBoolean(state, "mShowFullRegisterPage", target.getMShowFullRegisterPage());
  }

}
