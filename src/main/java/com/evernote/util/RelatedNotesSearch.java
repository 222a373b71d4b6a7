/*
 * Finds notes related to a query string, reusing a stored result set when it is current and
 * otherwise asking the note service. Results are kept as guid rows in search_results, keyed to a
 * row in search_definitions that also records the USN they were fetched at. The chosen guid set
 * becomes a subquery filter on the local notes table, so only notes already stored locally come
 * back, capped at 200 rows.
 */
package com.evernote.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.evernote.Evernote;
import com.evernote.client.Account;
import com.evernote.client.BusinessUsnStore;
import com.evernote.client.EvernoteService;
import com.evernote.client.EvernoteSession;
import com.evernote.client.UserStoreConnection;
import com.evernote.provider.QueryHelper;

import java.util.List;
import java.util.TimeZone;

import app.log.AppLogger;
import app.note.Note;
import app.notestore.client.NoteFilter;
import app.notestore.client.NoteStoreClient;
import app.notestore.client.RelatedQuery;
import app.notestore.client.RelatedResultSpec;
import search.SearchType;
import app.text.CommonUtils;
import app.text.StringUtil2;

public class RelatedNotesSearch {
    private static final AppLogger LOG = new AppLogger(RelatedNotesSearch.class.getSimpleName(), null);

