/*
 * Turns content-provider URIs into SQLite cursors over one account's database. `forAccount` hands
 * back a per-account helper for an active account, or a shared no-op helper whose calls log a
 * warning and return null. The per-account `query` strips the user id from the URI and maps it to
 * an integer match code. Some cases build and run their own SQL or return an in-memory cursor
 * right away. The rest set tables and WHERE fragments on an `SQLiteQueryBuilder` and raise flags,
 * and a shared tail then rewrites the projection through `buildNoteProjection` or
 * `qualifyColumnsAndSetTables`, which also replace the table expression with the joins the columns
 * need, before appending the URI's limit and offset.
 */
package com.evernote.provider;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.CursorWindow;
import android.database.DatabaseUtils;
import android.database.MergeCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.note.UserResult;
import com.evernote.AppPreferences;
import com.evernote.Evernote;
import com.evernote.android.room.types.ShortcutType;
import com.evernote.client.Account;
import com.evernote.client.AppAccountInfo;
import com.evernote.client.EvernoteService;
import com.evernote.client.SyncService;
import com.evernote.publicinterface.ProviderUris;
import com.evernote.ui.helper.NoteListCache;
import com.evernote.ui.notebook.NotebookQueries;
import com.evernote.util.FeatureFlags;
import com.evernote.util.Global;
import com.evernote.util.RelatedNotesSearch;
import com.evernote.util.ThumbnailUtil;
import com.evernote.widget.ThumbnailSpec;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import converter.CursorConverter;
import drafts.DraftManager;
import io.reactivex.Single;
import io.reactivex.internal.operators.single.SingleJust;
import io.reactivex.plugins.RxJavaPlugins;
import kotlin.text.StringsKt;
import app.log.AppLogger;
import app.mindmap.MindMapHelper;
import content.ContentClasses;
import providerutils.BaseCursor;
import app.provider.uri.ProviderUriTable;
import snippet.SnippetReader;

public abstract class QueryHelper {

    protected static final AppLogger LOG = AppLogger.forClass(QueryHelper.class);

    /**
     * Caps the recently viewed lists built by `loadLastViewedNotes` and
     * `loadBusinessLinkedNoteGuids` at this many rows.
     */
    private static int RECENT_LIMIT = 10;

    /**
     * `queryThumbnail` binds the note guid to the single placeholder and reads column 0
     * (`mime_type`) and column 2 (`res_count`) of the first row.
     */
    static String SNIPPET_QUERY = "SELECT mime_type, usn,res_count FROM snippets_table WHERE note_guid=? LIMIT 1";
    /**
     * The `%s` is filled with a comma-joined column list or `*`. Callers append `" AND " +
     * selection`, which works because the WHERE clause is already open.
     */
    static String NOTES_QUERY_FORMAT = "SELECT %s "
            + " FROM notes LEFT JOIN snippets_table ON notes.guid=snippets_table.note_guid"
            + " WHERE notes.is_active=1 AND notes.dirty=0";
    /**
     * Same as the notes format, plus a LEFT JOIN on resources, so a note with several resources
     * yields one row per resource, and a note with none still yields one row with null resource
     * columns.
     */
    static String NOTES_RESOURCES_QUERY_FORMAT = "SELECT %s "
            + " FROM notes LEFT JOIN snippets_table ON notes.guid=snippets_table.note_guid LEFT JOIN resources ON notes.guid=resources.note_guid"
            + " WHERE notes.is_active=1 AND notes.dirty=0";
    /**
     * Linked-note counterpart of `NOTES_QUERY_FORMAT`, filled and extended the same way.
     */
    static String LINKED_NOTES_QUERY_FORMAT = "SELECT %s "
            + " FROM linked_notes LEFT JOIN snippets_table ON linked_notes.guid=snippets_table.note_guid"
            + " WHERE linked_notes.is_active=1 AND linked_notes.dirty=0";
    /**
     * Linked-note counterpart of `NOTES_RESOURCES_QUERY_FORMAT`, joining `linked_resources`, with
     * one row per linked resource.
     */
    static String LINKED_NOTES_RESOURCES_QUERY_FORMAT = "SELECT %s "
            + " FROM linked_notes LEFT JOIN snippets_table ON linked_notes.guid=snippets_table.note_guid LEFT JOIN linked_resources ON linked_notes.guid=linked_resources.note_guid"
            + " WHERE linked_notes.is_active=1 AND linked_notes.dirty=0";


    // Each account has its own database, so the account filter passes every row ("1"); the
    // shared-notes alternative adds none ("0").
    public static String accountFilterFormat = "1";
    // The notes list leaves out the notes shared with this account alone, which carry restrictions.
    public static String restrictionFilter = "notes.note_restrictions=0";
    /**
     * Used by the deleted-note lookup as the second term of an OR inside parentheses.
     */
    public static String sharedNotesFilter = "0";


    /**
     * Builds a fresh `AccountQueryHelper` with its own `MindMapHelper` on every call for an active
     * account. An inactive account shares the single `noOpHelper` instance.
     */
    public static QueryHelper forAccount(@NonNull Account account) {
        return account.isActive() ?
                new AccountQueryHelper(account, new MindMapHelper())
                : noOpHelper;
    }

    /**
     * Implemented by looking up the linked notebook that owns the linked note with this guid.
     */
    public abstract UserResult loadLinkedNotebookGuid(String guid);

    /**
     * Implemented by looking up the linked notebook whose own guid matches.
     */
    public abstract UserResult loadByGuid(String guid);

    /**
     * May return null: the no-op helper always does, and the account helper does when the database
     * helper cannot be obtained or a case has nothing to return. Unknown URIs throw
     * `IllegalArgumentException`.
     */
    @Nullable
    public abstract Cursor query(Uri uri, String[] projection,
                                 String selection, String[] selectionArgs, String sortOrder);

    /**
     * Resolves a possibly replaced guid; the account helper looks it up in `guid_updates`.
     */
    @NonNull
    public abstract Single<String> findNewGuid(@NonNull String guid);


    /**
     * Stateless singleton used for inactive accounts. `findNewGuid` echoes the guid back
     * unchanged, and every other method logs a warning and returns null.
     */
    private static final QueryHelper noOpHelper = new QueryHelper() {
        @NonNull
        @Override
        public Single<String> findNewGuid(@NonNull String guid) {
            // Rejects a null guid with a `NullPointerException` at call time, before any `Single`
            // is built.
            Objects.requireNonNull(guid, "item is null");
            // `onAssembly` passes the new `Single` through any globally registered RxJava assembly
            // hook; with no hook installed, it returns the `SingleJust` itself.
            return RxJavaPlugins.onAssembly(new SingleJust<>(guid));
        }

        @Override
        public UserResult loadLinkedNotebookGuid(String guid) {
            LOG.logWarn("Called on no-op query helper", null);
            return null;
        }

        @Override
        public UserResult loadByGuid(String guid) {
            LOG.logWarn("Called on no-op query helper", null);
            return null;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            LOG.logWarn("Called on no-op query helper", null);
            return null;
        }
    };



    /**
     * A parenthesised list of one "?" for each value, for an IN clause whose values are bound as
     * arguments. Example: two values give "(?,?)".
     */
    public static String makePlaceholders(Collection<?> values) {
        StringBuilder sb = new StringBuilder("(");
        // The first value adds a bare `?` and each later one `,?`. An empty collection therefore
        // yields `()`, which SQLite accepts as an empty IN list.
        for (int i = 0; i < values.size(); i++) {
            sb.append(i == 0 ? "?" : ",?");
        }
        return sb.append(")").toString();
    }

    /**
     * Selects the linked tags attached to one linked note. The guid is embedded as a quoted,
     * escaped literal; `String.valueOf` turns a null guid into the text "null", so it matches only
     * a guid spelled that way.
     */
    public static String linkedNoteTagsClause(String guid) {
        return "guid IN (SELECT tag_guid AS guid FROM linked_note_tag WHERE note_guid="
                + DatabaseUtils.sqlEscapeString(String.valueOf(guid)) + " )";
    }

    /**
     * Inverse of `linkedNoteTagsClause`: restricts `linked_notes` to the notes that carry the
     * given linked tag, quoting the guid the same way.
     */
    public static String linkedTagNotesClause(String guid) {
        return "linked_notes.guid IN (SELECT note_guid AS guid FROM linked_note_tag WHERE tag_guid="
                + DatabaseUtils.sqlEscapeString(String.valueOf(guid)) + " )";
    }

    /**
     * Personal-note counterpart of `linkedNoteTagsClause`, reading `note_tag`. The unqualified
     * `guid` resolves against the tags table the caller queries.
     */
    public static String noteTagsClause(String guid) {
        return "guid IN (SELECT tag_guid AS guid FROM note_tag WHERE note_guid="
                + DatabaseUtils.sqlEscapeString(String.valueOf(guid)) + " )";
    }

    /**
     * Restricts `notes` to those tagged with the given tag through `note_tag`. The builder yields
     * the same text as writing `notes.guid IN (SELECT note_guid AS guid FROM note_tag WHERE
     * tag_guid=` directly.
     */
    public static String notesWithTagClause(final String guid) {
        final StringBuilder sb = new StringBuilder();
        sb.append("notes.guid").append(" IN (SELECT ").append("note_guid").append(" AS ")
                .append("guid").append(" FROM ").append("note_tag").append(" WHERE ")
                .append("tag_guid");

        // Closes the subquery after the escaped guid. Example: guid `t1` gives `notes.guid IN
        // (SELECT note_guid AS guid FROM note_tag WHERE tag_guid='t1' )`.
        return sb.append("=").append(DatabaseUtils.sqlEscapeString(String.valueOf(guid))).append(" )").toString();
    }

    /**
     * Rewrites a notebook projection and sets the table expression on `sqb`, overwriting any table
     * the caller set earlier. `projection` must not be null. Bare names are prefixed with the
     * notebook table, and names containing a dot, space or `*` pass through as expressions or
     * aliases. Example: linked with `["guid","permissions","count(*)"]` gives
     * `remote_notebooks.guid`, the masked permissions expression, and `count(*)`, plus the
     * workspace join.
     */
    static String[] qualifyColumnsAndSetTables(final SQLiteQueryBuilder sqb, final String[] projection,
                                                      final boolean linked) {
        final String[] newProjection = new String[projection.length];

        String table = linked ? "remote_notebooks" : "notebooks";
        boolean found = false;

        for (int i = 0; i < newProjection.length; i++) {
            if (projection[i].equals("permissions") && linked) {
                // Permissions are ANDed with the workspace's `notebook_restrictions`.
                // `IFNULL(...,-1)` sets all bits when the notebook is in no workspace, leaving the
                // value unchanged. Example: permissions 6 with restrictions 2 gives 2; with no
                // workspace row it stays 6.
                newProjection[i] = "(remote_notebooks.permissions & IFNULL(ct.notebook_restrictions,-1)) AS permissions";
                found = true;
            } else {
                // Only personal notebooks, or linked columns other than permissions, reach here.
                // Dotted, aliased or wildcard entries are kept verbatim so expressions are not
                // corrupted by a prefix.
                if (projection[i].contains(".") || projection[i].contains(" ") || projection[i].contains("*")) {
                    newProjection[i] = projection[i];
                } else {
                    newProjection[i] = new StringBuilder().append(table).append(".").append(projection[i])
                            .toString();
                }
            }
        }

        // join the workspace restrictions so the permissions column can be masked
        if (linked && found) {
            // The subquery is aliased `ct` so the permissions expression can name
            // `ct.notebook_restrictions`. It is added only when that expression is present;
            // otherwise the alias would be joined for nothing.
            table = table + " left join "
                    + "(select notebook_restrictions,notebook_guid AS notebook_restrictions_notebook_guid from workspaces_to_notebook left join workspaces on workspaces.guid=workspaces_to_notebook.workspace_guid) ct"
                    + " on " + table + ".notebook_guid=ct.notebook_restrictions_notebook_guid";
        }

        // Replaces the builder's tables even though some callers set a plain table name first;
        // WHERE fragments already appended stay in place.
        sqb.setTables(table);
        return newProjection;
    }

    /**
     * Maps the logical note columns clients request onto physical columns, and records which joins
     * they need. Example: a personal query for `["guid","notebook_name","resource_count"]` yields
     * `["notes.guid","notebooks.name AS notebook_name","res_count"]` with tables `notes left join
     * notebooks on notes.notebook_guid=notebooks.guid left join snippets_table on
     * snippets_table.note_guid=notes.guid`.
     */
    public static QueryPlan buildNoteProjection(final SQLiteQueryBuilder sqb, final String[] projection,
                                                final boolean linked) {
        // A null projection gives a zero-length array, so the loop never dereferences it and the
        // plan holds only the bare table.
        final int projectionLength = (projection != null) ? projection.length : 0;
        final String[] newProjection = new String[projectionLength];

        String table = linked ? "linked_notes" : "notes";
        boolean needsNotebooks = false;
        boolean needsResources = false;
        boolean found = false;

        for (int i = 0; i < newProjection.length; i++) {
            // The resource and snippet summary columns live in `snippets_table`. Each of them sets
            // `needsResources`, which adds that join below.
            if (projection[i].equals("resource_count")) {
                newProjection[i] = "res_count";
                needsResources = true;
            } else if (projection[i].equals("thumbnail_mime")) {
                newProjection[i] = "mime_type";
                needsResources = true;
            } else if (projection[i].equals("snippet")) {
                newProjection[i] = "snippet";
                needsResources = true;
            } else if (projection[i].equals("has_multiple_mime_types")) {
                newProjection[i] = "has_multiple_mime_types";
                needsResources = true;
            } else if (projection[i].equals("res_guid")) {
                newProjection[i] = "res_guid";
                needsResources = true;
            } else if (projection[i].equals("bit_mask")) {
                newProjection[i] = "bit_mask";
                needsResources = true;
            } else if (projection[i].equals("thumbnail_usn")) {
                newProjection[i] = "snippets_table.usn";
            } else if (projection[i].equals("notebook_name") && !linked) {
                newProjection[i] = "notebooks.name AS notebook_name";
                needsNotebooks = true;
            } else if (projection[i].equals("notebook_str_grp") && !linked) {
                newProjection[i] = "notebooks.name_string_group AS notebook_str_grp";
                needsNotebooks = true;
            } else if (projection[i].equals("linked_notebook_guid") && !linked) {
                // Personal notes have no linked notebook, so this is a literal null. It keeps the
                // same column count as the linked projection built from the same list, which the
                // UNION in `queryAllAccountNotes` relies on.
                newProjection[i] = " null as linked_notebook_guid";
            } else if (projection[i].equals("notebook_name") && linked) {
                // Linked notebooks are named by their `share_name`.
                newProjection[i] = "remote_notebooks.share_name AS notebook_name";
                needsNotebooks = true;
            } else if (projection[i].equals("notebook_str_grp") && linked) {
                newProjection[i] = "remote_notebooks.name_string_group AS notebook_str_grp";
                needsNotebooks = true;
            } else if (projection[i].equals("permissions") && linked) {
                // Same workspace mask as in `qualifyColumnsAndSetTables`. `found` makes the `ct`
                // join below appear, and it can only be set for linked notes.
                newProjection[i] = "(remote_notebooks.permissions & IFNULL(ct.notebook_restrictions,-1)) AS permissions";
                needsNotebooks = true;
                found = true;
            } else {
                // Unlike the notebook variant, `*` is not passed through here, so a bare `*`
                // becomes `notes.*` or `linked_notes.*`.
                if (projection[i].contains(".") || projection[i].contains(" ")) {
                    newProjection[i] = projection[i];
                } else {
                    newProjection[i] = new StringBuilder().append(table).append(".").append(projection[i])
                            .toString();
                }
            }
        }

        String tables;
        // Notebooks are joined through `linked_notebook_guid` for linked notes and through
        // `notebook_guid` for personal notes. All joins are LEFT joins, so notes without a
        // matching notebook row are kept with null notebook columns.
        if (needsNotebooks) {
            if (linked) {
                tables = table + " left join remote_notebooks on " + table + ".linked_notebook_guid=remote_notebooks.guid";
                // The workspace join hangs off the note table's `notebook_guid`, and is added only
                // when the masked permissions column was requested.
                if (found) {
                    tables = tables + " left join "
                            + "(select notebook_restrictions,notebook_guid AS notebook_restrictions_notebook_guid from workspaces_to_notebook left join workspaces on workspaces.guid=workspaces_to_notebook.workspace_guid) ct"
                            + " on " + table + ".notebook_guid=ct.notebook_restrictions_notebook_guid";
                }
            } else {
                tables = table + " left join notebooks on " + table + ".notebook_guid=notebooks.guid";
            }
        } else {
            tables = table;
        }

        // Appended after any notebook join, keyed on the note's guid.
        if (needsResources) {
            tables = tables + " left join snippets_table on snippets_table.note_guid=" + table + ".guid";
        }

        // A null builder is allowed for callers that need only the returned plan's table string
        // and projection.
        if (sqb != null) {
            sqb.setTables(tables);
        }

        final QueryPlan plan = new QueryPlan();
        plan.tables = tables;
        plan.projection = newProjection;
        return plan;
    }

