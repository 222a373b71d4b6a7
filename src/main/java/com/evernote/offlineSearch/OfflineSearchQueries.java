/*
 * Turns a user's search text into SQL conditions on the notes or linked_notes guid column, and
 * writes the search_index rows that those conditions query. buildOfflineSQLQuery does the core
 * work. It lowercases and tokenizes the terms, sends filter tokens through appendSearchTerm (which
 * uses parseSearchDate for date values) to build sub-selects joined by INTERSECT or UNION, and
 * combines plain keywords into full-text match clauses on search_index. buildLinkedSearchClause,
 * appendOfflineSearchQuery and getOfflineSearchQuery are thin entry points over it. The indexing
 * side extracts normalized, lowercased keywords from note metadata, titles, ENML bodies and
 * recognition files, and inserts them as search_index rows with dirty set to 0.
 * removeOutdatedSearches deletes stored search results and definitions while holding the shared
 * LOCK.
 */
package com.evernote.offlineSearch;

import strings.BuilderUtils;
import com.evernote.util.MimeTypeUtil;
import app.text.CommonUtils;
import app.text.StringUtil2;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.log.AppLogger;

import com.evernote.Evernote;
import com.evernote.android.edam.ByteUtils;
import com.evernote.client.Account;
import com.evernote.client.AppAccountInfo;
import com.evernote.client.BusinessUsnStore;
import com.evernote.client.EvernoteService;
import com.evernote.provider.NoteFileHelper;
import com.evernote.publicinterface.ProviderUris;
import com.evernote.util.FileUtils;
import com.evernote.util.Global;
import com.evernote.util.SearchUtil;


import note.data.ResourceType;

import engine.EngineFlags;

import drafts.DraftManager;

import enml.BaseViewGroup;

import lazy.LazyValue;

import reco.MaterialSyncer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Builds SQL queries for offline search and maintains the offline search index.
 * <p>
 * Supported filters include notebook:, tag:, -tag:, intitle:, author:, placename:,
 * latitude:, longitude:, altitude:, created:, updated:, resource:, source:, subjectdate:,
 * sourceapplication:, contentclass:, applicationdata:, reminderorder:, remindertime:,
 * reminderdonetime: and any: (combine the following terms with OR instead of AND).
 */
public class OfflineSearchQueries {
    private static final AppLogger LOG = AppLogger.forClass(OfflineSearchQueries.class);

    private static final LazyValue<Boolean> searchFeatureEnabled = new LazyValue<Boolean>() {
        @Override
        protected Boolean compute() {
            return Global.features().isSearchFeatureEnabled();
        }
    };

    /**
     * parseSearchDate takes the first unit that the string starts with.
     */
    private static final List<String> DATE_UNITS =
            Collections.unmodifiableList(Arrays.asList("day", "month", "week", "year"));

    /**
     * removeOutdatedSearches holds this monitor for its whole run, so two removals through that
     * method cannot interleave their result and definition deletes. It is public, so code outside
     * the class can synchronize on the same object.
     */
    public final static Object LOCK = new Object();

    /**
     * build SQL query for Linked Search
     *
     * @param terms search terms
     * @return linked SQL clause
     */
    public static String buildLinkedSearchClause(@NonNull String terms) {
        StringBuilder linkedNotesBuilder = new StringBuilder();
        StringBuilder query = new StringBuilder();
        StringBuilder searchedWordsNotUsed = new StringBuilder();
        // Passing true makes the generated clause test linked_notes.guid instead of notes.guid.
        // The searched-word list is filled but not returned by this method.
        OfflineSearchQueries.buildOfflineSQLQuery(terms,
                query,
                searchedWordsNotUsed,
                true);
        // This restricts results to active, unrestricted linked notes in remote notebooks with
        // business_id above 0. The search clause, when not empty, is ANDed in last.
        linkedNotesBuilder
                .append("linked_notes").append(".")
                .append("guid").append(" IN (select ")
                .append("linked_notes").append(".")
                .append("guid")
                .append(" from ")
                .append("linked_notes")
                .append(" left join ")
                .append("remote_notebooks")
                .append(" on ")
                .append("linked_notes").append(".")
                .append("linked_notebook_guid")
                .append(" = ")
                .append("remote_notebooks").append(".")
                .append("guid")
                .append(" where ")
                .append("remote_notebooks").append(".")
                .append("business_id")
                .append(" > 0")
                .append(" AND ")
                .append("linked_notes").append(".")
                .append("note_restrictions")
                .append(" = 0")
                .append(" AND ")
                .append("linked_notes").append(".")
                .append("is_active")
                .append(" = 1")
                .append(query.length() > 0 ? " AND " + query : "").append(")");
        // When the terms yield no clause, for example only stop words, the result is just the
        // subquery with its three fixed conditions. All active, unrestricted business linked notes
        // then match.
        return linkedNotesBuilder.toString();
    }

    /**
     * build SQL query for OFFLINE Search
     *
     * @param terms Search strings
     */
    public static void appendOfflineSearchQuery(@NonNull String terms,
                                                @NonNull StringBuilder query,
                                                @NonNull StringBuilder searchedWords) {
        // The caller's builders are appended to, not cleared. Anything they already hold stays in
        // front of the generated clause and word list.
        OfflineSearchQueries.buildOfflineSQLQuery(terms,
                query,
                searchedWords, false);
    }