    /**
     * Returns an open cursor the caller must close, or null when the account USN can't be read or
     * no result set was produced. projection, selection, selectionArgs and sortOrder apply to the
     * final notes query.
     */
    public static Cursor getRelatedNotes(Context context, String searchStr, String noteGuidOfSelection, String[] projection, String selection, String[] selectionArgs, String sortOrder, SQLiteDatabase database, @NonNull Account account) {
        String[] queryProjection = projection;
        app.text.InfoLogHelper.logInfoWithValue("getRelatedNotes() for: ", searchStr, LOG, null);
        // A stored definition must match both the exact query text and the related-notes type.
        Cursor query = database.query("search_definitions", new String[]{"_id", "usn"}, "grammar=? AND type =?", new String[]{searchStr, String.valueOf(SearchType.RELATED_NOTES.getValue())}, null, null, null);
        long cachedSearchId;
        int cachedUsn;
        if (query != null) {
            try {
                if (query.moveToFirst()) {
                    cachedSearchId = query.getLong(query.getColumnIndex("_id"));
                    cachedUsn = query.getInt(query.getColumnIndex("usn"));
                } else {
                    // An id and usn of -1 mark that no result set is stored, which forces the
                    // online path.
                    cachedUsn = -1;
                    cachedSearchId = -1L;
                }
            } finally {
                query.close();
            }
        } else {
            cachedUsn = -1;
            cachedSearchId = -1L;
        }
        int usn;
        try {
            usn = BusinessUsnStore.getUsn(account);
        } catch (Exception e) {
            // A failing USN lookup ends the search before either the cache or the network is used.
            return null;
        }
        StringBuilder sb = new StringBuilder();
        // Reuse needs a stored row whose usn is at least the current one: stored 120 against
        // current 118 or 120 is reused, while current 125 refetches.
        if (cachedSearchId != -1L && usn <= cachedUsn) {
            LOG.logDebug("Using cached related results.", null);
            sb.append("notes.guid IN (SELECT guid FROM search_results WHERE search_def_id='");
            // The id is a long read from the database, so the quoted value holds only digits.
            sb.append(cachedSearchId);
            sb.append("' )");
        } else {
            if (!Global.features().isReleaseBuild()) {
                androidx.appcompat.view.a_2.logDebugWithValue("getOnlineRelatedNotes()::searchStr=", searchStr, LOG, null);
            } else {
                LOG.logDebug("getOnlineRelatedNotes()", null);
            }
            String onlineSelection = null;
            int onlineUsn = 0;
            boolean hasOnlineUsn;
            try {
                // The USN is read again here; if this read fails there is no network call,
                // onlineSelection stays null and the method returns null.
                onlineUsn = BusinessUsnStore.getUsn(account);
                hasOnlineUsn = true;
            } catch (Exception e) {
                hasOnlineUsn = false;
            }
            if (hasOnlineUsn) {
                LOG.logDebug("networkCall", null);
                UserStoreConnection userStoreConnection = null;
                List<Note> list = null;
                try {
                    // Any failure from getting the session through findRelated is logged below and
                    // handled as no matches.
                    EvernoteSession session = EvernoteService.getSession2(context, account.getInfo());
                    userStoreConnection = session.getSyncConnection();
                    NoteStoreClient noteStore = userStoreConnection.getClient();
                    NoteFilter noteFilter = new NoteFilter();
                    noteFilter.setTimeZone(TimeZone.getDefault().getID());
                    noteFilter.setInactive(false);
                    if (!TextUtils.isEmpty(noteGuidOfSelection)) {
                        // When a note guid is given, the filter passes it as the emphasized note.
                        noteFilter.setEmphasized(noteGuidOfSelection);
                    }
                    RelatedQuery relatedQuery = new RelatedQuery();
                    relatedQuery.setPlainText(searchStr);
                    relatedQuery.setFilter(noteFilter);
                    RelatedResultSpec relatedResultSpec = new RelatedResultSpec();
                    // The service returns at most three notes.
                    relatedResultSpec.setMaxNotes(3);
                    list = noteStore.findRelated(session.getAuthenticationToken(), relatedQuery, relatedResultSpec).getNotes();
                } catch (Exception e) {
                    LOG.logError("networkCall()::error=", e);
                    list = null;
                } finally {
                    // The connection is released whether the call succeeded or threw.
                    if (userStoreConnection != null) {
                        userStoreConnection.release();
                    }
                }
                if (list == null) {
                    LOG.logDebug("getOnlineRelatedNotes()::No matches returned", null);
                } else {
                    ContentValues contentValues = new ContentValues();
                    StringBuilder totalNotes = CommonUtils.newStringBuilder("TotalNotes=");
                    totalNotes.append(list.size());
                    LOG.logInfo(totalNotes.toString(), null);
                    // The definition records onlineUsn so that a later call can compare it against
                    // the account USN.
                    contentValues.put("grammar", searchStr);
                    SearchType searchType = SearchType.RELATED_NOTES;
                    contentValues.put("type", Integer.valueOf(searchType.getValue()));
                    contentValues.put("words", searchStr);
                    contentValues.put("usn", Integer.valueOf(onlineUsn));
                    long searchId = -1L;
                    Cursor definitionCursor = null;
                    try {
                        definitionCursor = database.query("search_definitions", new String[]{"_id"}, "grammar =? AND type=?", new String[]{searchStr, String.valueOf(searchType.getValue())}, null, null, null);
                        if (definitionCursor != null && definitionCursor.moveToFirst()) {
                            // An existing definition is updated in place and its old result rows
                            // are deleted, so the new list replaces them instead of adding to
                            // them.
                            searchId = definitionCursor.getLong(0);
                            database.update("search_definitions", contentValues, "grammar =? AND type=?", new String[]{searchStr, String.valueOf(searchType.getValue())});
                            database.delete("search_results", "search_def_id=?", new String[]{String.valueOf(searchId)});
                        } else {
                            // insert returns the new row id, or -1 if the insert fails.
                            searchId = database.insert("search_definitions", null, contentValues);
                        }
                    } catch (Exception e) {
                        // the search definition is optional; results are still stored below
                    } finally {
                        if (definitionCursor != null) {
                            definitionCursor.close();
                        }
                    }
                    int size = list.size();
                    int maxUsn = 0;
                    // With an empty list no rows are written, but the selection below still names
                    // searchId and so matches no notes.
                    if (!list.isEmpty()) {
                        // All result rows go in one transaction: if any insert throws,
                        // setTransactionSuccessful is skipped and endTransaction rolls every row
                        // back; the exception is logged, not rethrown.
                        database.beginTransaction();
                        try {
                            for (Note note : list) {
                                int updateSequenceNum = note.getUpdateSequenceNum();
                                if (updateSequenceNum > maxUsn) {
                                    maxUsn = updateSequenceNum;
                                }
                                // contentValues is reused, so clearing it drops the definition
                                // columns before each result row is filled.
                                contentValues.clear();
                                contentValues.put("search_def_id", Long.valueOf(searchId));
                                contentValues.put("guid", note.getGuid());
                                database.insert("search_results", null, contentValues);
                            }
                            database.setTransactionSuccessful();
                        } catch (Exception e) {
                            LOG.logError(e.toString(), e);
                        }
                        database.endTransaction();
                    }
                    LOG.logInfo("Retrieved " + size + " results.::searchId=" + searchId, null);
                    // A returned note newer than the account USN, say note 503 against account
                    // 500, means the local copy is behind, so a sync is requested.
                    if (maxUsn > onlineUsn) {
                        LOG.logInfo("Search has notes that are not up to date.  Starting sync", null);
                        Class<RelatedNotesSearch> cls = RelatedNotesSearch.class;
                        Context appContext = Evernote.getAppContext();
                        app.text.InfoLogHelper.requestSyncFrom(cls, CommonUtils.newStringBuilder("search notes are not upto date,"), appContext, null);
                    }
                    onlineSelection = "notes.guid IN (SELECT guid FROM search_results WHERE search_def_id='" + searchId + "')";
                }
            }
            if (onlineSelection != null) {
                sb.append(onlineSelection);
            }
        }
        // An empty builder here can only come from the online path yielding no selection.
        if (TextUtils.isEmpty(sb.toString())) {
            LOG.logInfo("No results found.", null);
            return null;
        }
        // A null caller selection adds nothing; otherwise it is joined with AND ahead of the
        // active-note and guid conditions.
        String where = androidx.appcompat.view.a_2.k(selection != null ? StringUtil2.concat(selection, " AND ") : "", "notes", ".", "is_active", " =1 AND ").append((Object) sb).toString();
        String table;
        // With a projection, QueryHelper supplies the columns and the table expression, falling
        // back to plain notes when it reports no tables; without one, a null projection selects
        // all note columns.
        if (projection != null) {
            QueryHelper.QueryPlan buildNoteProjection = QueryHelper.buildNoteProjection(null, projection, false);
            queryProjection = buildNoteProjection.projection;
            table = buildNoteProjection.tables;
            if (table == null) {
                table = "notes";
            }
        } else {
            table = "notes";
        }
        long currentTimeMillis = System.currentTimeMillis();
        // selectionArgs bind only placeholders in the caller's selection, since the guid clause
        // has its id inlined; the limit caps the result at 200 rows.
        Cursor result = database.query(table, queryProjection, where, selectionArgs, null, null, sortOrder, String.valueOf(200));
        LOG.logDebug(CommonUtils.newStringBuilder("RelatedNotes query took ").append(System.currentTimeMillis() - currentTimeMillis).append("ms").toString(), null);
        if (result != null) {
            LOG.logInfo(CommonUtils.newStringBuilder("Found ").append(result.getCount()).append(" local results.").toString(), null);
        }
        return result;
    }
}
