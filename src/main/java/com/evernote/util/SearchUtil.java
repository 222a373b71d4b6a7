package com.evernote.util;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.evernote.client.Account;
import com.evernote.provider.SearchHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * The search grammar: a query splits into keywords and filters ("field:value", "-field:value"
 * to exclude), quoted phrases kept whole; and the local suggestion queries built from it.
 */
public class SearchUtil {
    /** The filter fields of the grammar. */
    public static final List<String> KEYWORDS = Collections.unmodifiableList(Arrays.asList(
            "intitle:", "tag:", "notebook:", "author:", "placename:", "latitude:", "longitude:", "altitude:",
            "updated:", "created:", "resource:", "source:", "subjectdate:", "sourceapplication:",
            "applicationdata:", "contentclass:", "encryption:", "reminderdonetime:", "reminderorder:",
            "remindertime:", "todo:", "any:"));

    /** Words too common to search for. */
    public static final Set<String> STOP_WORDS = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(
            "a", "an", "and", "are", "as", "at", "be", "by", "for", "from", "in", "is", "it", "of", "on", "or",
            "the", "to", "with")));

    /** The tokens of a query: words, filters and quoted phrases, in order. */
    public static List<String> tokenizeToList(@Nullable String query) {
        List<String> tokens = new ArrayList<>();
        if (query == null) {
            return tokens;
        }
        StringBuilder token = new StringBuilder();
        boolean quoted = false;
        for (char c : query.trim().toCharArray()) {
            if (c == '"') {
                quoted = !quoted;
                token.append(c);
            } else if (Character.isWhitespace(c) && !quoted) {
                if (token.length() > 0) {
                    tokens.add(token.toString());
                    token.setLength(0);
                }
            } else {
                token.append(c);
            }
        }
        if (token.length() > 0) {
            tokens.add(token.toString());
        }
        return tokens;
    }

    /** The query with its tokens separated by single spaces. */
    public static String tokenize(@Nullable String query) {
        return TextUtils.join(" ", tokenizeToList(query));
    }

    /** The query as the search list runs it. */
    public static String formatQuery(@Nullable String query) {
        return tokenize(query);
    }

    /** Whether the token is a filter of the grammar, excluding ("-") or not. */
    public static boolean isSearchFilter(@Nullable String token) {
        if (token == null) {
            return false;
        }
        String t = token.toLowerCase(Locale.US);
        if (t.startsWith("-")) {
            t = t.substring(1);
        }
        for (String keyword : KEYWORDS) {
            if (t.startsWith(keyword)) {
                return true;
            }
        }
        return false;
    }

    /** A keyword as the index holds it: without surrounding quotes and punctuation. */
    public static StringBuilder normalizeKeyword(StringBuilder keyword) {
        int start = 0;
        int end = keyword.length();
        while (start < end && !Character.isLetterOrDigit(keyword.charAt(start)) && keyword.charAt(start) != '*') {
            start++;
        }
        while (end > start && !Character.isLetterOrDigit(keyword.charAt(end - 1)) && keyword.charAt(end - 1) != '*') {
            end--;
        }
        return new StringBuilder(keyword.subSequence(start, end));
    }

    /** Keywords for the index: punctuation between words becomes a space, runs of spaces one. */
    public static StringBuilder normalizeKeywords(@Nullable StringBuilder text) {
        StringBuilder out = new StringBuilder();
        if (text == null) {
            return out;
        }
        boolean space = false;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (Character.isLetterOrDigit(c) || c == '_' || c == '\'') {
                if (space && out.length() > 0) {
                    out.append(' ');
                }
                out.append(c);
                space = false;
            } else {
                space = true;
            }
        }
        return out;
    }

    /** Whether a keyword must be quoted to be searched as one word. */
    public static boolean needsQuoting(@Nullable String keyword) {
        if (keyword == null) {
            return false;
        }
        for (int i = 0; i < keyword.length(); i++) {
            char c = keyword.charAt(i);
            if (!Character.isLetterOrDigit(c) && c != '*' && c != '_') {
                return true;
            }
        }
        return false;
    }

    /** Queries whose results change with the day (relative dates) are not kept. */
    public static boolean isUncacheableQuery(@Nullable String query) {
        return query != null && (query.contains("day") || query.contains("week") || query.contains("month") || query.contains("year"));
    }

    /** The local search index is always kept. */
    public static boolean isSearchIndexEnabled() {
        return true;
    }

    /** Searches run on the local index, not the server. */
    public static boolean isOfflineSearchEnabled() {
        return true;
    }

    /**
     * Suggestions from note titles matching the text (within a notebook when given): type 6,
     * the title, the note guid, and whether it is a business note.
     */
    public static SearchHelper.SqlQuery buildQuery(Account account, String text, @Nullable String notebookGuid, @Nullable String grammar,
                                                   boolean business, boolean linked, boolean orderByType) {
        SearchHelper.SqlQuery query = new SearchHelper.SqlQuery();
        boolean otherNotes = business || linked;
        String table = otherNotes ? "linked_notes" : "notes";
        StringBuilder sql = new StringBuilder("SELECT 6 AS type, title AS name, guid AS query, ")
                .append(business ? 1 : 0).append(" AS is_business FROM ").append(table)
                .append(" WHERE title LIKE ? AND is_active = 1");
        query.args.add('%' + text + '%');
        if (!TextUtils.isEmpty(notebookGuid)) {
            sql.append(otherNotes ? " AND linked_notebook_guid = ?" : " AND notebook_guid = ?");
            query.args.add(notebookGuid);
        }
        if (orderByType) {
            sql.append(" ORDER BY type ASC");
        }
        query.sql = sql.toString();
        return query;
    }
}
