/*
 * Sets the plural formatter directly on a NoteListFragment's field, outside any constructor.
 */
package com.evernote.ui;

import com.evernote.android.plurals.PluralFormatter;

public final class NoteListFragmentInjector {
  public static void injectPluralsHelper(NoteListFragment instance,
      PluralFormatter pluralsHelper) {
    instance.pluralsFormatter = pluralsHelper;
  }
}
