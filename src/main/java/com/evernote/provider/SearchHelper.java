/*
 * Answers note searches and search suggestions for one account from the local SQLite database,
 * fetching note lists from the server when the cached results are stale. Server results are stored
 * as search_definitions rows, with their note guids in search_results. forAccount returns a
 * per-account implementation, or a shared no-op one for inactive accounts. A note search combines
 * a personal query, per-linked-notebook queries run up to four at a time within a time budget, and
 * a business query, then merges their cursors. Suggestion queries build UNION SQL whose
 * placeholders are collected in the same order in a SqlQuery, while background threads fetch
 * type-ahead suggestions and announce them by broadcast.
 */
package com.evernote.provider;

import app.context.EvernoteBroadcasts;
import app.log.AppLogger;
import app.note.NoteOrder;
import app.notestore.client.NoteFilter;
import app.notestore.client.NoteInfo;
import app.notestore.client.NoteSearchResult;
import app.notestore.client.TypeAheadResult;
import app.notestore.client.TypeAheadSuggestion;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.AppPrefs;
import com.evernote.Evernote;
import com.evernote.client.Account;
import com.evernote.client.UserStoreConnection;
import com.evernote.client.EvernoteService;
import com.evernote.client.AbstractSyncSession;
import com.evernote.client.AppAccountInfo;
import com.evernote.client.BusinessUsnStore;
import com.evernote.client.SyncService;
import com.evernote.offlineSearch.OfflineSearchQueries;
import com.evernote.ui.helper.LinkedNoteHelper;
import com.evernote.ui.helper.NetworkUtils;
import com.evernote.ui.helper.NoteListCache;
import com.evernote.ui.helper.NoteSortQueries;
import com.evernote.util.DiagnosticsReport;
import com.evernote.util.FeatureFlags;
import com.evernote.util.Global;
import com.evernote.util.LikeEscaper;
import com.evernote.util.SearchUtil;
import com.evernote.util.StringUtil;

import io.reactivex.internal.operators.flowable.FlowableToListSingle;
import io.reactivex.internal.operators.maybe.MaybeToSingle;
import io.reactivex.internal.operators.maybe.MaybeToObservable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import converter.CursorConverter;
import rxdb.CursorTimeouts;
import rxdb.DbSchedulers;
import search.SearchType;
import sync.SyncMode;
import io.reactivex.Single;
import io.reactivex.Flowable;
import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.functions.Function;
import io.reactivex.internal.fuseable.FuseToObservable;
import io.reactivex.internal.operators.maybe.MaybeFromCallable;
import io.reactivex.internal.operators.single.SingleFlatMapMaybe;
import io.reactivex.internal.operators.single.SingleJust;
import io.reactivex.plugins.RxJavaPlugins;

/**
 * Handles the search database queries and manages the search related tables.
 */
public abstract class SearchHelper {

    /**
     * One logger is shared by the no-op helper and all nested classes.
     */
    protected static final AppLogger LOG = AppLogger.forClass(SearchHelper.class);

    /**
     * Helper returned for inactive accounts. Every cursor query logs a warning and returns null,
     * so callers must handle a null cursor. The linked-notebook search instead returns the result
     * of Maybe.empty().
     */
    private static final SearchHelper NO_OP = new SearchHelper() {
        @Override
        protected Cursor queryBusinessNotebookSuggestions(String notebookGuid, String searchString, SQLiteDatabase db) {
            LOG.logWarn("Called on no-op search helper", null);
            return null;
        }
        @Override
        protected Cursor queryBusinessTagSuggestions(String tag, String searchString, SQLiteDatabase db) {
            LOG.logWarn("Called on no-op search helper", null);
            return null;
        }
        @Override
        protected Cursor queryNotebookSuggestions(String searchString, String notebookGuid, SQLiteDatabase db) {
            LOG.logWarn("Called on no-op search helper", null);
            return null;
        }
        @Override
        protected Cursor queryTagSuggestions(String tag, String searchString, SQLiteDatabase db) {
            LOG.logWarn("Called on no-op search helper", null);
            return null;
        }
        @Override
        protected Cursor querySavedSearches(@NonNull SQLiteDatabase db) {
            LOG.logWarn("Called on no-op search helper", null);
            return null;
        }
        @Override
        protected Cursor queryRecentSearches(@NonNull SQLiteDatabase db, boolean isBusiness) {
            LOG.logWarn("Called on no-op search helper", null);
            return null;
        }
        @Override
        protected Cursor querySavedSearchesWhere(@NonNull SQLiteDatabase db, @Nullable String selection, @Nullable String[] selectionArgs) {
            LOG.logWarn("Called on no-op search helper", null);
            return null;
        }
        @Override
        protected Cursor querySearchSuggestions(String searchString, String notebookGuid, String searchGrammarString, boolean isLinked, SQLiteDatabase db) {
            LOG.logWarn("Called on no-op search helper", null);
            return null;
        }
        @Override
        protected Cursor queryAllSuggestions(String searchString, String notebookGuid, String searchGrammarString, SQLiteDatabase db) {
            LOG.logWarn("Called on no-op search helper", null);
            return null;
        }
        @Override
        protected Cursor queryBusinessSuggestions(String searchString, String notebookGuid, String searchGrammarString, SQLiteDatabase db) {
            LOG.logWarn("Called on no-op search helper", null);
            return null;
        }
        @Override
        protected Cursor queryShortcutSuggestions(String searchString, SQLiteDatabase db) {
            LOG.logWarn("Called on no-op search helper", null);
            return null;
        }
        @Override
        protected Cursor queryLinkedSuggestions(String searchString, String notebookGuid, SQLiteDatabase db) {
            LOG.logWarn("Called on no-op search helper", null);
            return null;
        }
        @Override
        protected Cursor searchNotes(Context context, String searchString, String[] projection, String selection, String[] selectionArgs, String sortOrder, String limit, SQLiteDatabase db, String groupBy, String sortType) {
            LOG.logWarn("Called on no-op search helper", null);
            return null;
        }
        @Override
        protected Cursor searchAll(Context context, String searchString, String[] projection, String selection, String[] selectionArgs, String sortOrder, String groupBy, String limit, SQLiteDatabase db, String offset) {
            LOG.logWarn("Called on no-op search helper", null);
            return null;
        }
        @Override
        protected Cursor searchBusiness(Context context, String searchString, String[] projection, String selection, String[] selectionArgs, String sortOrder, String groupBy, String limit, String offset, SQLiteDatabase db) {
            LOG.logWarn("Called on no-op search helper", null);
            return null;
        }
        @Override
        protected Maybe<Cursor> searchLinkedNotebook(Context context, String searchString, String[] projection, String selection, String[] selectionArgs, String sortOrder, String groupBy, String limit, String linkedNotebookGuid, SQLiteDatabase db) {
            LOG.logWarn("Called on no-op search helper", null);
            return Maybe.empty();
        }
    };

    /**
     * Each call for an active account creates a new AccountSearchHelper; all inactive accounts
     * share NO_OP.
     */
    public static SearchHelper forAccount(@NonNull Account account) {
        return account.isActive() ? new AccountSearchHelper(account.getInfo()) : NO_OP;
    }

    /**
     * Argument order differs between these hooks. The business-notebook, business-tag and tag
     * queries take the notebook guid or tag before the text, while queryNotebookSuggestions takes
     * the text first. searchAll takes db before offset, and searchBusiness takes offset before db.
     */
    protected abstract Cursor queryBusinessNotebookSuggestions(String notebookGuid, String searchString, SQLiteDatabase db);
    protected abstract Cursor queryBusinessTagSuggestions(String tag, String searchString, SQLiteDatabase db);
    protected abstract Cursor queryNotebookSuggestions(String searchString, String notebookGuid, SQLiteDatabase db);
    protected abstract Cursor queryTagSuggestions(String tag, String searchString, SQLiteDatabase db);
    protected abstract Cursor querySavedSearches(@NonNull SQLiteDatabase db);
    protected abstract Cursor queryRecentSearches(@NonNull SQLiteDatabase db, boolean business);
    protected abstract Cursor querySavedSearchesWhere(@NonNull SQLiteDatabase db, @Nullable String selection, @Nullable String[] selectionArgs);
    protected abstract Cursor querySearchSuggestions(String searchString, String notebookGuid, String searchGrammarString, boolean isLinked, SQLiteDatabase db);
    protected abstract Cursor queryAllSuggestions(String searchString, String notebookGuid, String searchGrammarString, SQLiteDatabase db);
    protected abstract Cursor queryBusinessSuggestions(String searchString, String notebookGuid, String searchGrammarString, SQLiteDatabase db);
    protected abstract Cursor queryShortcutSuggestions(String searchString, SQLiteDatabase db);
    protected abstract Cursor queryLinkedSuggestions(String searchString, String notebookGuid, SQLiteDatabase db);
    protected abstract Cursor searchNotes(Context context, String searchString, String[] projection, String selection, String[] selectionArgs, String sortOrder, String limit, SQLiteDatabase db, String groupBy, String sortType);
    protected abstract Cursor searchAll(Context context, String searchString, String[] projection, String selection, String[] selectionArgs, String sortOrder, String groupBy, String limit, SQLiteDatabase db, String offset);
    protected abstract Cursor searchBusiness(Context context, String searchString, String[] projection, String selection, String[] selectionArgs, String sortOrder, String groupBy, String limit, String offset, SQLiteDatabase db);
    protected abstract Maybe<Cursor> searchLinkedNotebook(Context context, String searchString, String[] projection, String selection, String[] selectionArgs, String sortOrder, String groupBy, String limit, String linkedNotebookGuid, SQLiteDatabase db);

    /**
     * Implementation bound to one active account's session. It keeps per-instance in-progress
     * markers for online searches and suggestion fetches, and most of its queries read and fill
     * the shared search_definitions and search_results cache.
     */
    private static final class AccountSearchHelper extends SearchHelper {
        /**
         * Reset at the start of each linked search and read when that search's cursors are
         * collected; volatile keeps writes visible across the scheduler threads that run those
         * callbacks.
         */
        volatile boolean resultsFound = false;
        final Account account;
        private final AppAccountInfo session;
        private final Context appContext;
        /**
         * Tokenized query of the online note search now running, or null while none runs.
         */
        private String inProgressQuery;
        /**
         * Text and business flag of the suggestion fetch in progress. Both are read and changed
         * under this helper's monitor.
         */
        private String suggestionQuery;
        private boolean suggestionIsBusiness = false;

        /**
         * Holds the account, its session info and the application context that the background
         * suggestion threads use.
         */
        AccountSearchHelper(AppAccountInfo session) {
            account = session.getAccount();
            this.session = session;
            appContext = Evernote.getAppContext();
        }

