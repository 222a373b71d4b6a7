/*
 * Runs small queries against the account's note provider to read attachment resource fields: the
 * owning note guid, a file name, a hash as hex text, and the resources of a note that match given
 * hashes. Each single-value lookup asks for one column, reads it from the first row and returns
 * null when the cursor is null or empty, closing the cursor in a finally block. loadSet is
 * separate: it reads a set of strings from a file opened through the account's file helper.
 */
package com.evernote.ui.helper;

import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import converter.CursorConverter;
import app.parser.StringSetReader;
import com.evernote.android.edam.HexUtil;
import com.evernote.client.Account;
import com.evernote.note.composer.draft.DraftResource;
import com.evernote.provider.ProviderQuery;
import com.evernote.publicinterface.ProviderUris;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Helper class to query information about a resource.
 */
public class AttachmentQueries {

    /**
     * Picks the linked or regular resources content URI by the flag and appends the guid as a path
     * segment, so the row is addressed by URI and no selection is passed. Returns the note_guid of
     * the first row, or null when nothing matches.
     */
    public static String getNoteGuid(Account account, String guid, boolean isAttachmentLinked) {
        String noteGuid;
        Cursor cursor = null;
        try {
            if (isAttachmentLinked) {
                Uri uri = Uri.parse(ProviderUris.LinkedResources.contentUri + "/" + guid);
                cursor = account.getNoteProvider().query(uri, new String[]{"note_guid"}, null, null, null);
            } else {
                Uri uri = Uri.parse(ProviderUris.Resources2.contentUri + "/" + guid);
                cursor = account.getNoteProvider().query(uri, new String[]{"note_guid"}, null, null, null);

            }
            if (cursor != null && cursor.moveToFirst()) {
                noteGuid = cursor.getString(0);
            } else {
                noteGuid = null;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return noteGuid;
    }

    public static String getFileName(Account account, Uri uri) {
        String filename;
        // The query runs before the try, so if it throws there is no cursor to close; a null
        // cursor is handled inside.
        Cursor cursor = account.getNoteProvider().query(uri, new String[]{"filename"}, null, null, null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                filename = cursor.getString(0);
            } else {
                filename = null;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return filename;
    }

    public static String getHash(Account account, Uri uri) {
        // A null account returns null before any provider access.
        if (account == null) {
            return null;
        }
        // The URI goes through stripUserId before it is sent to this account's provider.
        uri = ProviderUris.stripUserId(uri);
        String hash;
        Cursor cursor = account.getNoteProvider()
                .query(uri, new String[]{"hash"}, null, null, null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                byte[] data = cursor.getBlob(0);
                // The hash column is read as raw bytes and returned as the hex text from
                // HexUtil.toHex.
                hash = HexUtil.toHex(data);
            } else {
                hash = null;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return hash;
    }

    /**
     * Opens the file at path, passing isEncrypted to the file helper, and adds every string the
     * StringSetReader parses; duplicates collapse in the HashSet. An IOException propagates after
     * the reader is closed; if opening the stream fails, reader stays null and nothing is closed.
     */
    public static Set<String> loadSet(Account account, String path, boolean isEncrypted) throws IOException {
        Set<String> set = new HashSet<>();
        Reader reader = null;
        try {
            reader = new InputStreamReader(account.getFileHelper().openInputStream(path, isEncrypted));
            StringSetReader parser = new StringSetReader();
            set.addAll(parser.read(reader));
        } finally {
            if (reader != null) {
                reader.close();
            }
        }
        return set;
    }

    /**
     * Queries the specified resources of the given note (guid).
     * The hashes are expected to be given as a lower-case hex string representation.
     *
     * @param account         the account to use
     * @param noteGuid        the guid of the note
     * @param isLinked        whether the resources belong to a linked note
     * @param entities        the hashes of the resources to query.
     * @param cursorConverter converts the cursor
     * @return the list of found resources as mapped by the cursor converter.
     */
    public static List<DraftResource> queryResources(Account account, String noteGuid, boolean isLinked, List<String> entities, CursorConverter<DraftResource> cursorConverter) {
        // An empty hash list returns an empty list without touching the provider, since an IN
        // clause needs at least one placeholder.
        if (entities.isEmpty()) {
            return Collections.emptyList();
        }
        Uri uri = isLinked ? ProviderUris.LinkedResources.contentUri : ProviderUris.Resources2.contentUri;
        int size = entities.size();
        if (size == 0) {
            throw new IllegalArgumentException("Cannot query for 0 elements");
        }
        // One hash gives " = ?"; three give " IN (?,?,?)", so the selection reads note_guid = ?
        // and lower(hex(hash))  IN (?,?,?) and takes four arguments.
        String inClause = size == 1 ? " = ?"
                : new StringBuilder(" IN (").append(TextUtils.join(",", Collections.nCopies(size, "?"))).append(")").toString();
        // The note guid is bound as the first argument, followed by the hashes.
        String selection = String.format("%s = ? and lower(hex(%s)) %s", "note_guid", "hash", inClause);
        List<String> args = new ArrayList<>(size + 1);
        // String.valueOf turns a null guid into the text "null", so the argument array holds no
        // null.
        args.add(String.valueOf(noteGuid));
        args.addAll(entities);
        return ProviderQuery.forUri(uri)
                .where(selection)
                .args(args.toArray(new String[0]))
                .execute(account)
                .toList(cursorConverter);
    }
}