    /**
     * build SQL query for Offline Search
     *
     * @param terms              search terms
     * @param sqlW               out new sql for search string
     * @param searchedWords      out search terms
     * @param searchingWithLined True - if the query is built for the linked notes table
     */
    private static void buildOfflineSQLQuery(@NonNull String terms,
                                              @NonNull StringBuilder sqlW,
                                              @NonNull StringBuilder searchedWords,
                                              boolean searchingWithLined) {


        final String strGuids = "notes";
        // ICN names only the table whose guid the outer IN test uses. The filter sub-selects from
        // appendSearchTerm still read notes, resources or note_attribs_map_data whichever table is
        // chosen here.
        String ICN = strGuids;
        if (searchingWithLined) {
            ICN = "linked_notes";
        }

        // split terms into keywords and search filters:
        // example query: 'foo intitle:bar tag:dog'
        // => keywords: ['foo'] & filters: 'intitle:bar', 'tag:dog'
        List<String> words = SearchUtil.tokenizeToList(terms.replace("'", "''")
                .toLowerCase());
        // Keywords for the full-text part. Their text already had single quotes doubled before
        // tokenizing, so o'neil became o''neil and can sit inside the quoted match literal.
        List<SearchTerm> searchTerms = new ArrayList<>(words.size());
        // concatedWhereW gathers filter sub-selects seen before any:, joined by INTERSECT.
        // concatedAnyW gathers those seen after it, joined by UNION. filterQuery is their final
        // combination.
        StringBuilder filterQuery = new StringBuilder("");
        StringBuilder concatedWhereW = new StringBuilder("");
        StringBuilder concatedAnyW = new StringBuilder("");
        // Once an any: token is seen, every later filter and the keyword joins switch to OR/UNION.
        // Filters that came earlier keep AND semantics.
        boolean useAny = false;
        for (String word : words) {
            // Stop words are dropped silently. Empty tokens fall into the else branch, where
            // appendSearchTerm returns false for them and the whole build stops.
            if (!TextUtils.isEmpty(word) && !SearchUtil.isSearchFilter(word)) {
                if (!SearchUtil.STOP_WORDS.contains(word)) {
                    // found a search keyword
                    SearchTerm searchTerm = new SearchTerm(word);
                    searchTerms.add(searchTerm);
                }
            } else {
                // handle special filter/command
                if (word.contains("any:")) {
                    useAny = true;
                    continue;
                }

                // handle search query by filters
                if (!useAny) {
                    // A false result aborts the build. sqlW has received nothing yet at this
                    // point, so the caller ends up with an empty clause instead of a partial one.
                    if (!appendSearchTerm(word, concatedWhereW, useAny)) return;
                } else {
                    if (!appendSearchTerm(word, concatedAnyW, useAny)) return;
                }
            }
        }
        // With both groups present, the OR group is intersected with the AND group. For example,
        // tag:a any: tag:b tag:c gives the b UNION c sub-selects followed by INTERSECT and the a
        // sub-select.
        if (concatedAnyW.length() > 0 && concatedWhereW.length() > 0) {
            filterQuery.append(concatedAnyW);
            filterQuery.append(" INTERSECT ");
            filterQuery.append(concatedWhereW);
        } else if (concatedAnyW.length() > 0) {
            filterQuery.append(concatedAnyW);
        } else {
            filterQuery.append(concatedWhereW);
        }
        if (!Evernote.needsMigrationCheck()) {
            LOG.logDebug("Modifier query (advanced search filters):" + filterQuery.toString(), null);
        }

        // No keywords remain when every word was a stop word or a filter. Then only the filters
        // apply, and if they are empty too, nothing is appended at all.
        if (searchTerms.size() == 0) {
            LOG.logInfo("buildOfflineSQLQuery()::no keyword to search offline", null);
            if (filterQuery.length() > 0) {
                sqlW.append(ICN).append(".")
                        .append("guid")
                        .append(" IN (").append(filterQuery).append(")");
            }
            return;
        } else {
            sqlW.append(ICN).append(".").append("guid");
            sqlW.append(" IN (");
            // positive terms first, negated terms last
            ArrayList<SearchTerm> sortedSearchTerms = new ArrayList<>(searchTerms.size());
            boolean hasNegatedTerm = false;
            for (SearchTerm st : searchTerms) {
                if (!st.getNegated()) {
                    sortedSearchTerms.add(0, st);
                } else {
                    sortedSearchTerms.add(st);
                    hasNegatedTerm = true;
                }
            }
            // The two loops in the split branch share the index i and rely on this ordering. The
            // first loop stops at the first negated term, and the second loop resumes there.
            searchTerms.clear();
            searchTerms.addAll(sortedSearchTerms);

            boolean allNegated = true;
            for (SearchTerm st : searchTerms) {
                if (!st.getNegated()) {
                    allNegated = false;
                    break;
                }
            }

            // This is only checked when at least one positive term exists. A negated quoted phrase
            // next to positive terms then forces the split form below.
            boolean hasNegatedQuotedTerm = false;
            if (!allNegated) {
                for (SearchTerm st : searchTerms) {
                    if (st.getNegated() && st.getQuoted()) {
                        hasNegatedQuotedTerm = true;
                        break;
                    }
                }
            }
            // Without any:, the split form is used when every keyword is negated or a negated
            // quoted term sits beside positives. With any:, it is used when at least one keyword
            // is negated. All other cases take the single match clause in the else branch.
            if ((!useAny || hasNegatedTerm) && (useAny || allNegated || hasNegatedQuotedTerm)) {
                // notes whose index is not dirty and whose keywords match the positive terms,
                // combined with the filters and with a separate query for the negated terms
                StringBuilder matchQuery = new StringBuilder();
                matchQuery.append(" SELECT ")
                        .append("DISTINCT ")
                        .append("note_guid")
                        .append(" from ")
                        .append("search_index")
                        .append(" where ");
                matchQuery.append("(")
                        .append("dirty")
                        .append(" = 0")
                        .append(" AND ");
                matchQuery.append("keywords")
                        .append(" match ")
                        .append("'");
                // i is deliberately declared outside the loop, so the negated-term loop below can
                // continue from where this one stopped.
                int size = searchTerms.size();
                boolean usedTerms = false;
                int i = 0;
                for (; i < size; i++) {
                    SearchTerm st = searchTerms.get(i);
                    if (!st.getNegated()) {
                        usedTerms = true;
                        // Positive terms use their match-literal form, buildQuery(true), and their
                        // keywords are listed in searchedWords.
                        matchQuery.append(st.buildQuery(true));
                        searchedWords.append(st.getKeyword());

                        // The literal is closed right after the last positive term. For positives
                        // a and b without any:, it holds the buildQuery text of a, a space (an
                        // implicit AND in the full-text match), the text of b, and then the
                        // closing quote and parenthesis.
                        if (i + 1 >= size || searchTerms.get(i + 1).getNegated()) {
                            // last positive term - close the match clause
                            matchQuery.append("')");
                        } else {
                            if (useAny) {
                                matchQuery.append(" OR ");
                            } else {
                                matchQuery.append(" ");
                            }
                            searchedWords.append("\n");
                        }
                    } else {
                        break;
                    }
                }
                // A trailing newline is added only when more than one character was collected. A
                // single one-letter keyword therefore gets none.
                if (searchedWords.length() > 1) {
                    searchedWords.append("\n");
                }
                boolean usedNegatedTerms = false;
                StringBuilder whereQuery = new StringBuilder();
                // Each negated term contributes buildQuery(false) as a standalone query. These are
                // chained with UNION under any: and with INTERSECT otherwise. size equals
                // searchTerms.size(), so no operator follows the last term.
                for (; i < searchTerms.size(); i++) {
                    SearchTerm st = searchTerms.get(i);
                    whereQuery.append(st.buildQuery(false));

                    if (i + 1 < size) {
                        if (useAny) {
                            whereQuery.append(" UNION ");
                        } else {
                            whereQuery.append(" INTERSECT ");
                        }
                    }
                    usedNegatedTerms = true;
                }

                // useWhere records whether some part already fills the IN ( opened above. If it
                // does, each later part needs its own AND or OR plus a fresh guid IN (.
                boolean useWhere = false;
                if (filterQuery.length() > 0) {
                    // The filter group goes first and closes the IN opened before the branch. For
                    // example: notes.guid IN (filters) AND notes.guid IN (match query) AND
                    // notes.guid IN (negated query).
                    sqlW.append(filterQuery);
                    sqlW.append(")");
                    useWhere = true;
                }

                if (usedTerms) {
                    // select notes having the keyword
                    if (useWhere) {
                        sqlW.append(" AND ")
                                .append(ICN).append(".")
                                .append("guid")
                                .append(" IN (");
                    }
                    sqlW.append(matchQuery);
                    sqlW.append(")");
                    useWhere = true;
                }

                // The negated part is ORed with the preceding parts under any: and ANDed
                // otherwise. With no filters and no positive terms, it fills the first IN (
                // directly.
                if (usedNegatedTerms) {
                    // negated terms, combined with UNION or INTERSECT
                    if (useWhere) {
                        if (useAny) {
                            sqlW.append(" OR ");
                        } else {
                            sqlW.append(" AND ");
                        }
                        sqlW.append(ICN).append(".")
                                .append("guid")
                                .append(" IN (");
                    }
                    sqlW.append(whereQuery).append(")");
                }
            } else {
                // intersect the notes whose index is not dirty with the notes
                // matching the filters and the keywords
                sqlW.append(" SELECT ")
                        .append("note_guid")
                        .append(" from ")
                        .append("search_index")
                        .append(" where ");
                // dirty = 0
                sqlW.append("dirty")
                        .append(" match ")
                        .append(DatabaseUtils.sqlEscapeString(String.valueOf(0)))
                        .append(" INTERSECT ");
                // keywords=...
                sqlW.append(" select ")
                        .append("note_guid")
                        .append(" from ")
                        .append("search_index")
                        .append(" where ");

                // In this form, filters restrict the keyword sub-select inside the second half of
                // the INTERSECT, instead of getting a separate guid IN clause.
                if (filterQuery.length() > 0) {
                    sqlW.append("note_guid")
                            .append(" IN (")
                            .append(filterQuery)
                            .append(")")
                            .append(" AND ");
                }

                sqlW.append("keywords")
                        .append(" match ")
                        .append("'");

                // Every term, negated ones included, goes into one match literal through
                // buildQuery(true). Negated terms still add a newline separator to searchedWords,
                // but not their keyword.
                boolean isFirstIteration = true;
                for (SearchTerm st : searchTerms) {
                    if (isFirstIteration) {
                        isFirstIteration = false;
                    } else {
                        if (useAny) {
                            sqlW.append(" OR ");
                        } else {
                            sqlW.append(" ");
                        }
                        searchedWords.append("\n");
                    }
                    sqlW.append(st.buildQuery(true));
                    if (!st.getNegated()) {
                        searchedWords.append(st.getKeyword());
                    }
                }
                // This closes the match literal and the IN ( opened before the branch. Keywords a
                // and b with no filters and no any: give notes.guid IN ( SELECT note_guid from
                // search_index where dirty match '0' INTERSECT  select note_guid from search_index
                // where keywords match '<a> <b>'), with each term in its buildQuery(true) form.
                sqlW.append("')");
            }

        }

        // The full clause and word list are logged only when needsMigrationCheck is false.
        // Otherwise only the method name is logged.
        if (!Evernote.needsMigrationCheck()) {
            LOG.logInfo("buildOfflineSQLQuery()::=" + sqlW.toString()
                    + "::::" + "searchedWords=" + searchedWords.toString(), null);
        } else {
            LOG.logInfo("buildOfflineSQLQuery()", null);
        }
    }