        /**
         * Appends the personal type-ahead UNION to query: cached type-ahead rows, history, tags,
         * notebooks, shared notebooks, saved searches and note titles. Each row has the form
         * (type, name, query, is_business), with is_business fixed at 0 and type ranking the
         * source.
         */
        private SqlQuery buildTypeAheadQuery(String searchString, SqlQuery query, boolean orderByType) {

            // escape % to avoid matching everything
            searchString = LikeEscaper.escapeLike(searchString);

            String typeAheadQuery = null;
            // When type-ahead is enabled, cached type-ahead results join as type 0 rows. Their
            // grammar argument is added first because this sub-select leads the union.
            if (Global.features().canUseFeature(Evernote.getAppContext(), FeatureFlags.Feature.TYPE_AHEAD_SEARCH, account)) {
                typeAheadQuery = "SELECT 0 AS type, guid AS name, guid AS query, 0 AS is_business FROM search_results LEFT JOIN search_definitions ON search_definitions._id = search_results.search_def_id WHERE type = "
                        + SearchType.TYPE_AHEAD.getValue()
                        + " AND grammar = ? AND is_business = 0";
                query.args.add(searchString);
            }

            // match first chars for all terms
            String queryStartWith = searchString + '%';
            // match all chars anywhere for all terms
            String queryContains = '%' + searchString + '%';

            // Example: for "ab", history gets the prefix pattern "ab%", while tags and notebooks
            // get "%ab%". These three adds line up with the first three fixed sub-selects.
            query.args.add(queryStartWith);
            query.args.add(queryContains);
            query.args.add(queryContains);

            // Shared notebooks match on share_name among remote notebooks with sync_mode 1 or 2
            // that pass businessFilterClause. Its argument and the saved-search argument are added
            // together just below.
            String sharedNotebooksQuery = "SELECT 5 AS type, share_name AS name, guid AS query, 0 AS is_business FROM remote_notebooks WHERE share_name LIKE ? AND sync_mode IN (1,2) AND ("
                    + businessFilterClause() + ")";
            query.args.add(queryContains);
            query.args.add(queryContains);

            // Add the titles from the notes of the current account
            String personalTitleQuery = "SELECT 6 AS type, title AS name, guid AS query, 0 AS is_business FROM notes WHERE title LIKE ? AND is_active = 1  AND "
                    + String.format(QueryHelper.accountFilterFormat, Integer.valueOf(Global.accountManager().getAccount().getUserId()));
            // Personal titles are limited to active notes of the account returned by the account
            // manager, through QueryHelper.accountFilterFormat and its user id. Business titles
            // join linked notes to their remote notebook under the same business filter.
            query.args.add(queryContains);
            String businessTitleQuery = "SELECT 6 AS type, title AS name, linked_notes.guid AS query, 0 AS is_business FROM linked_notes, remote_notebooks WHERE linked_notes.title LIKE ?  AND linked_notes.is_active = 1  AND linked_notes.linked_notebook_guid = remote_notebooks.guid AND ("
                    + businessFilterClause() + ")";
            query.args.add(queryContains);

            // Placeholder order in the union: type-ahead grammar (optional), history, tags,
            // notebooks, shared notebooks, saved searches, personal titles, business titles. It
            // matches the order of the args added above. History keeps only the 3 most recently
            // updated matches.
            List<String> unions = Arrays.asList(
                    "SELECT 1 AS type, query AS name, query AS query, 0 AS is_business FROM (SELECT query FROM search_history WHERE query LIKE ?  ORDER BY updated DESC LIMIT 3) ",
                    "SELECT 2 AS type, name AS name, guid AS query, 0 AS is_business FROM tags_table WHERE name LIKE ? ",
                    "SELECT 3 AS type, name AS name, guid AS query, 0 AS is_business FROM notebooks WHERE name LIKE ?  AND deleted = 0 ",
                    sharedNotebooksQuery,
                    "SELECT 4 AS type, name AS name, query AS query, 0 AS is_business FROM saved_searches WHERE name LIKE ? ",
                    personalTitleQuery, businessTitleQuery);
            // With type-ahead on, the statement has 8 placeholders, otherwise 7, so any change to
            // a sub-select must keep the args list in step. UNION also drops identical rows across
            // sub-selects.
            String typeAheadUnion = (typeAheadQuery == null ? "" : typeAheadQuery + " UNION ")
                    + StringUtil.join(unions, " UNION ");

            // ORDER BY is allowed only once, at the end of a compound SELECT. Callers that append
            // more UNION parts pass false and order the whole statement themselves.
            if (orderByType) {
                typeAheadUnion += " ORDER BY type ASC ";
            }

            // The SQL is appended to whatever the SqlQuery already holds, which lets
            // queryAllSuggestions chain several builders on one object; the caller supplies the
            // UNION separators between them.
            query.sql = query.sql + typeAheadUnion + " ";

            return query;
        }

        /**
         * Runs a server note search for the tokenized query, paging 200 at a time, and stores the
         * matches as a new search definition with its result guids. It returns a notes selection
         * fragment, or null when the same search is already running, a page is missing, or an
         * error occurs. With broadcast true it announces the finished search. It also requests a
         * sync when the server returned notes newer than the local account usn.
         */
        final String fetchOnlineResults(Context context, String tokenizedSearchStr, String searchString, boolean broadcast, SQLiteDatabase db) {
            if (!Evernote.needsMigrationCheck()) {
                LOG.logDebug("getOnlineSearchResult()::tokenisedSearchStr=" + tokenizedSearchStr, null);
            } else {
                LOG.logDebug("getOnlineSearchResult()::", null);
            }
            // Guards against running the same online search twice. This return happens before the
            // try, so the marker belonging to the running search stays until that search's finally
            // clears it.
            if (tokenizedSearchStr.equals(inProgressQuery)) {
                LOG.logDebug("getOnlineSearchResult()::already in progress", null);
                return null;
            }

            try {

                inProgressQuery = tokenizedSearchStr;

                // find out which usn we need to have for search to remain valid.
                int maxUSN = BusinessUsnStore.getUsn(account);
                // highUSN starts at -1 and is set to 0 once the definition row exists. From then
                // on it tracks the largest note usn seen across all pages.
                int highUSN = -1;
                long searchId = -1L;
                int startOfResult = 0;
                int totalNotes;

                // Paging example: with 450 total notes, pages start at 0, 200 and 400, and
                // startOfResult becomes 200, 400 and then 450, which ends the loop. totalNotes is
                // refreshed from each page.
                do {
                    // get the search results
                    NoteSearchResult info = SearchUtil.findNotes(account, false, NoteOrder.UPDATED.getValue(), startOfResult, 200, tokenizedSearchStr, null, false).page();

                    // A missing page ends the search with null. Rows already inserted for earlier
                    // pages stay in the tables.
                    if (info == null) {
                        LOG.logInfo("getOnlineSearchResult()::No matches returned", null);
                        return null;
                    }

                    ContentValues contentValues = new ContentValues();
                    // Only the first page creates the search_definitions row, and later pages
                    // reuse searchId. Searched words are joined with newlines, so [cat, dog] is
                    // stored in words as "cat\ndog".
                    if (startOfResult == 0) {
                        String searchedFor = null;
                        final List<String> searchedWords = info.getSearchedWords();
                        if (searchedWords != null && searchedWords.size() > 0) {
                            StringBuilder sb = new StringBuilder();
                            sb.append(searchedWords.get(0));
                            for (int i = 1; i < searchedWords.size(); i++) {
                                String word = searchedWords.get(i);
                                sb.append("\n");
                                sb.append(word);
                            }
                            searchedFor = sb.toString();
                            if (!Evernote.needsMigrationCheck()) {
                                LOG.logInfo("networkSearch()::This was searched=" + searchedFor, null);
                            } else {
                                LOG.logInfo("networkSearch()::This was searched:", null);
                            }
                        }
                        LOG.logInfo("TotalNotes=" + info.getTotalNotes(), null);

                        contentValues.put("grammar", tokenizedSearchStr);
                        contentValues.put("type", SearchType.SEARCH.getValue());
                        if (searchedFor != null) {
                            contentValues.put("words", searchedFor);
                        }
                        // Uncacheable queries get usn 0. The cache lookup in searchPersonal
                        // requires usn > 0, so such a definition is never reused.
                        if (!SearchUtil.isUncacheableQuery(tokenizedSearchStr)) {
                            contentValues.put("usn", maxUSN);
                        } else {
                            contentValues.put("usn", 0);
                        }

                        // Insert the search and get the new search id
                        searchId = db.insert("search_definitions", null, contentValues);
                        // From here highUSN counts only note usns. A search whose notes all have a
                        // usn at or below maxUSN does not request a sync.
                        highUSN = 0; // this will be updated below as result are inserted
                    }

                    // The offset advances by the number of notes this page actually returned, not
                    // by the requested page size.
                    startOfResult += info.getNotes() == null ? 0 : info.getNotes().size();
                    totalNotes = info.getTotalNotes();

                    final List<NoteInfo> notes = info.getNotes();
                    if (notes != null && notes.size() > 0) {
                        // Each page's result rows are inserted in one transaction.
                        db.beginTransaction();
                        try {
                            for (NoteInfo note : notes) {
                                int usn = note.getUpdateSequenceNum();

                                if (usn > highUSN) {
                                    highUSN = usn;
                                }

                                contentValues.clear();
                                contentValues.put("search_def_id", searchId);
                                contentValues.put("guid", note.getGuid());
                                db.insert("search_results", null, contentValues);
                            }
                            db.setTransactionSuccessful();
                        } catch (Exception se) {
                            LOG.logError(se.toString(), se);
                        }
                        // If an insert threw, setTransactionSuccessful was skipped, so
                        // endTransaction rolls back this page's rows. The definition row and
                        // earlier pages remain.
                        db.endTransaction();
                    }
                } while (startOfResult < totalNotes);
                LOG.logInfo("Retrieved " + totalNotes + " results." + "::searchId=" + searchId, null);

                // check if the search has notes that are more
                // up to date then the local notebooks.
                // Start sync if needed.
                if (highUSN > maxUSN) {
                    // Example: with a local usn of 500 and a returned note at usn 512, a sync is
                    // requested. The returned selection still refers to the stored guids.
                    LOG.logInfo("Search has notes that are not up to date.  Starting sync", null);
                    SyncService.requestSync(Evernote.getAppContext(), null, "search notes not upto date(2)," + AccountSearchHelper.class.getName());
                }

                // Listeners get the tokenized query under SEARCH_QUERY and the raw text under
                // SEARCH_QUERY_STRING.
                if (broadcast) {
                    Intent intent = new Intent("com.obnevio.action.SEARCH_RESULT_RECEIVED");
                    intent.putExtra("SEARCH_QUERY", tokenizedSearchStr);
                    intent.putExtra("SEARCH_QUERY_STRING", searchString);
                    EvernoteBroadcasts.sendEvernoteBroadcast(context, intent);
                }
                // The id is embedded in the SQL text. Callers AND this fragment into a selection
                // on the notes table, so a guid with no local note row matches nothing.
                return "notes.guid IN (SELECT guid FROM search_results WHERE search_def_id='" + searchId + "')";

            } catch (Exception e) {
                LOG.logError("Error searching online", e);
                return null;
            } finally {
                // Clearing in finally releases the duplicate guard on every exit from the try,
                // including the null returns and exceptions.
                inProgressQuery = null;
            }
        }

        /**
         * Fills the caller's query buffer with a notes selection fragment and reports whether that
         * fragment came from the offline index. With offline search enabled, a non-empty local
         * clause is used and the online search runs only as a fallback. With it disabled, the
         * online search always runs. These online calls pass broadcast false because the caller
         * waits for them.
         */
        private boolean getSearchResult(Context context, String tokenizedSearchStr, String searchString, StringBuilder query, final SQLiteDatabase db) {
            boolean isOfflineSearch = false;
            if (SearchUtil.isOfflineSearchEnabled()) {
                String queryS = OfflineSearchQueries.getOfflineSearchQuery(tokenizedSearchStr, session);
                if (queryS != null) {
                    query.append(queryS);
                }

                // Emptiness is checked on the whole buffer, so it has to be empty on entry;
                // searchPersonal passes a fresh one.
                if (TextUtils.isEmpty(query.toString())) {
                    LOG.logDebug("getSearchResult(): synchronous online search", null);
                    String onlineQuery = fetchOnlineResults(context, tokenizedSearchStr, searchString, false, db);
                    if (onlineQuery != null) {
                        query.append(onlineQuery);
                    }
                } else {
                    LOG.logDebug("getSearchResult(): synchronous local search only", null);
                    isOfflineSearch = true;
                }
            } else {
                LOG.logDebug("getSearchResult(): synchronous online search based on user preference", null);
                String onlineQuery = fetchOnlineResults(context, tokenizedSearchStr, searchString, false, db);
                if (onlineQuery != null) {
                    query.append(onlineQuery);
                }
            }
            return isOfflineSearch;
        }

