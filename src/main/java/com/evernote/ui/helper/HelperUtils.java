package com.evernote.ui.helper;

import androidx.annotation.Nullable;

/**
 * Checks on the note screens' loaded lists.
 */
public final class HelperUtils {
    private HelperUtils() {
    }

    /** Whether the list is missing or has no rows (a closed list has none). */
    public static boolean isEmptyHelper(@Nullable NoteListCallbacks helper) {
        return helper == null || helper.getCount() <= 0;
    }
}