    /**
     * Bound to one account. The account info and the notebook provider are read once at
     * construction and used by every later query.
     */
    private static final class AccountQueryHelper extends QueryHelper {

        private final Account account;
        private final AppAccountInfo user;
        /**
         * Backs the search, suggestion and recent-search cases, each of which delegates to it with
         * the open database.
         */
        private SearchHelper syncHelper;
        /**
         * Supplies the business-notebook conditions and the not-null-not-empty conditions embedded
         * in several raw queries.
         */
        private final MindMapHelper filterBuilder;

        AccountQueryHelper(Account account, MindMapHelper filterBuilder) {
            this.account = account;
            this.filterBuilder = filterBuilder;
            this.user = account.getInfo();
            syncHelper = account.getNotebookProvider();
        }

        /**
         * Mutates the caller's array in place, so later uses of the same array see qualified
         * names. Entries already containing a dot are left alone. Example:
         * `["title","notes.guid"]` with `notes` becomes `["notes.title","notes.guid"]`; a null
         * array is a no-op.
         */
        private void prefixColumns(final String[] projection, final String table) {
            if (projection == null) {
                return;
            }

            StringBuilder sb = new StringBuilder();
            for (int ii = 0; ii < projection.length; ++ii) {
                if (!projection[ii].contains(".")) {
                    // Reuses one builder across entries by resetting its length.
                    sb.setLength(0);
                    sb.append(table);
                    sb.append(".");
                    sb.append(projection[ii]);
                    projection[ii] = sb.toString();
                }
            }
        }

        /**
         * The note guid comes from path segment 1. The snippet is read from the note's ENML and
         * the MIME type and resource count from the first `snippets_table` row; all three feed a
         * `ThumbnailCursor`. Any projection, selection or argument is rejected because the
         * cursor's shape is fixed.
         */
        private Cursor queryThumbnail(final SQLiteDatabase db, final Uri uri, final String[] projection,
                                             final String selection, final String[] selectionArgs, boolean isLinked) {
            if (selection != null || selectionArgs != null || projection != null) {
                throw new IllegalArgumentException(
                        "do not specify selection, selectionArgs, or projection with this query");
            }

            final String guid = uri.getPathSegments().get(1);
            final String snippet = readSnippet(guid, isLinked);
            int resourceCount = 0;
            String mimeType = null;
            Cursor resCursor = null;

            try {
                // The cursor is closed in the finally block even when reading fails. With no row,
                // `mimeType` stays null and the count stays 0.
                resCursor = db.rawQuery(SNIPPET_QUERY, new String[]{guid});
                if (null != resCursor && resCursor.moveToFirst()) {
                    mimeType = resCursor.getString(0);
                    resourceCount = resCursor.getInt(2);
                }
            } finally {
                if (resCursor != null) {
                    resCursor.close();
                }
            }

            // the resource count is only reported for image or video notes without a text snippet
            final int thumbnailResourceCount = (mimeType != null)
                    && (mimeType.startsWith("image") || mimeType.startsWith("video"))
                    && TextUtils.isEmpty(snippet) ? resourceCount : 0;

            // Example: MIME type `image/png`, no snippet text and `res_count` 3 report 3. The same
            // note with snippet "hello" reports 0, as does any note whose MIME type is null or not
            // image/video.
            return new ThumbnailCursor(this, thumbnailResourceCount, snippet, mimeType);
        }

        /**
         * Returns a `FilterCursor` over the snippet text of the note in path segment 1. Like the
         * thumbnail query, it refuses any projection, selection or arguments.
         */
        private Cursor queryFilterCursor(final Uri uri, final String[] projection,
                                                final String selection, final String[] selectionArgs, boolean isLinked) {
            if (selection != null || selectionArgs != null || projection != null) {
                throw new IllegalArgumentException(
                        "do not specify selection, selectionArgs, or projection with this query");
            }

            final String text = readSnippet(uri.getPathSegments().get(1), isLinked);
            return new FilterCursor(this, text);
        }

        /**
         * Rewrites, in place, the display-name and size column names of Android's
         * `OpenableColumns` to aliases of the `filename` and `length` columns, so file-style
         * clients can read resource rows. Other entries and a null array are untouched.
         */
        private void mapFileColumns(final String[] projection,
                                           boolean isLinked) {
            if (projection == null) {
                return;
            }

            for (int i = 0; i < projection.length; i++) {
                if ("_display_name".equals(projection[i])) {
                    projection[i] = isLinked ? "filename AS _display_name"
                            : "filename AS _display_name";
                } else if ("_size".equals(projection[i])) {
                    projection[i] = isLinked ? "length AS _size" : "length AS _size";
                }
            }
        }

        /**
         * Runs one statement that unions active, unrestricted personal notes with active linked
         * notes. Both halves get the same caller selection, and the sort, limit and offset apply
         * to the combined rows.
         */
        private Cursor queryAllAccountNotes(final SQLiteDatabase db, String[] projection, String selection,
                                                   String[] selectionArgs, String sortOrder, final String limit, final String offset) {
            LOG.logDebug("getAllAccountNotes()::", null);
            // Query both notes and linked_notes tables together
            final SQLiteQueryBuilder sqb = new SQLiteQueryBuilder();
            String[] arrNoteProjection;
            if (projection != null) {
                arrNoteProjection = new String[projection.length];
                System.arraycopy(projection, 0, arrNoteProjection, 0, projection.length);
            } else {
                arrNoteProjection = null;
            }

            // With a projection, `buildNoteProjection` rewrites it and sets the joined tables on
            // `sqb`. Without one, no tables were set, hence the plain-table fallback just below.
            arrNoteProjection = (projection != null) ? QueryHelper.buildNoteProjection(sqb, projection, false).projection
                    : arrNoteProjection;
            if (TextUtils.isEmpty(sqb.getTables())) {
                sqb.setTables("notes");
            }
            // `appendWhere` concatenates raw text with no separator, so the trailing ` AND ` joins
            // the two fragments into one clause. `buildQuery` wraps that clause in parentheses and
            // ANDs it with the caller's selection.
            sqb.appendWhere("notes.is_active=1 AND ");
            sqb.appendWhere("notes.note_restrictions=0");
            // Grouping, ordering and limit are left out of each half because they are applied once
            // to the whole UNION below.
            final String sql = sqb.buildQuery(arrNoteProjection, selection, null, null, null, null);

            // Build the query for linked_notes table
            SQLiteQueryBuilder sqbLinked = new SQLiteQueryBuilder();

            String[] arrLinkedNoteProjection;
            if (projection != null) {
                arrLinkedNoteProjection = new String[projection.length];
                System.arraycopy(projection, 0, arrLinkedNoteProjection, 0, projection.length);
            } else {
                arrLinkedNoteProjection = null;
            }

            if (projection != null) {
                // Built from the same original list as the personal half, so both SELECTs have
                // matching column counts for UNION ALL.
                arrLinkedNoteProjection = QueryHelper.buildNoteProjection(sqbLinked, projection, true).projection;
            }
            if (TextUtils.isEmpty(sqbLinked.getTables())) {
                sqbLinked.setTables("linked_notes");
            }
            sqbLinked.appendWhere("linked_notes.is_active=1");

            // Union of the two results
            String unionSql = sql + " UNION ALL "
                    + sqbLinked.buildQuery(arrLinkedNoteProjection, selection, null, null, null, null);

            if (sortOrder != null) {
                // In a compound SELECT, SQLite resolves ORDER BY terms against the result columns,
                // so the sort order must name output columns or aliases.
                unionSql = unionSql + " ORDER BY " + sortOrder;
            }

            if (limit != null) {
                unionSql = unionSql + " LIMIT " + limit;
            }

            if (offset != null) {
                unionSql = unionSql + " OFFSET " + offset;
            }

            String[] unionSelectionArgs = null;
            // The selection appears once in each half, so its arguments are bound twice in order.
            // Example: `["a","b"]` becomes `["a","b","a","b"]`. With an empty selection, the
            // arguments are dropped and null is passed.
            if (!TextUtils.isEmpty(selection) && selectionArgs != null) {
                // Double the arguments list as we have two statements
                unionSelectionArgs = new String[selectionArgs.length * 2];
                for (int i = 0; i < selectionArgs.length; i++) {
                    unionSelectionArgs[i] = selectionArgs[i];
                    unionSelectionArgs[selectionArgs.length + i] = selectionArgs[i];
                }

            }

            LOG.logDebug("getAllAccountNotes()::sql=" + unionSql, null);
            return db.rawQuery(unionSql, unionSelectionArgs);
        }

        /**
         * Returns up to `RECENT_LIMIT` guids of viewed linked notes in notebooks belonging to the
         * user's business, most recently viewed first. A null user gives an empty list.
         */
        private List<String> loadBusinessLinkedNoteGuids(final AppAccountInfo user) {
            if (user == null) {
                return Collections.emptyList();
            }

            ProviderQuery.Builder query = ProviderQuery.from("linked_notes JOIN remote_notebooks ON linked_notes.linked_notebook_guid=remote_notebooks.guid")
                    .select("linked_notes.guid")
                    .where("linked_notes.last_viewed NOT NULL AND linked_notes.last_viewed > ? AND remote_notebooks.business_id=?")
                    .withArgs(String.valueOf(0), String.valueOf(user.getBusinessId()))
                    .orderBy("linked_notes.last_viewed DESC");
            // The limit is set on the builder before the query runs; the results are converted to
            // a list of strings with the default converter.
            query.limit(RECENT_LIMIT);
            return query.query(account).toList(CursorConverter.DEFAULT);

        }

