/*
 * Exposes each account's notes database to content resolvers. The query, openFile, insert, update
 * and delete calls first check the caller with enforceAccess, then pick the account from the URI's
 * user id, falling back to the current account. Writes map the URI matcher's code to a table
 * through TABLES. For codes in ITEM_CODES, the last path segment is bound as guid=? ahead of the
 * caller's selection args. Cursors watch, and successful writes notify, the URI as the caller gave
 * it, user prefix included.
 */
package com.evernote.provider;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Binder;
import android.os.ParcelFileDescriptor;
import android.os.Process;
import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.log.AppLogger;
import app.provider.uri.ProviderUriTable;
import com.evernote.android.arch.common.BaseContentProvider;
import com.evernote.client.Account;
import com.evernote.publicinterface.ProviderUris;
import com.evernote.util.Global;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The main content provider, authority com.obnevio.kollector.yinxiangprovider. A URI may name the
 * account as "user/&lt;id&gt;/..."; without it the current account is used. Queries go through
 * the account's QueryHelper, files through its NoteFileHelper; inserts, updates and deletes write
 * the table that the URI's code stands for in the account's database.
 */
public class EvernoteProvider extends BaseContentProvider {
    public static final AppLogger LOGGER = AppLogger.forClass(EvernoteProvider.class);

    /** Limits a linked-note list to notes whose linked notebook the account still has. */
    public static final String NOTE_SELECTION = "remote_notebooks.guid IS NOT NULL";

    /** URIs handed to other apps in a view intent; they may read them once registered. */
    private static final Set<Uri> registeredNoteUris = Collections.synchronizedSet(new HashSet<Uri>());

    /** The table of each code that inserts, updates and deletes write. */
    private static final SparseArray<String> TABLES = new SparseArray<>();

    /** Codes whose second path segment is the guid of one row. */
    private static final Set<Integer> ITEM_CODES = new HashSet<>();

    static {
        // Each code listed here maps to the named table. Because SparseArray.put replaces, a code
        // listed twice would keep its last table. For example, 1001 writes notes and is also an
        // item code, so an update on it touches one note by guid.
        table("notes", 1000, 1012, 1016, 1030, 1001, 1013, 1031);
        table("note_attribs_map_data", 1017);
        table("note_tag", 9000);
        table("snippets_table", 8000);
        table("notebooks", 2000, 2001);
        table("tags_table", 3000, 3001);
        table("smart_tags_table", 3007);
        table("saved_searches", 4000, 4001);
        table("resources", 5000, 5001);
        table("resource_app_data", 5006);
        table("error_log_table", 6000);
        table("search_history", 10001);
        table("search_definitions", 10002);
        table("search_results", 10003);
        table("guid_updates", 11000);
        table("remote_notebooks", 13000, 13028, 13002);
        table("linked_notes", 13005, 13012, 13020, 13006, 13013, 16008);
        table("linked_note_attribs_map_data", 13023);
        table("linked_tags_table", 13018, 13019);
        table("linked_resources", 14000, 14001);
        table("linked_resource_app_data", 14005);
        table("linked_note_tag", 15000);
        table("linked_search_history", 16006);
        table("usn_state", 18000);
        table("sync_errors", 18001);
        table("search_index", 19000);
        table("shortcuts", 21001);
        table("shortcuts_log", 21002);
        table("message_threads", 22000);
        table("messages", 22001);
        table("message_attachments", 22002);
        table("message_thread_participants", 22003);
        table("outbound_thread_contacts", 22004);
        table("identities", 22005);
        table("outbound_messages", 22007);
        table("user_profile", 22016);
        table("shared_notes", 22017);
        table("message_thread_changes", 22019);
        table("outbound_message_thread_changes", 22020);
        table("outbound_message_threads", 22014);
        table("task_note", 23001);
        table("websocket", 23002);
        // Every item code also has a table above. Their URIs end in the row's guid, which itemArgs
        // reads as the last path segment.
        Collections.addAll(ITEM_CODES, 1001, 1013, 1031, 2001, 3001, 4001, 5001, 13002, 13006, 13013, 13019, 14001, 16008);
    }

    private static void table(String table, int... codes) {
        for (int code : codes) {
            TABLES.put(code, table);
        }
    }

