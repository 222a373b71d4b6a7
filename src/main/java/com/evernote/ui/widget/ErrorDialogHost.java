package com.evernote.ui.widget;

/** A screen that shows the error dialogs of the pages it holds, by their dialog ids. */
public interface ErrorDialogHost {
}