    /**
     * mark the search index of the account as not ready
     *
     * @param account current account
     */
    public static void cleanSearchDb(Account account) {
        final long start = System.currentTimeMillis();

        try {
            // This only clears the ready flag, and exceptions are ignored. getOfflineSearchQuery
            // returns null while isSearchIndexReady is false.
            account.getInfo().setSearchIndexed(false);
        } catch (Exception e) {
        }

        LOG.logDebug("cleanSearchDB()::took" + (System.currentTimeMillis() - start) + "ms", null);
    }

    /**
     * Queues the clear-cache action for the given account as work on the background service. This
     * call only enqueues the intent; the clearing happens when the service runs it.
     */
    public static void requestClearSearchCache(@NonNull Account account) {
        Intent intent = app.text.InfoLogHelper.newIntent("com.obnevio.action.ACTION_CLEAR_SEARCH_CACHE");
        Global.accountManager().putAccountExtra(intent, account);
        EvernoteService.enqueueWork(intent);
    }

    /**
     * append a keyword or key-value into where clause
     *
     * @param word           search word
     * @param concatedWhereW where clause
     * @param useAny         OR or AND
     * @return true for success or false for error
     */
    private static boolean appendSearchTerm(String word, StringBuilder concatedWhereW, boolean useAny) {
        // An empty token counts as an error, which makes buildOfflineSQLQuery abandon the whole
        // query.
        if (TextUtils.isEmpty(word)) return false;

        // colonIndex is one past the colon, so filter keeps the colon: intitle:foo gives filter
        // intitle: and value foo. Without a colon, the index is 0, filter is empty and value is
        // the whole token.
        int colonIndex = word.indexOf(":") + 1;
        String filter = word.substring(0, colonIndex).toLowerCase();
        // The terms' quotes were doubled for the keyword clauses; the filters quote their values
        // themselves, so they are undoubled here.
        String value = word.substring(filter.length(), word.length()).toLowerCase().replace("''", "'");
        // remove quoted sub-string from a search value if any:
        // for example: intitle:"this is a phrase"
        if (value.startsWith("\"") && value.endsWith("\"")) {
            // handle edge condition - terminate process if value is blank
            if (value.length() <= 2) return true;
            // A value made only of a quote pair, or a single quote character, counts as blank and
            // is skipped with success. Longer quoted values are stripped of their outer quotes.
            value = app.text.SqlTextHelper.trimEnds(value, 1, 1);
        }
        if (TextUtils.isEmpty(value)) {
            // ignore search-filter having no associated value
            return true;
        }

        if (useAny && filter.equals("notebook:")) {
            // notebook: is not supported together with any:
            return false;
        }

        // queryOp joins this sub-select to the earlier ones in the same group. Nothing is
        // prepended for the first one, because the builder is still empty then.
        String queryOp;
        if (useAny) {
            queryOp = " UNION ";
        } else {
            queryOp = " INTERSECT ";
        }
        if ("notebook:".equals(filter)) {
            if (concatedWhereW.length() != 0) {
                concatedWhereW.append(queryOp);
            }
            // select notes.guid from notes, notebooks where notes.notebook_guid = notebooks.guid AND lower(notebooks.name) = 'xxx'
            concatedWhereW
                    .append("select ")
                    .append("notes").append(".")
                    .append("guid");
            concatedWhereW.append(" from ")
                    .append("notes").append(", ")
                    .append("notebooks");
            concatedWhereW.append(" where ")
                    .append("notes").append(".")
                    .append("notebook_guid")
                    .append(" = ").append("notebooks").append(".").append("guid");
            concatedWhereW.append(" AND ")
                    .append("lower(")
                    .append("notebooks")
                    .append(".")
                    .append("name")
                    .append(")");


            // The notebook name must match exactly. The column is lowercased in SQL, the value was
            // lowercased above, and sqlEscapeString wraps it in quotes and doubles any single
            // quote.
            concatedWhereW.append(" = ")
                    .append(DatabaseUtils.sqlEscapeString(value));

        } else if ("tag:".equals(filter) || "-tag:".equals(filter)) {
            if (concatedWhereW.length() != 0) {
                concatedWhereW.append(queryOp);
            }
            // A trailing * turns the tag test into a LIKE prefix match, so tag:work* compares
            // against work%. The -tag: forms use not like or != in place of like or =.
            String tagQuery;
            if (value.endsWith("*")) {
                String tag = value.substring(0, value.length() - 1) + "%";
                tagQuery = CommonUtils.newStringBuilder("-tag:".equals(filter)
                        ? "SELECT note_tag.note_guid FROM tags_table, note_tag LEFT JOIN notes ON note_tag.note_guid = notes.guid WHERE lower(tags_table.name) not like "
                        : "SELECT note_tag.note_guid FROM tags_table, note_tag LEFT JOIN notes ON note_tag.note_guid = notes.guid WHERE lower(tags_table.name) like ")
                        .append(DatabaseUtils.sqlEscapeString(tag)).toString();
            } else {
                tagQuery = BuilderUtils.appendValue(value, CommonUtils.newStringBuilder("-tag:".equals(filter)
                        ? "SELECT note_tag.note_guid FROM tags_table, note_tag LEFT JOIN notes ON note_tag.note_guid = notes.guid WHERE lower(tags_table.name) != "
                        : "SELECT note_tag.note_guid FROM tags_table, note_tag LEFT JOIN notes ON note_tag.note_guid = notes.guid WHERE lower(tags_table.name) = "));
            }

            // The join condition tying tags_table to note_tag is appended after the comparison, so
            // it applies to both the like form and the equality form.
            concatedWhereW.append(tagQuery + " AND tags_table.guid = note_tag.tag_guid");

        } else if (SearchUtil.isSearchFilter(filter)) {
            if (concatedWhereW.length() != 0) {
                concatedWhereW.append(queryOp);
            }
            String field = "";

            if (filter.contains("intitle:")) {
                field = "lower(notes.title)";
            } else if (filter.contains("author:")) {
                field = "lower(notes.author)";
            } else if (filter.contains("placename:")) {
                field = "lower(notes.place_name)";
            } else if (filter.contains("latitude:")) {
                field = "notes.latitude";
            } else if (filter.contains("longitude:")) {
                field = "notes.longitude";
            } else if (filter.contains("altitude:")) {
                field = "notes.altitude";
            } else if (filter.contains("updated:")) {
                field = "notes.updated";
            } else if (filter.contains("created:")) {
                field = "notes.created";
            } else if (filter.contains("resource:")) {
                field = "resources.mime";
            } else if (filter.contains("source:")) {
                field = "notes.source";
            } else if (filter.contains("subjectdate:")) {
                field = "notes.subject_date";
            } else if (filter.contains("sourceapplication:")) {
                field = "notes.source_app";
            } else if (filter.contains("contentclass:")) {
                field = "notes.content_class";
            } else if (filter.contains("applicationdata:")) {
                field = "note_attribs_map_data.key";
            } else if (filter.contains("reminderorder:")) {
                field = "notes.task_date";
            } else if (filter.contains("remindertime:")) {
                field = "notes.task_due_date";
            } else if (filter.contains("reminderdonetime:")) {
                field = "notes.task_complete_date";
            } else if (filter.contains("todo:")) {
                field = "";
            } else if (filter.contains("encryption:")) {
                field = "";
            }
            if (field.isEmpty()) return false;

            // resource: selects note_guid from resources, and applicationdata: selects guid from
            // note_attribs_map_data. Every other filter selects notes.guid. The column chosen
            // above always follows WHERE.
            StringBuilder query;
            if (filter.contains("resource:")) {
                query = CommonUtils.newStringBuilder(
                        StringUtil2.concat("SELECT resources.note_guid FROM resources WHERE ", field));
            } else if (filter.contains("applicationdata:")) {
                query = CommonUtils.newStringBuilder(
                        StringUtil2.concat("SELECT note_attribs_map_data.guid FROM note_attribs_map_data WHERE ", field));
            } else {
                query = CommonUtils.newStringBuilder(
                        StringUtil2.concat("SELECT notes.guid FROM notes WHERE ", field));
            }
            // wildcard query: remove "*" at the end of value
            boolean wildCardSearch = value.endsWith("*");
            if (wildCardSearch) {
                value = app.text.AppStringHelper.cutEnds(value, -1, 0);
            }

            // operator ends up holding everything after the column: the comparison and, where one
            // is used, the value. It is appended directly to the WHERE text at the end.
            String operator = " like ";
            // Title filters are substring matches: intitle:foo tests lower(notes.title) like
            // %foo%, and -intitle: uses not like. A value left empty after removing *, as in
            // intitle:*, tests is not null, or is null for the minus form.
            if (filter.contains("intitle:")) {
                if (filter.startsWith("-")) {
                    if (value.length() < 1) {
                        operator = " is null";
                    } else {
                        operator = " not like ";
                    }
                } else if (value.length() < 1) {
                    operator = " is not null";
                } else {
                    operator = " like ";
                }
                if (value.length() > 0) {
                    operator = BuilderUtils.appendValue(app.text.TextJoinHelper.concatThree("%", value, "%"),
                            CommonUtils.newStringBuilder(operator));
                }
            } else if (!filter.contains("created:") &&
                    !filter.contains("updated:") &&
                    !filter.contains("latitude:") &&
                    !filter.contains("longitude:") &&
                    !filter.contains("altitude:")) {
                if (!filter.contains("author:") && !filter.contains("placename:")
                        && !filter.contains("resource:") && !filter.contains("source:")
                        && !filter.contains("contentclass:") && !filter.contains("applicationdata:")
                        && !filter.contains("sourceapplication:")
                        && !filter.contains("reminderorder:")
                        && !filter.contains("resource:") && !filter.contains("applicationdata:")) {
                    if (!filter.contains("subjectdate:") && !filter.contains("remindertime:")
                            && !filter.contains("reminderdonetime:")) {
                        operator = BuilderUtils.appendValue(value,
                                CommonUtils.newStringBuilder(filter.startsWith("-") ? " != " : " = "));
                    } else {
                        // date is < value or >= value
                        String date = parseSearchDate(value);
                        if (value.length() > 0 && date.isEmpty()) return false;
                        operator = StringUtil2.concat(filter.startsWith("-")
                                        ? value.length() < 1 ? " is null" : " < "
                                        : value.length() < 1 ? " is not null" : " >= ",
                                date);
                    }
                } else {
                    // The minus form also keeps rows where the column is null: -author:bob gives
                    // lower(notes.author) is null or lower(notes.author) not like, followed by the
                    // value. A trailing * is restored as %, giving a prefix match; without it,
                    // like compares the whole value.
                    if (filter.startsWith("-")) {
                        if (value.length() > 0) {
                            // field is null or field not like value
                            operator = StringUtil2.concat(" is null", " or ", field, " not like ");
                        } else {
                            operator = " is null";
                        }
                    } else if (value.length() < 1) {
                        operator = " is not null";
                    }
                    if (value.length() > 0) {
                        operator = BuilderUtils.appendValue(wildCardSearch ? StringUtil2.concat(value, "%") : value,
                                CommonUtils.newStringBuilder(operator));
                    }
                }
            } else {
                // created:, updated: and the coordinates use >= for the plain form and < for the
                // minus form. An empty value becomes 1, so latitude: alone means notes.latitude >=
                // 1.0, and created: alone hands 1 to parseSearchDate.
                String comparison = filter.startsWith("-") ? " < " : " >= ";
                if (value.length() < 1) {
                    value = "1";
                }
                String bound;
                if (filter.contains("created:") || filter.contains("updated:")) {
                    bound = parseSearchDate(value);
                    if (bound.isEmpty()) return false;
                } else {
                    // Coordinate values must parse as finite doubles. The bound is written back
                    // from the double, so latitude:45 becomes notes.latitude >= 45.0, and NaN or
                    // Infinity fail the query.
                    double number;
                    try {
                        number = Double.parseDouble(value);
                    } catch (NumberFormatException e) {
                        return false;
                    }
                    if (Double.isNaN(number) || Double.isInfinite(number)) {
                        return false;
                    }
                    bound = String.valueOf(number);
                }
                operator = StringUtil2.concat(comparison, bound);
            }
            // Appends the finished sub-select to the group. buildOfflineSQLQuery later wraps the
            // whole group in a guid IN ( ... ).
            concatedWhereW.append(query.append(operator).toString());
        } else {
            // A token whose prefix is not a known filter fails the whole query, not just this
            // term.
            return false;
        }

        return true;
    }

