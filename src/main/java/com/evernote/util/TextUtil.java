package com.evernote.util;

import androidx.annotation.Nullable;

import java.util.Locale;

/**
 * Text helpers of the search list: queries compared in one form, and the grammar's to-do filters.
 */
public class TextUtil {

    /** Whether the search grammar has the to-do filters, which only the server answers. */
    public static boolean hasTodoFilters() {
        return SearchUtil.KEYWORDS.contains("todo:");
    }

    /** The query in the form two queries are compared in: lower case, and with single spaces. */
    public static String normalizeQuery(@Nullable String query, boolean ignoreCase, boolean collapseSpaces) {
        String normalized = query == null ? "" : query.trim();
        if (ignoreCase) {
            normalized = normalized.toLowerCase(Locale.getDefault());
        }
        return collapseSpaces ? SearchUtil.tokenize(normalized) : normalized;
    }
}
