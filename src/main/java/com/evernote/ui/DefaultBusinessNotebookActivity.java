package com.evernote.ui;

/**
 * Asks a business account which notebook new notes go to: the notebook picker, whose pick the
 * caller takes up in onActivityResult.
 */
public class DefaultBusinessNotebookActivity extends NotebookPickerActivity {
}
