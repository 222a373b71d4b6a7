package com.evernote.ui;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

/**
 * A screen with a toolbar that may cast a shadow over the content below it.
 */
public interface ActionBarInterface {
    @Nullable
    Toolbar getToolbar();

    boolean shouldToolbarCastShadow();
}
