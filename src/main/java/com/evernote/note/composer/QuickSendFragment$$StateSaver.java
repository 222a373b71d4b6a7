/*
 * Copies the fragment's thirteen @State fields into an Android Bundle and back again, one typed
 * call on a shared InjectionHelper per field. Each field is stored under a key equal to its own
 * name, and save and restore use the same key strings, so a renamed or added field must change in
 * both methods. NotebookInfo goes through its Parcelable form, tags go as a string ArrayList, and
 * the rest are booleans, an int and Strings.
 */
package com.evernote.note.composer;

import com.evernote.android.state.Bundler;
import com.evernote.android.state.InjectionHelper;
import com.evernote.android.state.Injector;

import java.util.HashMap;

public class QuickSendFragment$$StateSaver<T extends QuickSendFragment> extends Injector.Object<T> {

  /**
   * No entries are added to this map here, so the helper has no custom bundlers for this class.
   */
  private static final HashMap<String, Bundler<?>> BUNDLERS = new HashMap<>();

  /**
   * One static helper, keyed by this class's qualified name, serves every instance.
   */
  private static final InjectionHelper HELPER = new InjectionHelper("com.evernote.note.composer.QuickSendFragment$$StateSaver", BUNDLERS);

  @Override
  public void restore(final T target, final android.os.Bundle state) {
    // Reads each value by the key that save wrote; the parcelable comes back untyped and is cast
    // to NotebookInfo.
    target.mShowTags = HELPER.getBoolean(state, "mShowTags");
    target.mShowShareText = HELPER.getBoolean(state, "mShowShareText");
    target.mKeyBoxesChecked = HELPER.getBoolean(state, "mKeyBoxesChecked");
    target.mResultPosted = HELPER.getBoolean(state, "mResultPosted");
    target.mNotebookInfo = ((QuickSendFragment.NotebookInfo) HELPER.getParcelable(state, "mNotebookInfo"));
    target.mToastWithNotebookNameId = HELPER.getInt(state, "mToastWithNotebookNameId");
    target.mCheckBoxText = HELPER.getString(state, "mCheckBoxText");
    target.mEducationTitle = HELPER.getString(state, "mEducationTitle");
    target.mToastChecked = HELPER.getString(state, "mToastChecked");
    target.mInitialNotebookGuid = HELPER.getString(state, "mInitialNotebookGuid");
    target.mEducationMessage = HELPER.getString(state, "mEducationMessage");
    target.mToastUnchecked = HELPER.getString(state, "mToastUnchecked");
    target.mTags = HELPER.getStringArrayList(state, "mTags");
  }

  @Override
  public void save(final T target, final android.os.Bundle state) {
    // Writes every field every time, in the same key set that restore reads.
    HELPER.putBoolean(state, "mShowTags", target.mShowTags);
    HELPER.putBoolean(state, "mShowShareText", target.mShowShareText);
    HELPER.putBoolean(state, "mKeyBoxesChecked", target.mKeyBoxesChecked);
    HELPER.putBoolean(state, "mResultPosted", target.mResultPosted);
    HELPER.putParcelable(state, "mNotebookInfo", target.mNotebookInfo);
    HELPER.putInt(state, "mToastWithNotebookNameId", target.mToastWithNotebookNameId);
    HELPER.putString(state, "mCheckBoxText", target.mCheckBoxText);
    HELPER.putString(state, "mEducationTitle", target.mEducationTitle);
    HELPER.putString(state, "mToastChecked", target.mToastChecked);
    HELPER.putString(state, "mInitialNotebookGuid", target.mInitialNotebookGuid);
    HELPER.putString(state, "mEducationMessage", target.mEducationMessage);
    HELPER.putString(state, "mToastUnchecked", target.mToastUnchecked);
    HELPER.putStringArrayList(state, "mTags", target.mTags);
  }

}