    /**
     * mark the specified note as dirty
     *
     * @param linkedNotebookGuidA [Optional] linked notebook guid
     * @param noteGuidA           note guid
     * @param tagGuidA            [Optional] tag guid related to the note
     */
    public static void markDirty(@Nullable String linkedNotebookGuidA,
                                  String noteGuidA,
                                  @Nullable String tagGuidA) {
        final long start = System.currentTimeMillis();

        // Returns before any work when the search index is disabled. Exceptions after that point
        // are swallowed, so callers never see a failure from this method.
        if (!SearchUtil.isSearchIndexEnabled()) return;

        try {

            ContentValues values = new ContentValues(1);
            values.put("dirty", 1);
            DatabaseUtils.sqlEscapeString(noteGuidA);

            if (!TextUtils.isEmpty(linkedNotebookGuidA))
                DatabaseUtils.sqlEscapeString(linkedNotebookGuidA);

            if (!TextUtils.isEmpty(tagGuidA))
                DatabaseUtils.sqlEscapeString(tagGuidA);

            LOG.logDebug("markDirty()::" + (System.currentTimeMillis() - start) + "ms", null);

        } catch (Exception e) {
        }
    }

    /**
     * remove search results and search definitions
     *
     * @param account            current account
     * @param option             4 - remove all
     *                           1 - remove personal searches older than the current USN
     *                           2 - remove business searches
     *                           3 - remove searches of the given linked notebook
     * @param linkedNotebookGuid linked notebook guid used with option 3
     */
    public static void removeOutdatedSearches(
            @NonNull Account account,
            int option,
            String linkedNotebookGuid) {

        // The entire removal runs under LOCK, so at most one call of this method is deleting
        // searches at any moment.
        synchronized (LOCK) {
            int count = 0;

            // The options are tested in the order 4, 1, 2, 3, and only the first match takes
            // effect. Option 4 skips the per-definition result deletion and removes all results
            // and all definitions outright.
            boolean all = EngineFlags.hasOption(option, 4);
            if (all) {
                try {
                    // Errors while deleting everything are logged, not thrown. count stays 0 if
                    // the first delete fails, and the second delete is then skipped.
                    count = account.getSyncHelper()
                            .delete(ProviderUris.SearchResults.contentUri, null, null);
                    // clean up all search definition
                    account.getSyncHelper()
                            .delete(ProviderUris.SearchDefinitions.contentUri, null, null);
                } catch (Exception e) {
                    LOG.logError("removeOutdatedSearches()::", e);
                }

                LOG.logDebug("removeOutdatedSearches()::deletedCount=" + count, null);
            } else {
                int usn = 0;
                Cursor cursor = null;
                boolean personal = EngineFlags.hasOption(option, 1);
                if (personal) {
                    // remove searches based on usn
                    try {
                        // Personal definitions whose usn is below the value from BusinessUsnStore
                        // and which have no linked notebook are treated as outdated. If that usn
                        // cannot be read, the method returns without removing anything.
                        usn = BusinessUsnStore.getUsn(account);
                    } catch (Exception e) {
                        return;
                    }

                    cursor = account.getNoteProvider()
                            .query(ProviderUris.SearchDefinitions.contentUri,
                                    new String[]{"_id"},
                                    "usn<? AND linked_notebook_guid IS NULL ",
                                    new String[]{String.valueOf(usn)},
                                    null);
                } else {
                    boolean searchingAllLinked = EngineFlags.hasOption(option, 2);
                    if (searchingAllLinked) {
                        // Business searches are identified by the literal
                        // LINKED_NOTEBOOK_GUID_BUSINESS stored in their linked_notebook_guid
                        // column, not by a real notebook guid.
                        cursor = account.getNoteProvider()
                                .query(ProviderUris.SearchDefinitions.contentUri,
                                        new String[]{"_id"},
                                        "linked_notebook_guid=?",
                                        new String[]{"LINKED_NOTEBOOK_GUID_BUSINESS"},
                                        null);
                    } else {
                        boolean searchingSingleLinked = EngineFlags.hasOption(option, 3);
                        // When none of options 1, 2 or 3 applies, cursor stays null, no rows are
                        // deleted and count remains 0 for the debug line.
                        if (searchingSingleLinked) {
                            cursor = account.getNoteProvider()
                                    .query(ProviderUris.SearchDefinitions.contentUri,
                                            new String[]{"_id"},
                                            "linked_notebook_guid=?",
                                            new String[]{linkedNotebookGuid},
                                            null);
                        }
                    }
                }


                // Results are deleted one search_def_id at a time, before the definitions they
                // belong to are deleted below. The cursor is closed in finally even if a delete
                // throws.
                if (cursor != null) {
                    try {
                        if (cursor.moveToFirst()) {
                            while (!cursor.isAfterLast()) {
                                long outdatedSearchDefId = cursor.getLong(0);
                                //delete all found
                                account.getSyncHelper()
                                        .delete(ProviderUris.SearchResults.contentUri,
                                                "search_def_id=?",
                                                new String[]{String.valueOf(outdatedSearchDefId)});

                                cursor.moveToNext();
                            }
                        }
                    } finally {
                        cursor.close();
                    }
                }

                // Each definition delete repeats the selection of the matching query above, so it
                // targets the same definitions whose results were just removed.
                if (personal) {
                    count = account.getSyncHelper()
                            .delete(ProviderUris.SearchDefinitions.contentUri,
                                    "usn<? AND linked_notebook_guid IS NULL ",
                                    new String[]{String.valueOf(usn)});
                } else if (EngineFlags.hasOption(option, 2)) {
                    count = account.getSyncHelper()
                            .delete(ProviderUris.SearchDefinitions.contentUri,
                                    "linked_notebook_guid=?",
                                    new String[]{"LINKED_NOTEBOOK_GUID_BUSINESS"});
                } else if (EngineFlags.hasOption(option, 3)) {
                    count = account.getSyncHelper()
                            .delete(ProviderUris.SearchDefinitions.contentUri,
                                    "linked_notebook_guid=?",
                                    new String[]{linkedNotebookGuid});
                }

                LOG.logDebug("removeOutdatedSearches()::deletedCount=" + count, null);
            }
        }
    }