        /**
         * Searches every remote notebook that passes the business filter and is synced fully or as
         * metadata, calling searchLinkedNotebook for each. It merges all cursors that arrive
         * within a shared 2000 ms budget, and completes empty when none arrive.
         */
        private Maybe<Cursor> searchInLinkedNotebooks(Context context, String searchString, String[] projection, String selection, String[] whereParams,
                                                    String sortOrder, String groupBy, String limit, SQLiteDatabase db) {
            LOG.logDebug("srch | searchInLinked() called", null);

            // Clears the flag for this run; the collecting step reads it to decide whether to
            // broadcast.
            resultsFound = false;

            final long startTime = System.currentTimeMillis();

            // Builds "(<businessFilterClause>) AND sync_mode IN (<ALL>, <META>)", which selects
            // the notebooks to search.
            String filterQuery = new StringBuilder()
                    .append("(")
                    .append(businessFilterClause())
                    .append(") AND ")
                    .append("sync_mode")
                    .append(" IN (")
                    .append(SyncMode.ALL.getValue())
                    .append(", ")
                    .append(SyncMode.META.getValue())
                    .append(")")
                    .toString();

            // The guid query runs on the database scheduler. flatMap then searches up to four
            // notebooks at once with delayErrors false, toList gathers their cursors, and toMaybe
            // turns the list into a Maybe.
            return ProviderQuery.select("remote_notebooks")
                    .columns("guid")
                    .where(filterQuery)
                    .query(db, CursorConverter.STRING)
                    .subscribeOn(DbSchedulers.forDb(db))
                    .flatMap(guid -> {
                        final String linkedNotebookGuid = guid;
                        // The budget counts from startTime, not per notebook. If 1500 ms have
                        // passed when a guid is mapped, its search gets 500 ms; once 2000 ms have
                        // passed, the remaining notebooks map to an empty stream.
                        final long remainingTime = 2000L - (System.currentTimeMillis() - startTime);

                        if (remainingTime <= 0L) {
                            return Observable.empty();
                        }

                        // Each notebook search is limited to the remaining time through
                        // CursorTimeouts. The callback passed to it logs a timeout warning naming
                        // the notebook guid.
                        Maybe linkedSearch = searchLinkedNotebook(context, searchString, projection, selection, whereParams,
                                sortOrder, groupBy, limit, linkedNotebookGuid, db)
                                .doOnSuccess(result -> LOG.logDebug("srch | searchLinked() cursor in from guid = " + linkedNotebookGuid, null))
                                .compose(CursorTimeouts.timeout(remainingTime, TimeUnit.MILLISECONDS, result ->
                                                LOG.logWarn("srch | searchInLinked/searchLinked() linked notebook = " + linkedNotebookGuid +
                                                        "::resultsFound=" + resultsFound + "::TIMEOUT", null)
                                        )
                                )
                                .map(result -> {
                                    Cursor cursor = result;
                                    // A null cursor becomes an empty MatrixCursor with no columns,
                                    // so the list never holds nulls.
                                    if (cursor == null) {
                                        LOG.logDebug("srch | searchInLinked() cursor is null from guid = " + linkedNotebookGuid, null);
                                        return new MatrixCursor(new String[] {});
                                    }
                                    LOG.logDebug("srch | searchInLinked() cursor in to guid = " + linkedNotebookGuid +
                                            "::count=" + cursor.getCount() +
                                            "::isClosed=" + cursor.isClosed() +
                                            "::resultsFound=" + resultsFound, null);
                                    return cursor;
                                });
                        // convert the single linked notebook result into a stream element
                        return linkedSearch instanceof FuseToObservable
                                ? ((FuseToObservable) linkedSearch).fuseToObservable()
                                : RxJavaPlugins.onAssembly(new MaybeToObservable<>(linkedSearch));
                    }, false, 4)
                    .toList()
                    .toMaybe()
                    .filter(result -> {
                        // The broadcast is sent only if resultsFound is set, and it carries the
                        // raw search string under both keys. An empty list is filtered out, so the
                        // Maybe completes without a cursor.
                        List cursors = (List) result;
                        if (AccountSearchHelper.this.resultsFound) {
                            Intent intent = new Intent("com.obnevio.action.SEARCH_RESULT_RECEIVED");
                            intent.putExtra("SEARCH_QUERY", searchString);
                            intent.putExtra("SEARCH_QUERY_STRING", searchString);
                            EvernoteBroadcasts.sendEvernoteBroadcast(context, intent);
                        }
                        final boolean isFound = !cursors.isEmpty();
                        if (!isFound) {
                            LOG.logDebug("srch | Found no results for all linked results", null);
                        }
                        return isFound;
                    })
                    .map(result -> {
                        // Wraps the collected cursors in one MergeCursor, in the order they were
                        // emitted, which follows completion rather than notebook order.
                        List cursors = (List) result;
                        int count = cursors.size();
                        Cursor[] cursorArray = new Cursor[count];
                        LOG.logDebug("srch | Found and merged " + count + " total all linked results", null);
                        return new MergeCursor((Cursor[]) cursors.toArray(cursorArray));
                    });
        }

        /**
         * Runs the personal note search under OfflineSearchQueries.LOCK. It reuses a cached server
         * result when that result is current; otherwise it gets a clause from getSearchResult. It
         * then queries notes, capped at 200 rows. When the clause came from the offline index, it
         * waits up to one second for an online result and switches to that cursor if one arrives.
         * Returns null when no clause could be built or the account usn cannot be read.
         */
        private Cursor searchPersonal(Context context, String searchString, String[] projection, String selection, String[] selectionArgs, String sortOrder, String groupBy, SQLiteDatabase db) {
            LOG.logDebug("srch | searchPersonal() called", null);
            synchronized (OfflineSearchQueries.LOCK) {
                int cachedSearchResultsUpdateSequenceNumber = -1;
                final String tokenizedSearchStr = SearchUtil.tokenize(searchString);
                DiagnosticsReport.logWithDetail(LOG, "srch | search()::Searching...",
                        "for: " + searchString
                                + "::selection=" + selection
                                + "::tokenizedSearchStr" + tokenizedSearchStr);

                long searchId = -1L;
                Cursor c = null;
                try {

                    // Check to see if we can use the cached search
                    LOG.logDebug("srch | searchPersonal() db cursor start", null);
                    // Looks for a reusable personal definition of type SEARCH for this tokenized
                    // query. The first matching row wins, and the cursor is closed in the finally.
                    c = db.query("search_definitions",
                            new String[]{"_id", "usn"},
                            "grammar=? AND type =? AND linked_notebook_guid IS NULL AND usn >?",
                            new String[]{tokenizedSearchStr, String.valueOf(SearchType.SEARCH.getValue()), String.valueOf(0)}, null, null, null);
                    LOG.logDebug("srch | searchPersonal() db cursor done", null);
                    if (c != null && c.moveToFirst()) {
                        searchId = c.getLong(c.getColumnIndex("_id"));
                        cachedSearchResultsUpdateSequenceNumber = c.getInt(c.getColumnIndex("usn"));
                    }

                } finally {
                    if (c != null) {
                        c.close();
                    }
                }

                // find out which usn we need to have for search to remain valid.
                int maxUSN;
                // A failure while reading the account usn abandons the search with null.
                try {
                    maxUSN = BusinessUsnStore.getUsn(account);
                } catch (Exception e) {
                    return null;
                }

                boolean skipCache;
                // Non-public, non-beta builds can force a refresh of a usable cache through a
                // debug preference. Public and beta builds never skip the cache.
                if (searchId != -1L && maxUSN <= cachedSearchResultsUpdateSequenceNumber
                        && !Global.features().isPublicBuild() && !Global.features().isBetaBuild()) {
                    skipCache = AppPrefs.Debug.SKIP_CACHED_SEARCH_RESULTS.value();
                    LOG.logDebug("searchPersonal(): cached search results skipped because of SKIP_CACHED_SEARCH_RESULTS preference", null);
                } else {
                    skipCache = false;
                }

                StringBuilder query = new StringBuilder();
                boolean isOfflineSearch;
                // Example: a cached definition at usn 120 is reused while the account usn is 118
                // or 120, but at 125 the search runs again. A reused cache counts as not offline,
                // so no extra online wait follows.
                if (!skipCache && searchId != -1L && maxUSN <= cachedSearchResultsUpdateSequenceNumber) {
                    LOG.logInfo("Using cached search results.", null);
                    query.append("notes.guid IN (SELECT guid FROM search_results WHERE search_def_id='")
                            .append(searchId)
                            .append("' )");
                    isOfflineSearch = false;
                } else {
                    isOfflineSearch = getSearchResult(context, tokenizedSearchStr, searchString, query, db);
                }

                // The caller's selection and its args are kept. The search clause is ANDed after
                // filters for unrestricted, active notes.
                if (!TextUtils.isEmpty(query.toString())) {
                    if (selection != null) {
                        selection = selection + " AND ";
                    } else {
                        selection = "";
                    }
                    selection = selection + "notes.note_restrictions =0 AND notes.is_active =1 AND " + query;
                    String table = "notes";

                    // A caller projection is rewritten by QueryHelper.buildNoteProjection, which
                    // may also supply a joined table list. A null projection keeps the notes table
                    // and all columns.
                    if (projection != null) {
                        QueryHelper.QueryPlan plan = QueryHelper.buildNoteProjection(null, projection, false);
                        projection = plan.projection;
                        if (plan.tables != null) {
                            table = plan.tables;
                        }
                    }

                    long startTime = System.currentTimeMillis();
                    if (!Evernote.needsMigrationCheck()) {
                        LOG.logDebug("search()"
                                + " table:" + table
                                + " projection:" + Arrays.toString(projection)
                                + " selection:" + selection
                                + " selectionArgs:" + Arrays.toString(selectionArgs), null);
                    }

                    // Results are capped at 200 rows; this method receives no limit from its
                    // callers.
                    Cursor noteCursor = db.query(table, projection, selection, selectionArgs, groupBy,
                            null, sortOrder, String.valueOf(200));
                    LOG.logDebug("Actual SearchQuery took " + (System.currentTimeMillis() - startTime) + "ms::isOfflineSearch=" + isOfflineSearch, null);

                    if (noteCursor != null) {
                        LOG.logInfo("Found " + noteCursor.getCount() + " local results.", null);
                    }
                    // For offline matches an online search is also tried, and this call passes
                    // broadcast true.
                    if (isOfflineSearch) {

                        try {
                            // look for more results online, waiting at most one second for them
                            Callable<String> onlineSearch = () -> fetchOnlineResults(context, tokenizedSearchStr, searchString, true, db);
                            // MaybeFromCallable treats a null return as completion, so blockingGet
                            // yields null when fetchOnlineResults found nothing or was already
                            // running. A timeout after 1000 ms surfaces as an exception, which is
                            // caught below.
                            String searchQueryString = RxJavaPlugins.onAssembly(new MaybeFromCallable<>(onlineSearch))
                                    .subscribeOn(DbSchedulers.forDb(db))
                                    .timeout(1000L, TimeUnit.MILLISECONDS)
                                    .map(onlineMatches -> {
                                        LOG.logDebug("srch | searchPersonal() - more results found using online search", null);
                                        return onlineMatches;
                                    })
                                    .blockingGet();
                            // The second query reuses the table, projection, args, grouping, order
                            // and 200-row cap. Its selection is built only from the restriction
                            // and active filters plus the online clause. The local cursor is
                            // closed before it is replaced.
                            if (!TextUtils.isEmpty(searchQueryString)) {
                                String onlineSearchSelection = "notes.note_restrictions =0 AND notes.is_active =1 AND "
                                        + searchQueryString;
                                Cursor onlineCursor = db.query(table, projection,
                                        onlineSearchSelection, selectionArgs, groupBy,
                                        null, sortOrder, String.valueOf(200));
                                if (noteCursor != null) {
                                    noteCursor.close();
                                }
                                noteCursor = onlineCursor;
                            }
                        } catch (Throwable e) {
                            // Any failure or timeout leaves the local cursor as the result.
                            LOG.logDebug("srch | searchPersonal() - online search did not complete, keeping local results", null);
                        }
                    }

                    return noteCursor;
                } else {
                    LOG.logInfo("No results found.", null);
                    return null;
                }
            }
        }

        /**
         * Synchronized on the helper, the same monitor fetchOnlineSuggestions holds while it
         * checks these fields, so the text and business flag always change together.
         */
        private synchronized void setSuggestionInProgress(String path, boolean isBusiness) {
            suggestionQuery = path;
            suggestionIsBusiness = isBusiness;
        }