        /**
         * Retrieve last viewed notes, newest first.
         *
         * @param personalOnly      skip the linked notes
         * @param restrictToAccount add the account filter to the personal notes
         * @return list of pairs of linked notebook guid (null for personal notes) and note guid
         */
        private List<Pair<String,String>> loadLastViewedNotes(Account account, boolean personalOnly, boolean restrictToAccount) {
            // A null account yields an empty list without touching the database.
            if (account == null) {
                return Collections.emptyList();
            }

            Cursor cursor = null;

            try {
                SQLiteDatabase db = account.getDatabaseHelper().getWritableDatabase();

                int limit = RECENT_LIMIT;

                // `NULL AS linked_notebook_guid` gives the personal half the same three columns as
                // the linked half, which UNION ALL requires.
                String query = "SELECT guid, NULL AS linked_notebook_guid, last_viewed FROM notes WHERE last_viewed NOT NULL AND last_viewed > 0";

                if (restrictToAccount) {
                    // The filter text is appended as is, and it currently reads `1`, which keeps
                    // every row.
                    query = query + " AND " + accountFilterFormat;
                }

                if (!personalOnly) {
                    query = query + " UNION ALL SELECT guid, linked_notebook_guid, last_viewed FROM linked_notes WHERE last_viewed NOT NULL AND last_viewed > 0";
                }

                // This ORDER BY applies to the whole union, so personal and linked notes are
                // interleaved by view time.
                query = query + " ORDER BY last_viewed DESC ";

                // The positive check lets a zero or negative limit mean no LIMIT clause.
                if (limit > 0) {
                    query = query + " LIMIT " + limit;
                }

                cursor = db.rawQuery(query, null);

                // No rows at all gives an empty list.
                if (cursor == null || !cursor.moveToFirst()) {
                    return Collections.emptyList();
                }

                List<Pair<String,String>> guids = new ArrayList<>();

                // A do-while is used because `moveToFirst` has already positioned the cursor on
                // the first row.
                do {
                    final String guid = cursor.getString(0);
                    final String linkedNotebookGuid = cursor.isNull(1) ? null : cursor.getString(1);

                    // `first` carries the linked notebook guid, null for personal notes, and
                    // `second` the note guid.
                    guids.add(Pair.create(linkedNotebookGuid, guid));
                } while (cursor.moveToNext());

                return guids;
            } catch (Throwable e) {
                LOG.logError("Failed get query last viewed notes", e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            return Collections.emptyList();
        }

        /**
         * Answers a single preference lookup for the key in path segment 1. Keys missing from
         * `AppPreferences.KEY_TYPES` give null. The type code chooses the storage: 1 boolean as
         * 0/1 int, 2 int, 3 long, 4 string. A few keys are computed live instead of read. Example:
         * a type-1 key stored as true returns `intValue` 1.
         */
        private Cursor queryPreferenceValue(final Context context, final AppAccountInfo user, String key) {

            if (!AppPreferences.KEY_TYPES.containsKey(key)) {
                return null;
            }

            int returnedValueType = AppPreferences.KEY_TYPES.get(key).intValue();
            final SharedPreferences prefs = AppPreferences.getPreferences(context);

            String stringValue = null;
            int intValue = 0;
            long longValue = 0;

            // Special cases where we grab the actual values
            if (key.equals("is_logged_in_v2")) {
                // The logged-in state comes from the account manager, not from stored preferences.
                intValue = Global.accountManager().isLoggedIn() ? 1 : 0;

            } else if (key.equals("VIDEO_CAPTURE_ENABLED")) {
                intValue = Global.features().canUseFeature(
                        context,
                        FeatureFlags.Feature.VIDEO_CAPTURE,
                        user.getAccount())
                        ? 1 : 0;
            } else if (user != null && key.equals("username")) {
                stringValue = user.getUsername();
            } else if (user != null && key.equals("userid")) {
                intValue = user.getAccountType();
            } else if (user != null && key.equals("shardid")) {
                stringValue = user.getShardId();
            } else if (user != null && key.equals("SERVICE_LEVEL")) {
                intValue = user.getServiceLevel().getValue();
            } else if (1 == returnedValueType) {
                // Standard keys where we directly check the stored values based on the key type
                intValue = prefs.getBoolean(key, false) ? 1 : 0;
            } else if (2 == returnedValueType) {
                intValue = prefs.getInt(key, 0);
            } else if (3 == returnedValueType) {
                longValue = prefs.getLong(key, 0);
            } else if (4 == returnedValueType) {
                stringValue = prefs.getString(key, null);
            }

            // All three value slots are passed; only the one matching the key's type was set, and
            // the others stay 0 or null.
            return new PreferenceValue(returnedValueType, intValue, longValue, stringValue);
        }

        /**
         * Loads personal and linked last-viewed notes once, at creation, and exposes them through
         * an in-memory cursor. Column 0 is the linked notebook guid and column 1 is the note guid;
         * rows keep the newest-first order of the list.
         */
        private Cursor queryLastViewedCursor() {
            final List<Pair<String,String>> lastViewed = loadLastViewedNotes(account, false, false);

            return new BaseCursor() {

                @Override
                public String[] getColumnNames() {
                    return ProviderUris.RecentlyViewedNotes.columns;
                }

                @Override
                public int getCount() {
                    // Guards against a null list, though `loadLastViewedNotes` returns an empty
                    // list rather than null.
                    return lastViewed == null ? 0 : lastViewed.size();
                }

                @Override
                public String getString(int column) {
                    // `mPos` is the row position maintained by `BaseCursor`; each read indexes the
                    // list at that position.
                    switch (column) {
                        case 0:
                            return lastViewed.get(mPos).first;
                        case 1:
                            return lastViewed.get(mPos).second;
                        default:

                    }

                    // Columns other than 0 and 1 read as null.
                    return null;
                }

                @Override
                public boolean isNull(int column) {
                    // A personal note has a null linked notebook guid, so column 0 reports null
                    // for it.
                    boolean result = false;

                    switch (column) {
                        case 0:
                            result = lastViewed.get(mPos).first == null;
                            break;
                        case 1:
                            result = lastViewed.get(mPos).second == null;
                            break;
                        default:
                    }

                    return result;
                }
            };
        }

        /**
         * Loads the note's thumbnail at the size from `ThumbnailSpec` and copies its raw pixels
         * into a byte array. Exposes a one-row cursor of width, height, pixel blob and config
         * ordinal. Returns null when no bitmap is available.
         */
        private Cursor queryBitmapCursor(Context context, String guid, boolean isLinked, Account account) {
            final Bitmap bitmap = ThumbnailUtil.getThumbnail(context, guid, isLinked, 0, 0,
                    ThumbnailSpec.forAccount(account, isLinked, guid).sizeKey, null, -1, true, account);

            if (bitmap == null) {
                return null;
            }

            final int width = bitmap.getWidth();
            final int height = bitmap.getHeight();
            // The config's enum ordinal is exposed so a reader can rebuild the bitmap; -1 stands
            // for a bitmap with no config.
            final int configId = bitmap.getConfig() != null ? bitmap.getConfig().ordinal() : -1;
            // Sized as row bytes times height, so any row padding is included. Example: a 100×50
            // bitmap with 400 row bytes needs 20000 bytes. `copyPixelsToBuffer` throws if the
            // buffer is too small.
            final byte[] pixels = new byte[bitmap.getRowBytes() * height];
            final ByteBuffer byteBuffer = ByteBuffer.wrap(pixels);
            bitmap.copyPixelsToBuffer(byteBuffer);

            return new BaseCursor() {
                @Override
                public void fillWindow(final int position, @NonNull final CursorWindow window) {
                    if (position < 0 || position >= getCount()) {
                        return;
                    }

                    // The reference keeps the window alive while rows are written; it is released
                    // in the finally block.
                    window.acquireReference();
                    try {
                        final int oldpos = mPos;
                        // Parking one before the start position makes the first `moveToNext` land
                        // on the requested row. The previous position is restored after the loop.
                        mPos = position - 1;
                        window.clear();
                        window.setStartPosition(position);
                        final int columnNum = getColumnCount();
                        window.setNumColumns(columnNum);
                        // `allocRow` returns false once the window has no room, which ends the
                        // fill.
                        while (moveToNext() && window.allocRow()) {
                            boolean success = true;
                            for (int column = 0; column < columnNum; column++) {
                                if (column == 0 || column == 1 || column == 3) {
                                    final long value = getInt(column);
                                    success = window.putLong(value, mPos, column);
                                } else {
                                    byte[] field = getBlob(column);
                                    success = window.putBlob(field, mPos, column);
                                }

                                // A failed put removes the partly written row so the window never
                                // holds an incomplete row.
                                if (!success) {
                                    window.freeLastRow();
                                    break;
                                }
                            }
                        }
                        mPos = oldpos;
                    } catch (IllegalStateException e) {
                        // simply ignore it
                    } finally {
                        window.releaseReference();
                    }
                }

                @Override
                public String[] getColumnNames() {
                    return ProviderUris.ResourceImageColumns.columns;
                }

                @Override
                public int getCount() {
                    // Every row position past 0 is outside the cursor, so `fillWindow` returns
                    // early for it.
                    return 1; // we can only return one result here
                }

                // Columns 0, 1 and 3 hold the dimensions and config ordinal; the blob column and
                // unknown columns read as 0.
                @Override
                public int getInt(int column) {
                    switch (column) {
                        case 0:
                            return width;
                        case 1:
                            return height;
                        case 3:
                            return configId;
                        default:
                            return 0;
                    }
                }

                @Override
                public byte[] getBlob(int column) {
                    // Only column 2 holds the pixel bytes; other columns have no blob.
                    if (column == 2) {
                        return pixels;
                    }

                    return null;
                }

                // Mirrors `getInt` for callers that read the numeric columns as longs.
                @Override
                public long getLong(int column) {
                    switch (column) {
                        case 0:
                            return width;
                        case 1:
                            return height;
                        case 3:
                            return configId;
                        default:
                            return 0;
                    }
                }
            };
        }

        /**
         * Returns null for a note whose stored snippet equals the content-class prefix, ignoring
         * case. Otherwise reads the note's ENML file and extracts a snippet through
         * `SnippetReader` with a limit of 200, then trims it. Every failure is logged or ignored
         * and leaves the result null.
         */
        private String readSnippet(String guid, boolean linked) {
            final Account acct = account;
            boolean dbContent = false;
            if (acct != null && guid != null && guid.length() != 0) {
                try {
                    String content = acct.getUiHelper().findSnippetByGuid(guid, linked);
                    if (content != null && content.length() != 0) {
                        // Kotlin's `StringsKt.equals` with `true` compares ignoring case and
                        // tolerates nulls.
                        dbContent = StringsKt.equals(ContentClasses.CONTENT_CLASS_PREFIX.toString(), content, true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (dbContent) {
                return null;
            }

            String filePath = null;
            try {
                // An exception from the file helper leaves the path null, which skips the read and
                // returns null.
                filePath = account.getFileHelper().getEnmlPath(guid, linked, false, false);
            } catch (Exception e) {
                LOG.logError("readSnippetFromEnml", e);
            }

            String result = null;
            if (filePath != null) {
                File file = new File(filePath);
                try {
                    // The draft lock for this guid is held across the existence check and the
                    // read. It is released in the finally block even when reading fails; an
                    // `IOException` from unlocking is ignored.
                    DraftManager.getInstance().lock(guid);
                    if (file.exists() && file.length() > 0) {
                        BufferedReader reader = null;
                        try {
                            SnippetReader sr = new SnippetReader();
                            // A 1024-character buffer wraps the file stream; the reader is closed
                            // in the inner finally, ignoring close errors.
                            reader = new BufferedReader(new InputStreamReader(new FileInputStream(file)), 1024);
                            result = sr.extract(reader, 200);
                        } catch (Exception e) {
                            LOG.logError("Error creating snippet", e);
                        } finally {
                            if (reader != null) {
                                try {
                                    reader.close();
                                } catch (Exception e) {
                                }
                            }
                        }
                    }
                } finally {
                    try {
                        DraftManager.getInstance().unlock(guid);
                    } catch (IOException e) {
                    }
                }
            }

            // Only a non-null result is trimmed; null passes through.
            if (result != null) {
                return result.trim();
            } else {
                return result;
            }
        }

        /**
         * Looks up `new_guid` in `guid_updates` for a row whose `old_guid` equals the argument,
         * with the argument itself as the default. Example: a row mapping `a` to `b` gives `b`,
         * and an unknown `c` gives `c`.
         */
        @NonNull
        @Override
        public Single<String> findNewGuid(@NonNull final String guid) {
            return ProviderQuery.from("guid_updates")
                    .select("new_guid")
                    .whereEquals("old_guid", guid)
                    .mapWith(account, CursorConverter.DEFAULT)
                    .singleOrDefault(guid);
        }

        /**
         * Fetches the linked notebook row by its own guid through the linked-notebooks URI,
         * restricted to this account and the sync filter, and converts the first row.
         */
        @Override
        public UserResult loadByGuid(String guid) {
            return ProviderQuery.fromUri(ProviderUris.LinkedNotebooks.linkedNotebooksUri)
                    .select(SyncService.LINKED_NOTEBOOK_PROJECTION)
                    .whereEquals("guid", guid)
                    .forAccount(account)
                    .where(SyncService.SYNC_FILTER)
                    .convert(SyncService.LINKED_NOTEBOOK_CONVERTER).first();
        }

        /**
         * The subquery maps the linked note's guid to its `linked_notebook_guid`, so this returns
         * the notebook that holds the note.
         */
        @Override
        public UserResult loadLinkedNotebookGuid(String guid) {
            return ProviderQuery.fromUri(ProviderUris.LinkedNotebooks.linkedNotebooksUri)
                    .select(SyncService.LINKED_NOTEBOOK_PROJECTION)
                    .where("guid=(SELECT linked_notebook_guid FROM linked_notes WHERE guid=?)")
                    .withArgs(guid)
                    .forAccount(account)
                    .where(SyncService.SYNC_FILTER)
                    .convert(SyncService.LINKED_NOTEBOOK_CONVERTER).first();
        }

        /**
         * Dispatches on the URI's match code. Path segments carry guids and search terms, and the
         * `limit`, `offset`, `groupby` and `sort_criteria` query parameters shape the SQL. Cases
         * that return build their own cursor; cases that break fall through to the shared builder
         * tail at the end.
         */
        @Override
        public Cursor query(Uri uriIn, String[] projection, String selection,
                                   String[] selectionArgs, String sortOrder) {
            // These may be replaced by a case; the shared tail uses them instead of the raw
            // arguments.
            String querySelection = selection;
            String querySortOrder = sortOrder;
            // The flags tell the shared tail which projection rewriter to run and whether to treat
            // the note or notebook as linked.
            boolean useNoteProjection = false;
            boolean useNotebookProjection = false;
            boolean linked = false;

            final Context context = Evernote.getAppContext();
            // The matcher's patterns are matched against the URI without its user-id part.
            final Uri uri = ProviderUris.stripUserId(uriIn);

            SQLiteOpenHelper dbHelper;
            // Failing to get the database helper is logged and answered with null rather than
            // thrown.
            try {
                dbHelper = account.getDatabaseHelper();
            } catch (Exception e) {
                LOG.logError("query couldn't get DB helper", e);
                return null;
            }

            final SQLiteDatabase db = dbHelper.getWritableDatabase();
            final SQLiteQueryBuilder sqb = new SQLiteQueryBuilder();
            final int match = ProviderUriTable.uriMatcher.match(uri);
            final List<String> segments = uri.getPathSegments();
            // These query parameters are appended to the SQL as raw text, so `limit` and `offset`
            // must be numeric strings.
            final String limit = uri.getQueryParameter("limit");
            final String offset = uri.getQueryParameter("offset");
            final String groupBy = uri.getQueryParameter("groupby");
            final String sortCriteria = uri.getQueryParameter("sort_criteria");

            switch (match) {
                case 4000:
                    sqb.setTables("saved_searches");
                    break;

                case 4001:
                    // The guid from path segment 1 is embedded as an escaped, quoted literal.
                    sqb.appendWhere("guid=" + DatabaseUtils.sqlEscapeString(segments.get(1)));
                    sqb.setTables("saved_searches");
                    break;

                // Each call inserts a `search_history` row with the trimmed term, `is_business` 0
                // and the current time before delegating the note search.
                case 7000: {
                    final String searchTerm = segments.get(1).trim();
                    final ContentValues cv = new ContentValues();
                    cv.put("query", searchTerm);
                    cv.put("is_business", 0);
                    cv.put("updated", System.currentTimeMillis());
                    db.insert("search_history", null, cv);
                    return syncHelper.searchNotes(context, searchTerm, projection, selection, selectionArgs,
                            sortOrder, limit, db, groupBy, sortCriteria);
                }

                // Records history the same way, then searches everything, passing the offset as
                // well.
                case 7001: {
                    final String searchTerm = segments.get(1).trim();
                    final ContentValues cv = new ContentValues();
                    cv.put("query", searchTerm);
                    cv.put("is_business", 0);
                    cv.put("updated", System.currentTimeMillis());
                    db.insert("search_history", null, cv);
                    return syncHelper.searchAll(context, searchTerm, projection, selection, selectionArgs,
                            sortOrder, groupBy, limit, db, offset);
                }

                // Joins the projection with `", "` or uses `*`, then fills the notes format.
                // Example: `["title"]` with selection `notes.guid=?` runs `SELECT title FROM notes
                // LEFT JOIN snippets_table ... WHERE notes.is_active=1 AND notes.dirty=0 AND
                // notes.guid=?`. `sortOrder` is not used here.
                case 8002: {
                    String columns;
                    if (projection != null && projection.length > 0) {
                        StringBuilder sb = new StringBuilder();
                        boolean first = true;
                        for (String column : projection) {
                            if (!first) {
                                sb.append(", ");
                            } else {
                                first = false;
                            }
                            sb.append(column);
                        }
                        columns = sb.toString();
                    } else {
                        columns = "*";
                    }
                    String sql;
                    if (selection != null) {
                        sql = String.format(NOTES_QUERY_FORMAT, columns) + " AND " + selection;
                    } else {
                        sql = String.format(NOTES_QUERY_FORMAT, columns);
                    }
                    if (limit != null) {
                        sql = sql + " LIMIT " + limit;
                    }
                    // Selection arguments are bound directly; the offset follows the limit when
                    // both are given.
                    return db.rawQuery(offset != null ? sql + " OFFSET " + offset : sql, selectionArgs);
                }

                // Same construction as the personal case, over linked notes and their snippets.
                case 8003: {
                    String columns;
                    if (projection != null && projection.length > 0) {
                        StringBuilder sb = new StringBuilder();
                        boolean first = true;
                        for (String column : projection) {
                            if (!first) {
                                sb.append(", ");
                            } else {
                                first = false;
                            }
                            sb.append(column);
                        }
                        columns = sb.toString();
                    } else {
                        columns = "*";
                    }
                    String sql;
                    if (selection != null) {
                        sql = String.format(LINKED_NOTES_QUERY_FORMAT, columns) + " AND " + selection;
                    } else {
                        sql = String.format(LINKED_NOTES_QUERY_FORMAT, columns);
                    }
                    if (limit != null) {
                        sql = sql + " LIMIT " + limit;
                    }
                    return db.rawQuery(offset != null ? sql + " OFFSET " + offset : sql, selectionArgs);
                }

                case 13012:
                    sqb.setTables("linked_notes");
                    break;

                // A single linked note by the guid in path segment 1, with the note projection
                // treated as linked.
                case 13013:
                    sqb.setTables("linked_notes");
                    sqb.appendWhere("linked_notes.guid=" + DatabaseUtils.sqlEscapeString(segments.get(1)));
                    useNoteProjection = true;
                    linked = true;
                    break;

                // Path segment 1 is the preference key.
                case 100:
                    return queryPreferenceValue(context, user, segments.get(1));

                case 6000:
                    sqb.setTables("error_log_table");
                    break;

                case 8000:
                    sqb.setTables("snippets_table");
                    break;

                case 9000:
                    sqb.setTables("note_tag");
                    break;

                case 11000:
                    sqb.setTables("guid_updates");
                    break;

                // Path segment 2 is the stack name. The clause keeps active notes whose notebook
                // belongs to that stack and is not deleted.
                case 12000: {
                    final String stack = segments.get(2);
                    final String where = "is_active=1 AND notebook_guid IN (SELECT notebooks.guid FROM notebooks WHERE stack="
                            + DatabaseUtils.sqlEscapeString(stack) + " AND deleted = 0)";
                    sqb.setTables("notes");
                    sqb.appendWhere(where);
                    useNoteProjection = true;
                    break;
                }

                case 13026:
                    return queryFilterCursor(uri, projection, selection, selectionArgs, true);

                // Counts active linked notes whose linked notebook row exists. Any selection is
                // appended, but no arguments are bound, so it must carry its own literals.
                case 13027:
                    return db.rawQuery(!TextUtils.isEmpty(selection)
                            ? "SELECT COUNT(1) as \"note_count\" FROM linked_notes, remote_notebooks WHERE linked_notes.linked_notebook_guid=remote_notebooks.guid AND is_active=1" + " AND " + selection
                            : "SELECT COUNT(1) as \"note_count\" FROM linked_notes, remote_notebooks WHERE linked_notes.linked_notebook_guid=remote_notebooks.guid AND is_active=1",
                            null);

                // `Boolean.valueOf` reads the last path segment as true only for "true", ignoring
                // case. The resulting business condition is combined with the caller's selection.
                case 13028:
                    querySelection = filterBuilder.appendCondition(
                            filterBuilder.buildBusinessCondition(user, Boolean.valueOf(uri.getLastPathSegment())), selection);
                    sqb.setTables("remote_notebooks");
                    useNotebookProjection = true;
                    linked = true;
                    break;

                // All remote notebooks; the shared tail qualifies the columns and may add the
                // permissions join.
                case 13000:
                    sqb.setTables("remote_notebooks");
                    useNotebookProjection = true;
                    linked = true;
                    break;

                // A single remote notebook by its guid in path segment 1.
                case 13002:
                    sqb.appendWhere("guid=" + DatabaseUtils.sqlEscapeString(segments.get(1)));
                    sqb.setTables("remote_notebooks");
                    useNotebookProjection = true;
                    linked = true;
                    break;

                // Counts active linked notes per remote notebook. The LEFT JOIN keeps notebooks
                // without notes, whose null `is_active` sums to 0. Example: a notebook with two
                // active notes and one inactive note reports 2. The second code adds a business
                // WHERE, and any projection or selection is rejected.
                case 13004:
                case 13029: {
                    final String where = match == 13029
                            ? " WHERE " + filterBuilder.buildBusinessCondition(user, Boolean.parseBoolean(uri.getLastPathSegment()))
                            : "";
                    if (selection != null || selectionArgs != null || projection != null) {
                        throw new IllegalArgumentException(
                                "Do not specify sortOrder, selection, selectionArgs, or projection with this query");
                    }
                    return db.rawQuery("SELECT SUM(CASE is_active WHEN '1' THEN 1 ELSE 0 END) AS \"note_count\" FROM remote_notebooks LEFT JOIN linked_notes ON remote_notebooks.guid = linked_notes.linked_notebook_guid"
                            + where + " GROUP BY remote_notebooks.guid", null);
                }

                // Storage per linked notebook. The inner UNION ALL sums note content lengths and
                // resource lengths, total and cached, and the outer query adds them per notebook.
                // Example: a cached 1000-byte note and an uncached 500-byte resource give
                // `total_size` 1500 and `size` 1000.
                case 13001:
                case 13030: {
                    final String businessFilter = match == 13030
                            ? filterBuilder.buildBusinessCondition(user, Boolean.valueOf(uri.getLastPathSegment()))
                            : "";
                    if (selection != null || selectionArgs != null || projection != null) {
                        throw new IllegalArgumentException(
                                "Do not specify sortOrder, selection, selectionArgs, or projection with this query");
                    }
                    return db.rawQuery("SELECT sum(total_size) AS total_size, sum(size) AS size, linked_notebook_guid AS guid FROM (SELECT sum(content_length) AS total_size, sum(CASE WHEN cached=1 THEN content_length ELSE 0 END) AS size, linked_notebook_guid FROM linked_notes WHERE is_active=1 GROUP BY linked_notebook_guid UNION ALL SELECT sum(length) AS total_size, sum(CASE WHEN linked_resources.cached=1 THEN length ELSE 0 END) AS size, linked_notes.linked_notebook_guid FROM linked_notes INNER JOIN linked_resources ON linked_resources.note_guid=linked_notes.guid AND linked_resources.linked_notebook_guid=linked_notes.linked_notebook_guid WHERE linked_notes.is_active=1  GROUP BY linked_notes.linked_notebook_guid) a1  LEFT JOIN remote_notebooks ON a1.linked_notebook_guid=remote_notebooks.guid"
                            + (TextUtils.isEmpty(businessFilter) ? "" : " WHERE " + businessFilter)
                            + " GROUP BY linked_notebook_guid", null);
                }

                // Active linked notes, with the note projection treated as linked.
                case 13031:
                    sqb.setTables("linked_notes");
                    sqb.appendWhere("linked_notes.is_active=1");
                    sqb.setTables("linked_notes");
                    useNoteProjection = true;
                    linked = true;
                    break;

                case 130321:
                    // The trailing ` AND ` joins this fragment to the business-id fragment
                    // appended by the next case.
                    sqb.appendWhere("linked_notes.is_active=1 AND ");
                    // fall through
                case 13032:
                    sqb.setTables("linked_notes LEFT JOIN remote_notebooks ON linked_notes.linked_notebook_guid=remote_notebooks.guid");
                    // The business id is appended as an unquoted number.
                    sqb.appendWhere("remote_notebooks.business_id=" + user.getBusinessId());
                    break;

                // Linked tags with counts of active notes. The subquery takes one row per tag
                // guid, and the WHERE always ends in `t.guid IS NOT NULL`, with any caller
                // selection placed in front of it. `sortOrder` is concatenated as given.
                case 13033:
                    if (selectionArgs != null || projection != null) {
                        throw new IllegalArgumentException(
                                "do not specify selectionArgs, or projection with this query");
                    }
                    return db.rawQuery("SELECT t.name,t.guid AS \"guid\", t.parent_guid,  SUM(CASE is_active WHEN '1' THEN 1 ELSE 0 END) AS \"note_count\", remote_notebooks.notebook_guid FROM linked_note_tag LEFT JOIN remote_notebooks ON remote_notebooks.guid=linked_note_tag.linked_notebook_guid LEFT JOIN (SELECT name,guid,parent_guid FROM linked_tags_table GROUP BY guid) t ON tag_guid= t.guid LEFT JOIN linked_notes ON linked_notes.guid=linked_note_tag.note_guid"
                            + (selection != null && !TextUtils.isEmpty(selection) ? " WHERE " + selection + " AND " : " WHERE ")
                            + "t.guid IS NOT NULL"
                            + " GROUP BY linked_note_tag.tag_guid"
                            + " ORDER BY " + sortOrder, null);

                case 13034:
                    sqb.setTables("linked_tags_table");
                    // The business id is quoted as text to match the `linked_notebook_guid`
                    // column. The second fragment starts with ` AND` because `appendWhere` adds no
                    // separator.
                    sqb.appendWhere("linked_notebook_guid='" + user.getBusinessId() + "'");
                    sqb.appendWhere(" AND id_type=1");
                    break;

                // Any selection is used as the whole WHERE clause, and its arguments are bound.
                case 13035:
                    return db.rawQuery("SELECT linked_tags_table.guid, remote_notebooks.notebook_guid, remote_notebooks.business_id FROM linked_tags_table LEFT JOIN remote_notebooks ON linked_tags_table.linked_notebook_guid=remote_notebooks.guid "
                            + (!TextUtils.isEmpty(selection) ? " WHERE " + selection : ""), selectionArgs);

                case 13036:
                    sqb.setTables("linked_notes,remote_notebooks");
                    sqb.appendWhere("linked_notes.linked_notebook_guid=remote_notebooks.guid");
                    break;

                // Counts remote notebooks matching the business condition built from the last path
                // segment.
                case 13037:
                    return db.rawQuery("SELECT COUNT(1) as \"notebook_count\" FROM remote_notebooks where "
                            + filterBuilder.buildBusinessCondition(user, Boolean.parseBoolean(uri.getLastPathSegment())), null);

                case 13038:
                    return db.rawQuery("SELECT COUNT(1) as \"tag_count\" FROM linked_tags_table", null);

                // Path segment 2 is a stack name; keeps active linked notes whose remote notebook
                // is in that stack.
                case 13039: {
                    final String stack = segments.get(2);
                    final String where = "is_active=1 AND linked_notebook_guid IN (SELECT remote_notebooks.guid FROM remote_notebooks WHERE stack="
                            + DatabaseUtils.sqlEscapeString(stack) + ")";
                    sqb.setTables("linked_notes");
                    sqb.appendWhere(where);
                    useNoteProjection = true;
                    linked = true;
                    break;
                }

                case 14005:
                    sqb.setTables("linked_resource_app_data");
                    break;

                // The guid in path segment 1 is looked up as a linked note.
                case 14007:
                    return queryBitmapCursor(context, segments.get(1), true, account);

                case 15000:
                    sqb.setTables("linked_note_tag");
                    break;

                // Unlike the personal search cases, history is written with `replace` and
                // `is_business` 1.
                case 16007: {
                    final String searchTerm = segments.get(1).trim();
                    final ContentValues cv = new ContentValues();
                    cv.put("query", searchTerm);
                    cv.put("is_business", 1);
                    cv.put("updated", System.currentTimeMillis());
                    db.replace("search_history", null, cv);
                    return syncHelper.searchBusiness(context, searchTerm, projection, selection, selectionArgs,
                            sortOrder, groupBy, limit, offset, db);
                }

                // The guid is in path segment 2; matches only the inactive linked note with that
                // guid.
                case 16008:
                    sqb.appendWhere("linked_notes.guid=" + DatabaseUtils.sqlEscapeString(segments.get(2)) + " AND ");
                    sqb.appendWhere("linked_notes.is_active=0");
                    sqb.setTables("linked_notes");
                    useNoteProjection = true;
                    linked = true;
                    break;

                // UNION removes duplicates, so this returns one row when any listed table has a
                // row and none when all are empty.
                case 17000:
                    return db.rawQuery("SELECT 1 FROM notes UNION SELECT 1 FROM resources UNION SELECT 1 FROM tags_table UNION SELECT 1 FROM saved_searches UNION SELECT 1 FROM notebooks UNION SELECT 1 FROM remote_notebooks",
                            null);

                case 17001: {
                    final String notebookGuid = segments.get(1);
                    // The same guid is bound to all three placeholders.
                    return db.rawQuery("SELECT 1 FROM linked_notes WHERE notebook_guid=? UNION SELECT 1 FROM linked_resources WHERE linked_notebook_guid=? UNION SELECT 1 FROM linked_tags_table WHERE linked_notebook_guid=?",
                            new String[]{notebookGuid, notebookGuid, notebookGuid});
                }

                case 17002: {
                    // The business id is bound to every placeholder except the third, which takes
                    // the `id_type` value 1.
                    final String businessId = String.valueOf(user.getBusinessId());
                    return db.rawQuery("SELECT 1 FROM linked_notes JOIN remote_notebooks ON linked_notes.linked_notebook_guid=remote_notebooks.guid WHERE remote_notebooks.business_id=?"
                                    + " UNION "
                                    + "SELECT 1 FROM linked_resources JOIN remote_notebooks ON linked_resources.linked_notebook_guid=remote_notebooks.guid WHERE remote_notebooks.business_id=?"
                                    + " UNION "
                                    + "SELECT 1 FROM linked_tags_table WHERE id_type=? AND linked_notebook_guid=?",
                            new String[]{businessId, businessId, String.valueOf(1), businessId});
                }

                case 18000:
                    sqb.setTables("usn_state");
                    break;

                case 18001:
                    sqb.setTables("sync_errors");
                    break;

                case 19000:
                    sqb.setTables("search_index");
                    break;

                case 21001:
                    sqb.setTables("shortcuts");
                    break;

                case 21002:
                    sqb.setTables("shortcuts_log");
                    break;

                // Lists remote notebooks with `sync_mode` 0 that a shortcut points to, directly by
                // notebook guid, through a shortcut's linked notebook, or through a stack
                // shortcut.
                case 21003:
                    return db.rawQuery("SELECT notebook_guid,sync_mode FROM remote_notebooks WHERE (notebook_guid IN (SELECT identifier FROM shortcuts WHERE shortcut_type='Notebook') OR notebook_guid IN (SELECT distinct(linked_notebook_guid) FROM shortcuts) OR stack IN (SELECT identifier FROM shortcuts WHERE shortcut_type='"
                            + ShortcutType.STACK.getValue()
                            + "')) AND sync_mode=0", null);

                // Builds one UNION of personal and linked shortcuts, with 15 columns in each half.
                // Constants fill the columns that only one side has, and column 9 is 0 for
                // personal rows and 1 for linked rows. UNION removes duplicate rows. The type
                // values are read from `ShortcutType` so the SQL matches what is stored.
                case 21004: {
                    final ShortcutType note = ShortcutType.NOTE;
                    final ShortcutType notebook = ShortcutType.NOTEBOOK;
                    final ShortcutType stack = ShortcutType.STACK;
                    final ShortcutType tag = ShortcutType.TAG;
                    final ShortcutType savedSearch = ShortcutType.SAVED_SEARCH;
                    // personal shortcuts
                    StringBuilder query = new StringBuilder("SELECT shortcut_order,shortcut_type, shortcuts.identifier, notebooks.guid, CASE WHEN (shortcut_type='");
                    query.append(note.getValue());
                    query.append("') THEN notes.title WHEN (shortcut_type='");
                    query.append(notebook.getValue());
                    query.append("' OR shortcut_type='");
                    query.append(stack.getValue());
                    query.append("') THEN notebooks.name WHEN shortcut_type='");
                    query.append(tag.getValue());
                    query.append("' THEN tags_table.name WHEN shortcut_type='");
                    query.append(savedSearch.getValue());
                    query.append("' THEN saved_searches.name ELSE shortcuts.shortcut_type END AS shortcut_title, -1, -1, CASE WHEN (shortcut_type='");
                    query.append(savedSearch.getValue());
                    query.append("') THEN ");
                    // Saved-search shortcuts carry the business id only when the account is
                    // restricted; every other row gets -1.
                    query.append(String.valueOf(account.isRestricted() ? account.getInfo().getBusinessId() : -1));
                    query.append(" ELSE -1 END AS business_id, 0, null, null, saved_searches.query, CASE WHEN (shortcut_type='");
                    query.append(note.getValue());
                    query.append("') THEN notes.usn WHEN (shortcut_type='");
                    query.append(notebook.getValue());
                    query.append("' OR shortcut_type='");
                    query.append(stack.getValue());
                    query.append("') THEN notebooks.usn WHEN shortcut_type='");
                    query.append(tag.getValue());
                    query.append("' THEN tags_table.usn WHEN shortcut_type='");
                    query.append(savedSearch.getValue());
                    query.append("' THEN saved_searches.usn ELSE -1 END AS usn, CASE WHEN (shortcut_type='");
                    query.append(note.getValue());
                    query.append("') THEN notes.note_restrictions ELSE 0 END AS permissions, notes.source FROM shortcuts LEFT JOIN notes ON (shortcuts.shortcut_type='");
                    query.append(note.getValue());
                    query.append("' AND shortcuts.identifier=notes.guid) LEFT JOIN notebooks ON ((notebooks.deleted= 0 AND shortcuts.shortcut_type='");
                    query.append(notebook.getValue());
                    query.append("' AND shortcuts.identifier=notebooks.guid) OR (notebooks.deleted= 0 AND shortcuts.shortcut_type='");
                    query.append(stack.getValue());
                    query.append("' AND shortcuts.identifier=notebooks.stack)) LEFT JOIN tags_table ON (shortcuts.shortcut_type='");
                    query.append(tag.getValue());
                    query.append("' AND shortcuts.identifier=tags_table.guid) LEFT JOIN saved_searches ON (shortcuts.shortcut_type='");
                    query.append(savedSearch.getValue());
                    // The personal half takes only shortcuts with no linked notebook. A shortcut
                    // whose target row is missing gets a null title and is dropped, while unknown
                    // types fall back to the type name and always survive.
                    query.append("' AND shortcuts.identifier=saved_searches.guid) WHERE shortcuts.linked_notebook_guid IS NULL AND shortcut_title IS NOT NULL");
                    // linked shortcuts
                    query.append(" UNION SELECT shortcut_order,shortcut_type, shortcuts.identifier, remote_notebooks.guid, CASE WHEN (shortcut_type='");
                    query.append(note.getValue());
                    query.append("') THEN linked_notes.title WHEN (shortcut_type='");
                    query.append(notebook.getValue());
                    query.append("' OR shortcut_type='");
                    query.append(stack.getValue());
                    query.append("') THEN remote_notebooks.share_name WHEN shortcut_type='");
                    query.append(tag.getValue());
                    query.append("' THEN linked_tags_table.name ELSE shortcuts.shortcut_type END AS shortcut_title, remote_notebooks.sync_mode,");
                    // The linked half's permissions column comes from
                    // `NotebookQueries.qualifyPermissions` for `remote_notebooks`.
                    query.append(NotebookQueries.qualifyPermissions("remote_notebooks"));
                    query.append(" AS permissions,CASE WHEN (shortcut_type='");
                    query.append(tag.getValue());
                    query.append("') THEN linked_tags_table.linked_notebook_guid ELSE remote_notebooks.business_id END AS business_id , 1, remote_notebooks.share_name, remote_notebooks.notebook_guid, null, CASE WHEN (shortcut_type='");
                    query.append(note.getValue());
                    query.append("') THEN linked_notes.usn WHEN (shortcut_type='");
                    query.append(notebook.getValue());
                    query.append("' OR shortcut_type='");
                    query.append(stack.getValue());
                    query.append("') THEN remote_notebooks.linked_update_count WHEN shortcut_type='");
                    query.append(tag.getValue());
                    query.append("' THEN linked_tags_table.usn ELSE -1 END AS usn, CASE WHEN (shortcut_type='");
                    query.append(note.getValue());
                    query.append("') THEN linked_notes.note_restrictions ELSE 0 END AS permissions, linked_notes.source FROM shortcuts LEFT JOIN linked_notes ON (shortcuts.shortcut_type='");
                    query.append(note.getValue());
                    query.append("' AND shortcuts.identifier=linked_notes.guid) LEFT JOIN remote_notebooks ON ((shortcuts.shortcut_type='");
                    query.append(notebook.getValue());
                    query.append("' AND shortcuts.identifier=remote_notebooks.notebook_guid) OR (shortcuts.shortcut_type='");
                    query.append(stack.getValue());
                    query.append("' AND shortcuts.identifier = remote_notebooks.stack) OR (shortcuts.shortcut_type='");
                    query.append(note.getValue());
                    // The tag subquery keeps one row per linked tag guid so a tag stored under
                    // several notebooks does not multiply rows. Saved-search, trash and
                    // business-trash shortcuts are excluded from the linked half.
                    query.append("' AND linked_notes.linked_notebook_guid = remote_notebooks.guid) OR (shortcuts.linked_notebook_guid = remote_notebooks.notebook_guid))  LEFT JOIN (SELECT * FROM linked_tags_table GROUP BY linked_tags_table.guid HAVING COUNT(*) >=1) linked_tags_table ON shortcuts.identifier = linked_tags_table.guid WHERE shortcut_title IS NOT NULL AND shortcuts.shortcut_type not in ('");
                    query.append(savedSearch.getValue());
                    query.append("','");
                    query.append(ShortcutType.TRASH.getValue());
                    query.append("','");
                    query.append(ShortcutType.BUSINESS_TRASH.getValue());
                    query.append("')");
                    return db.rawQuery(query.toString(), null);
                }

                case 21007:
                    // Pairs each shortcut with the remote notebook whose `notebook_guid` matches a
                    // Notebook-type identifier; other shortcuts get a null guid.
                    return db.rawQuery("SELECT shortcuts.shortcut_type,shortcuts.identifier,remote_notebooks.guid FROM shortcuts LEFT JOIN remote_notebooks ON (shortcuts.shortcut_type='Notebook' AND shortcuts.identifier=remote_notebooks.notebook_guid)",
                            null);

                case 21008:
                    return db.rawQuery("SELECT COUNT(1) as \"count\" FROM shortcuts", null);

                // Path segment 1, when present, selects one thread. The sort is forced to
                // `message_thread_id`, overriding the caller's.
                case 22000:
                    sqb.setTables("message_threads");
                    if (segments.size() > 1) {
                        sqb.appendWhere("message_threads.message_thread_id=" + DatabaseUtils.sqlEscapeString(segments.get(1)));
                    }
                    querySortOrder = "message_thread_id";
                    break;

                case 22001:
                    sqb.setTables("messages");
                    break;

                // Path segment 1 is the thread id, and segment 3, when present, narrows to one
                // message. Attachments come back by `ordering`.
                case 22002:
                    sqb.appendWhere("message_attachments.message_thread_id=" + DatabaseUtils.sqlEscapeString(segments.get(1)));
                    if (segments.size() > 3) {
                        sqb.appendWhere(" and message_attachments.message_id=" + DatabaseUtils.sqlEscapeString(segments.get(3)));
                    }
                    sqb.setTables("message_attachments");
                    querySortOrder = "ordering";
                    break;

                // All caller parameters are rejected because the identity SQL is fixed. Segment 1
                // is the thread id, and segment 3 is a user id only when there are exactly four
                // segments.
                case 22003:
                case 22012:
                case 22021: {
                    if (projection != null && projection.length != 0) {
                        throw new IllegalArgumentException("Don't specify projection");
                    }
                    if (selection != null) {
                        throw new IllegalArgumentException("Don't specify selection");
                    }
                    if (selectionArgs != null && selectionArgs.length != 0) {
                        throw new IllegalArgumentException("Don't selectionArgs");
                    }
                    if (sortOrder != null) {
                        throw new IllegalArgumentException("Don't sortOrder");
                    }
                    final String threadId = segments.get(1);
                    final String userId = segments.size() == 4 ? segments.get(3) : null;
                    final String userFilter = userId != null ? " and identities.user_id=?" : "";
                    String sql = account.getMessagingQueries().threadIdentitiesQuery(false) + userFilter;
                    if (match == 22021) {
                        // The last of the three codes appends a second identity query built with
                        // `true`, so each argument group repeats. Example: thread `t` and user `u`
                        // give `["t","u","t","u"]`.
                        sql = sql + " UNION ALL " + account.getMessagingQueries().threadIdentitiesQuery(true) + userFilter;
                    }
                    String[] args;
                    if (userId != null) {
                        args = match == 22021 ? new String[]{threadId, userId, threadId, userId} : new String[]{threadId, userId};
                    } else {
                        args = match == 22021 ? new String[]{threadId, threadId} : new String[]{threadId};
                    }
                    return db.rawQuery(sql, args);
                }

                // Identities sorted by name, optionally narrowed to one identity id from path
                // segment 1.
                case 22005:
                    sqb.setTables("identities");
                    if (segments.size() > 1) {
                        sqb.appendWhere("identities.identity_id=" + DatabaseUtils.sqlEscapeString(segments.get(1)));
                    }
                    querySortOrder = "name";
                    break;

                case 22006:
                    sqb.appendWhere("messages.message_thread_id=" + DatabaseUtils.sqlEscapeString(segments.get(1)));
                    sqb.setTables("messages");
                    querySortOrder = "message_id";
                    break;

                case 22007:
                    sqb.setTables("outbound_messages");
                    // The default sort by `sent_at` applies only when the caller gave no sort.
                    if (sortOrder == null) {
                        querySortOrder = "sent_at";
                    }
                    break;

                case 22008:
                    sqb.setTables("outbound_message_attachments");
                    sqb.appendWhere("outbound_message_attachments.outbound_message_id="
                            + DatabaseUtils.sqlEscapeString(segments.get(1)));
                    querySortOrder = "ordering";
                    break;

                case 22009:
                    sqb.setTables("outbound_thread_contacts");
                    sqb.appendWhere("outbound_thread_contacts.outbound_thread_id="
                            + DatabaseUtils.sqlEscapeString(segments.get(1)));
                    break;

                // Selects one message by the thread id in segment 1 and the message id in segment
                // 3.
                case 22011:
                    sqb.appendWhere("messages.message_thread_id=" + DatabaseUtils.sqlEscapeString(segments.get(1))
                            + " and messages.message_id=" + DatabaseUtils.sqlEscapeString(segments.get(3)));
                    sqb.setTables("messages");
                    querySortOrder = "message_id";
                    break;

                case 22013:
                    sqb.appendWhere("outbound_messages.outbound_message_thread_id="
                            + DatabaseUtils.sqlEscapeString(segments.get(1)));
                    sqb.setTables("outbound_messages");
                    querySortOrder = "id";
                    break;

                case 22014:
                    sqb.setTables("outbound_message_threads");
                    break;

                case 22016:
                    sqb.setTables("user_profile");
                    break;

                case 22017:
                    sqb.setTables("shared_notes");
                    break;

                // The joined identities supply sender details for each thread change, ordered by
                // `id`.
                case 22018:
                    sqb.appendWhere("message_thread_changes.message_thread_id="
                            + DatabaseUtils.sqlEscapeString(segments.get(1)));
                    sqb.setTables("message_thread_changes LEFT JOIN identities ON message_thread_changes.identity_id=identities.identity_id");
                    querySortOrder = "id";
                    break;

                case 22019:
                    sqb.setTables("message_thread_changes");
                    break;

                case 22020:
                    sqb.setTables("outbound_message_thread_changes");
                    break;

                case 23000:
                    sqb.setTables("task");
                    break;

                case 23001:
                    sqb.setTables("task_note");
                    break;

                case 23003:
                    sqb.setTables("task_rule");
                    break;

                case 27000:
                    sqb.setTables("everpen_data");
                    break;

                case 27001:
                    sqb.setTables("everpen_notebook");
                    break;

                case 27002:
                    sqb.setTables("everpen_notebook_page");
                    break;

                case 27003:
                    sqb.setTables("everpen_dots");
                    break;

                // The last path segment is lowercased before the suggestion lookup.
                case 100000:
                    return syncHelper.queryShortcutSuggestions(uri.getLastPathSegment().toLowerCase(), db);

                case 220010:
                    sqb.setTables("outbound_messages");
                    sqb.appendWhere("outbound_messages.id=" + DatabaseUtils.sqlEscapeString(segments.get(1)));
                    break;

                case 1009:
                    // The guid in path segment 1 is looked up as a personal note.
                    return queryBitmapCursor(context, segments.get(1), false, account);

                case 1010:
                    sqb.appendWhere("note_guid=" + DatabaseUtils.sqlEscapeString(segments.get(1)));
                    sqb.setTables("resources");
                    break;

                // When the URI has more than two segments, resources are filtered by the note guid
                // in segment 1 and the hash in segment 3. The hash is compared as lowercase hex,
                // so segment 3 must be lowercase hex.
                case 1011: {
                    mapFileColumns(projection, false);
                    final List<String> segs = uri.getPathSegments();
                    if (segs != null && segs.size() > 2) {
                        sqb.appendWhere("note_guid=" + DatabaseUtils.sqlEscapeString(segs.get(1))
                                + " AND lower(hex(hash)) = " + DatabaseUtils.sqlEscapeString(segs.get(3)));
                    }
                    sqb.setTables("resources");
                    break;
                }

                case 1012:
                    sqb.setTables("notes");
                    break;

                // A single personal note by the guid in path segment 1, rewritten through the note
                // projection.
                case 1013:
                    sqb.setTables("notes");
                    sqb.appendWhere("notes.guid=" + DatabaseUtils.sqlEscapeString(segments.get(1)));
                    useNoteProjection = true;
                    break;

                case 1014:
                    return queryThumbnail(db, uri, projection, selection, selectionArgs, false);

                // Same construction as the notes case, but over the resources join, one row per
                // resource.
                case 1015: {
                    String columns;
                    if (projection != null && projection.length > 0) {
                        StringBuilder sb = new StringBuilder();
                        boolean first = true;
                        for (String column : projection) {
                            if (!first) {
                                sb.append(", ");
                            } else {
                                first = false;
                            }
                            sb.append(column);
                        }
                        columns = sb.toString();
                    } else {
                        columns = "*";
                    }
                    String sql;
                    if (selection != null) {
                        sql = String.format(NOTES_RESOURCES_QUERY_FORMAT, columns) + " AND " + selection;
                    } else {
                        sql = String.format(NOTES_RESOURCES_QUERY_FORMAT, columns);
                    }
                    if (limit != null) {
                        sql = sql + " LIMIT " + limit;
                    }
                    return db.rawQuery(offset != null ? sql + " OFFSET " + offset : sql, selectionArgs);
                }

                // Inactive personal notes only.
                case 1016:
                    sqb.setTables("notes");
                    sqb.appendWhere("is_active=0");
                    useNoteProjection = true;
                    break;

                case 1017:
                    sqb.setTables("note_attribs_map_data");
                    break;

                // Distinct places of notes with a city or a country, using the builder's
                // not-null-not-empty condition.
                case 1018:
                    return db.rawQuery("SELECT DISTINCT city, state, country FROM notes WHERE (("
                            + filterBuilder.notNullNotEmpty("city") + ") OR ("
                            + filterBuilder.notNullNotEmpty("country") + "))", null);

                // One row per city/state/country with its note count, plus a correlated subquery
                // counting active notes in the same country, compared case-insensitively.
                // `sortOrder` is concatenated as given.
                case 1019:
                    return db.rawQuery("SELECT city, state, country,  COUNT(*) AS \"note_count\", "
                            + "(SELECT COUNT(*) FROM notes AS nt_sub WHERE nt_root.country = nt_sub.country COLLATE NOCASE AND nt_sub.is_active='1')"
                            + " AS \"country_note_count\" FROM notes AS nt_root WHERE (("
                            + filterBuilder.notNullNotEmpty("city") + ") AND ("
                            + filterBuilder.notNullNotEmpty("country") + ") AND (is_active='1')) GROUP BY country, state, city"
                            + " ORDER BY " + sortOrder, null);

                // Counts distinct places among active, non-deleted notes that have both a city and
                // a country.
                case 1020:
                    return db.rawQuery("SELECT COUNT(1) as \"place_count\" FROM (SELECT DISTINCT city, state, country FROM notes AS nt_root WHERE ((deleted = 0) AND (is_active = 1) AND("
                            + filterBuilder.notNullNotEmpty("city") + ") AND ("
                            + filterBuilder.notNullNotEmpty("country") + ")))", null);

                // Counts active personal notes. Any selection is appended but no arguments are
                // bound, so it must carry its own literals.
                case 1021:
                    return db.rawQuery(!TextUtils.isEmpty(selection)
                            ? "SELECT COUNT(1) as \"note_count\" FROM notes WHERE is_active=1" + " AND " + selection
                            : "SELECT COUNT(1) as \"note_count\" FROM notes WHERE is_active=1", null);

                case 10000:
                    LOG.debug("Inside SEARCH_SUGGESTIONS..");
                    // A stack or notebook segment equal to "XYZ", in any case, is passed as null,
                    // so a URI can fill a slot without naming one.
                    if (segments.size() > 3) {
                        final String stackName = segments.get(2);
                        final String notebookName = segments.get(3);
                        return syncHelper.querySearchSuggestions(segments.get(1),
                                stackName.equalsIgnoreCase("XYZ") ? null : stackName,
                                notebookName.equalsIgnoreCase("XYZ") ? null : notebookName, false, db);
                    }
                    if (segments.size() > 1) {
                        return syncHelper.querySearchSuggestions(segments.get(1), null, null, false, db);
                    }
                    return syncHelper.querySearchSuggestions(null, null, null, false, db);

                case 10001:
                    sqb.setTables("search_history");
                    break;

                case 10002:
                    sqb.setTables("search_definitions");
                    break;

                case 10003:
                    sqb.setTables("search_results");
                    break;

                case 10005:
                    // The notebook in segment 2 is optional; without it null is passed.
                    if (segments.size() > 2) {
                        return syncHelper.queryLinkedSuggestions(segments.get(1), segments.get(2), db);
                    }
                    return syncHelper.queryLinkedSuggestions(segments.get(1), null, db);

                case 10006:
                    return syncHelper.queryRecentSearches(db, false);

                case 10007:
                    return syncHelper.querySavedSearchesWhere(db, selection, selectionArgs);

                case 10008:
                    // Fewer than three segments produce no cursor and return null.
                    if (segments.size() > 2) {
                        return syncHelper.queryNotebookSuggestions(segments.get(1), segments.get(2), db);
                    }
                    return null;

                case 10009:
                    return segments.size() > 2
                            ? syncHelper.queryBusinessNotebookSuggestions(segments.get(1), segments.get(2), db) : null;

                case 10010:
                    // Same "XYZ" rule as the search suggestions, except the notebook name and a
                    // lone search term are trimmed.
                    if (segments.size() > 3) {
                        final String stack = segments.get(2);
                        final String nb = segments.get(3);
                        return syncHelper.queryAllSuggestions(segments.get(1),
                                stack.equalsIgnoreCase("XYZ") ? null : stack,
                                nb.equalsIgnoreCase("XYZ") ? null : nb.trim(), db);
                    }
                    if (segments.size() > 1) {
                        return syncHelper.queryAllSuggestions(segments.get(1).trim(), null, null, db);
                    }
                    return syncHelper.queryAllSuggestions(null, null, null, db);

                case 10011:
                    return segments.size() > 2
                            ? syncHelper.queryTagSuggestions(segments.get(1), segments.get(2), db) : null;

                case 10012:
                    return segments.size() > 2
                            ? syncHelper.queryBusinessTagSuggestions(segments.get(1), segments.get(2), db) : null;

                case 10013:
                    // With three or fewer segments, every argument is null, even if a search term
                    // is present.
                    if (segments.size() > 3) {
                        final String searchQuery = segments.get(1).trim();
                        final String stack = segments.get(2);
                        final String nb = segments.get(3);
                        return syncHelper.queryBusinessSuggestions(searchQuery,
                                stack.equalsIgnoreCase("XYZ") ? null : stack,
                                nb.equalsIgnoreCase("XYZ") ? null : nb.trim(), db);
                    }
                    return syncHelper.queryBusinessSuggestions(null, null, null, db);

                case 10014:
                    return syncHelper.querySavedSearches(db);

                case 10015:
                    return syncHelper.queryRecentSearches(db, true);

                // Active linked notes of the linked notebook in path segment 1.
                case 13003:
                    sqb.appendWhere("linked_notes.linked_notebook_guid=" + DatabaseUtils.sqlEscapeString(segments.get(1)));
                    sqb.appendWhere(" AND linked_notes.is_active='1'");
                    sqb.setTables("linked_notes");
                    useNoteProjection = true;
                    linked = true;
                    break;

                // Adds the guid condition and falls into the next case, giving
                // `linked_notes.guid='…' AND linked_notes.is_active=1`.
                case 13006:
                    sqb.appendWhere("linked_notes.guid=" + DatabaseUtils.sqlEscapeString(segments.get(1)) + " AND ");
                    // fall through
                case 13005:
                    sqb.appendWhere("linked_notes.is_active=1");
                    sqb.setTables("linked_notes");
                    useNoteProjection = true;
                    linked = true;
                    break;

                case 13015:
                    return queryBitmapCursor(context, segments.get(1), true, account);

                case 13016:
                    sqb.appendWhere("note_guid=" + DatabaseUtils.sqlEscapeString(segments.get(1)));
                    sqb.setTables("linked_resources");
                    break;

                // Linked counterpart of the resource-by-hash lookup, with the same segment and
                // lowercase-hex rules.
                case 13017: {
                    mapFileColumns(projection, true);
                    final List<String> segs = uri.getPathSegments();
                    if (segs != null && segs.size() > 2) {
                        sqb.appendWhere("note_guid=" + DatabaseUtils.sqlEscapeString(segs.get(1))
                                + " AND lower(hex(hash)) = " + DatabaseUtils.sqlEscapeString(segs.get(3)));
                    }
                    sqb.setTables("linked_resources");
                    break;
                }

                case 13018:
                    sqb.setTables("linked_tags_table");
                    break;

                case 13019:
                    sqb.appendWhere("guid=" + DatabaseUtils.sqlEscapeString(segments.get(1)));
                    sqb.setTables("linked_tags_table");
                    break;

                // Inactive linked notes only.
                case 13020:
                    sqb.setTables("linked_notes");
                    sqb.appendWhere("is_active=0");
                    useNoteProjection = true;
                    linked = true;
                    break;

                case 13021:
                    return queryThumbnail(db, uri, projection, selection, selectionArgs, true);

                // Same construction as the linked-notes case, but over linked resources, one row
                // per resource.
                case 13022: {
                    String columns;
                    if (projection != null && projection.length > 0) {
                        StringBuilder sb = new StringBuilder();
                        boolean first = true;
                        for (String column : projection) {
                            if (!first) {
                                sb.append(", ");
                            } else {
                                first = false;
                            }
                            sb.append(column);
                        }
                        columns = sb.toString();
                    } else {
                        columns = "*";
                    }
                    String sql;
                    if (selection != null) {
                        sql = String.format(LINKED_NOTES_RESOURCES_QUERY_FORMAT, columns) + " AND " + selection;
                    } else {
                        sql = String.format(LINKED_NOTES_RESOURCES_QUERY_FORMAT, columns);
                    }
                    if (limit != null) {
                        sql = sql + " LIMIT " + limit;
                    }
                    return db.rawQuery(offset != null ? sql + " OFFSET " + offset : sql, selectionArgs);
                }

                case 13023:
                    sqb.setTables("linked_note_attribs_map_data");
                    break;

                case 13024:
                    return db.rawQuery("SELECT COUNT(1) as \"notebook_count\" FROM remote_notebooks", null);

                // The resource guid from path segment 1 is first mapped through `getUpdatedGuid`.
                // The case then falls into the resource listing, which maps the file columns.
                case 14001:
                case 14003:
                    sqb.appendWhere("guid=" + DatabaseUtils.sqlEscapeString(String.valueOf(
                            EvernoteService.getUpdatedGuid(account, segments.get(1), 0))));
                    // fall through
                case 14000:
                    mapFileColumns(projection, true);
                    sqb.setTables("linked_resources");
                    break;

                case 14002:
                    return queryBitmapCursor(context, segments.get(1), true, account);

                // Tags of the linked note in path segment 1.
                case 16001:
                    sqb.appendWhere(QueryHelper.linkedNoteTagsClause(segments.get(1)));
                    sqb.setTables("linked_tags_table");
                    break;

                // Active linked notes carrying the linked tag in path segment 1.
                case 16002:
                    sqb.appendWhere(QueryHelper.linkedTagNotesClause(segments.get(1)));
                    sqb.appendWhere(" AND linked_notes.is_active='1'");
                    sqb.setTables("linked_notes");
                    useNoteProjection = true;
                    linked = true;
                    break;

                // Records the trimmed term per linked notebook in `linked_search_history` with
                // `replace`. `blockingGet` then waits on the search's `Single`, so this call
                // blocks until the search finishes.
                case 16003: {
                    final String linkedNotebookGuid = segments.get(1);
                    final String searchTerm = segments.get(2).trim();
                    final ContentValues cv = new ContentValues();
                    cv.put("query", searchTerm);
                    cv.put("updated", System.currentTimeMillis());
                    cv.put("linked_notebook_guid", linkedNotebookGuid);
                    db.replace("linked_search_history", null, cv);
                    return syncHelper.searchLinkedNotebook(context, searchTerm, projection, selection,
                            selectionArgs, sortOrder, groupBy, limit, linkedNotebookGuid, db).blockingGet();
                }

                // Storage totals for the one personal notebook in path segment 2, bound to both
                // halves. Caller parameters are rejected.
                case 16004: {
                    if (selection != null || selectionArgs != null || projection != null) {
                        throw new IllegalArgumentException(
                                "Do not specify sortOrder, selection, selectionArgs, or projection with this query");
                    }
                    final String guid = segments.get(2);
                    return db.rawQuery("SELECT sum(total_size) AS total_size, sum(size) AS size, notebook_guid AS guid FROM (SELECT sum(content_length) AS total_size, sum(CASE WHEN cached=1 THEN content_length ELSE 0 END) AS size, notebook_guid FROM notes WHERE is_active=1 AND notebook_guid=? GROUP BY notebook_guid UNION ALL SELECT sum(length) AS total_size, sum(CASE WHEN resources.cached=1 THEN length ELSE 0 END) AS size, notebook_guid FROM notes INNER JOIN resources ON resources.note_guid=notes.guid WHERE notes.is_active=1 AND notebook_guid=? GROUP BY notebook_guid) a1 GROUP BY notebook_guid",
                            new String[]{guid, guid});
                }

                // Linked counterpart of the personal notebook storage query, for the notebook in
                // path segment 2.
                case 16005: {
                    if (selection != null || selectionArgs != null || projection != null) {
                        throw new IllegalArgumentException(
                                "Do not specify sortOrder, selection, selectionArgs, or projection with this query");
                    }
                    final String guid = segments.get(2);
                    return db.rawQuery("SELECT sum(total_size) AS total_size, sum(size) AS size, linked_notebook_guid AS guid FROM (SELECT sum(content_length) AS total_size, sum(CASE WHEN cached=1 THEN content_length ELSE 0 END) AS size, linked_notebook_guid FROM linked_notes WHERE is_active=1 AND linked_notebook_guid=? GROUP BY linked_notebook_guid UNION ALL SELECT sum(length) AS total_size, sum(CASE WHEN linked_resources.cached=1 THEN length ELSE 0 END) AS size, linked_notes.linked_notebook_guid FROM linked_notes INNER JOIN linked_resources ON linked_resources.note_guid=linked_notes.guid AND linked_resources.linked_notebook_guid=linked_notes.linked_notebook_guid WHERE linked_notes.is_active=1 AND linked_notes.linked_notebook_guid=? GROUP BY linked_notes.linked_notebook_guid) a1 GROUP BY linked_notebook_guid",
                            new String[]{guid, guid});
                }

                case 200:
                    return queryLastViewedCursor();

                // One code lists personal recent notes, one business linked notes, and one
                // personal notes with the account filter. The viewed notes come first in viewing
                // order, followed by the other active notes by update time. With nothing viewed,
                // only the update-ordered list is built.
                case 201:
                case 202:
                case 203: {
                    final boolean businessOnly = match == 202;
                    final boolean restrictToAccount = match == 203;
                    if (selection != null || selectionArgs != null) {
                        throw new IllegalArgumentException(
                                "Do not specify sortOrder, selection, selectionArgs with this query");
                    }
                    List<String> guids;
                    if (businessOnly) {
                        // This list is already limited to the user's business, so the first half
                        // of the union below needs no business clause.
                        guids = loadBusinessLinkedNoteGuids(user);
                    } else {
                        List<Pair<String, String>> lastViewed = loadLastViewedNotes(account, true, restrictToAccount);
                        ArrayList<String> noteGuids = new ArrayList<>();
                        if (lastViewed != null) {
                            for (Pair<String, String> pair : lastViewed) {
                                noteGuids.add(pair.second);
                            }
                        }
                        guids = noteGuids;
                    }
                    final int size = guids.size();
                    StringBuilder columns = new StringBuilder();
                    StringBuilder linkedColumns = new StringBuilder();
                    if (projection == null) {
                        columns.append("*");
                        linkedColumns.append("*");
                    } else {
                        // For business queries the column list is also built qualified with
                        // `linked_notes.`, because the joined `remote_notebooks` table shares
                        // column names.
                        for (int i = 0; i < projection.length; i++) {
                            if (businessOnly) {
                                linkedColumns.append("linked_notes.");
                                linkedColumns.append(projection[i]);
                            }
                            columns.append(projection[i]);
                            if (i < projection.length - 1) {
                                columns.append(",");
                                if (businessOnly) {
                                    linkedColumns.append(",");
                                }
                            }
                        }
                    }
                    final String table = businessOnly
                            ? "linked_notes JOIN remote_notebooks ON linked_notes.linked_notebook_guid=remote_notebooks.guid"
                            : "notes";
                    // Built for every code, though only business queries append it.
                    final String businessClause = "remote_notebooks.business_id=" + user.getBusinessId();
                    final String columnList = columns.toString();
                    StringBuilder sql = new StringBuilder();
                    if (size == 0) {
                        sql.append("SELECT ");
                        sql.append(businessOnly ? linkedColumns.toString() : columnList);
                        sql.append(" FROM ");
                        sql.append(table);
                        sql.append(" WHERE is_active=1");
                        if (businessOnly) {
                            sql.append(" AND ");
                            sql.append(businessClause);
                        }
                        if (restrictToAccount) {
                            sql.append(" AND ");
                            // `String.format` on the filter text `1`, which has no format
                            // specifier, ignores the user id and yields `1`.
                            sql.append(String.format(accountFilterFormat,
                                    Global.accountManager().getAccount().getUserId()));
                        }
                        sql.append(" ORDER BY updated DESC");
                        // With nothing viewed, only the account-restricted code applies the limit.
                        // A limit that is not numeric is logged and skipped.
                        if (restrictToAccount) {
                            try {
                                if (!TextUtils.isEmpty(limit) && Integer.parseInt(limit) > 0) {
                                    sql.append(" LIMIT ");
                                    sql.append(limit);
                                }
                            } catch (Exception e) {
                                LOG.logError("query - RECENTLY_VIEWED_PERSONAL_NOTES - exception thrown excludeNotOwnedCospaceNotes : ", e);
                            }
                        }
                    } else {
                        // the viewed notes come first in viewing order, followed by the rest by update time
                        columns.append(", CASE ");
                        int i = 0;
                        // `i` is incremented before it is appended, so ranks start at 1. Example:
                        // guids `g1,g2` add `, CASE WHEN (guid='g1') THEN 1 WHEN (guid='g2') THEN
                        // 2 END AS notesOrder`.
                        while (i < size) {
                            columns.append("WHEN (guid='");
                            columns.append(guids.get(i));
                            columns.append("') THEN ");
                            i++;
                            columns.append(i);
                            columns.append(" ");
                        }
                        columns.append("END AS notesOrder");
                        final String orderedColumns = columns.toString();
                        // The builder is reused for the quoted guid list, for example `'g1','g2'`,
                        // used by both IN and NOT IN.
                        columns.setLength(0);
                        for (int j = 0; j < size; j++) {
                            columns.append("'");
                            columns.append(guids.get(j));
                            columns.append("'");
                            if (j < size - 1) {
                                columns.append(",");
                            }
                        }
                        final String guidList = columns.toString();
                        // The outer `SELECT columnList` keeps only the requested columns, which
                        // drops the helper rank column from the result.
                        sql.append("SELECT ");
                        sql.append(columnList);
                        sql.append(" FROM ( SELECT ");
                        sql.append(orderedColumns);
                        sql.append(" FROM ");
                        sql.append(businessOnly ? "linked_notes" : table);
                        sql.append(" WHERE guid IN (");
                        sql.append(guidList);
                        sql.append(") AND is_active=1");
                        // The second half selects the remaining active notes. Its inner select
                        // adds `updated AS somecol` and sorts by `updated` inside the subquery.
                        sql.append(" ORDER BY notesOrder) UNION ALL SELECT ");
                        sql.append(columnList);
                        sql.append(" FROM ( SELECT ");
                        sql.append(businessOnly ? linkedColumns.toString() : columnList);
                        sql.append(",updated AS somecol FROM ");
                        sql.append(table);
                        sql.append(" WHERE ");
                        sql.append(businessOnly ? "linked_notes.guid" : "guid");
                        sql.append(" NOT IN (");
                        sql.append(guidList);
                        sql.append(") AND is_active=1");
                        if (businessOnly) {
                            sql.append(" AND ");
                            sql.append(businessClause);
                        }
                        if (restrictToAccount) {
                            sql.append(" AND ");
                            sql.append(String.format(accountFilterFormat,
                                    Global.accountManager().getAccount().getUserId()));
                        }
                        sql.append(" ORDER BY updated DESC)");
                        try {
                            // The limit applies to the combined rows. A value that does not parse
                            // as a positive integer is logged, and no limit is added.
                            if (!TextUtils.isEmpty(limit) && Integer.parseInt(limit) > 0) {
                                sql.append(" LIMIT ");
                                sql.append(limit);
                            }
                        } catch (Exception e) {
                            LOG.logError("query - RECENTLY_VIEWED_PERSONAL_NOTES - exception thrown: ", e);
                        }
                    }
                    return db.rawQuery(sql.toString(), null);
                }

                // Active notes without restrictions; `restrictionFilter` is appended after an
                // explicit ` AND `.
                case 1000:
                    sqb.appendWhere("notes.is_active=1");
                    sqb.appendWhere(" AND " + QueryHelper.restrictionFilter);
                    sqb.setTables("notes");
                    useNoteProjection = true;
                    break;

                // A single active personal note by the guid in path segment 1.
                case 1001:
                    sqb.appendWhere("notes.guid=" + DatabaseUtils.sqlEscapeString(segments.get(1)) + " AND ");
                    sqb.appendWhere("notes.is_active=1");
                    sqb.setTables("notes");
                    useNoteProjection = true;
                    break;

                // Tags attached to the personal note in path segment 1.
                case 1002:
                    sqb.appendWhere(QueryHelper.noteTagsClause(segments.get(1)));
                    sqb.setTables("tags_table");
                    break;

                case 1023:
                    return queryFilterCursor(uri, projection, selection, selectionArgs, false);

                // The same guid is passed twice to the related-notes search.
                case 1024: {
                    final String guid = segments.get(1);
                    return RelatedNotesSearch.getRelatedNotes(context, guid, guid, projection, selection, selectionArgs,
                            sortOrder, db, account);
                }

                // The two related-notes arguments come from path segments 1 and 2.
                case 1025: {
                    final List<String> segs = uri.getPathSegments();
                    return RelatedNotesSearch.getRelatedNotes(context, segs.get(1), segs.get(2), projection, selection,
                            selectionArgs, sortOrder, db, account);
                }

                case 1026:
                    return queryAllAccountNotes(db, projection, selection, selectionArgs, sortOrder, limit, offset);

                // Path segment 2 names a content class, which is added to the selection as an
                // escaped literal. Regular-note classes re-enter `query` with the all-notes URI so
                // they take that case's path. Other classes use the personal-and-linked union.
                case 1027: {
                    final String contentClassName = segments.get(2);
                    final String selectionClause = "content_class=" + DatabaseUtils.sqlEscapeString(contentClassName);
                    final String updatedSelection = selection != null ?
                            selection + " AND " + selectionClause
                            : selectionClause;
                    if (ContentClasses.fromValue(contentClassName).isRegularNote()) {
                        return query(ProviderUris.Notes.allNotesUri,
                                projection,
                                updatedSelection,
                                selectionArgs,
                                sortOrder);
                    }
                    return queryAllAccountNotes(db, projection, updatedSelection,
                            selectionArgs, sortOrder, limit, offset);
                }

                case 1028:
                    // DISTINCT query on personal notes with the caller's parameters and the URI
                    // limit.
                    return db.query(true, "notes", projection, selection, selectionArgs, null, null, sortOrder, limit);

                case 1029:
                    // DISTINCT query on linked notes joined to their remote notebooks, with the
                    // arguments bound.
                    return db.rawQuery(SQLiteQueryBuilder.buildQueryString(true,
                            "linked_notes left join remote_notebooks ON linked_notes.linked_notebook_guid=remote_notebooks.guid",
                            projection, selection, null, null, sortOrder, limit), selectionArgs);

                // The restriction condition is written both literally and through
                // `restrictionFilter`.
                case 1030:
                    sqb.appendWhere("notes.is_active=1 AND ");
                    sqb.appendWhere("notes.note_restrictions=0 ");
                    sqb.appendWhere(" AND " + QueryHelper.restrictionFilter);
                    sqb.setTables("notes");
                    useNoteProjection = true;
                    break;

                case 1031:
                    // The guid is in path segment 2. The open parenthesis here is closed by the
                    // next fragment, giving `(notes.is_active=0 OR 0)`, so only inactive notes
                    // match.
                    sqb.appendWhere("notes.guid=" + DatabaseUtils.sqlEscapeString(segments.get(2)) + " AND ");
                    sqb.appendWhere("(notes.is_active=0");
                    sqb.appendWhere(" OR " + QueryHelper.sharedNotesFilter + ")");
                    sqb.setTables("notes");
                    useNoteProjection = true;
                    break;

                case 2000:
                    sqb.setTables("notebooks");
                    break;

                case 2001:
                    sqb.appendWhere("guid=" + DatabaseUtils.sqlEscapeString(segments.get(1)));
                    sqb.setTables("notebooks");
                    break;

                // Non-deleted notebooks with counts of active notes; notebooks without notes
                // report 0. Caller parameters are rejected, and `sortOrder` is concatenated as
                // given.
                case 2002:
                    if (selection != null || selectionArgs != null || projection != null) {
                        throw new IllegalArgumentException(
                                "Do not specify sortOrder, selection, selectionArgs, or projection with this query");
                    }
                    return db.rawQuery("SELECT notebooks.name AS \"name\", notebooks.guid AS \"guid\",  SUM(CASE is_active WHEN '1' THEN 1 ELSE 0 END) AS \"note_count\", notebooks.stack AS \"stack\", notebooks.offline AS \"offline\", notebooks.published AS \"published\", notebooks.shared_notebook_ids AS \"shared_notebook_ids\",notebooks.dirty AS \"dirty\",notebooks.deleted AS \"deleted\" FROM notebooks LEFT JOIN notes ON notebooks.guid = notes.notebook_guid WHERE notebooks.deleted = 0 GROUP BY notebooks.guid ORDER BY "
                            + sortOrder, null);

                // Active, unrestricted notes of the notebook in path segment 1.
                case 2003:
                    sqb.appendWhere("notes.notebook_guid=" + DatabaseUtils.sqlEscapeString(segments.get(1)));
                    sqb.appendWhere(" AND notes.is_active='1'");
                    sqb.appendWhere(" AND notes.note_restrictions=0");
                    sqb.setTables("notes");
                    useNoteProjection = true;
                    break;

                // Storage totals for every personal notebook, built the same way as the
                // single-notebook version.
                case 2004:
                    if (selection != null || selectionArgs != null || projection != null) {
                        throw new IllegalArgumentException(
                                "Do not specify sortOrder, selection, selectionArgs, or projection with this query");
                    }
                    return db.rawQuery("SELECT sum(total_size) AS total_size, sum(size) AS size, notebook_guid AS guid FROM (SELECT sum(content_length) AS total_size, sum(CASE WHEN cached=1 THEN content_length ELSE 0 END) AS size, notebook_guid FROM notes WHERE is_active=1 GROUP BY notebook_guid UNION ALL SELECT sum(length) AS total_size, sum(CASE WHEN resources.cached=1 THEN length ELSE 0 END) AS size, notebook_guid FROM notes INNER JOIN resources ON resources.note_guid=notes.guid WHERE notes.is_active=1 GROUP BY notebook_guid) a1 GROUP BY notebook_guid",
                            null);

                case 2005:
                    return db.rawQuery("SELECT COUNT(1) as \"notebook_count\" FROM notebooks WHERE deleted= 0", null);

                case 2006:
                    // Picks the three notebooks whose latest note update is newest. SQLite takes
                    // the bare `updated` from the row holding the MAX.
                    return db.rawQuery("SELECT notebook_guid, MAX(updated) FROM notes GROUP BY notebook_guid ORDER BY updated DESC LIMIT 3",
                            null);

                // Linked notebooks last edited by the user, with `last_editor_id` bound to
                // `getAccountType`. Business users exclude their own business, and other users
                // keep notebooks with no business. Returns the top three by update time.
                case 2007:
                    return db.rawQuery("SELECT remote_notebooks.guid, MAX(updated) FROM linked_notes JOIN remote_notebooks ON remote_notebooks.notebook_guid=linked_notes.notebook_guid WHERE last_editor_id= ? AND ("
                                    + (user.isBusinessUser()
                                    ? "business_id IS NULL" + " OR business_id != " + user.getBusinessId()
                                    : "business_id IS NULL")
                                    + ") GROUP BY remote_notebooks.guid ORDER BY updated DESC LIMIT 3",
                            new String[]{"" + user.getAccountType()});

                // The same lookup limited to the user's own business.
                case 2008:
                    return db.rawQuery("SELECT remote_notebooks.guid, MAX(updated) FROM linked_notes JOIN remote_notebooks ON remote_notebooks.notebook_guid=linked_notes.notebook_guid WHERE last_editor_id= ? AND business_id= ? GROUP BY remote_notebooks.guid ORDER BY updated DESC LIMIT 3",
                            new String[]{"" + user.getAccountType(), "" + user.getBusinessId()});

                case 3000:
                    sqb.setTables("tags_table");
                    break;

                case 3001:
                    sqb.appendWhere("guid=" + DatabaseUtils.sqlEscapeString(segments.get(1)));
                    sqb.setTables("tags_table");
                    break;

                // Tags with counts of active notes. Any selection becomes the WHERE clause without
                // bound arguments, and `sortOrder` is concatenated as given.
                case 3002:
                    if (selectionArgs != null || projection != null) {
                        throw new IllegalArgumentException(
                                "do not specify selectionArgs, or projection with this query");
                    }
                    return db.rawQuery("SELECT name, tags_table.guid AS \"guid\", parent_guid,  SUM(CASE is_active WHEN '1' THEN 1 ELSE 0 END) AS \"note_count\"  FROM tags_table LEFT JOIN note_tag ON tag_guid=tags_table.guid LEFT JOIN notes ON notes.guid=note_guid"
                            + (selection != null && !TextUtils.isEmpty(selection) ? " WHERE " + selection : "")
                            + " GROUP BY tags_table.guid"
                            + " ORDER BY " + sortOrder, null);

                // Active notes with the tag in path segment 1. The account filter formats to `1`,
                // which keeps every row.
                case 3003:
                    sqb.appendWhere(QueryHelper.notesWithTagClause(segments.get(1)));
                    sqb.appendWhere(" AND notes.is_active='1'");
                    sqb.appendWhere(" AND " + String.format(accountFilterFormat,
                            Global.accountManager().getAccount().getUserId()));
                    sqb.setTables("notes");
                    useNoteProjection = true;
                    break;

                case 3004:
                    sqb.appendWhere("is_active='1'");
                    sqb.setTables("notes");
                    useNoteProjection = true;
                    break;

                case 3005:
                    return db.rawQuery("SELECT COUNT(1) as \"tag_count\" FROM tags_table", null);

                case 3006:
                    sqb.appendWhere("is_active='1'");
                    sqb.setTables("linked_notes");
                    useNoteProjection = true;
                    linked = true;
                    break;

                case 3007:
                    sqb.setTables("smart_tags_table");
                    break;

                // Reminder lists for personal notes or, for the linked code, linked notes. The
                // sort preference decides between a single query grouped by notebook and a merged
                // list of dated then undated reminders. The show-upcoming and show-completed
                // preferences shape the conditions.
                case 3008:
                case 3009: {
                    if (sortOrder != null && selection != null || selectionArgs != null) {
                        throw new IllegalArgumentException(
                                "Do not specify sortOrder, selection, selectionArgs with this query");
                    }
                    final boolean isLinked = match == 3009;
                    final SharedPreferences prefs = AppPreferences.getPreferences(context);
                    final NoteListCache.SortOrder byNotebook = NoteListCache.SortOrder.BY_REMINDER_NOTEBOOK;
                    final NoteListCache.SortOrder sortOption = NoteListCache.SortOrder.load("NoteListFragmentREMINDER",
                            byNotebook);
                    final boolean showUpcoming = prefs.getBoolean("NoteListFragmentSHOW_UPCOMING_REMINDERS", true);
                    final boolean showCompleted = prefs.getBoolean("NoteListFragmentSHOW_COMPLETED_REMINDERS", true);
                    Calendar calendar = Calendar.getInstance();
                    // Midnight in the local time zone starts the window: completed reminders are
                    // kept only if they were completed at or after it.
                    calendar.setTime(new Date());
                    calendar.set(Calendar.HOUR_OF_DAY, 0);
                    calendar.set(Calendar.MINUTE, 0);
                    calendar.set(Calendar.SECOND, 0);
                    final long startOfToday = calendar.getTimeInMillis();
                    long endOfToday = 0L;
                    // When upcoming reminders are hidden, due dates are capped at 23:59:59 today.
                    if (!showUpcoming) {
                        calendar.set(Calendar.HOUR_OF_DAY, 23);
                        calendar.set(Calendar.MINUTE, 59);
                        calendar.set(Calendar.SECOND, 59);
                        endOfToday = calendar.getTimeInMillis();
                    }
                    final String isActiveColumn = isLinked ? "linked_notes.is_active" : "notes.is_active";
                    final String completeDateColumn = isLinked ? "linked_notes.task_complete_date" : "notes.task_complete_date";
                    final String taskDateColumn = isLinked ? "linked_notes.task_date" : "notes.task_date";
                    final String restrictionsColumn = isLinked ? "linked_notes.note_restrictions" : "notes.note_restrictions";
                    final String titleColumn = isLinked ? "linked_notes.title" : "notes.title";
                    final String guidColumn = isLinked ? "linked_notes.guid" : "notes.guid";
                    final String notebookNameColumn = isLinked ? "remote_notebooks.share_name" : "notebooks.name";
                    final String dueDateColumn = isLinked ? "linked_notes.task_due_date" : "notes.task_due_date";
                    // Qualified in place with the note table, so the nested `query` calls below
                    // receive already qualified names.
                    prefixColumns(projection, !isLinked ? "notes" : "linked_notes");
                    ArrayList<String> args = new ArrayList<>();
                    // Example: a personal query showing both upcoming and completed builds `WHERE
                    // notes.is_active=1 AND ((notes.task_complete_date IS NULL OR
                    // notes.task_complete_date >= ?) AND notes.task_date IS NOT NULL AND
                    // notes.note_restrictions=?)` with arguments `[startOfToday, "0"]`.
                    if (sortOption == byNotebook) {
                        StringBuilder sql = new StringBuilder();
                        final String tables = isLinked
                                ? "linked_notes JOIN remote_notebooks ON linked_notes.linked_notebook_guid=remote_notebooks.guid"
                                : "notes JOIN notebooks ON notes.notebook_guid=notebooks.guid";
                        StringBuilder columns = new StringBuilder();
                        if (projection == null) {
                            columns.append("*");
                        } else {
                            for (int i = 0; i < projection.length; i++) {
                                columns.append(projection[i]);
                                if (i < projection.length - 1) {
                                    columns.append(",");
                                }
                            }
                        }
                        sql.append("SELECT ");
                        sql.append(columns.toString());
                        sql.append(" FROM ");
                        sql.append(tables);
                        sql.append(" WHERE ").append(isActiveColumn).append("=1 AND ");
                        if (!showCompleted) {
                            sql.append("((").append(completeDateColumn).append(" IS NULL");
                        } else {
                            sql.append("((").append(completeDateColumn).append(" IS NULL OR ").append(completeDateColumn);
                            sql.append(" >= ?");
                            args.add(String.valueOf(startOfToday));
                        }
                        sql.append(") AND ").append(taskDateColumn).append(" IS NOT NULL");
                        // Personal reminders exclude restricted notes; linked reminders are
                        // instead limited to the user's business notebooks.
                        if (!isLinked) {
                            sql.append(" AND ");
                            sql.append(restrictionsColumn);
                            sql.append("=?");
                            args.add(String.valueOf(0));
                        }
                        if (isLinked) {
                            sql.append(" AND ").append("remote_notebooks.business_id").append("=?");
                            args.add(String.valueOf(user.getBusinessId()));
                        }
                        // This branch closes both the due-date group and the outer parenthesis;
                        // the else closes only the outer one.
                        if (!showUpcoming) {
                            sql.append(" AND (").append(dueDateColumn).append(" IS NULL OR ").append(dueDateColumn);
                            sql.append(" <= ? ))");
                            args.add(String.valueOf(endOfToday));
                        } else {
                            sql.append(")");
                        }
                        // GROUP BY note guid collapses duplicates from the notebook join. Rows are
                        // ordered by notebook name, then newest task date, then title, using
                        // Android's LOCALIZED collation.
                        sql.append(" GROUP BY ").append(guidColumn).append(" ORDER BY UPPER(").append(notebookNameColumn);
                        sql.append(") COLLATE LOCALIZED ASC,").append(taskDateColumn).append(" DESC , UPPER (").append(titleColumn);
                        sql.append(") COLLATE LOCALIZED ASC");
                        String[] sqlArgs = new String[args.size()];
                        args.toArray(sqlArgs);
                        return db.rawQuery(sql.toString(), sqlArgs);
                    }
                    // The non-notebook sort runs two nested queries through this same method
                    // against the notes or linked-notes URI and merges them.
                    final Uri notesUri = !isLinked
                            ? ProviderUris.Notes.notesUri
                            : ProviderUris.LinkedNotes.linkedNotesUri;
                    StringBuilder where = new StringBuilder();
                    where.append(dueDateColumn);
                    where.append(" IS NOT NULL AND (");
                    where.append(completeDateColumn);
                    where.append(" IS NULL");
                    // Example: a personal query showing completed but not upcoming builds
                    // `notes.task_due_date IS NOT NULL AND (notes.task_complete_date IS NULL AND
                    // notes.note_restrictions=? OR notes.task_complete_date >= ? ) AND
                    // notes.task_due_date <= ?` with arguments `["0", startOfToday, endOfToday]`.
                    if (!isLinked) {
                        where.append(" AND ");
                        where.append(restrictionsColumn);
                        where.append("=?");
                        args.add(String.valueOf(0));
                    }
                    if (!showCompleted) {
                        where.append(")");
                    } else {
                        where.append(" OR ").append(completeDateColumn).append(" >= ? )");
                        args.add(String.valueOf(startOfToday));
                    }
                    if (!showUpcoming) {
                        where.append(" AND ").append(dueDateColumn).append(" <= ? ");
                        args.add(String.valueOf(endOfToday));
                    }
                    final String dueSelection = where.toString();
                    String[] dueArgs = new String[args.size()];
                    args.toArray(dueArgs);
                    Cursor dueCursor = null;
                    Cursor undatedCursor = null;
                    // If either nested query fails, any cursor already opened is closed and the
                    // error is rethrown wrapped in a `RuntimeException`.
                    try {
                        // reminders with a due date first, then the ones without
                        dueCursor = query(notesUri, projection, dueSelection, dueArgs,
                                dueDateColumn + " ASC , " + taskDateColumn + " DESC, UPPER ("
                                        + titleColumn + ") COLLATE LOCALIZED ASC");
                        where.setLength(0);
                        // The builder and argument list are reset so the undated query starts with
                        // fresh placeholders.
                        args.clear();
                        where.append(dueDateColumn);
                        where.append(" IS NULL AND ");
                        where.append("(");
                        where.append(completeDateColumn);
                        where.append(" IS NULL ");
                        if (!showCompleted) {
                            where.append("");
                        } else {
                            where.append("OR ");
                            where.append(completeDateColumn);
                            where.append(" >= ?");
                            args.add(String.valueOf(startOfToday));
                        }
                        // Undated reminders need no due date, an open or recently completed state,
                        // and a task date.
                        final String undatedSelection = where.append(") AND ")
                                .append(taskDateColumn).append(" IS NOT NULL ")
                                .toString();
                        String[] undatedArgs = new String[args.size()];
                        args.toArray(undatedArgs);
                        undatedCursor = query(notesUri, projection, undatedSelection, undatedArgs,
                                taskDateColumn + " DESC, UPPER (" + titleColumn
                                        + ") COLLATE LOCALIZED ASC");
                        // The merged cursor yields all due-dated rows before the undated ones.
                        return new MergeCursor(new Cursor[]{dueCursor, undatedCursor});
                    } catch (Throwable e) {
                        if (dueCursor != null) {
                            dueCursor.close();
                        }
                        if (undatedCursor != null) {
                            undatedCursor.close();
                        }
                        throw new RuntimeException(e);
                    }
                }

                case 5001:
                case 5005:
                    // The resource guid from path segment 1 is mapped through `getUpdatedGuid`.
                    // The case falls into the resource listing with mapped file columns.
                    sqb.appendWhere("guid=" + DatabaseUtils.sqlEscapeString(String.valueOf(
                            EvernoteService.getUpdatedGuid(account, segments.get(1), 0))));
                    // fall through
                case 5000:
                    mapFileColumns(projection, false);
                    sqb.setTables("resources");
                    break;

                case 5002:
                    // Treats the guid as a linked note when loading the thumbnail.
                    return queryBitmapCursor(context, segments.get(1), true, account);

                case 5006:
                    sqb.setTables("resource_app_data");
                    break;

                case 5007:
                    // Treats the guid as a personal note when loading the thumbnail.
                    return queryBitmapCursor(context, segments.get(1), false, account);

                default:
                    // Any code not handled above is rejected with the full URI in the message.
                    throw new IllegalArgumentException("Unknown URI: " + uri);
            }

            String[] queryProjection = projection;
            // The projection is rewritten only when one was given and a case raised a flag. Both
            // rewriters replace the builder's tables with the joined expression but keep the WHERE
            // fragments already appended.
            if (projection != null) {
                if (useNoteProjection) {
                    queryProjection = QueryHelper.buildNoteProjection(sqb, projection, linked).projection;
                } else if (useNotebookProjection) {
                    queryProjection = QueryHelper.qualifyColumnsAndSetTables(sqb, projection, linked);
                }
            }

            // `buildQuery` wraps the appended fragments in parentheses and ANDs them with the
            // selection. It adds the URI `groupby`, the possibly overridden sort and the limit.
            String sql = sqb.buildQuery(queryProjection, querySelection, groupBy, null, querySortOrder, limit);
            if (offset != null) {
                // The builder has no offset parameter, so the offset is appended after its LIMIT
                // clause.
                sql = sql + " OFFSET " + offset;
            }

            return db.rawQuery(sql, selectionArgs);
        }
    }

	/**
	 * The result of `buildNoteProjection`: the table expression with any notebook, workspace and
	 * snippet joins, and the rewritten projection in the caller's column order.
	 */
	public static class QueryPlan {
		public String tables;
		public String[] projection;
	}
}
