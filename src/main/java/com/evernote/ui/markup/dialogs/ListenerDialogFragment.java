/*
 * Base dialog fragment that, on creation, removes the title bar and applies the app's light dialog
 * theme for every subclass.
 */
package com.evernote.ui.markup.dialogs;

import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.obnevio.lightnote.R;

public class ListenerDialogFragment<T>  extends DialogFragment{

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.DialogAppThemeLight);
    }
}