        /**
         * Fetches type-ahead suggestions for one query from the server, caches them as a search
         * definition of the given type with each suggestion text in search_results.guid, and can
         * broadcast the result. It returns early for one-character text, when type-ahead is off,
         * when a cached definition matches the current usn, or when a fetch with the same text and
         * business flag is already running. The query methods call it from plain threads they
         * start.
         */
        static void fetchOnlineSuggestions(AccountSearchHelper sql, Context context, String searchString, boolean broadcast, SQLiteDatabase db, boolean isBusiness, String notebookGuid, String grammar, SearchType type) {

            // A null text passes this guard. Strings of length 0 or 1 are ignored, so "a" triggers
            // no fetch but "ab" does.
            if (searchString != null && searchString.length() <= 1) {
                return;
            }
            if (!Global.features().canUseFeature(Evernote.getAppContext(), FeatureFlags.Feature.TYPE_AHEAD_SEARCH, sql.account)) {
                return;
            }

            int maxUSN;
            Cursor resultSet = null;

            try {

                // Business suggestions are checked against the business usn, personal ones against
                // the account usn.
                if (isBusiness) {
                    maxUSN = BusinessUsnStore.getBusinessUsn(sql.account);
                } else {
                    maxUSN = BusinessUsnStore.getUsn(sql.account);
                }

                String business = isBusiness ? "1" : "0";
                // Context-notebook definitions match on the notebook guid in words as well as the
                // text in grammar; other types match grammar alone. All require a usn above 0 and
                // the same business flag.
                resultSet = db.query("search_definitions",
                        new String[]{"_id", "usn"},
                        type == SearchType.CONTEXT_NOTEBOOK_SEARCH
                                ? "words=? AND type =? AND grammar = ? AND linked_notebook_guid IS NULL AND usn >? AND is_business =?"
                                : "grammar=? AND type =? AND linked_notebook_guid IS NULL AND usn >? AND is_business =?",
                        type == SearchType.CONTEXT_NOTEBOOK_SEARCH
                                ? new String[]{notebookGuid, String.valueOf(type), searchString, String.valueOf(0), business}
                                : new String[]{searchString, String.valueOf(type), String.valueOf(0), business}, null, null, null);

                // Check if we can use the cached search result coming from type-ahead
                if (resultSet != null && resultSet.moveToFirst()) {
                    long searchId = resultSet.getLong(resultSet.getColumnIndex("_id"));
                    int cachedUSN = resultSet.getInt(resultSet.getColumnIndex("usn"));
                    // Reuse needs an exact usn match, unlike the less-or-equal test in
                    // searchPersonal: a cached usn of 300 is reused only while maxUSN is 300. Any
                    // exception during the lookup ends the fetch after logging.
                    if (searchId != -1 && cachedUSN == maxUSN) {
                        LOG.logDebug("getOnlineSearchSuggestions()::use cached result", null);
                        return;
                    }
                }
            } catch (Exception e) {
                LOG.logError("error fetching online search results", e);
                return;
            } finally {
                if (resultSet != null) {
                    resultSet.close();
                }
            }

            // The check and the claim happen in one synchronized block, so two threads cannot both
            // start the same fetch. A null text skips the guard entirely.
            if (searchString != null) {
                synchronized (sql) {
                    if (searchString.equals(sql.suggestionQuery) && isBusiness == sql.suggestionIsBusiness) {
                        LOG.logDebug("getOnlineSearchSuggestions()::already in progress for isBusiness=" + isBusiness, null);
                        return;
                    }
                    sql.setSuggestionInProgress(searchString, isBusiness);
                }
            }
            try {
                // An empty or missing response returns here, and the finally still releases the
                // claim.
                TypeAheadResult typeAheadResponse = SearchUtil.fetchTypeAheadSuggestions(sql.account, searchString, notebookGuid, grammar, isBusiness);

                if (typeAheadResponse == null || typeAheadResponse.getTypeAheadSuggestions() == null || typeAheadResponse.getTypeAheadSuggestions().size() == 0) {
                    LOG.logInfo("getOnlineSearchResult()::No matches returned", null);
                    return;
                }

                // Context-notebook definitions store the notebook guid in "words", context-tag
                // definitions the tag grammar. All others store the search string there.
                String query = type == SearchType.CONTEXT_NOTEBOOK_SEARCH ? notebookGuid
                        : type == SearchType.CONTEXT_TAG_SEARCH ? grammar : searchString;
                // Cache the values
                ContentValues contentValues = new ContentValues();
                contentValues.put("grammar", searchString);
                contentValues.put("type", type.getValue());
                contentValues.put("usn", maxUSN);
                contentValues.put("words", query);
                contentValues.put("is_business", isBusiness ? "1" : "0");

                // Insert the search and get the new search id
                long searchId = db.insert("search_definitions", null, contentValues);

                // Suggestion texts go into the guid column because the type-ahead sub-selects read
                // guid AS name. A failed insert rolls back all suggestion rows, while the
                // definition row stays.
                List<TypeAheadSuggestion> sugestions = typeAheadResponse.getTypeAheadSuggestions();
                if (sugestions != null && sugestions.size() > 0) {
                    db.beginTransaction();
                    try {
                        for (TypeAheadSuggestion suggestion : sugestions) {
                            contentValues.clear();
                            contentValues.put("search_def_id", searchId);
                            contentValues.put("guid", suggestion.getSuggestionText());
                            db.insert("search_results", null, contentValues);
                        }
                        db.setTransactionSuccessful();
                    } catch (Exception se) {
                        LOG.logError(se.toString(), se);
                    }
                    db.endTransaction();
                } else {
                    LOG.logDebug("No results found", null);
                    return;
                }

                if (broadcast) {
                    Intent intent = new Intent("com.obnevio.action.SEARCH_SUGGESTIONS_RECEIVED");
                    intent.putExtra("SEARCH_QUERY", searchString);
                    // The SearchType extra is 3 for business suggestions and 2 for personal ones.
                    intent.putExtra("SearchType", isBusiness ? 3 : 2);
                    EvernoteBroadcasts.sendEvernoteBroadcast(context, intent);
                }
            } finally {
                // Cleared while still held by this fetch, so a failed fetch does not block later ones.
                synchronized (sql) {
                    if (searchString != null && searchString.equals(sql.suggestionQuery) && isBusiness == sql.suggestionIsBusiness) {
                        sql.setSuggestionInProgress(null, false);
                    }
                }
            }
        }

        /**
         * Appends a UNION of history, tag, shared-notebook and note-title suggestions, plus cached
         * type-ahead rows when that feature is on, limited to business or non-business linked data
         * by isBusiness. Placeholders are added in SQL order: type-ahead text (optional), history
         * prefix, business id (business only), tag pattern, shared-notebook pattern, business id
         * (business only), title pattern. Example: business with type-ahead adds 7 args, personal
         * without it adds 4.
         */
        private SqlQuery buildSuggestionQuery(String searchString, SqlQuery query, boolean orderByType, boolean isBusiness) {
            // escape % to avoid matching everything
            searchString = LikeEscaper.escapeLike(searchString);

            String typeAheadQuery = null;
            if (Global.features().canUseFeature(Evernote.getAppContext(), FeatureFlags.Feature.TYPE_AHEAD_SEARCH, this.account)) {
                String TYPE_AHEAD_DEF_QUERY = "SELECT 0 AS type, guid AS name, guid AS query, " + (isBusiness ? 1 : 0) + " AS is_business "
                        + " FROM search_results"
                        + " LEFT JOIN search_definitions"
                        + " ON search_definitions._id = search_results.search_def_id"
                        + " WHERE type = "
                        + SearchType.TYPE_AHEAD.getValue()
                        + " AND grammar = ? AND is_business = " + (isBusiness ? 1 : 0);

                typeAheadQuery = TYPE_AHEAD_DEF_QUERY;
                query.args.add(searchString);
            }

            // match all chars anywhere for all terms
            String queryContains = '%' + searchString + '%';
            // match first chars for all terms
            String queryStartWith = searchString + '%';

            // History matches by prefix and keeps the three most recently updated entries.
            String SQL_SEARCH_HISTORY_U = "SELECT 1 AS type, query AS name, query AS query, " + (isBusiness ? 1 : 0) + " AS is_business"
                    + " FROM (SELECT query FROM search_history WHERE query LIKE ?  ORDER BY updated DESC LIMIT 3) ";
            query.args.add(queryStartWith);

            String joinExpression;
            String where;
            // Business tags need a remote notebook with the session's business id, bound as an
            // argument. Personal tags put business_id IS NULL in the join, so only non-business
            // notebooks match. ESCAPE declares a backslash as the LIKE escape character.
            if (isBusiness) {
                joinExpression = " ON remote_notebooks.guid=linked_note_tag.linked_notebook_guid";
                where = " WHERE remote_notebooks.sync_mode IN(2,1) AND remote_notebooks.business_id= ? AND t.guid IS NOT NULL AND name LIKE ? ESCAPE '\\'";
            } else {
                joinExpression = " ON (remote_notebooks.guid=linked_note_tag.linked_notebook_guid AND remote_notebooks.business_id IS NULL)";
                where = " WHERE remote_notebooks.sync_mode IN(2,1) AND t.guid IS NOT NULL AND name LIKE ? ESCAPE '\\'";
            }

            String SQL_SEARCH_TAG_U = "SELECT 2 AS type, name AS name, remote_notebooks.guid AS query, " + (isBusiness ? 1 : 0) + " AS is_business "
                    + " FROM linked_note_tag"
                    + " LEFT JOIN remote_notebooks"
                    + joinExpression
                    + " LEFT JOIN (SELECT name,guid,parent_guid FROM linked_tags_table GROUP BY guid) t ON tag_guid= t.guid"
                    // join with linked notes to filter by deleted
                    + " LEFT JOIN linked_notes ON linked_notes.guid=linked_note_tag.note_guid"
                    + where
                    + " GROUP BY linked_note_tag.tag_guid";

            // The business id must come before the tag pattern, matching the order of the
            // placeholders in the tag clause.
            if (isBusiness) {
                query.args.add(String.valueOf(this.session.getBusinessId()));
            }
            query.args.add(queryContains);

            // Business shared-notebook rows inline the business id as a quoted literal and leave
            // out notebooks that back a workspace; personal rows require business_id IS NULL. Each
            // form has one placeholder.
            String whereUSearch = isBusiness
                    ? " LIKE ? AND sync_mode IN  (1,2) AND business_id='" + session.getBusinessId()
                            + "' AND notebook_guid NOT IN (SELECT backing_notebook_guid FROM workspaces)"
                    : " LIKE ? AND sync_mode IN (1,2) AND remote_notebooks.business_id IS NULL";

            String SQL_SEARCH_NOTEBOOKU = "SELECT 5 AS type, share_name AS name, guid AS query, " + (isBusiness ? 1 : 0)
                    + " AS is_business FROM remote_notebooks WHERE share_name" + whereUSearch;
            query.args.add(queryContains);

            // Each clause closes the parenthesis opened in the title query's JOIN condition. The
            // business form adds a business id placeholder before the title pattern.
            String whereClause = isBusiness
                    ? " AND remote_notebooks.business_id = ?) WHERE title LIKE ? AND is_active = 1"
                    : " AND remote_notebooks.business_id IS NULL) WHERE title LIKE ? AND is_active = 1";

            String SQL_SEARCH_TITLE_U = "SELECT 6 AS type, linked_notes.title AS name, linked_notes.guid AS query, " + (isBusiness ? 1 : 0)
                    + " AS is_business FROM linked_notes JOIN remote_notebooks ON (linked_notes.notebook_guid = remote_notebooks.notebook_guid"
                    + whereClause;

            if (isBusiness) {
                query.args.add(String.valueOf(this.session.getBusinessId()));
            }

            query.args.add(queryContains);

            // Sub-selects are joined in the same order their arguments were added above.
            String typeAheadUnion = (typeAheadQuery == null ? "" : typeAheadQuery + " UNION ")
                    + SQL_SEARCH_HISTORY_U
                    + " UNION " + SQL_SEARCH_TAG_U
                    + " UNION " + SQL_SEARCH_NOTEBOOKU
                    + " UNION " + SQL_SEARCH_TITLE_U;

            if (orderByType) {
                typeAheadUnion += " ORDER BY type ASC ";
            }

            query.sql = query.sql + typeAheadUnion + " ";

            return query;
        }

        /**
         * Matches remote notebooks with no business id, business id 0, or a business id other than
         * the session's. For example, with business id 7, a notebook with business_id 7 is left
         * out, and one with 0 or 9 is kept.
         */
        @NonNull
        private String businessFilterClause() {
            final int businessId = session.getBusinessId();
            return new StringBuilder("remote_notebooks.business_id IS NULL  OR remote_notebooks.business_id = 0  OR remote_notebooks.business_id != ")
                    .append(String.valueOf(businessId)).toString();
        }

