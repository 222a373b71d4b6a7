package com.evernote.ui.skittles;

import com.evernote.ui.EvernoteFragment;

/**
 * An activity that holds the quick-create buttons for the fragments it shows.
 */
public interface SkittlesHost {
    /** The buttons for the fragment, built on the first call. */
    SkittlesController createSkittles(EvernoteFragment fragment);
}
