/*
 * Saves the fragment's one boolean, mSetUsingFirstReminder, into a Bundle and restores it from
 * one. Both directions go through the fragment's getter and setter under the same key.
 */
package com.evernote.ui.note;

import com.evernote.android.state.Bundler;
import com.evernote.android.state.InjectionHelper;
import com.evernote.android.state.Injector;

import java.util.HashMap;

public class SingleNoteFragment$$StateSaver<T extends SingleNoteFragment> extends Injector.Object<T> {

  private static final HashMap<String, Bundler<?>> BUNDLERS = new HashMap<>();

  private static final InjectionHelper HELPER = new InjectionHelper("com.evernote.ui.note.SingleNoteFragment$$StateSaver", BUNDLERS);

  @Override
  public void restore(final T target, final android.os.Bundle state) {
    // This key string must match the one save uses, or the restored value will not be the saved
    // one.
    target.setMSetUsingFirstReminder(HELPER.getBoolean(state, "mSetUsingFirstReminder"));
  }

  @Override
  public void save(final T target, final android.os.Bundle state) {
    HELPER.putBoolean(state, "mSetUsingFirstReminder", target.getMSetUsingFirstReminder());
  }

}