        /**
         * Suggests business tags and active note titles inside one business notebook, identified
         * by its notebook_guid, for sync modes 1 and 2. Tag rows are grouped by name, and ordering
         * by type puts tags (2) before titles (6).
         */
        @Override
        protected Cursor queryBusinessNotebookSuggestions(String notebookGuid, String searchString, SQLiteDatabase db) {
            if (!Evernote.needsMigrationCheck()) {
                LOG.logDebug("queryContextSearchBusinessNotebook()::searchString=" + searchString + " notebookGuid=" + notebookGuid, null);
            } else {
                LOG.logDebug("queryContextSearchBusinessNotebook()::", null);
            }

            ArrayList<String> selectionList = new ArrayList<String>();
            // Example: "ab" gives "ab%" for tag names and "%ab%" for titles. The six args are
            // business id, notebook guid and pattern, repeated for each half in that order.
            searchString = searchString + "%";
            String fuzzySearchString = "%" + searchString;
            selectionList.add(String.valueOf(session.getBusinessId()));
            selectionList.add(notebookGuid);
            selectionList.add(searchString);
            selectionList.add(String.valueOf(session.getBusinessId()));
            selectionList.add(notebookGuid);
            selectionList.add(fuzzySearchString);

            String[] params = new String[selectionList.size()];
            selectionList.toArray(params);
            return db.rawQuery("SELECT 2 AS type, linked_tags_table.name AS name, linked_tags_table.guid AS query, 1 AS is_business "
                            + " FROM linked_note_tag"
                            + " JOIN linked_notes ON (linked_note_tag.note_guid=linked_notes.guid)"
                            + " JOIN remote_notebooks ON (remote_notebooks.guid=linked_notes.linked_notebook_guid)"
                            + " JOIN linked_tags_table ON (linked_tags_table.guid=linked_note_tag.tag_guid)"
                            + " WHERE remote_notebooks.sync_mode IN(2,1)"
                            + " AND remote_notebooks.business_id = ?"
                            + " AND remote_notebooks.notebook_guid = ?"
                            + " AND linked_tags_table.name LIKE ? GROUP BY linked_tags_table.name"
                            + " UNION "
                            + "SELECT 6 AS type, linked_notes.title AS name, linked_notes.guid AS query, 1 AS is_business"
                            + " FROM remote_notebooks"
                            + " JOIN linked_notes ON (linked_notes.linked_notebook_guid=remote_notebooks.guid)"
                            + " WHERE remote_notebooks.sync_mode IN(2,1)"
                            + " AND remote_notebooks.business_id = ?"
                            + " AND remote_notebooks.notebook_guid = ?"
                            + " AND linked_notes.title LIKE ? AND linked_notes.is_active =1 "
                            + " ORDER BY type ASC",
                    params);

        }

        /**
         * Finds business notes that carry a tag of exactly this name. It suggests their notebooks
         * matched by share name (type 3) and the active notes matched by title (type 6), each
         * grouped by name and ordered by type.
         */
        @Override
        protected Cursor queryBusinessTagSuggestions(String tag, String searchString, SQLiteDatabase db) {
            if (!Evernote.needsMigrationCheck()) {
                LOG.logDebug("queryContextSearchBusinessTag()::searchString=" + searchString + " tag=" + tag, null);
            } else {
                LOG.logDebug("queryContextSearchBusinessTag()::", null);
            }

            ArrayList<String> selectionList = new ArrayList<String>();
            // Both halves use the same "%<text>%" pattern, so "ab" becomes "%ab%". Business id,
            // tag name and pattern are repeated for each half.
            searchString = "%" + (searchString + "%");
            selectionList.add(String.valueOf(session.getBusinessId()));
            selectionList.add(tag);
            selectionList.add(searchString);
            selectionList.add(String.valueOf(session.getBusinessId()));
            selectionList.add(tag);
            selectionList.add(searchString);
            String[] params = new String[selectionList.size()];
            selectionList.toArray(params);
            return db.rawQuery("SELECT 3 AS type, remote_notebooks.share_name AS name, remote_notebooks.guid AS query, 1 AS is_business"
                            + " FROM remote_notebooks"
                            + " JOIN linked_notes ON (remote_notebooks.guid=linked_notes.notebook_guid)"
                            + " JOIN linked_note_tag ON (linked_notes.guid=linked_note_tag.note_guid)"
                            + " JOIN linked_tags_table ON (linked_tags_table.guid=linked_note_tag.tag_guid)"
                            + " WHERE remote_notebooks.sync_mode IN(2,1)"
                            + " AND remote_notebooks.business_id = ?"
                            + " AND linked_tags_table.name = ?"
                            + " AND remote_notebooks.share_name LIKE ? GROUP BY name"
                            + " UNION "
                            + "SELECT 6 AS type, linked_notes.title AS name, linked_notes.guid AS query, 1 AS is_business"
                            + " FROM linked_tags_table"
                            + " JOIN linked_note_tag ON (linked_note_tag.tag_guid=linked_tags_table.guid)"
                            + " JOIN linked_notes ON (linked_notes.guid=linked_note_tag.note_guid)"
                            + " JOIN remote_notebooks ON (remote_notebooks.guid=linked_notes.linked_notebook_guid)"
                            + " WHERE remote_notebooks.sync_mode IN(2,1)"
                            + " AND remote_notebooks.business_id = ?"
                            + " AND linked_tags_table.name = ? AND linked_notes.is_active =1"
                            + " AND linked_notes.title LIKE ? GROUP BY name"
                            + " ORDER BY type ASC",
                    params);

        }

        /**
         * Suggests tags and active note titles within one personal notebook, plus cached
         * type-ahead rows when that feature is on. The online fetch runs on a new thread, so the
         * returned cursor reflects only what is cached now. Fresh suggestions are stored later and
         * announced by broadcast.
         */
        @Override
        protected Cursor queryNotebookSuggestions(String searchString, String notebookGuid, SQLiteDatabase db) {
            ArrayList<String> selectionList = new ArrayList<String>();

            // match all chars anywhere for all terms
            String queryContains = "%" + LikeEscaper.escapeLike(searchString) + "%";

            String typeAheadQuery = null;

            if (Global.features().canUseFeature(Evernote.getAppContext(), FeatureFlags.Feature.TYPE_AHEAD_SEARCH, account)) {

                // The thread uses the helper's application context and the same database; the
                // fetch stores its results keyed by the notebook guid in words.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        fetchOnlineSuggestions(AccountSearchHelper.this, appContext, searchString, true, db, false, notebookGuid, null, SearchType.CONTEXT_NOTEBOOK_SEARCH);
                    }
                }).start();

                // Reads cached context-notebook suggestions for this exact text and notebook guid,
                // so its two args lead the list.
                typeAheadQuery = "SELECT 0 AS type, guid AS name, guid AS query, 0 AS is_business  FROM search_results LEFT JOIN search_definitions ON search_definitions._id = search_results.search_def_id WHERE type = "
                        + SearchType.CONTEXT_NOTEBOOK_SEARCH
                        + " AND grammar = ? AND words = ? AND is_business = 0";