    /**
     * Lowercases the characters from start up to, but not including, end, in place, one char at a
     * time with Character.toLowerCase, and returns the same builder. Both callers pass 0 and
     * length() to lowercase all of it.
     */
    @SuppressLint("Assert")
    private static StringBuilder toLowerCaseRange(StringBuilder ch, int start, int end) {
        searchFeatureEnabled.get().booleanValue();
        for (int i = start; i < end; i++) {
            ch.setCharAt(i, Character.toLowerCase(ch.charAt(i)));
        }
        return ch;
    }

    /**
     * parse a date string into epoch milliseconds
     *
     * @param dtStr dateTime string
     * @return dateTime value in milliseconds, or an empty string if it cannot be parsed
     */
    private static String parseSearchDate(String dtStr) {
        // absolute date: yyyyMMdd
        // absolute datetime: yyyyMMddTHHmmss
        // GMT datetime: yyyyMMddTHHmmssZ
        // relative date: day/week/month/year + N (must be number)

        String dtStrUpper = dtStr.toUpperCase();
        // The unit must lead the string, and the number is read from after the unit's
        // length. "month-2" gives unit month and value
        // -2, and "day" alone gives value 0.
        Iterator<String> it = DATE_UNITS.iterator();
        // unit stays empty and value stays 0 unless one of the relative prefixes matches.
        String unit = "";
        int value = 0;
        boolean isRelativeDate = false;
        while (it.hasNext()) {
            String s = it.next();
            // The prefix test runs on the string as given. appendSearchTerm already lowercased it,
            // so DAY-1 typed by the user still matches day.
            if (dtStr.startsWith(s)) {
                String valueStr = dtStr.substring(s.length());
                if (valueStr.length() > 0) {
                    // A plus sign is stripped, so day+1 equals day1. A non-numeric remainder such
                    // as dayx makes Integer.parseInt throw NumberFormatException, which this
                    // method does not catch.
                    value = Integer.parseInt(valueStr.replace("+", ""));
                }
                unit = s;
                isRelativeDate = true;
                break;
            }
        }

        if (isRelativeDate) {
            // Despite its name, this calendar uses the default time zone. Hour, minute and second
            // are cleared, so day alone gives the start of today.
            Calendar calGMT = Calendar.getInstance(TimeZone.getDefault());
            calGMT.set(Calendar.HOUR_OF_DAY, 0);
            calGMT.set(Calendar.MINUTE, 0);
            calGMT.set(Calendar.SECOND, 0);

            switch (unit) {
                case "day":
                    if (value != 0) {
                        calGMT.add(Calendar.DATE, value);
                    }
                    break;
                case "week":
                    // Sets the day-of-week field to its minimum, Sunday, within the current week,
                    // then moves by value weeks: week-1 lands seven days before that Sunday.
                    calGMT.set(Calendar.DAY_OF_WEEK, calGMT.getActualMinimum(Calendar.DAY_OF_WEEK));
                    if (value != 0) {
                        calGMT.add(Calendar.DATE, value * 7);
                    }
                    break;
                case "month":
                    // Moves to the first day of the current month, then shifts by value months, so
                    // month-2 is the first day of the month two months earlier.
                    calGMT.set(Calendar.DAY_OF_MONTH, calGMT.getActualMinimum(Calendar.DAY_OF_MONTH));
                    if (value != 0) {
                        calGMT.add(Calendar.MONTH, value);
                    }
                    break;
                case "year":
                    // The first day of the first month gives the start of the current year, and
                    // year-1 moves that back one year.
                    calGMT.set(Calendar.DAY_OF_MONTH, calGMT.getActualMinimum(Calendar.DAY_OF_MONTH));
                    calGMT.set(Calendar.MONTH, calGMT.getActualMinimum(Calendar.MONTH));
                    if (value != 0) {
                        calGMT.add(Calendar.YEAR, value);
                    }
                    break;
            }

            // Returned as a decimal string so buildOfflineSQLQuery can append it straight after
            // the comparison operator.
            return String.valueOf(calGMT.getTimeInMillis());
        }

        // A T selects a date plus time, and a Z alongside it makes the time parse as GMT. The
        // input was uppercased above, so the t and z from the lowercased query still match these
        // checks.
        String format;
        String dtStrParsed = dtStrUpper;
        boolean gmtTimeZone = false;
        if (dtStrUpper.contains("T")) {
            format = "yyyyMMdd'T'";
            if (dtStrUpper.substring(dtStrUpper.indexOf("T")).length() > 0) {
                // (yyyyMMdd'T') HHmmss
                format = StringUtil2.concat("yyyyMMdd'T'", "HHmmss");
                // GMT time-zone marker
                if (dtStrUpper.contains("Z")) {
                    format = StringUtil2.concat(format, "'Z'");
                    gmtTimeZone = true;
                }
            }
        } else {
            format = "yyyyMMdd";
        }

        // SimpleDateFormat is lenient by default, so out-of-range fields roll over instead of
        // failing. DateFormat.parse reads from the start of the string. Any parse failure leaves
        // res empty, and callers treat that as an invalid date.
        SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.getDefault());
        String res = "";
        if (gmtTimeZone) {
            dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        }