    public static void registerNoteUri(Uri uri) {
        registeredNoteUris.add(uri);
    }

    /**
     * The app itself may do anything; another app only what it was granted, or read a note URI
     * that the app registered for it.
     */
    public static void enforceAccess(Context context, Uri uri, String mode) {
        // Calls from the app's own uid skip every check, including calls made outside any binder
        // transaction, where getCallingUid returns the process's own uid.
        if (Binder.getCallingUid() == Process.myUid()) {
            return;
        }
        // Any mode containing "w", such as "w", "rw" or "wt", counts as a write. A registered URI
        // therefore only lets other apps read, and the match needs an equal Uri.
        boolean write = mode.contains("w");
        if (!write && registeredNoteUris.contains(uri)) {
            return;
        }
        // A write mode is checked against the caller's write grant and a read mode against its
        // read grant. A missing grant ends the call with a SecurityException.
        int flags = write ? Intent.FLAG_GRANT_WRITE_URI_PERMISSION : Intent.FLAG_GRANT_READ_URI_PERMISSION;
        if (context.checkCallingUriPermission(uri, flags) != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("No " + mode + " access to " + uri);
        }
    }

    /** A "preference/&lt;key&gt;" URI answered from the current account's settings. */
    @Nullable
    public static Cursor queryPreference(Uri uri) {
        // The user prefix is removed before the account's note provider sees the URI.
        return accountFor(uri).getNoteProvider().query(ProviderUris.stripUserId(uri), null, null, null, null);
    }

    @NonNull
    private static Account accountFor(Uri uri) {
        // -1 stands for a URI without a user segment. An id whose account is not found also falls
        // back to the current account, so user/7/... with no account 7 reads the current account.
        int userId = ProviderUris.getUserId(uri);
        Account account = userId == -1 ? null : Global.accountManager().getAccountById(userId);
        return account != null ? account : Global.accountManager().getAccount();
    }

