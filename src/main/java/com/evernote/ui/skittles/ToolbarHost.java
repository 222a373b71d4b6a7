package com.evernote.ui.skittles;

import androidx.annotation.Nullable;

import com.evernote.ui.EvernoteFragment;

/**
 * A screen that shows quick-create buttons under its fragments.
 */
public interface ToolbarHost {
    /** The buttons shown under the fragment; null before they are made. */
    @Nullable
    SkittlesController getToolbar(EvernoteFragment fragment);
}
