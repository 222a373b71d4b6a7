/*
 * Abstract generic fragment base whose onDetach only calls the superclass.
 */
package com.evernote.ui.markup.fragments;

import androidx.fragment.app.Fragment;

public abstract class ListenerFragment<T> extends Fragment {

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