    @Override
    public Cursor query(@NonNull Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        enforceAccess(getContext(), uri, "r");
        // The note provider receives the full URI, user prefix included. The notification URI is
        // the caller's own, so notifyChange on the same URI in the write methods reaches this
        // cursor.
        Cursor cursor = accountFor(uri).getNoteProvider().query(uri, projection, selection, selectionArgs, sortOrder);
        if (cursor != null) {
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return cursor;
    }

    /** A resource's type is the mime of its row (resources/$ and linkedresources/$); other URIs have none. */
    @Override
    public String getType(@NonNull Uri uri) {
        // Only the two resource item codes have a type, and the matcher runs on the URI without
        // its user prefix.
        int match = ProviderUriTable.uriMatcher.match(ProviderUris.stripUserId(uri));
        if (match != 5001 && match != 14001) {
            return null;
        }
        // Going through query applies the read check, so a caller without read access gets a
        // SecurityException here too. A null cursor is skipped by try-with-resources and yields
        // null.
        try (Cursor cursor = query(uri, new String[]{"mime"}, null, null, null)) {
            return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    @Override
    public ParcelFileDescriptor openFile(@NonNull Uri uri, @NonNull String mode) throws FileNotFoundException {
        enforceAccess(getContext(), uri, mode);
        // The file helper gets the stripped URI and the open mode, and null means it has no file.
        // parseMode turns modes such as "r", "rw" or "wt" into open flags.
        String path = accountFor(uri).getFileHelper().resolveUriPath(ProviderUris.stripUserId(uri), mode);
        if (path == null) {
            throw new FileNotFoundException("No file for " + uri);
        }
        return ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public Uri insert(@NonNull Uri uri, ContentValues values) {
        enforceAccess(getContext(), uri, "w");
        Uri target = ProviderUris.stripUserId(uri);
        // tableFor throws IllegalArgumentException for a code without a table, before any database
        // is opened.
        String table = tableFor(target);
        // The database comes from the unstripped URI, because accountFor needs the user segment.
        long rowId = database(uri).insert(table, null, values);
        if (rowId == -1) {
            // A row with the same key already exists.
            return null;
        }
        notifyChange(uri);
        String guid = values != null ? values.getAsString("guid") : null;
        // Inserting into .../notes with guid "abc" returns .../notes/abc. Without a guid, row id
        // 42 gives .../notes/42.
        return Uri.withAppendedPath(uri, guid != null ? guid : String.valueOf(rowId));
    }

    @Override
    public int update(@NonNull Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        enforceAccess(getContext(), uri, "w");
        Uri target = ProviderUris.stripUserId(uri);
        int match = ProviderUriTable.uriMatcher.match(target);
        SQLiteDatabase db = database(uri);
        int count;
        // The codes 21005 and 21006 move shortcut_order up or down by one for every selected row.
        // The count is set to 1 whatever the number of rows, so a change is always notified.
        if (match == 21005 || match == 21006) {
            // Shifts the order of the selected shortcuts by one place.
            String where = selection != null ? " WHERE " + selection : "";
            db.execSQL("UPDATE shortcuts SET shortcut_order=shortcut_order" + (match == 21005 ? "+1" : "-1") + where,
                    selectionArgs != null ? selectionArgs : new String[0]);
            count = 1;
        } else {
            // itemArgs puts the guid first to match the guid=? that itemWhere puts first. For
            // example, notes/abc with selection "dirty=?" and args ["1"] becomes "guid=? AND
            // (dirty=?)" with ["abc", "1"].
            List<String> args = itemArgs(target, match, selectionArgs);
            count = db.update(tableFor(target), values, itemWhere(match, selection),
                    args == null ? null : args.toArray(new String[0]));
        }
        // Listeners are told only when at least one row changed.
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }

    @Override
    public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
        enforceAccess(getContext(), uri, "w");
        Uri target = ProviderUris.stripUserId(uri);
        int match = ProviderUriTable.uriMatcher.match(target);
        SQLiteDatabase db = database(uri);
        int count;
        // For 8001, the caller's selection filters linked_notes, not snippets_table, and the
        // snippets of the matching notes' guids are deleted.
        if (match == 8001) {
            // The snippets of the notes in the selected linked notebooks.
            count = db.delete("snippets_table", "note_guid IN (SELECT guid FROM linked_notes"
                    + (selection != null ? " WHERE " + selection : "") + ")", selectionArgs);
        } else {
            List<String> args = itemArgs(target, match, selectionArgs);
            count = db.delete(tableFor(target), itemWhere(match, selection),
                    args == null ? null : args.toArray(new String[0]));
        }
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }

    private static String tableFor(Uri uri) {
        // A URI whose matched code has no entry in TABLES, including one that matches no code, is
        // rejected.
        String table = TABLES.get(ProviderUriTable.uriMatcher.match(uri));
        if (table == null) {
            throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        return table;
    }

    /** The selection, limited to the row that an item URI names. */
    private static String itemWhere(int match, String selection) {
        // The parentheses keep an OR in the caller's selection from reaching rows beyond the named
        // guid.
        if (!ITEM_CODES.contains(match)) {
            return selection;
        }
        return selection == null ? "guid=?" : "guid=? AND (" + selection + ")";
    }

    /**
     * For other codes the args pass through unchanged, with null staying null, since a null
     * argument array binds nothing.
     */
    private static List<String> itemArgs(Uri uri, int match, String[] selectionArgs) {
        if (!ITEM_CODES.contains(match)) {
            return selectionArgs == null ? null : Arrays.asList(selectionArgs);
        }
        List<String> segments = uri.getPathSegments();
        List<String> args = new ArrayList<>();
        args.add(segments.get(segments.size() - 1));
        if (selectionArgs != null) {
            Collections.addAll(args, selectionArgs);
        }
        return args;
    }

    /**
     * Any failure to open the account's database is logged and rethrown as an
     * IllegalStateException, so callers see one unchecked exception type.
     */
    private static SQLiteDatabase database(Uri uri) {
        try {
            return accountFor(uri).getDatabaseHelper().getWritableDatabase();
        } catch (Exception e) {
            LOGGER.logError("no database for " + uri, e);
            throw new IllegalStateException("No database for " + uri, e);
        }
    }

    /**
     * The URI keeps its user prefix here, matching the notification URI that query set on its
     * cursors.
     */
    private void notifyChange(Uri uri) {
        getContext().getContentResolver().notifyChange(uri, null);
    }
}
