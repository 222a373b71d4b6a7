package com.evernote.ui.skittles;

import androidx.annotation.Nullable;

import com.evernote.ui.EvernoteFragment;

/**
 * An activity that gives its fragments the quick-create buttons attached to them.
 */
public interface SkittlesProvider {
    /** The controller attached to the fragment, or null when the buttons belong to another. */
    @Nullable
    SkittlesController getSkittlesController(EvernoteFragment fragment);
}
