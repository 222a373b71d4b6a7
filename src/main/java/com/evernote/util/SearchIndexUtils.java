package com.evernote.util;

import java.util.Collections;
import java.util.List;

/**
 * The full-text tables of an account's database, and whether notes still have to be indexed.
 */
public final class SearchIndexUtils {
    public static final List<String> SEARCH_TABLES = Collections.singletonList("search_index");

    private SearchIndexUtils() {
    }

    public static boolean isIndexingNeeded() {
        return !SearchIndexState.isEnabled();
    }
}