                selectionList.add(searchString);
                selectionList.add(notebookGuid);

            }

            // Args follow the SQL order: the optional type-ahead pair, then notebook guid and
            // pattern for tags, then notebook guid and pattern for titles.
            selectionList.add(notebookGuid);
            selectionList.add(queryContains);
            selectionList.add(notebookGuid);
            selectionList.add(queryContains);

            String tagsQuery = "SELECT 2 AS type, tags_table.name AS name, tags_table.guid AS query, 0 AS is_business "
                    + " FROM note_tag"
                    + " JOIN notes ON (note_tag.note_guid=notes.guid)"
                    + " JOIN notebooks ON (notebooks.guid=notes.notebook_guid)"
                    + " JOIN tags_table ON (tags_table.guid=note_tag.tag_guid)"
                    + " WHERE notebooks.guid = ?"
                    + " AND tags_table.name LIKE ? GROUP BY tags_table.name";

            String notesQuery = "SELECT 6 AS type, notes.title AS name, notes.guid AS query, 0 AS is_business"
                    + " FROM notebooks"
                    + " JOIN notes ON (notes.notebook_guid=notebooks.guid)"
                    + " WHERE notebooks.guid = ?"
                    + " AND notes.title LIKE ? AND is_active =1 ";

            String typeAheadUnion = (typeAheadQuery == null ? "" : typeAheadQuery + " UNION ")
                    + tagsQuery + " UNION " + notesQuery + " ORDER BY type ASC";

            String[] params = new String[selectionList.size()];
            selectionList.toArray(params);

            return db.rawQuery(typeAheadUnion, params);
        }

        /**
         * Suggests personal notebooks and active note titles for notes carrying a tag with exactly
         * this name, plus cached type-ahead rows when that feature is on. The online fetch runs on
         * its own thread, as in queryNotebookSuggestions.
         */
        @Override
        protected Cursor queryTagSuggestions(String tag, String searchString, SQLiteDatabase db) {
            if (!Evernote.needsMigrationCheck()) {
                LOG.logDebug("queryContextSearchTag()::searchString=" + searchString + " tag=" + tag, null);
            } else {
                LOG.logDebug("queryContextSearchTag()::", null);
            }
            ArrayList<String> selectionList = new ArrayList<String>();
            String queryContains = "%" + (searchString + "%");

            // The tag grammar quotes the name, so tag Work gives tag:"Work". It is passed as the
            // grammar for the online fetch, stored there in words, and matched against words in
            // the cache query below.
            String tagQuery = "tag:\"" + tag + "\"";

            String typeAheadQuery = null;
            if (Global.features().canUseFeature(Evernote.getAppContext(), FeatureFlags.Feature.TYPE_AHEAD_SEARCH, account)) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        fetchOnlineSuggestions(AccountSearchHelper.this, Evernote.getAppContext(), searchString, true, db, false, null, tagQuery, SearchType.CONTEXT_TAG_SEARCH);
                    }
                }).start();

                typeAheadQuery = "SELECT 0 AS type, guid AS name, guid AS query, 0 AS is_business FROM search_results LEFT JOIN search_definitions ON search_definitions._id = search_results.search_def_id WHERE type = "
                        + SearchType.CONTEXT_TAG_SEARCH
                        + " AND grammar = ? AND words = ? AND is_business = 0";

                selectionList.add(searchString);
                selectionList.add(tagQuery);
            }

            // Each half takes the tag name and then the "%<text>%" pattern, after the optional
            // type-ahead text and tag grammar.
            selectionList.add(tag);
            selectionList.add(queryContains);
            selectionList.add(tag);
            selectionList.add(queryContains);
            String notebookQuery = "SELECT 3 AS type, notebooks.name AS name, notebooks.guid AS query, 0 AS is_business"
                    + " FROM notebooks"
                    + " JOIN notes ON (notebooks.guid=notes.notebook_guid)"
                    + " JOIN note_tag ON (notes.guid=note_tag.note_guid)"
                    + " JOIN tags_table ON (tags_table.guid=note_tag.tag_guid)"
                    + " WHERE tags_table.name = ?"
                    + " AND notebooks.name LIKE ? GROUP BY name";

            String noteQuery = "SELECT 6 AS type, notes.title AS name, notes.guid AS query, 0 AS is_business"
                    + " FROM tags_table"
                    + " JOIN note_tag ON (note_tag.tag_guid=tags_table.guid)"
                    + " JOIN notes ON (notes.guid=note_tag.note_guid)"
                    + " WHERE tags_table.name = ?"
                    + " AND notes.is_active=1 AND notes.title LIKE ? GROUP BY name";

            String typeAheadUnion = (typeAheadQuery == null ? "" : typeAheadQuery + " UNION ")
                    + notebookQuery + " UNION " + noteQuery + " ORDER BY type ASC";

            String[] params = new String[selectionList.size()];
            selectionList.toArray(params);

            return db.rawQuery(typeAheadUnion, params);
        }

        /**
         * Gets a cursor for all saved searches
         *
         * @param db SQLiteDatabase to query from
         * @return cursor pointing at all saved searches
         */
        @Override
        protected Cursor querySavedSearches(@NonNull SQLiteDatabase db) {
            // Selects saved searches that cover personal linked notebooks, or that include the
            // account and are neither business nor personal-linked.
            String SQL_SEARCH_SAVED_SEARCH = " SELECT 4 AS type, name AS name, query AS query, guid AS guid FROM saved_searches"
                    + " WHERE is_personal_linked_notebooks=1"
                    + "  OR (is_include_account=1 AND is_business=0 AND is_personal_linked_notebooks=0)";

            return db.rawQuery(SQL_SEARCH_SAVED_SEARCH, null);
        }

        @Override
        protected Cursor queryRecentSearches(@NonNull SQLiteDatabase db, boolean business) {
            // Combines personal or business search history with linked-notebook history for remote
            // notebooks of the same kind. Business means business_id above 0; personal means 0 or
            // null. Every row gets type 1.
            String SQL_RECENT = "SELECT type, name, query FROM"
                    + " (SELECT 1 AS type, query AS name, query AS query, updated"
                    + " FROM search_history"
                    + " WHERE is_business = " + (business ? 1 : 0)
                    + " UNION SELECT " + 1 + " AS type, "
                    + "query AS name, "
                    + "query AS query, "
                    + "updated"
                    + " FROM linked_search_history WHERE linked_notebook_guid"
                    + " IN (SELECT guid"
                    + " FROM remote_notebooks WHERE ";
            if (business) {
                SQL_RECENT += "business_id > 0))";
            } else {
                SQL_RECENT += "business_id = 0 OR business_id IS NULL))";
            }
            // GROUP BY query collapses the same text found in both histories, and only the three
            // most recently updated rows are kept.
            final String SQL_RECENT2 = SQL_RECENT + " GROUP BY query"
                    + " ORDER BY updated DESC limit 3";
            return db.rawQuery(SQL_RECENT2, null);
        }

        @Override
        protected Cursor querySavedSearchesWhere(@NonNull SQLiteDatabase db, @Nullable String selection, @Nullable String[] selectionArgs) {
            StringBuilder SQL_SEARCH_SAVED_SEARCH = new StringBuilder(" SELECT ");
            SQL_SEARCH_SAVED_SEARCH.append(4).append(" AS type").append(", ");
            SQL_SEARCH_SAVED_SEARCH.append("name").append(" AS name").append(", ");
            SQL_SEARCH_SAVED_SEARCH.append("query").append(" AS query").append(", ");
            SQL_SEARCH_SAVED_SEARCH.append("guid").append(" AS guid");
            SQL_SEARCH_SAVED_SEARCH.append(" FROM ").append("saved_searches");

            // The selection is inserted as raw SQL, and its placeholders are bound from
            // selectionArgs. A null selection returns all saved searches.
            if (selection != null) {
                SQL_SEARCH_SAVED_SEARCH.append(" WHERE ").append(selection);
            }

            return db.rawQuery(SQL_SEARCH_SAVED_SEARCH.toString(), selectionArgs);
        }

        /**
         * Returns suggestions for personal or linked data. With no text, it returns recent history
         * and saved searches. Otherwise it returns the type-ahead union or a context query from
         * SearchUtil.buildQuery, while a background thread refreshes the online suggestions.
         */
        @Override
        protected Cursor querySearchSuggestions(String searchString, String notebookGuid, String searchGrammarString, boolean isLinked, SQLiteDatabase db) {

            DiagnosticsReport.logWithDetail(LOG, "srch | querySearchSuggestions()",
                    "searchString=" + searchString
                            + " notebookGuid=" + notebookGuid
                            + " searchGrammarString=" + searchGrammarString);

            // Empty input returns the five latest history entries plus every saved search, without
            // starting an online fetch.
            if (TextUtils.isEmpty(searchString)) {
                return db.rawQuery("SELECT * FROM "
                                // recently searched
                                + "(SELECT 1 AS type, query AS name, query AS query"
                                + " FROM search_history"
                                + " ORDER BY updated DESC limit 5"
                                + ")"
                                + " UNION"
                                // local saved searches
                                + " SELECT 4 AS type, name AS name, query AS query"
                                + " FROM saved_searches",
                        null);
            }

            if (!TextUtils.isEmpty(searchGrammarString)) {
                // Replaces each occurrence of the marker yx$xy with a slash before the grammar is
                // used.
                searchGrammarString = searchGrammarString.replace("yx$xy", "/");
            }

            // Context search
            if (Global.features().canUseFeature(Evernote.getAppContext(), FeatureFlags.Feature.TYPE_AHEAD_SEARCH, account)) {
                final String grammar = searchGrammarString;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // A plain query, with neither notebook nor grammar, is cached as
                        // TYPE_AHEAD, which the type-ahead union reads back. Any context is cached
                        // as CONTEXT_SEARCH.
                        SearchType type = (notebookGuid == null && grammar == null) ? SearchType.TYPE_AHEAD
                                : SearchType.CONTEXT_SEARCH;

                        fetchOnlineSuggestions(AccountSearchHelper.this, appContext, searchString, true, db, false, notebookGuid, grammar, type);
                    }
                }).start();
            }

            SqlQuery query = new SqlQuery();

            // The plain path fills the new SqlQuery in place and orders by type. The context path
            // replaces it with the query from SearchUtil.buildQuery.
            if (TextUtils.isEmpty(searchGrammarString) && TextUtils.isEmpty(notebookGuid)) {
                buildTypeAheadQuery(searchString, query, true);
            } else {
                query = SearchUtil.buildQuery(account, searchString, notebookGuid, searchGrammarString, false, isLinked, true);
            }

            // Make the query
            return db.rawQuery(query.sql, query.toArgArray());
        }

        /**
         * Builds one UNION ordered by type. With no grammar and no notebook, it covers business,
         * personal-linked and type-ahead sources; otherwise it covers local, business and linked
         * sources. No online fetch is started here.
         */
        @Override
        protected Cursor queryAllSuggestions(String searchString, String notebookGuid, String searchGrammarString, SQLiteDatabase db) {

            SqlQuery query = new SqlQuery();

            if (!TextUtils.isEmpty(searchGrammarString)) {
                searchGrammarString = searchGrammarString.replace("yx$xy", "/");
            }

            // Each builder appends SQL and args to the same SqlQuery, so the UNION keywords go
            // between them here and ORDER BY is added once at the end.
            if (TextUtils.isEmpty(searchGrammarString) && TextUtils.isEmpty(notebookGuid)) {

                // Add Business suggestions
                this.buildSuggestionQuery(searchString, query, false, true);

                query.sql = query.sql + " UNION ";

                // Add Linked suggestions
                this.buildSuggestionQuery(searchString, query, false, false);

                query.sql = query.sql + " UNION ";

                // Type ahead
                this.buildTypeAheadQuery(searchString, query, false);

                query.sql = query.sql + " ORDER BY type ASC";
            } else {

                // Add Local suggestions
                query = SearchUtil.buildQuery(account, searchString, notebookGuid, searchGrammarString, false, false, false);

                if (Global.features().isQueryLoggingEnabled()) {
                    LOG.logWarn("Personal Query:" + query.sql, null);
                }

                // Args of the business and linked parts are appended after the local ones,
                // matching the order of their SQL.
                query.sql = query.sql + " UNION ";

                // Add Business suggestions
                SqlQuery queryB = SearchUtil.buildQuery(account, searchString, notebookGuid, searchGrammarString, true, false, false);

                query.sql = query.sql + queryB.sql;
                for (String arg : queryB.args) {
                    query.args.add(arg);
                }

                if (Global.features().isQueryLoggingEnabled()) {
                    LOG.logWarn("Business Query:" + query.sql, null);
                }

                query.sql = query.sql + " UNION ";

                // Add Linked suggestions
                SqlQuery queryL = SearchUtil.buildQuery(account, searchString, notebookGuid, searchGrammarString, false, true, false);

                query.sql = query.sql + queryL.sql + " ORDER BY type ASC";
                for (String arg : queryL.args) {
                    query.args.add(arg);
                }

                if (Global.features().isQueryLoggingEnabled()) {
                    LOG.logWarn("Linked Query:" + query.sql, null);
                }

            }
            return db.rawQuery(query.sql, query.toArgArray());
        }

        /**
         * Business counterpart of querySearchSuggestions. The background fetch is marked business
         * and cached as TYPE_AHEAD whatever the context, and the plain path uses the business
         * suggestion union.
         */
        @Override
        protected Cursor queryBusinessSuggestions(String searchString, String notebookGuid, String searchGrammarString, SQLiteDatabase db) {

            DiagnosticsReport.logWithDetail(LOG, "querySearchSuggestionsBusiness()", "searchString=" + searchString);

            if (!TextUtils.isEmpty(searchGrammarString)) {
                searchGrammarString = searchGrammarString.replace("yx$xy", "/");
            }

            // Context search
            if (Global.features().canUseFeature(Evernote.getAppContext(), FeatureFlags.Feature.TYPE_AHEAD_SEARCH, account)) {
                final String grammar = searchGrammarString;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        fetchOnlineSuggestions(AccountSearchHelper.this, appContext, searchString, true, db, true, notebookGuid, grammar, SearchType.TYPE_AHEAD);
                    }
                }).start();
            }

            SqlQuery query = new SqlQuery();

            if (TextUtils.isEmpty(searchGrammarString) && TextUtils.isEmpty(notebookGuid)) {

                // Type ahead
                this.buildSuggestionQuery(searchString, query, true, true);
            } else {

                // Add Local suggestions
                query = SearchUtil.buildQuery(account, searchString, notebookGuid, searchGrammarString, true, false, true);

            }
            return db.rawQuery(query.sql, query.toArgArray());
        }

        /**
         * Builds rows for the platform search box: notebooks and tags whose names contain the
         * text, and active notes matched by the offline search clause. Each row has a fixed icon
         * URI and an intent-data value, and the columns follow the SearchManager suggestion names.
         */
        @Override
        protected Cursor queryShortcutSuggestions(String searchText, SQLiteDatabase db) {
            // A * is appended before tokenizing for the note clause, so "rec" becomes "rec*".
            // Names use a separate escaped LIKE pattern, "%rec%".
            final String wildcardSearch = searchText + "*";
            final String tokenizedSearchStr = SearchUtil.tokenize(wildcardSearch);
            searchText = '%' + LikeEscaper.escapeLike(searchText) + '%';

            String SELECTED_DRAWABLE = "android.resource://com.evernote/2131231137";
            String SELECTED_DRAWABLE_2 = "android.resource://com.evernote/2131231138";
            String SELECTED_DRAWABLE_3 = "android.resource://com.evernote/2131231136";
            StringBuilder selectionBuilder = new StringBuilder("");

            // The clause is written into selectionBuilder and used without arguments in the notes
            // sub-select; the second builder passed is discarded.
            OfflineSearchQueries.appendOfflineSearchQuery(tokenizedSearchStr, selectionBuilder, new StringBuilder(""));

            // what_order ranks notes (1), then tags (2), then notebooks (3), sorting names within
            // each group by the LOCALIZED collation. Notebook and tag rows carry a search string
            // such as notebook:"Name" as intent data, while notes carry their guid.
            String SQL_SHORTCUT_WHERE = "SELECT '3' AS what_order, '_-1' as suggest_shortcut_id,name AS suggest_text_1, 'notebook:\"' || name || '\"' AS suggest_intent_data, guid AS _id, ? AS suggest_icon_1 FROM notebooks WHERE name LIKE ? UNION SELECT '2' AS what_order, '_-1' as suggest_shortcut_id,name AS suggest_text_1, 'tag:\"' || name || '\"' AS suggest_intent_data, guid AS _id, ? AS suggest_icon_1 FROM tags_table WHERE name LIKE ? UNION SELECT '1' AS what_order, '_-1' as suggest_shortcut_id,title AS suggest_text_1, guid AS suggest_intent_data, guid AS _id, ? AS suggest_icon_1 FROM notes WHERE "
                    + "is_active = 1 AND " + selectionBuilder.toString()
                    + " ORDER BY what_order, suggest_text_1 COLLATE LOCALIZED ASC";

            // Args follow the placeholders: notebook icon, pattern, tag icon, pattern, note icon.
            return db.rawQuery(SQL_SHORTCUT_WHERE,
                    new String[]{SELECTED_DRAWABLE, searchText, SELECTED_DRAWABLE_2, searchText, SELECTED_DRAWABLE_3});
        }

        /**
         * Delegates to querySearchSuggestions with isLinked true and no grammar.
         */
        @Override
        protected Cursor queryLinkedSuggestions(String searchString, String notebookGuid, SQLiteDatabase db) {
            LOG.logDebug("srch | querySearchSuggestionsLinked() called", null);
            return querySearchSuggestions(searchString, notebookGuid, null, true, db);
        }

        /**
         * Runs the personal search and, unless the text contains notebook: or no projection could
         * be chosen, the linked-notebook search; each completes empty on error. It blocks until
         * both finish, then returns null, the single cursor, or a MergeCursor of both.
         */
        @Override
        protected Cursor searchNotes(@NonNull final Context context, @NonNull final String searchString, @Nullable final String[] projection, @Nullable final String selection,
                                     @Nullable final String[] whereParams, @Nullable String sortOrder, @Nullable String limit, @NonNull final SQLiteDatabase db,
                                     @Nullable String groupBy, @Nullable String sortType) {
            LOG.logDebug("srch | search() called", null);

            // The personal search runs on the database scheduler. A null cursor from
            // searchPersonal completes the Maybe empty instead of adding an entry.
            Callable<Cursor> personalQuery = () -> searchPersonal(context, searchString, projection, selection, whereParams, sortOrder, groupBy, db);
            Maybe personalSearch = RxJavaPlugins.onAssembly(new MaybeFromCallable<>(personalQuery))
                    .subscribeOn(DbSchedulers.forDb(db))
                    .onErrorComplete();

            String resolvedSortOrder = sortOrder;
            String[] projectionToUse;
            // With grouping, the sort type string picks the matching SortOrder, and its sort query
            // supplies both the order and the columns. If none matches, the projection stays null
            // and the linked search is skipped.
            if (groupBy != null) {
                NoteSortQueries.SortQuery orderByNoteCount = null;
                if (sortType != null) {
                    for (NoteListCache.SortOrder order : NoteListCache.SortOrder.values()) {
                        if (order.toString().equals(sortType)) {
                            orderByNoteCount = NoteSortQueries.getSortQuery(true, order);
                            break;
                        }
                    }
                }
                if (orderByNoteCount != null) {
                    resolvedSortOrder = orderByNoteCount.sortOrder;
                    projectionToUse = orderByNoteCount.columns;
                } else {
                    LOG.logWarn(" Projection info for group by is null", null);
                    projectionToUse = null;
                }
            } else {
                // Without grouping, linked notes use LinkedNoteHelper's projection. Size sorting
                // falls back to date-updated sorting, a raw sort string is mapped to its full
                // form, and an unmatched order passes through unchanged.
                projectionToUse = new LinkedNoteHelper.ProjectionBuilder().build();
                // sorting by note size is not supported on linked notes - fall back to sorting by updated at
                if (NoteSortQueries.getSortString(NoteListCache.SortOrder.BY_NOTE_SIZE, true).equals(sortOrder)) {
                    LOG.logWarn("LinkedCursorThread/run - sorting by size on linked query; defaulting to sorting by recently updated", null);
                    resolvedSortOrder = NoteSortQueries.getSortString(NoteListCache.SortOrder.BY_DATE_UPDATED_91, true);
                } else {
                    // normalize a raw sort string to the full sort string for the linked query
                    for (final NoteListCache.SortOrder order : NoteListCache.SortOrder.values()) {
                        String rawSortString = NoteSortQueries.getSortString(order, false);
                        if (rawSortString != null && rawSortString.equals(sortOrder)) {
                            resolvedSortOrder = NoteSortQueries.getSortString(order, true);
                            break;
                        }
                    }
                }
            }

            Maybe linkedSearch;
            if (!searchString.contains("notebook:") && projectionToUse != null) {
                linkedSearch = searchInLinkedNotebooks(context, searchString, projectionToUse, selection, whereParams, resolvedSortOrder, groupBy, limit, db);
            } else {
                linkedSearch = Maybe.empty();
            }

            linkedSearch = linkedSearch.onErrorComplete();

            // Maybe.merge runs both searches and emits cursors as they arrive, so the list order
            // is not fixed.
            Flowable searches = Maybe.merge(personalSearch, linkedSearch);
            List mergedCursors = (List) RxJavaPlugins.onAssembly(new FlowableToListSingle<>(searches)).blockingGet();

            final int size = mergedCursors.size();
            // Zero entries return null, one returns that cursor alone, and two are merged. The
            // personal part caps itself at 200 rows, while the linked cursors use the caller's
            // limit.
            switch (size) {
                case 0:
                    LOG.logDebug("srch | No cursors returned", null);
                    return null;
                case 1:
                    Cursor cursor = (Cursor) mergedCursors.get(0);
                    LOG.logDebug("srch | Found and merged " + cursor.getCount() + " total personal + linked search timed out" +
                            " or cursor was null", null);
                    return cursor;
                default:
                    MergeCursor mergeCursor = new MergeCursor((Cursor[]) mergedCursors.toArray(new Cursor[mergedCursors.size()]));
                    LOG.logDebug("srch | Found and merged " + mergeCursor.getCount() + " total personal + linked search results", null);
                    return mergeCursor;
            }
        }

        /**
         * Runs the personal, business and linked searches one after another on the calling thread
         * and merges them in that order. Any of the three may be null, and MergeCursor skips null
         * entries.
         */
        @Override
        protected Cursor searchAll(@NonNull final Context context, @NonNull String searchString, @Nullable final String[] projection, @Nullable final String selection,
                                    @Nullable final String[] whereParams, @Nullable String sortOrder, String groupBy, @Nullable String limit, @NonNull final SQLiteDatabase db, String offset) {
            LOG.logDebug("srch | searchAll() called", null);
            Cursor[] cursorList = new Cursor[3];
            // add personal notes result set
            Cursor cursor = searchPersonal(context, searchString, projection, selection, whereParams, sortOrder, groupBy, db);

            // add business notes result set
            String[] notesProjection = new LinkedNoteHelper.ProjectionBuilder().build();
            // The business and linked searches use LinkedNoteHelper's projection rather than the
            // caller's. The linked search completes empty on error and is awaited here.
            final Cursor businessCursor = this.searchBusiness(context, searchString, notesProjection, selection, whereParams, sortOrder, groupBy, limit, offset, db);

            // add linked notes result set
            final Cursor linkedCursor = searchInLinkedNotebooks(context, searchString, notesProjection, selection, whereParams, sortOrder, groupBy, limit, db).onErrorComplete().blockingGet();

            cursorList[0] = cursor;
            cursorList[1] = businessCursor;
            cursorList[2] = linkedCursor;
            MergeCursor mergeCursor = new MergeCursor(cursorList);
            LOG.logDebug("srch | Found and merged " + mergeCursor.getCount() + " total all search results", null);

            return mergeCursor;
        }

        /**
         * Searches business notes under OfflineSearchQueries.LOCK. When offline with no usable
         * cache, it queries active linked notes with a local clause and returns at once. Otherwise
         * it reuses a cached business definition if one exists, or pages through server results
         * 200 at a time and stores them. It then selects the matching active linked notes with the
         * caller's selection, order, limit and offset.
         */
        @Override
        protected Cursor searchBusiness(@NonNull final Context context, @NonNull String searchString, @Nullable final String[] projection, @Nullable final String selection,
                                        @Nullable final String[] whereParams, @Nullable String sortOrder, String groupBy, @Nullable String limit, String offset, @NonNull final SQLiteDatabase db) {
            String[] projectionToUse = projection;
            synchronized (OfflineSearchQueries.LOCK) {
                DiagnosticsReport.logWithDetail(LOG, "srch | searchInBusiness()", "for: " + searchString);
                String table = "linked_notes";

                Long searchId;
                int cachedSearchResultsUpdateSequenceNumber;

                // Check to see if we can use the cached search
                Cursor cursor = db.query("search_definitions",
                        new String[]{"_id", "usn"},
                        "grammar=? AND type=? AND linked_notebook_guid =? AND usn >?",
                        new String[]{searchString, String.valueOf(SearchType.SEARCH.getValue()), "LINKED_NOTEBOOK_GUID_BUSINESS", String.valueOf(0)}, null, null, null);
                // Business definitions are identified by the fixed marker in linked_notebook_guid.
                // A missing cursor or row leaves searchId null, which means no cache.
                if (cursor != null) {
                    try {
                        if (cursor.moveToFirst()) {
                            searchId = cursor.getLong(cursor.getColumnIndex("_id"));
                            cachedSearchResultsUpdateSequenceNumber = cursor.getInt(cursor.getColumnIndex("usn"));
                        } else {
                            searchId = null;
                            cachedSearchResultsUpdateSequenceNumber = 0;
                        }
                    } finally {
                        cursor.close();
                    }
                } else {
                    searchId = null;
                    cachedSearchResultsUpdateSequenceNumber = 0;
                }

                boolean skipCache;
                // Any cached business definition counts as current, since no usn is compared here.
                // Only non-public, non-beta builds can skip it, through the debug preference.
                if (searchId != null && !Global.features().isPublicBuild() && !Global.features().isBetaBuild()) {
                    skipCache = AppPrefs.Debug.SKIP_CACHED_SEARCH_RESULTS.value();
                    LOG.logDebug("searchInBusiness(): cached search results skipped because of SKIP_CACHED_SEARCH_RESULTS preference", null);
                } else {
                    skipCache = false;
                }

                if (!skipCache && searchId != null) {
                    LOG.logInfo("Using cached search results.", null);
                } else {
                    // On the offline path, the local linked-note clause is ANDed with the caller's
                    // selection, and a null projection selects all columns. Neither the cache nor
                    // the offset is used on this path.
                    if (NetworkUtils.isOffline(context)) {
                        // run the query against the local linked notes
                        String offlineQuery = OfflineSearchQueries.buildLinkedSearchClause(searchString);
                        SQLiteQueryBuilder qb1 = new SQLiteQueryBuilder();
                        qb1.appendWhere("linked_notes.is_active=1");
                        qb1.setTables("linked_notes");

                        String query = qb1.buildQuery(projection != null ? QueryHelper.buildNoteProjection(qb1, projection, true).projection : projectionToUse,
                                selection != null ? selection + " AND " + offlineQuery : offlineQuery, groupBy, null, sortOrder, limit);
                        Cursor offlineCursor = db.rawQuery(query, whereParams);

                        if (offlineCursor != null) {
                            LOG.logInfo("Found " + offlineCursor.getCount() + " local results.", null);
                        }
                        return offlineCursor;
                    }

                    // get the search results
                    int startOfResult = 0;
                    int totalNotes;
                    // Pages like fetchOnlineResults: the offset grows by the notes returned until
                    // it reaches the page's total, and a null page returns null.
                    do {
                        final NoteSearchResult info = SearchUtil.findNotes(account, false, NoteOrder.UPDATED.getValue(), startOfResult, 200, searchString, null, true).page();

                        if (info == null) {
                            return null;
                        }

                        ContentValues contentValues = new ContentValues();
                        if (startOfResult == 0) {
                            String searchedFor = null;
                            final List<String> searchedWords = info.getSearchedWords();
                            if (searchedWords != null && searchedWords.size() > 0) {
                                StringBuilder sb = new StringBuilder();
                                sb.append(searchedWords.get(0));
                                for (int i = 1; i < searchedWords.size(); i++) {
                                    String word = searchedWords.get(i);
                                    sb.append("\n");
                                    sb.append(word);
                                }
                                searchedFor = sb.toString();
                            }

                            contentValues.put("grammar", searchString);
                            contentValues.put("type", SearchType.SEARCH.getValue());
                            // Business definitions are stored with usn 1 when cacheable, so the
                            // lookup above (usn > 0) finds them. Uncacheable ones get 0 and are
                            // therefore never reused.
                            if (!SearchUtil.isUncacheableQuery(searchString)) {
                                contentValues.put("usn", 1);
                            } else {
                                contentValues.put("usn", 0);
                            }

                            contentValues.put("linked_notebook_guid", "LINKED_NOTEBOOK_GUID_BUSINESS");

                            if (searchedFor != null) {
                                contentValues.put("words", searchedFor);
                            }

                            // Insert the search and get the new search id
                            searchId = db.insert("search_definitions", null, contentValues);
                            cachedSearchResultsUpdateSequenceNumber = 0;
                        }

                        startOfResult += (info.getNotes() == null ? 0 : info.getNotes().size());
                        totalNotes = info.getTotalNotes();

                        final List<NoteInfo> notes = info.getNotes();
                        if (notes != null && notes.size() > 0) {
                            db.beginTransaction();
                            try {
                                for (final NoteInfo note : notes) {
                                    // track the latest change on the server
                                    int noteUSN = note.getUpdateSequenceNum();
                                    if (noteUSN > cachedSearchResultsUpdateSequenceNumber) {
                                        cachedSearchResultsUpdateSequenceNumber = noteUSN;
                                    }

                                    contentValues.clear();
                                    contentValues.put("search_def_id", searchId);
                                    contentValues.put("guid", note.getGuid());
                                    db.insert("search_results", null, contentValues);
                                }
                                db.setTransactionSuccessful();
                            } catch (Exception se) {
                                LOG.logError(se.toString(), se);
                            }
                            db.endTransaction();
                        }
                    } while (startOfResult < totalNotes);

                    LOG.logInfo("srch searchInBusiness()::Retrieved " + totalNotes + " results.", null);
                }
                // The selection keeps the caller's filter and restricts it to guids stored for
                // searchId and to active linked notes. The caller's whereParams still bind the
                // caller's own placeholders.
                String searchIdSQL = "SELECT guid FROM search_results WHERE search_def_id='" + searchId + "'";
                final String newSelection = selection == null
                        ? "linked_notes.guid IN (" + searchIdSQL + ") AND linked_notes.is_active=1 "
                        : selection + " AND linked_notes.guid IN (" + searchIdSQL + ") AND linked_notes.is_active=1 ";

                if (projection != null) {
                    QueryHelper.QueryPlan plan = QueryHelper.buildNoteProjection(null, projection, true);
                    projectionToUse = plan.projection;
                    table = plan.tables == null ? table : plan.tables;
                }

                SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
                qb.setTables(table);

                String query = qb.buildQuery(projectionToUse, newSelection, groupBy, null, sortOrder, limit);

                // The offset is appended as an escaped SQL string literal, so 20 becomes OFFSET
                // '20'.
                if (offset != null) {
                    query = query + " OFFSET " + DatabaseUtils.sqlEscapeString(offset);
                }

                return db.rawQuery(query, whereParams);

            }
        }

        /**
         * Searches one linked notebook. It reads the cached definition and the notebook's usn
         * together, refreshes from that notebook's server when needed, may request a sync, and
         * then queries the stored guids against local linked notes. It completes empty on any
         * error, for example when the notebook is missing from remote_notebooks, and also when no
         * definition exists after the refresh attempt.
         */
        @Override
        protected Maybe<Cursor> searchLinkedNotebook(Context context, String searchString, String[] projection, String selection,
                                                      String[] whereParams, String sortOrder, String groupBy, String limit, String linkedNotebookGuid, SQLiteDatabase db) {

            DiagnosticsReport.logWithDetail(LOG, "srch | searchInLinkedNotebook()::linked Searching",
                    " for: " + searchString);

            // zip pairs the first cached definition, or SENTINEL when there is none, with the
            // notebook's stored usn. A missing notebook row makes firstOrError fail the whole
            // chain.
            Single necessarySearches = Single.zip(
                    ProviderQuery.select("search_definitions")
                            .columns("_id", "usn")
                            .where("grammar=? AND type =? AND linked_notebook_guid =? AND usn >?")
                            .whereArgs(searchString, String.valueOf(SearchType.SEARCH.getValue()), linkedNotebookGuid, String.valueOf(0))
                            .query(db, SearchDefinition.CURSOR_CONVERTER)
                            .subscribeOn(DbSchedulers.forDb(db))
                            .first(SearchDefinition.SENTINEL),

                    ProviderQuery.select("remote_notebooks")
                            .columns("usn")
                            .whereEquals("guid", linkedNotebookGuid)
                            .query(db, CursorConverter.INTEGER)
                            .subscribeOn(DbSchedulers.forDb(db))
                            .firstOrError()
                            .doOnError(throwable -> LOG.logError("Unable to search linkedNotebook (" + linkedNotebookGuid + "): Not found in db", null)),

                    (result, remoteUsn) -> {
                        // SENTINEL is compared by identity and replaced with a fresh object,
                        // because the combiner writes remoteUsn and needsRefresh into the
                        // definition.
                        SearchDefinition definition = result == SearchDefinition.SENTINEL
                                ? new SearchDefinition(-1L, -1, false, -1) : result;
                        int usn = definition.remoteUsn = remoteUsn;
                        boolean shouldRefresh;
                        // Example: a cached usn of 40 with the notebook at 45 forces a refresh. At
                        // 40 the cache is kept, unless a non-public, non-beta build has the debug
                        // preference set to skip it.
                        if (definition.searchDefinitionId == -1L || usn > definition.updateSequenceNum) {
                            shouldRefresh = true;
                        } else {
                            final boolean skipCache =
                                    !Global.features().isPublicBuild()
                                            && !Global.features().isBetaBuild()
                                            && AppPrefs.Debug.SKIP_CACHED_SEARCH_RESULTS.value();
                            if (skipCache) {
                                LOG.logDebug("searchInLinkedNotebook(): cached search results skipped because of SKIP_CACHED_SEARCH_RESULTS preference", null);
                            }
                            shouldRefresh = skipCache;
                        }
                        definition.needsRefresh = shouldRefresh;
                        return definition;
                    })
                    .flatMap(result -> {
                        SearchDefinition definition = result;
                        // A failed online search completes empty, and MaybeToSingle then yields
                        // the same definition. A definition that did not exist therefore keeps id
                        // -1 and produces no cursor.
                        if (definition.needsRefresh) {
                            LinkedNotebookOnlineSearch onlineSearch = new LinkedNotebookOnlineSearch(this, db, linkedNotebookGuid, definition, searchString, definition.remoteUsn);
                            Maybe search = RxJavaPlugins.onAssembly(new MaybeFromCallable<>(onlineSearch))
                                    .subscribeOn(DbSchedulers.forDb(db))
                                    .onErrorComplete();
                            return RxJavaPlugins.onAssembly(new MaybeToSingle<>(search, definition));
                        } else {
                            LOG.logInfo("Using cached search results.", null);
                            return RxJavaPlugins.onAssembly(new SingleJust<>(definition));
                        }
                    })
                    .map(result -> {
                        SearchDefinition definition = (SearchDefinition) result;
                        // After a refresh the two usns are equal. This check fires only when a
                        // cached definition's usn is above the notebook's stored usn, for example
                        // 50 against 48.
                        if (definition.updateSequenceNum > definition.remoteUsn) {
                            LOG.logInfo("Search has notes that are not up to date.  Starting sync", null);
                            SyncService.requestSync(Evernote.getAppContext(), null, "search notes not upto date," + EvernoteProvider.class.getName());
                        }
                        return definition;
                    })
                    .subscribeOn(DbSchedulers.forDb(db));

            // Maps the settled definition to a cursor. An id of -1 gives an empty Maybe. Otherwise
            // it selects active linked notes of this linked notebook whose guids are stored for
            // the definition, applying the caller's filter, args, order, grouping and limit.
            Function searchResults = result -> {
                SearchDefinition definition = (SearchDefinition) result;
                Maybe<Cursor> cursorSearch;
                if (definition.searchDefinitionId == -1L) {
                    cursorSearch = Maybe.empty();
                } else {
                    String searchIdSQL = "SELECT guid FROM search_results WHERE search_def_id='" + definition.searchDefinitionId + "'";
                    // The linked notebook guid is quoted with sqlEscapeString; a null guid is
                    // written as null.
                    String newSelection = selection == null ? "" : selection + " AND ";
                    newSelection = newSelection + "linked_notes.guid IN (" + searchIdSQL + ") AND linked_notes.is_active= 1 AND "
                            + "linked_notes.notebook_guid=remote_notebooks.notebook_guid AND linked_notes.linked_notebook_guid="
                            + (linkedNotebookGuid == null ? "null" : DatabaseUtils.sqlEscapeString(linkedNotebookGuid));

                    String table = "linked_notes";
                    String[] projectionToUse = projection;

                    if (projectionToUse != null) {
                        QueryHelper.QueryPlan plan = QueryHelper.buildNoteProjection(null, projectionToUse, true);
                        projectionToUse = plan.projection;
                        if (plan.tables != null) {
                            table = plan.tables;
                        }
                    }

                    ProviderQuery.Builder query = ProviderQuery.select(table)
                            .columns(projectionToUse)
                            .where(newSelection)
                            .whereArgs(whereParams)
                            .orderBy(sortOrder);
                    query.groupBy(groupBy);
                    query.limit(limit);
                    cursorSearch = query.queryCursor(db)
                            .map(cursor -> cursor)
                            .subscribeOn(DbSchedulers.forDb(db));
                }
                return cursorSearch;
            };

            // Any error in the chain completes empty, and searchInLinkedNotebooks then has no
            // entry for this notebook.
            return RxJavaPlugins.onAssembly(new SingleFlatMapMaybe<>(necessarySearches, searchResults)).onErrorComplete();
        }

    }

    /**
     * Searches one linked notebook on its own note store and keeps what it found as the
     * definition's cached results, current as of the notebook's update count.
     */
    private static final class LinkedNotebookOnlineSearch implements Callable<SearchDefinition> {
        private final AccountSearchHelper helper;
        private final SQLiteDatabase db;
        private final String linkedNotebookGuid;
        private final SearchDefinition definition;
        private final String searchString;
        private final int remoteUsn;

        LinkedNotebookOnlineSearch(AccountSearchHelper helper, SQLiteDatabase db, String linkedNotebookGuid,
                                   SearchDefinition definition, String searchString, int remoteUsn) {
            this.helper = helper;
            this.db = db;
            this.linkedNotebookGuid = linkedNotebookGuid;
            this.definition = definition;
            this.searchString = searchString;
            this.remoteUsn = remoteUsn;
        }

        /**
         * Searches the linked notebook's own note store for the text and takes at most the first
         * 200 matches. It inserts a new definition at the given remote usn and one search_results
         * row per note guid. It then updates the shared definition in place, so the caller sees
         * the new id and usn.
         */
        @Override
        public SearchDefinition call() throws Exception {
            AbstractSyncSession session = EvernoteService.getSession2(Evernote.getAppContext(), helper.account)
                    .getLinkedNotebookSession(linkedNotebookGuid);
            NoteFilter filter = new NoteFilter();
            filter.setWords(searchString);
            UserStoreConnection connection = session.getSyncConnection();
            NoteSearchResult found;
            // The connection is released even when the search throws. The exception then reaches
            // the Maybe built in searchLinkedNotebook, which completes empty.
            try {
                found = session.findNotesMetaData(connection, filter, 0, 200);
            } finally {
                connection.release();
            }
            ContentValues values = new ContentValues();
            values.put("grammar", searchString);
            values.put("type", SearchType.SEARCH.getValue());
            values.put("linked_notebook_guid", linkedNotebookGuid);
            values.put("usn", remoteUsn);
            // The definition and its result rows are inserted one by one, without a transaction.
            long searchId = db.insert("search_definitions", null, values);
            if (found.getNotes() != null) {
                for (NoteInfo note : found.getNotes()) {
                    values.clear();
                    values.put("search_def_id", searchId);
                    values.put("guid", note.getGuid());
                    db.insert("search_results", null, values);
                }
            }
            definition.searchDefinitionId = searchId;
            definition.updateSequenceNum = remoteUsn;
            return definition;
        }
    }

    /**
     * Mutable record passed through the linked-notebook chain: the row id (-1 for none), the
     * cached usn, whether a refresh is needed, and the notebook's current usn.
     */
    private static final class SearchDefinition {

        /**
         * Default for first() when no cached definition exists. The code never writes its fields,
         * because the combiner copies it first.
         */
        static final SearchHelper.SearchDefinition SENTINEL = new SearchHelper.SearchDefinition(-1L, -1, false, -1);

        /**
         * Builds a definition from an _id and usn row. needsRefresh and remoteUsn start at false
         * and 0, and the combiner sets them.
         */
        static final CursorConverter<SearchHelper.SearchDefinition> CURSOR_CONVERTER = new CursorConverter<SearchHelper.SearchDefinition>() {
            @Nullable
            @Override
            public SearchHelper.SearchDefinition convert(@NonNull Cursor cursor) {
                return new SearchHelper.SearchDefinition(
                        cursor.getLong(cursor.getColumnIndex("_id")),
                        cursor.getInt(cursor.getColumnIndex("usn")),
                        false, 0);
            }
        };

        long searchDefinitionId;
        int updateSequenceNum;
        boolean needsRefresh;
        int remoteUsn;

        SearchDefinition(long searchDefinitionId, int updateSequenceNum, boolean needsRefresh, int remoteUsn) {
            this.searchDefinitionId = searchDefinitionId;
            this.updateSequenceNum = updateSequenceNum;
            this.needsRefresh = needsRefresh;
            this.remoteUsn = remoteUsn;
        }
    }

    /**
     * Holds SQL text together with its positional arguments. Builders append to both, so the i-th
     * ? binds the i-th arg.
     */
    public static final class SqlQuery {
        public String sql = "";
        public ArrayList<String> args = new ArrayList<>();

        /**
         * Copies args into the array form that rawQuery takes; an empty list gives an empty array.
         */
        public String[] toArgArray() {
            String[] argArray = new String[this.args.size()];
            this.args.toArray(argArray);
            return argArray;
        }
    }
}
