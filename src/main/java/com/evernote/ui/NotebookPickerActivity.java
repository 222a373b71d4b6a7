package com.evernote.ui;

/**
 * The notebook picker's screen; see {@link NotebookPickerFragment} for its extras.
 */
public class NotebookPickerActivity extends EvernoteFragmentActivity {
    @Override
    protected EvernoteFragment createFragment() {
        return new NotebookPickerFragment();
    }

    @Override
    public String getTitleText() {
        return getString(com.obnevio.lightnote.R.string.notebooks);
    }
}
