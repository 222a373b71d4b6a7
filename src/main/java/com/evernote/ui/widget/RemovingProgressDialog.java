package com.evernote.ui.widget;

import android.app.ProgressDialog;
import android.content.Context;

/** The spinner shown while people are removed from a chat. */
public class RemovingProgressDialog extends ProgressDialog {
    public RemovingProgressDialog(Context context) {
        super(context);
        setIndeterminate(true);
    }
}
