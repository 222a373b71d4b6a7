package com.evernote.ui.helper;

/**
 * Defines the column constants for saved searches.
 */
public final class SavedSearchColumns {

    /**
     * The order type, name, query fixes each column's index at 0, 1 and 2.
     */
    public static final String[] COLUMNS = {"type", "name", "query"};
}