        try {
            Date dateWithGMTTime = dateFormat.parse(dtStrParsed);
            long timestampWithGMTTime = dateWithGMTTime.getTime();
            res = new Long(timestampWithGMTTime).toString();
        } catch (Exception e) {
            androidx.appcompat.view.a_2.logDebugWithValue("cant parse dateTime: ", dtStrParsed, LOG, null);
        }

        return res;
    }


    /**
     * build the search index values for a note
     *
     * @param account            current account
     * @param inNoteTitle        note's title
     * @param noteGuid           note guid
     * @param isNoteQueryTarget  whether the note content is indexed too
     * @param searchingAllLinked is in linked account?
     */
    public static void dirtySearchIndex(
            @NonNull Account account,
            String inNoteTitle,
            String noteGuid,
            boolean isNoteQueryTarget,
            boolean searchingAllLinked) {
        // Up to two rows are written per note: content_id meta holds metadata and title keywords,
        // and content_id enml holds body keywords when isNoteQueryTarget is set. Both get dirty 0,
        // so the match queries built above consider them.
        try {
            StringBuilder meta = OfflineSearchQueries.buildNoteKeywords(account, inNoteTitle, noteGuid, searchingAllLinked);
            String keywordsMetadata = meta.toString();

            ContentValues values = new ContentValues();
            values.put("note_guid", noteGuid);
            values.put("content_id", "meta");
            values.put("dirty", 0);
            values.put("keywords", keywordsMetadata);
            account.getTimer().insert(ProviderUris.SearchIndex.contentUri, values);
        } catch (OutOfMemoryError ex) {
        } catch (Exception ex) {
            LOG.logError("dirtySearchInd", ex);
        }

        if (isNoteQueryTarget) {
            try {

                // keywords of the note content
                StringBuilder noteKeywords = getNoteKeywordsFromEnml(account, noteGuid, searchingAllLinked);
                String keywordsNote = noteKeywords.toString();

                ContentValues values = new ContentValues();
                values.put("note_guid", noteGuid);
                values.put("content_id", "enml");
                values.put("dirty", 0);
                values.put("keywords", keywordsNote);
                account.getTimer().insert(ProviderUris.SearchIndex.contentUri, values);
            } catch (OutOfMemoryError ex) {
            } catch (Exception ex) {
                LOG.logError("dirtySearchInd", ex);
            }
        }
    }

    public static void trackDeleteNote() {
        final long start = System.currentTimeMillis();

        if (!SearchUtil.isSearchIndexEnabled()) return;
        try {
            LOG.logDebug("deleteNote()::" + (System.currentTimeMillis() - start) + "ms", null);
        } catch (Exception e) {
        }
    }


    /**
     * look up the notes indexed with the given content id
     *
     * @param account  current account
     * @param noteGuid content id in the search index
     */
    public static void deleteNoteResources(
            @NonNull Account account, String noteGuid) {
        final long start = System.currentTimeMillis();

        // Does nothing when the search index is disabled. Any exception from the lookup is
        // swallowed, and only the elapsed time is logged.
        if (!SearchUtil.isSearchIndexEnabled()) return;
        try {
            collectNoteGuidsByContent(account, noteGuid);
            LOG.logDebug("deleteNoteRes()::" + (System.currentTimeMillis() - start) + "ms", null);
        } catch (Exception e) {
        }
    }

    /**
     * Collects the distinct, non-empty note_guid values of search_index rows whose content_id
     * equals the given value. A null cursor leaves the set empty, and the cursor is closed in
     * finally.
     */
    private static void collectNoteGuidsByContent(@NonNull Account account, String noteGuid) {
        Cursor c = account.getNoteProvider().query(ProviderUris.SearchIndex.contentUri,
                new String[]{"note_guid"},
                "content_id=?",
                new String[]{noteGuid},
                null);

        HashSet<String> selNoteGuidA = new HashSet<>();
        if (c != null) {
            try {
                while (c.moveToNext()) {
                    String selNoteGuid = c.getString(0);
                    if (!TextUtils.isEmpty(selNoteGuid)) {
                        selNoteGuidA.add(selNoteGuid);
                    }
                }
            } finally {
                c.close();
            }
        }
    }

    /**
     * Queues indexing work for the account on the same service queue as requestClearSearchCache,
     * with EXTRA_FORCED_RUN set to true.
     */
    public static void requestSearchIndexing(@NonNull Account account) {
        Intent intent = new Intent();
        intent.setAction("com.obnevio.action.START_SEARCH_INDEXING");
        intent.putExtra("EXTRA_FORCED_RUN", true);
        Global.accountManager().putAccountExtra(intent, account);
        EvernoteService.enqueueWork(intent);
    }

    /**
     * Builds the body of an SQL IN list, with each value quoted by sqlEscapeString and joined with
     * " , ". For example, values a and b give 'a' , 'b'. No document types give an empty string.
     */
    public static String buildSqlEscapedList() {
        StringBuilder strB = new StringBuilder("");
        boolean first = true;
        for (String listStr : MimeTypeUtil.getDocumentMimeTypes()) {
            if (first) {
                first = false;
            } else {
                strB.append(" , ");
            }
            // quote each entry
            strB.append(DatabaseUtils.sqlEscapeString(listStr));
        }
        return strB.toString();
    }

    /**
     * extract note content as search keywords
     *
     * @param account          current account
     * @param noteGuid         note guid
     * @param isLinkedNotebook is in linked account?
     * @return only note's content
     */
    public static StringBuilder getNoteKeywordsFromEnml(
            @NonNull Account account,
            String noteGuid,
            boolean isLinkedNotebook) throws OutOfMemoryError, IOException {
        StringBuilder sb = new StringBuilder("");
        InputStream is = null;
        BufferedReader reader = null;

        try {
            // The draft lock on this note is held while its ENML is read. It is released in the
            // outer finally even when opening or reading fails.
            DraftManager.getInstance().lock(noteGuid);
            is = account.getFileHelper().openEnmlStream(noteGuid, isLinkedNotebook);
            // 2 << 10 is 2048, the size of the character buffer used to read the ENML.
            reader = new BufferedReader(new InputStreamReader(is), 2 << 10);

            // Keywords are extracted from the markup, normalized, then lowercased in place, giving
            // the lowercase form that buildOfflineSQLQuery searches with.
            sb = new BaseViewGroup().extractKeywords(reader);
            sb = SearchUtil.normalizeKeywords(sb);
            sb = toLowerCaseRange(sb, 0, sb.length());
        } catch (OutOfMemoryError e) {
            LOG.logError("getKeywordsFromENML()::noteGuid=" + noteGuid + "::error=" + e.toString(), e);
            // When reading runs out of memory, the note's stored content_length decides the
            // outcome. If no row is found, the error is swallowed and sb keeps its last assigned
            // value.
            Cursor cr = null;
            try {
                cr = isLinkedNotebook ? account.getNoteProvider().query(ProviderUris.LinkedNotes.linkedNotesUri,
                        new String[]{"content_length"},
                        "guid =? ",
                        new String[]{noteGuid},
                        null) : account.getNoteProvider().query(ProviderUris.Notes.notesUri,
                        new String[]{"content_length"},
                        "guid =? ",
                        new String[]{noteGuid},
                        null);

                if (cr != null && cr.moveToFirst()) {

                    // 1MB
                    if (cr.getInt(0)
                            < (1024 * 1024)) {
                        // only content of at least 1MB is skipped, smaller content fails
                        throw new OutOfMemoryError();
                    } else {
                        sb = new StringBuilder("");
                    }
                }
            } finally {
                if (cr != null) {
                    cr.close();
                }
            }
        } finally {
            try {
                // Close failures are ignored so that the unlock below still runs.
                if (is != null) is.close();
                if (reader != null) reader.close();
            } catch (Exception sse) {
            } // ignore
            DraftManager.getInstance().unlock(noteGuid);
        }
        return sb;
    }

    /**
     * extract note title and content as search keywords
     *
     * @param account   current account
     * @param noteTitle note's title
     * @param noteGuid  note guid
     * @return title & content
     */
    public static StringBuilder buildNoteKeywords(
            @NonNull Account account,
            @Nullable String noteTitle,
            String noteGuid,
            boolean searchingAllLinked) {
        // Metadata keywords come first, then a single space and the title when one exists. The
        // space keeps the last metadata word and the first title word from running together before
        // normalizing and lowercasing.
        StringBuilder sb = account.getUiHelper().buildMetaKeywords(noteGuid, searchingAllLinked);
        if (!TextUtils.isEmpty(noteTitle)) {
            if (sb != null && sb.length() > 0) {
                sb.append(" ");
            }
            sb.append(noteTitle);
        }

        sb = SearchUtil.normalizeKeywords(sb);
        sb = toLowerCaseRange(sb, 0, sb.length());
        return sb;
    }

    /**
     * build keywords for meta content, title and normal resource, except reco.
     *
     * @param account  current account
     * @param noteGuid note's guid
     * @param linked   is in linked account?
     * @return meta content
     */
    public static StringBuilder buildKeywordsForNote(@NonNull Account account, String noteGuid, boolean linked) {
        // The title stays null if the lookup fails or finds no row. The keywords are then built
        // from metadata alone.
        String noteTitle = null;
        Cursor cr = null;
        try {
            cr = account.getNoteProvider()
                    .query(linked ? ProviderUris.LinkedNotes.linkedNotesUri : ProviderUris.Notes.notesUri,
                            new String[]{"title"},
                            "guid =?",
                            new String[]{noteGuid},
                            null);

            if (cr != null && cr.moveToFirst()) {
                noteTitle = cr.getString(0);
            }

        } catch (Exception e) {
        } finally {
            if (cr != null) {
                cr.close();
            }
        }

        return OfflineSearchQueries.buildNoteKeywords(account, noteTitle, noteGuid, linked);
    }

    /**
     * build keywords for reco resource
     *
     * @param account  instance of classes pointing to db
     * @param noteGuid guid of the resource
     * @return the batch of keywords for the resource
     */
    public static StringBuilder getResourceKeywordsByGuid(@NonNull Account account,
                                                          String noteGuid) throws Exception {
        // Columns are read by position below: 0 is has_recognition, 1 is note_guid and 2 is hash.
        // The guid passed in is matched against the resource guid column.
        final String[] projection = new String[]{
                "has_recognition",
                "note_guid",
                "hash",
                "length"
        };

        Cursor cr = null;
        try {
            cr = account.getNoteProvider().query(ProviderUris.Resources2.contentUri,
                    projection,
                    "guid =?",
                    new String[]{noteGuid},
                    null);

            // The personal resources table is checked first. The linked resources table is queried
            // only when no personal row has this guid.
            if (cr != null && cr.moveToFirst()) {
                ResourceType resType = ResourceType.Companion.fromValue(cr.getInt(0));
                // An unknown recognition value falls back to NONE, for which
                // getKeywordsFromResource reads no content.
                if (resType == null) {
                    resType = ResourceType.NONE;
                }
                // The hash blob is turned into the string form that NoteFileHelper uses to name
                // the recognition file.
                String resHash = ByteUtils.toHashString(cr.getBlob(2));
                return getKeywordsFromResource(account, cr.getString(1), false, resHash, resType);
            }
        } finally {
            if (cr != null) {
                cr.close();
            }
        }


        try {
            cr = account.getNoteProvider().query(ProviderUris.LinkedResources.contentUri,
                    projection,
                    "guid =?",
                    new String[]{noteGuid},
                    null);

            if (cr != null && cr.moveToFirst()) {
                ResourceType resType = ResourceType.Companion.fromValue(cr.getInt(0));
                if (resType == null) {
                    resType = ResourceType.NONE;
                }

                String resHash = ByteUtils.toHashString(cr.getBlob(2));
                return getKeywordsFromResource(account,
                        cr.getString(1),
                        true,
                        resHash,
                        resType);
            }
        } finally {
            if (cr != null) {
                cr.close();
            }
        }

        // When neither table has the guid, an empty builder is returned, not null.
        return new StringBuilder("");
    }

    /**
     * build keywords for a resource
     *
     * @param account  instance of classes point to db
     * @param noteGuid which note has the resource
     * @param isLinked specify whether linked resource or not
     * @param hash     specify content hash of the resource.
     * @param recoType recognition type
     * @return keywords, or null if no recognition file is available
     * @throws Exception if reading the recognition data fails
     */
    public static StringBuilder getKeywordsFromResource(
            @NonNull Account account,
            String noteGuid,
            boolean isLinked,
            String hash,
            @NonNull ResourceType recoType)
            throws Exception {
        LOG.logDebug("getKeywordsFromResource()::noteGuid=" + noteGuid + "::recoType=" + recoType, null);

        // Stays empty for recognition types other than IMAGE, ALTERNATE_DATA and
        // DOCUMENT_SEARCH_STRING, so those types yield normalized empty keywords.
        StringBuilder kw = new StringBuilder("");

        // The recognition file lives in the note's directory under a name derived from the
        // resource hash.
        String in = account.getFileHelper().getNotePath(noteGuid, isLinked, false);
        account.getFileHelper();
        String fileName = NoteFileHelper.toRecoFileName(hash);
        File reco = new File(in, fileName);

        // download the reco file if it does not exist yet
        if (!reco.exists() || reco.length() <= 0) {
            // A missing or zero-length file triggers a download into that path. Personal and
            // linked resources use different download calls.
            if (!isLinked) {
                account.getFileHelper().downloadRecoData(Evernote.getAppContext(), noteGuid, hash, reco);
            } else {
                account.getFileHelper().downloadLinkedRecoData(noteGuid, hash, reco.getPath());
            }
        }

        // Checked again after the download attempt. If the file is still missing or empty, null is
        // returned, which callers must handle separately from an empty builder.
        if (!reco.exists() || reco.length() <= 0) {
            LOG.logDebug("getKeywordsFromResource()::Reco not found from server", null);
            return null;
        }

        // Try to read content of matched reco based on its type
        Reader reader = null;
        try {
            // Image recognition data is parsed by readKeywords through a 2048-char buffer. The
            // other two types are read as plain text.
            if (recoType == ResourceType.IMAGE) {
                Reader ir = new InputStreamReader(new FileInputStream(reco));
                reader = new BufferedReader(ir, 2 << 10);
                kw = MaterialSyncer.readKeywords(reader);
            } else if (recoType == ResourceType.ALTERNATE_DATA || recoType == ResourceType.DOCUMENT_SEARCH_STRING) {
                kw = FileUtils.readText(reco);
            }
        } finally {
            // Only the outer reader is closed; closing a BufferedReader also closes the
            // InputStreamReader and FileInputStream it wraps.
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                }
            }
        }
        return SearchUtil.normalizeKeywords(kw);
    }


    /**
     * build SQL query for OFFLINE Search base on Account
     *
     * @param terms       Search strings
     * @param accountInfo User's account
     */
    public static String getOfflineSearchQuery(String terms, AppAccountInfo accountInfo) {
        if (!Evernote.needsMigrationCheck()) {
            app.text.InfoLogHelper.logInfoWithValue("getOfflineSearchQuery()::searchInput=", terms, LOG, null);
        } else {
            LOG.logInfo("getOfflineSearchQuery()", null);
        }

        // Returns null when there is no account info or its index is not ready. That differs from
        // the empty string returned when the terms produce no clause.
        if (accountInfo != null && accountInfo.isSearchIndexed()) {
            StringBuilder query = new StringBuilder("");

            // Searched words go into a throwaway builder, since only the clause is returned here.
            buildOfflineSQLQuery(terms,
                    query,
                    new StringBuilder(""),
                    false);

            return query.toString();
        }

        LOG.logInfo("offlineSearch()::Search Index not ready+++++++++++++++++++++++++++++++++++++++++++++++++++", null);

        return null;
    }

    public static void buildNoteGuidValues(String noteGuidA) {
        if (!SearchUtil.isSearchIndexEnabled()) return;
        try {
            ContentValues values = new ContentValues(1);
            values.put("note_guid", noteGuidA);
        } catch (Exception e) {
        }
    }
}
