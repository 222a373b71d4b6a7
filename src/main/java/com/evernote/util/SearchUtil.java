package com.evernote.util;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import app.log.AppLogger;
import app.notestore.client.NoteFilter;
import app.notestore.client.NoteSearchResult;
import app.notestore.client.SuggestionQuery;
import app.notestore.client.SuggestionResultSpec;
import app.notestore.client.TypeAheadResult;
import com.evernote.Evernote;
import com.evernote.client.AbstractSyncSession;
import com.evernote.client.Account;
import com.evernote.client.EvernoteService;
import com.evernote.client.EvernoteSession;
import com.evernote.client.UserStoreConnection;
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
    protected static final AppLogger LOG = AppLogger.forClass(SearchUtil.class);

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

    /** A page of a search on the note store: page() is the page, null when the search failed. */
    public static final class FoundNotes {
        private final NoteSearchResult page;

        FoundNotes(NoteSearchResult page) {
            this.page = page;
        }

        public NoteSearchResult page() {
            return page;
        }
    }

    /** One page of the account's notes (its business notes when business) that the words find, in the order given. */
    public static FoundNotes findNotes(Account account, boolean ascending, int order, int offset, int maxNotes,
                                       String words, @Nullable String notebookGuid, boolean business) {
        try {
            AbstractSyncSession session = noteStoreSession(account, business);
            UserStoreConnection connection = session.getSyncConnection();
            try {
                return new FoundNotes(session.findNotesMetaData(connection, filter(ascending, order, words, notebookGuid), offset, maxNotes));
            } finally {
                connection.release();
            }
        } catch (Exception e) {
            LOG.logError("findNotes()", e);
            return new FoundNotes(null);
        }
    }

    /**
     * What the note store suggests for the text being typed, from the notes the grammar finds
     * (within a notebook when given); null when the request failed.
     */
    @Nullable
    public static TypeAheadResult fetchTypeAheadSuggestions(Account account, String searchString, @Nullable String notebookGuid,
                                                            @Nullable String grammar, boolean business) {
        SuggestionQuery query = new SuggestionQuery();
        query.setPrefix(searchString);
        query.setFilter(filter(false, 0, grammar, notebookGuid));
        try {
            AbstractSyncSession session = noteStoreSession(account, business);
            UserStoreConnection connection = session.getSyncConnection();
            try {
                return session.findSearchSuggestions(connection, query, new SuggestionResultSpec());
            } finally {
                connection.release();
            }
        } catch (Exception e) {
            LOG.logError("fetchTypeAheadSuggestions()", e);
            return null;
        }
    }

    private static NoteFilter filter(boolean ascending, int order, @Nullable String words, @Nullable String notebookGuid) {
        NoteFilter filter = new NoteFilter();
        filter.setAscending(ascending);
        filter.setOrder(order);
        filter.setWords(words);
        filter.setNotebookGuid(notebookGuid);
        return filter;
    }

    private static AbstractSyncSession noteStoreSession(Account account, boolean business) throws Exception {
        EvernoteSession session = EvernoteService.getSession2(Evernote.getAppContext(), account);
        return business ? session.getBusinessSession(Evernote.getAppContext()) : session;
    }
}
