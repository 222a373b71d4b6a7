/*
 * Reads and changes an account's tags and the links between tags and notes in the local SQLite
 * store. It has two implementations: one backed by the account's database, note provider and
 * Timer, and one inert fallback. Callers get an instance from forAccount, which picks the database
 * version only for an active account. The list readers build SQL from the static query texts plus
 * an ORDER BY chosen by sortOrder, and most run it inside a transaction. They hand the open cursor
 * to a TagList, which owns it from then on, and the TagTree helpers wrap those lists. Writers
 * update or delete through account.getTimer() or write the database directly, and the conflict
 * handlers re-point note links from an old tag guid to a new one before removing or rewriting the
 * old tag row.
 */
package com.evernote.provider;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;


import com.evernote.client.Account;
import com.evernote.client.EvernoteService;
import com.evernote.publicinterface.ProviderUris;
import com.evernote.util.AppComponents;
import com.evernote.util.LikeEscaper;

import converter.CursorConverter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import app.log.AppLogger;
import uri.Timer;
import io.reactivex.Single;
import tags.TagList;
import tagtree.TagTree;

public abstract class TagUtil {

    /**
     * Shared by the no-op instance and the database implementation; both log under this class's
     * simple name.
     */
    protected static final AppLogger log = new AppLogger(TagUtil.class.getSimpleName(), null);

    /**
     * Returned by forAccount for every inactive account, so one instance serves them all. Each
     * method logs a warning and returns false, null or nothing, except getTagCount, so callers of
     * this instance must cope with null lists, names and guids.
     */
    private static final TagUtil noOp = new TagUtil() {
        @Override
        public boolean tagNameExists(String name, boolean linked) throws Exception {
            log.logWarn("Called on no-op tag util", null);
            return false;
        }

        @Override
        public boolean renameTag(String guid, String name) throws Exception {
            log.logWarn("Called on no-op tag util", null);
            return false;
        }

        @Override
        public boolean isTagDirty(String guid, boolean linked) {
            log.logWarn("Called on no-op tag util", null);
            return false;
        }

        @Override
        public String getTagName(String guid, boolean linked) {
            log.logWarn("Called on no-op tag util", null);
            return null;
        }

        @Override
        public TagNotebookInfo getTagNotebookInfo(String linkId) {
            log.logWarn("Called on no-op tag util", null);
            return null;
        }

        @Override
        public void deleteTag(String guid) throws Exception {
            log.logWarn("Called on no-op tag util", null);
        }

        @Override
        public void handleLinkedTagConflict(String oldGuid, String newGuid, String linkedNotebookGuid,
                                            boolean business) throws Exception {
            log.logWarn("Called on no-op tag util", null);
        }

        @Override
        public void handleTagConflict(String oldGuid, String newGuid) throws Exception {
            log.logWarn("Called on no-op tag util", null);
        }

        @Override
        public TagList getLinkedTags(int sortWhat) throws Exception {
            log.logWarn("Called on no-op tag util", null);
            return null;
        }

        @Override
        public TagList getRelatedLinkedTags(Collection<String> referenceNoteGuids, int sortWhat) throws Exception {
            log.logWarn("Called on no-op tag util", null);
            return null;
        }

        @Override
        public TagList getRelatedTags(Collection<String> referenceNoteGuids, int sortWhat) throws Exception {
            log.logWarn("Called on no-op tag util", null);
            return null;
        }

        @Nullable
        @Override
        public TagList searchTags(@NonNull String nameSubstring, int sorting, boolean linkedOnly, boolean exactOnly)
                throws Exception {
            log.logWarn("Called on no-op tag util", null);
            return null;
        }

        @Override
        public TagList getAllTags(int sortWhat) throws Exception {
            log.logWarn("Called on no-op tag util", null);
            return null;
        }

        @Override
        public List<String> getTagGuidsForNote(String noteGuid, boolean linked) {
            log.logWarn("Called on no-op tag util", null);
            return null;
        }

        @Override
        public void updateNoteTags(Context context, String noteGuid, ArrayList<String> oldList,
                                   ArrayList<String> newList, String linkedNotebookGuid) {
            log.logWarn("Called on no-op tag util", null);
        }

        @Override
        public String findCleanLinkedTagGuid(String tagName, String linkedNotebookGuid, boolean business) {
            log.logWarn("Called on no-op tag util", null);
            return null;
        }

        @Override
        public String findCleanTagGuid(String tagName) {
            log.logWarn("Called on no-op tag util", null);
            return null;
        }

        @Override
        public void deleteLinkedTagIfUnused(String tagGuid, String linkedNotebookGuid, boolean business) {
            log.logWarn("Called on no-op tag util", null);
        }

        @Override
        public void deleteTagIfUnused(String tagGuid) {
            log.logWarn("Called on no-op tag util", null);
        }

        @Override
        public void setLinkedNotebookGuidForNote(String noteGuid, String linkedNotebookGuid) {
            log.logWarn("Called on no-op tag util", null);
        }

        // The only no-op member that does not log; it emits a count of 0 rather than null.
        @NonNull
        @Override
        public Single<Integer> getTagCount(boolean linked) {
            return Single.just(0);
        }
    };

    /**
     * In the database version, true when a row in the personal or linked tag table has exactly
     * this name.
     */
    public abstract boolean tagNameExists(String name, boolean linked) throws Exception;

    /**
     * Returns whether a personal tag with this guid existed and was renamed; the database version
     * also marks it dirty.
     */
    public abstract boolean renameTag(String tagGuid, String tagName) throws Exception;

    /**
     * False both when the tag is clean and when it cannot be read.
     */
    public abstract boolean isTagDirty(String tagGuid, boolean linked);

    /**
     * Removes a personal tag, its note links and the parent link of its child tags.
     */
    public abstract void deleteTag(String guid) throws Exception;

    /**
     * Moves linked note links from oldGuid to newGuid, then removes or rewrites the old linked tag
     * row depending on business.
     */
    public abstract void handleLinkedTagConflict(String oldGuid, String newGuid, String linkedNotebookGuid,
                                                 boolean business) throws Exception;

    /**
     * Personal counterpart of handleLinkedTagConflict: links move to newGuid and the old tag row
     * is deleted.
     */
    public abstract void handleTagConflict(String oldGuid, String newGuid) throws Exception;

    /**
     * Null when no tag with the guid is found.
     */
    public abstract String getTagName(String tagGuid, boolean linked);

    /**
     * Tags of linked notebooks whose business id matches the account, with tag_type 3.
     */
    public abstract TagList getLinkedTags(int sortWhat) throws Exception;

    /**
     * linkedOnly limits the search to those business linked tags; exactOnly matches the whole name
     * instead of words in order.
     */
    @Nullable
    public abstract TagList searchTags(@NonNull String nameSubstring,
                                       int sorting,
                                       boolean linkedOnly,
                                       boolean exactOnly) throws Exception;

    /**
     * Tags found on linked notes that carry every reference guid as a tag; an empty collection
     * returns getLinkedTags instead.
     */
    public abstract TagList getRelatedLinkedTags(Collection<String> referenceNoteGuids,
                                                 int sortWhat) throws Exception;

    /**
     * Same for personal tags; an empty collection returns getAllTags instead.
     */
    public abstract TagList getRelatedTags(Collection<String> referenceNoteGuids,
                                           int sortWhat) throws Exception;

    /**
     * Personal tags plus tags from linked notebooks outside the account's business, in one list.
     */
    public abstract TagList getAllTags(int sortWhat) throws Exception;

    /** The account's tags, its own and its linked notebooks', as a tree. */
    public TagTree getPersonalTags(int sortWhat) throws Exception {
        // Null takes the place of the guid collection that the ByGuids variants pass, and false is
        // the flag that the linked lists set to true.
        return TagTree.read(getAllTags(sortWhat), null, false);
    }

    /** The tags of the business's notebooks as a tree. */
    public TagTree getBusinessTags(int sortWhat) throws Exception {
        // getLinkedTags holds only the account's business notebook tags, so the flag passed to
        // TagTree.read is true.
        return TagTree.read(getLinkedTags(sortWhat), null, true);
    }

    /**
     * Same list as getPersonalTags; the guids collection replaces null as TagTree.read's second
     * argument.
     */
    public TagTree getPersonalTagsByGuids(Collection<String> guids, int sortWhat) throws Exception {
        return TagTree.read(getAllTags(sortWhat), guids, false);
    }

    /**
     * Linked counterpart of getPersonalTagsByGuids, reading getLinkedTags with the flag set.
     */
    public TagTree getLinkedTagsByGuids(Collection<String> guids, int sortWhat) throws Exception {
        return TagTree.read(getLinkedTags(sortWhat), guids, true);
    }

    /** The tags whose names hold the filter (or are it, when exactOnly), listed flat. */
    public TagTree filterTags(String filter, int sortWhat, boolean business, boolean exactOnly) throws Exception {
        // business is passed as searchTags' linkedOnly, so a business search only sees business
        // notebook tags. With the no-op instance, searchTags yields null, and TagTree.read
        // receives that null as is.
        TagTree tree = TagTree.read(searchTags(filter, sortWhat, business, exactOnly), null, business);
        // The same filter is applied again on the tree, after the SQL has already narrowed the
        // rows.
        tree.applyFilter(null, filter, business);
        return tree;
    }

    /**
     * The database version returns null, not an empty list, when the note has no tags.
     */
    public abstract List<String> getTagGuidsForNote(String noteGuid, boolean linked);

    /**
     * In the database version the change is only queued as work for EvernoteService; no table is
     * written during this call.
     */
    public abstract void updateNoteTags(Context context, String noteGuid, ArrayList<String> oldList,
                                        ArrayList<String> newList, String linkedNotebookGuid);

    /**
     * Name and sync mode of the notebook that holds a linked tag, or null when the tag is not
     * found.
     */
    public abstract TagNotebookInfo getTagNotebookInfo(String guid);

    /**
     * Guid of a clean linked tag (dirty 0 or null) whose name equals name ignoring case, or null.
     */
    public abstract String findCleanLinkedTagGuid(String name, String linkedNotebookGuid, boolean businessNotebook);

    /**
     * Personal counterpart of findCleanLinkedTagGuid, with the same first-letter narrowing and
     * case-blind compare.
     */
    public abstract String findCleanTagGuid(String name);

    /**
     * Deletes the linked tag only when no linked note link still names it.
     */
    public abstract void deleteLinkedTagIfUnused(String linkedTagGuid, String linkedNotebookGuid,
                                                 boolean businessNotebook);

    public abstract void deleteTagIfUnused(String tagGuid);

    /**
     * Stamps every linked tag link of the note with the given notebook guid.
     */
    public abstract void setLinkedNotebookGuidForNote(String noteGuid, String linkedNotebookGuid);

    /**
     * Number of rows in the personal or linked tag table.
     */
    @NonNull
    public abstract Single<Integer> getTagCount(boolean linked);

    public static TagUtil forAccount(@NonNull final Account account) {
        // An active account gets a new database-backed instance on each call. An inactive one gets
        // the shared noOp, so nothing is read or written.
        return account.isActive() ? new DatabaseTagUtil(account) : noOp;
    }

    /**
     * Implementation over the account's SQLite database, note provider and Timer. Several readers
     * are synchronized on the instance, but forAccount creates a new instance per call, so that
     * lock only orders calls made through the same object.
     */
    private static class DatabaseTagUtil extends TagUtil {

        // 2 sorts by usage, 1 and 3 by name
        private static String sortOrder(int sortWhat) {
            // The returned text is appended right after an ORDER BY. note_count DESC puts the
            // most-used tag first, and the name order upper-cases tname before the localized
            // collation. Any other value throws. Each caller calls this before its try block, so
            // no transaction has begun when that happens.
            switch (sortWhat) {
                case 2:
                    return "note_count DESC";
                case 1:
                case 3:
                    return "UPPER (tname) COLLATE LOCALIZED ASC";
                default:
                    throw new RuntimeException("invalid sort filter");
            }
        }

        /**
         * Fixed at construction; every query and write goes through this account's database
         * helper, note provider or Timer.
         */
        private Account account;

        DatabaseTagUtil(Account account) {
            this.account = account;
        }

        @Override
        public boolean isTagDirty(String tagGuid, boolean linked) {
            Cursor cursor = null;
            try {
                // linked picks the linked tag URI, otherwise the personal tag URI; both select
                // only the dirty column by guid.
                if (linked) {
                    cursor = account.getNoteProvider().query(ProviderUris.LinkedTags.contentUri,
                            new String[]{"dirty"},
                            "guid=?", new String[]{tagGuid}, null);
                } else {
                    cursor = account.getNoteProvider().query(ProviderUris.Tags.contentUri,
                            new String[]{"dirty"},
                            "guid=?", new String[]{tagGuid}, null);
                }
                if (cursor != null && cursor.moveToFirst()) {
                    // Any positive dirty value counts as dirty and 0 does not; only the first
                    // matching row is read.
                    return cursor.getInt(0) > 0;
                }
            } catch (Exception e) {
                // A failure is logged, not thrown, and the method then returns false.
                log.logError("Exception while querying for dirty tag", e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return false;
        }

        @Override
        public void handleLinkedTagConflict(String oldGuid, String newGuid, String linkedNotebookGuid,
                                            boolean business) throws Exception {
            // deleted and rewrote stay 0 unless their branch runs, so the log shows which path was
            // taken.
            int deleted = 0;
            int updated;
            int rewrote = 0;
            Cursor cursor = null;
            Timer syncHelper = account.getTimer();
            // First drop the old tag's links on notes that already carry the new tag, so the
            // update below cannot link a note to the new tag twice. Example: old O on notes N1 and
            // N2, and new W already on N2. This call removes (N2, O), and the update then turns
            // (N1, O) into (N1, W), giving updated = 1.
            syncHelper.delete(ProviderUris.LinkedNoteTags.contentUri,
                    "tag_guid = ? AND note_guid IN(SELECT note_guid FROM linked_note_tag WHERE tag_guid=?)",
                    new String[]{oldGuid, newGuid});
            ContentValues values = new ContentValues();
            values.put("tag_guid", newGuid);
            // Every remaining link of oldGuid, in any linked notebook, now points at newGuid.
            updated = account.getTimer().update(ProviderUris.LinkedNoteTags.contentUri,
                    values, "tag_guid=?", new String[]{oldGuid});
            // For a business notebook the old tag row is either dropped or turned into the new
            // one; otherwise it is simply deleted.
            if (business) {
                boolean existsInLinkedNotebook;
                try {
                    // Looks for a newGuid row already in this linked notebook; only its presence
                    // matters, so no projection is given.
                    cursor = account.getNoteProvider()
                            .query(ProviderUris.LinkedTags.contentUri, null,
                                    "guid=? AND linked_notebook_guid=?",
                                    new String[]{newGuid, linkedNotebookGuid}, null);
                    existsInLinkedNotebook = cursor != null && cursor.moveToFirst();
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                // The new tag already exists in this notebook, so the old row is redundant and is
                // removed by guid alone.
                if (existsInLinkedNotebook) {
                    deleted = account.getTimer().delete(
                            ProviderUris.LinkedTags.contentUri,
                            "guid=?",
                            new String[]{oldGuid});
                } else {
                    // Defaults used when no newGuid row exists anywhere: usn 0 and no parent.
                    int usn = 0;
                    String parentGuid = null;

                    cursor = null;
                    try {
                        // Unlike the presence check, this lookup has no linkedNotebookGuid test,
                        // so usn and parent come from the first newGuid row in any notebook.
                        cursor = account.getNoteProvider().query(ProviderUris.LinkedTags.contentUri,
                                new String[]{"usn", "parent_guid"},
                                "guid = ?",
                                new String[]{newGuid}, null);

                        if (cursor != null && cursor.moveToFirst()) {
                            usn = cursor.getInt(0);
                            parentGuid = cursor.getString(1);
                        }

                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }

                    // values still holds tag_guid from the link update, so it is cleared before
                    // being reused for the tag table.
                    values.clear();
                    values.put("guid", newGuid);
                    // The rewritten row is marked clean and carries newGuid's usn and parent.
                    values.put("dirty", 0);
                    values.put("parent_guid", parentGuid);
                    values.put("usn", usn);

                    // Every row with oldGuid becomes the new tag in place; the match has no
                    // notebook test.
                    rewrote = account.getTimer().update(ProviderUris.LinkedTags.contentUri,
                            values, "guid=?", new String[]{oldGuid});
                }
            } else {
                // Only the guid is matched, so the old row goes from every linked notebook.
                deleted = account.getTimer().delete(ProviderUris.LinkedTags.contentUri,
                        "guid=?",
                        new String[]{oldGuid});
            }

            log.logInfo("tag conflict handled "
                    + "deleted = " + deleted + " updated = " + updated + " rewrote = " + rewrote, null);
        }

        @Override
        public void handleTagConflict(String oldGuid, String newGuid) throws Exception {
            Timer syncHelper = account.getTimer();
            // Same two-step re-pointing as the linked handler, on note_tag: links that would
            // duplicate a newGuid link are removed first, then the rest move over.
            syncHelper.delete(ProviderUris.NoteTags.contentUri,
                    "tag_guid = ? AND note_guid IN(SELECT note_guid FROM note_tag WHERE tag_guid = ?)",
                    new String[]{oldGuid, newGuid});
            ContentValues values = new ContentValues();
            values.put("tag_guid", newGuid);
            int updated = account.getTimer().update(ProviderUris.NoteTags.contentUri,
                    values, "tag_guid=?", new String[]{oldGuid});

            // The personal old tag row is always deleted; there is no rewrite case here.
            int deleted = account.getTimer().delete(ProviderUris.Tags.contentUri,
                    "guid=?", new String[]{oldGuid});

            log.logInfo("tag conflict handled deleted = " + deleted
                    + " updated = " + updated, null);
        }

        @Override
        public synchronized TagList getAllTags(int sortWhat) throws Exception {
            // One bound value, for the business_id != ? test in allTagsQuery's linked part.
            final String[] allTagArgs = {String.valueOf(account.getInfo().getAccountType())};
            final TagList columnTagList = new TagList(2);
            Cursor cursor = null;
            SQLiteDatabase db = account.getDatabaseHelper().getWritableDatabase();
            // A new builder is filled on every call, so the SQL never carries
            // text from an earlier call.
            final StringBuilder allTagSqlBuilder = new StringBuilder();
            // allTagsQuery ends with ORDER BY, which sortOrder's text completes.
            allTagSqlBuilder.append(allTagsQuery)
                    .append(sortOrder(sortWhat));
            try {
                // The transaction is never marked successful, and nothing is written here, so
                // endTransaction only ends it.
                db.beginTransaction();
                cursor = db.rawQuery(allTagSqlBuilder.toString(), allTagArgs);
                // The cursor goes to the TagList only when it has a row. The list then owns it, so
                // it stays open after return. An empty cursor is closed, and an empty TagList,
                // never null, is returned.
                if (cursor != null && cursor.moveToFirst()) {
                    columnTagList.setCount(cursor.getCount());
                    columnTagList.setCursor(cursor);
                    // Sort 3 uses the same SQL order as sort 1; it differs only by this flag on
                    // the list.
                    if (sortWhat == 3) {
                        columnTagList.setSortByNameHtml5(true);
                    }
                } else if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception e) {
                // A cursor that has not been handed over is closed before the exception is
                // rethrown.
                if (cursor != null) {
                    cursor.close();
                }
                throw e;
            } finally {
                db.endTransaction();
            }
            return columnTagList;
        }

        @NonNull
        @Override
        public Single<Integer> getTagCount(boolean linked) {
            // linked picks the table, and count(*) runs over all of its rows; firstOrDefault(0)
            // supplies 0 if the query yields no value.
            return ProviderQuery
                    .from(linked ? "linked_tags_table" : "tags_table")
                    .columns("count(*)")
                    .query(account, CursorConverter.INTEGER)
                    .firstOrDefault(0);
        }

        @Override
        public List<String> getTagGuidsForNote(String noteGuid, boolean linked) {
            ArrayList<String> result = null;
            Cursor cursor = null;
            try {
                // Reads the join tables directly rather than through the note provider; linked
                // picks linked_note_tag.
                SQLiteDatabase db = account.getDatabaseHelper().getWritableDatabase();
                if (!linked) {
                    cursor = db.query("note_tag", new String[]{"tag_guid"},
                            "note_guid=?", new String[]{noteGuid}, null, null, null);
                } else {
                    cursor = db.query("linked_note_tag",
                            new String[]{"tag_guid"},
                            "note_guid=?", new String[]{noteGuid}, null, null,
                            null);
                }
                if (cursor != null && cursor.moveToFirst()) {
                    // The list is created only when a row exists, so a note with no tags gives
                    // null.
                    result = new ArrayList<String>();
                    do {
                        result.add(cursor.getString(0));
                    } while (cursor.moveToNext());
                }
            } catch (Throwable t) {
                // guids read before the failure are still returned
                log.logError(t, null);
            } finally {
                // A close failure is logged so it cannot replace the result or escape the method.
                if (cursor != null) {
                    try {
                        cursor.close();
                    } catch (Throwable e) {
                        log.logError(e, null);
                    }
                }
            }
            return result;
        }

        @Override
        public void updateNoteTags(Context context, String guid, ArrayList<String> oldList, ArrayList<String> newList,
                                   String linkedNotebookGuid) {
            // The intent carries the account, the note guid and both tag lists.
            // EvernoteService.enqueueWork takes it from there, so the change is applied after this
            // call returns.
            Intent intent = new Intent("com.obnevio.action.UPDATE_NOTE_TAGS");
            AppComponents.accountManager().putAccountInfo(intent, account);
            intent.putExtra("guid", guid);
            intent.putStringArrayListExtra("old_tag_list", oldList);
            intent.putStringArrayListExtra("new_tag_list", newList);
            // A null notebook guid leaves the extra out entirely.
            if (linkedNotebookGuid != null) {
                intent.putExtra("linked_notebook_guid", linkedNotebookGuid);
            }
            EvernoteService.enqueueWork(intent);
        }

        @Override
        public String findCleanLinkedTagGuid(String name, String linkedNotebookGuid, boolean businessNotebook) {
            String tagGuid = null;
            Cursor cursor = null;
            // A null name throws here, outside the try, and reaches the caller.
            String nameLc = name.toLowerCase();
            try {
                // The SQL only narrows rows by first letter; the exact match is made in Java
                // below. Example: for "Work" the patterns are "w%" and "W%". An empty name makes
                // substring throw, which the catch logs, and null is returned.
                String namePrefix = name.substring(0, 1) + "%";
                final String[] projection = new String[]{
                        "linked_tags_table.guid", "linked_tags_table.name"};
                // A business notebook is searched through the business tag URI with no notebook
                // guid test, so a clean tag of that name in any business notebook matches.
                if (businessNotebook) {
                    cursor = account.getNoteProvider().query(ProviderUris.BusinessTags.contentUri,
                            projection,
                            "(linked_tags_table.name like ? or linked_tags_table.name like ?)"
                                    + " AND (linked_tags_table.dirty = ? or linked_tags_table.dirty IS NULL)",
                            new String[]{namePrefix.toLowerCase(), namePrefix.toUpperCase(), "0"}, null);

                } else {
                    // For other linked notebooks, the match is limited to linkedNotebookGuid.
                    cursor = account.getNoteProvider().query(ProviderUris.LinkedTags.contentUri,
                            projection,
                            "(linked_tags_table.name like ? or linked_tags_table.name like ?)"
                                    + " AND (linked_tags_table.dirty = ? or linked_tags_table.dirty IS NULL)"
                                    + " AND linked_notebook_guid=?",
                            new String[]{namePrefix.toLowerCase(), namePrefix.toUpperCase(), "0",
                                    linkedNotebookGuid}, null);
                }
                // Rows are scanned in cursor order, and the first whose lower-cased name equals
                // the lower-cased input wins. For "Work", the rows "workshop" and then "WORK"
                // yield the guid of "WORK".
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        String currentName = cursor.getString(1);
                        if (currentName.toLowerCase().equals(nameLc)) {
                            tagGuid = cursor.getString(0);
                            break;
                        }

                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                // Query failures are logged and yield null, the same result as no match.
                log.logError("exception while checking if a clean linked tag exists", e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return tagGuid;
        }

        @Override
        public String findCleanTagGuid(String name) {
            String tagGuid = null;
            Cursor cursor = null;
            String nameLc = name.toLowerCase();
            try {
                // There is no catch here, so an empty name's StringIndexOutOfBoundsException, or a
                // query failure, reaches the caller after the cursor is closed.
                String namePrefix = name.substring(0, 1) + "%";
                cursor = account.getNoteProvider().query(ProviderUris.Tags.contentUri,
                        new String[]{"guid", "name"},
                        "(name like ? or name like ?) AND (dirty = ? or dirty IS NULL)",
                        new String[]{namePrefix.toLowerCase(), namePrefix.toUpperCase(), "0"}, null);
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        String currentName = cursor.getString(1);
                        if (currentName.toLowerCase().equals(nameLc)) {
                            tagGuid = cursor.getString(0);
                            break;
                        }
                    } while (cursor.moveToNext());
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return tagGuid;
        }

        @Override
        public void deleteLinkedTagIfUnused(String linkedTagGuid, String linkedNotebookGuid,
                                            boolean businessNotebook) {
            Cursor cursor = null;
            // Starts true; finding a single link turns it off.
            boolean deleteLinkedTag = true;
            try {
                // For business notebooks a link in any notebook keeps the tag; otherwise only
                // links in linkedNotebookGuid count.
                if (businessNotebook) {
                    cursor = account.getNoteProvider().query(
                            ProviderUris.LinkedNoteTags.contentUri,
                            new String[]{"tag_guid"},
                            "tag_guid = ?",
                            new String[]{linkedTagGuid},
                            null);
                } else {
                    cursor = account.getNoteProvider().query(
                            ProviderUris.LinkedNoteTags.contentUri,
                            new String[]{"tag_guid"},
                            "tag_guid = ? AND linked_notebook_guid = ?",
                            new String[]{linkedTagGuid, linkedNotebookGuid},
                            null);
                }
                // moveToFirst returning true means at least one link exists; the row's content is
                // not read.
                if (cursor != null && cursor.moveToFirst()) {
                    deleteLinkedTag = false;
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            // The delete mirrors the check: for business it removes the tag row in every notebook,
            // otherwise only the row in this notebook.
            if (deleteLinkedTag) {
                log.logInfo("linked tag " + linkedTagGuid + " not in use, deleting...", null);
                if (businessNotebook) {
                    account.getTimer().delete(ProviderUris.LinkedTags.contentUri,
                            "guid = ?", new String[]{linkedTagGuid});
                } else {
                    account.getTimer().delete(ProviderUris.LinkedTags.contentUri,
                            "guid = ? AND linked_notebook_guid = ?",
                            new String[]{linkedTagGuid, linkedNotebookGuid});
                }
            } else {
                log.logInfo("linked tag " + linkedTagGuid + " still referenced, not deleting...", null);
            }
        }

        @Override
        public void deleteTagIfUnused(String tagGuid) {
            Cursor cursor = null;
            boolean deleteTag = true;
            try {
                // A single note_tag row for the guid is enough to keep the tag.
                cursor = account.getNoteProvider().query(ProviderUris.NoteTags.contentUri,
                        new String[]{"tag_guid"},
                        "tag_guid = ?", new String[]{tagGuid}, null);
                if (cursor != null && cursor.moveToFirst()) {
                    deleteTag = false;
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            // Only an unreferenced tag is deleted, and the decision is logged either way.
            if (deleteTag) {
                log.logInfo("tag " + tagGuid + " not in use, deleting...", null);
                account.getTimer().delete(ProviderUris.Tags.contentUri,
                        "guid = ?", new String[]{tagGuid});
            } else {
                log.logInfo("tag " + tagGuid + " still referenced, not deleting...", null);
            }
        }

        @Override
        public TagNotebookInfo getTagNotebookInfo(String linkId) {
            Cursor cursor = null;
            try {
                // Appends the nbinfo segment to the linked tags URI, and the note provider answers
                // that URI.
                Uri uri = ProviderUris.LinkedTags.contentUri.buildUpon()
                        .appendEncodedPath("nbinfo").build();
                cursor = account.getNoteProvider()
                        .query(uri, null, "linked_tags_table.guid=?",
                                new String[]{linkId}, null);
                if (cursor != null && cursor.moveToFirst()) {
                    TagNotebookInfo result = new TagNotebookInfo();
                    // With a null projection the column order is the provider's; index 1 is read
                    // as the notebook name and index 2 as the sync mode, from the first row only.
                    result.notebookName = cursor.getString(1);
                    result.syncMode = cursor.getInt(2);
                    return result;
                }
            } finally {
                if (cursor != null) {
                    try {
                        cursor.close();
                    } catch (Exception e) {
                        // failures while closing are ignored
                    }
                }
            }
            // Null when no row matched. Query exceptions are not caught; they propagate after the
            // cursor is closed.
            return null;
        }

        @Override
        public void setLinkedNotebookGuidForNote(String noteGuid, String linkedNotebookGuid) {
            ContentValues values = new ContentValues();
            values.put("linked_notebook_guid", linkedNotebookGuid);
            // Matches on note_guid only, so every tag link of the note is moved to the notebook in
            // one update.
            account.getTimer().update(
                    ProviderUris.LinkedNoteTags.contentUri, values,
                    "note_guid=?", new String[]{noteGuid});
        }

        @Override
        public synchronized TagList getRelatedLinkedTags(Collection<String> referenceNoteGuids, int sortWhat)
                throws Exception {
            // No reference means no restriction, so the plain business list is returned, with its
            // own query and arguments.
            if (referenceNoteGuids.isEmpty()) {
                return getLinkedTags(sortWhat);
            }

            // One bound value per reference guid. The fallback query below reuses this same array,
            // so each query needs exactly one placeholder per guid.
            String[] templateArgs = new String[referenceNoteGuids.size()];
            final TagList rval = new TagList(4);
            SQLiteDatabase db = account.getDatabaseHelper().getWritableDatabase();

            int i = 0;
            final StringBuilder collectionSqlBuilder = new StringBuilder();
            // linkedTagsBaseQuery already ends inside a WHERE, so each added condition starts with
            // AND. Unlike getLinkedTags, it has no business_id test.
            collectionSqlBuilder.append(linkedTagsBaseQuery);
            collectionSqlBuilder.append(" AND linked_notes.is_active=1");
            // Each guid adds one IN clause, and the clauses are ANDed, so a link row survives only
            // if its note carries every reference tag. Example: guids A and B give two clauses
            // bound to A and then B, and tags are counted only on notes tagged with both A and B.
            for (String referenceNoteGuid : referenceNoteGuids) {
                collectionSqlBuilder.append(" AND ");
                collectionSqlBuilder.append(linkedNoteTagFilterClause);
                templateArgs[i++] = referenceNoteGuid;
            }
            // Grouping gives one row per tag, with note_count summed over the notes that were
            // kept.
            collectionSqlBuilder.append(" GROUP BY linked_note_tag.tag_guid");
            collectionSqlBuilder.append(" ORDER BY ").append(sortOrder(sortWhat));

            Cursor cursor1 = null;
            Cursor cursor2 = null;
            try {
                db.beginTransaction();
                cursor1 = db.rawQuery(collectionSqlBuilder.toString(), templateArgs);
                // A non-empty result goes to the TagList, which keeps the cursor open.
                if (cursor1 != null && cursor1.moveToFirst()) {
                    rval.setCount(cursor1.getCount());
                    rval.setCursor(cursor1);
                } else {
                    // nothing shares all the references, so list the referenced tags themselves
                    collectionSqlBuilder.setLength(0);
                    // The builder was just emptied, so none of the first query's text is carried
                    // over.
                    collectionSqlBuilder.append(linkedTagsBaseQuery);
                    // The first placeholder is written here, so the iterator's first element is
                    // consumed unread and each later element adds one OR. Three guids give
                    // tag_guid=? OR tag_guid=? OR tag_guid=?, matching the three arguments.
                    collectionSqlBuilder.append(" AND (linked_note_tag.tag_guid=?");
                    Iterator<String> iterator = referenceNoteGuids.iterator();
                    iterator.next();
                    while (iterator.hasNext()) {
                        collectionSqlBuilder.append(" OR linked_note_tag.tag_guid=?");
                        iterator.next();
                    }
                    // The parentheses keep the ORs inside, so the base query's sync_mode and guid
                    // tests still apply to every row.
                    collectionSqlBuilder.append(") GROUP BY linked_note_tag.tag_guid");
                    collectionSqlBuilder.append(" ORDER BY ").append(sortOrder(sortWhat));
                    // The same templateArgs are bound, and this time they are compared directly
                    // with tag guids.
                    cursor2 = db.rawQuery(collectionSqlBuilder.toString(), templateArgs);
                    if (cursor2 != null && cursor2.moveToFirst()) {
                        rval.setCount(cursor2.getCount());
                        rval.setCursor(cursor2);
                    } else if (cursor2 != null) {
                        cursor2.close();
                    }
                    // cursor1 was empty and never handed over, so it is closed here.
                    if (cursor1 != null) {
                        cursor1.close();
                    }
                }
            } catch (Exception e) {
                // Cursors that were not handed over are closed before the exception is rethrown.
                if (cursor1 != null) {
                    cursor1.close();
                }
                if (cursor2 != null) {
                    cursor2.close();
                }
                throw e;
            } finally {
                // As in getAllTags, the transaction only wraps the reads and is never marked
                // successful.
                db.endTransaction();
            }
            return rval;
        }

        @Override
        public synchronized TagList getRelatedTags(Collection<String> referenceNoteGuids, int sortWhat)
                throws Exception {
            if (referenceNoteGuids.isEmpty()) {
                // An empty reference collection yields the full personal-plus-linked list.
                return getAllTags(sortWhat);
            }

            String[] templateArgs = new String[referenceNoteGuids.size()];
            final TagList rval = new TagList(4);
            SQLiteDatabase db = account.getDatabaseHelper().getWritableDatabase();

            int i = 0;
            final StringBuilder collectionSqlBuilder = new StringBuilder();
            // tagsBaseQuery has no WHERE, so this method opens one with the active-note test and
            // ANDs one noteTagFilterClause per guid.
            collectionSqlBuilder.append(tagsBaseQuery);
            collectionSqlBuilder.append(" WHERE notes.is_active=1");
            // Example: guids A and B keep only note_tag rows whose note also has A and B, so the
            // result lists every tag found on notes tagged with both.
            for (String referenceNoteGuid : referenceNoteGuids) {
                collectionSqlBuilder.append(" AND ");
                collectionSqlBuilder.append(noteTagFilterClause);
                templateArgs[i++] = referenceNoteGuid;
            }
            collectionSqlBuilder.append(" GROUP BY tags_table.guid");
            collectionSqlBuilder.append(" ORDER BY ").append(sortOrder(sortWhat));

            Cursor cursor1 = null;
            Cursor cursor2 = null;
            try {
                db.beginTransaction();
                cursor1 = db.rawQuery(collectionSqlBuilder.toString(), templateArgs);
                // A non-empty result goes to the TagList, which keeps the cursor open.
                if (cursor1 != null && cursor1.moveToFirst()) {
                    rval.setCount(cursor1.getCount());
                    rval.setCursor(cursor1);
                } else {
                    // nothing shares all the references, so list the referenced tags themselves
                    collectionSqlBuilder.setLength(0);
                    collectionSqlBuilder.append(tagsBaseQuery);
                    // The fallback opens a fresh WHERE, so the ORs need no parentheses; the
                    // is_active test is not part of this query.
                    collectionSqlBuilder.append(" WHERE tags_table.guid=?");
                    Iterator<String> iterator = referenceNoteGuids.iterator();
                    // The first element is consumed for the placeholder already written, leaving
                    // one OR per remaining guid.
                    iterator.next();
                    while (iterator.hasNext()) {
                        collectionSqlBuilder.append(" OR tags_table.guid=?");
                        iterator.next();
                    }
                    collectionSqlBuilder.append(" GROUP BY tags_table.guid");
                    collectionSqlBuilder.append(" ORDER BY ").append(sortOrder(sortWhat));
                    cursor2 = db.rawQuery(collectionSqlBuilder.toString(), templateArgs);
                    if (cursor2 != null && cursor2.moveToFirst()) {
                        rval.setCount(cursor2.getCount());
                        rval.setCursor(cursor2);
                    } else if (cursor2 != null) {
                        cursor2.close();
                    }
                    // cursor1 was empty and never handed over, so it is closed here.
                    if (cursor1 != null) {
                        cursor1.close();
                    }
                }
            } catch (Exception e) {
                // Cursors that were not handed over are closed before the exception is rethrown.
                if (cursor1 != null) {
                    cursor1.close();
                }
                if (cursor2 != null) {
                    cursor2.close();
                }
                throw e;
            } finally {
                db.endTransaction();
            }
            return rval;
        }

        @Override
        @Nullable
        public synchronized TagList searchTags(@NonNull String nameSubstring,
                                               int sorting, boolean linkedOnly,
                                               boolean exactOnly) throws Exception {

            // With exactOnly, the escaped input is the whole LIKE pattern. Otherwise it is wrapped
            // in % and each space becomes %, so the words must appear in order: "my tag" becomes
            // "%my%tag%", which matches "my big tag" but not "tag my". The queries declare
            // backslash as the LIKE escape.
            nameSubstring = exactOnly
                    ? LikeEscaper.escapeLike(nameSubstring)
                    : "%" + LikeEscaper.escapeLike(nameSubstring).replaceAll(" ", "%") + "%";

            // The account type value, bound to the business_id tests.
            String userId = String.valueOf(account.getInfo().getAccountType());
            // Arguments follow placeholder order. The linked query takes business_id then the
            // pattern; the combined query takes the personal pattern, the linked part's
            // business_id, and its pattern.
            final String[] args = linkedOnly
                    ? new String[]{userId, nameSubstring}
                    : new String[]{nameSubstring, userId, nameSubstring};

            StringBuilder sql = new StringBuilder()
                    .append(linkedOnly ? linkedTagSearchQuery : allTagSearchQuery)
                    .append(sortOrder(sorting));

            final TagList rval = new TagList(3);
            SQLiteDatabase db = account.getDatabaseHelper().getWritableDatabase();

            // Unlike the other list readers, this one opens no transaction.
            Cursor cursor = null;
            try {
                cursor = db.rawQuery(sql.toString(), args);
                // Same ownership as getAllTags: the cursor goes to the list or is closed, and an
                // empty list, not null, is returned.
                if (cursor != null && cursor.moveToFirst()) {
                    rval.setCount(cursor.getCount());
                    rval.setCursor(cursor);
                } else if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception e) {
                if (cursor != null) {
                    cursor.close();
                }
                throw e;
            }
            return rval;
        }

        @Override
        public synchronized TagList getLinkedTags(int sortWhat) throws Exception {
            // Bound to business_id = ?, so only notebooks with the account's business id are
            // listed.
            final String[] linkedTagArgs = {String.valueOf(account.getInfo().getAccountType())};
            final TagList columnTagList = new TagList(1);
            Cursor cursor = null;
            SQLiteDatabase db = account.getDatabaseHelper().getWritableDatabase();
            final StringBuilder linkedTagSqlBuilder = new StringBuilder();
            // linkedTagsQuery ends with ORDER BY, which sortOrder's text completes.
            linkedTagSqlBuilder.append(linkedTagsQuery)
                    .append(sortOrder(sortWhat));
            try {
                db.beginTransaction();
                cursor = db.rawQuery(linkedTagSqlBuilder.toString(), linkedTagArgs);
                if (cursor != null && cursor.moveToFirst()) {
                    columnTagList.setCount(cursor.getCount());
                    columnTagList.setCursor(cursor);
                    // Sort 3 is sort 1 plus this flag on the list.
                    if (sortWhat == 3) {
                        columnTagList.setSortByNameHtml5(true);
                    }
                } else if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception e) {
                if (cursor != null) {
                    cursor.close();
                }
                throw e;
            } finally {
                db.endTransaction();
            }
            return columnTagList;
        }

        @Override
        public String getTagName(String guid, boolean linked) {
            Cursor cursor = null;
            try {
                // linked picks the linked tag table; the first row's name is returned.
                if (linked) {
                    cursor = account.getNoteProvider()
                            .query(ProviderUris.LinkedTags.contentUri,
                                    new String[]{"name"},
                                    "guid=?",
                                    new String[]{guid}, null);
                } else {
                    cursor = account.getNoteProvider()
                            .query(ProviderUris.Tags.contentUri,
                                    new String[]{"name"},
                                    "guid=?",
                                    new String[]{guid}, null);
                }
                if (cursor != null && cursor.moveToFirst()) {
                    return cursor.getString(0);
                }
            } catch (Exception e) {
                // Errors are logged and yield null, the same as a missing tag.
                log.logError("Exception while querying for getTagName", e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return null;
        }

        @Override
        public boolean renameTag(String tagGuid, String tagName) throws Exception {
            Cursor cursor = null;
            SQLiteDatabase db = account.getDatabaseHelper().getWritableDatabase();

            try {
                // The existence check reads tags_table directly, while the write goes through the
                // Timer's provider URI, so only personal tags can be renamed.
                cursor = db.query("tags_table",
                        new String[]{"name"},
                        "guid=?",
                        new String[]{tagGuid},
                        null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    final ContentValues cv = new ContentValues();
                    // Setting dirty keeps the renamed tag out of findCleanTagGuid results, which
                    // accept only dirty 0 or null.
                    cv.put("dirty", true);
                    cv.put("name", tagName);
                    account.getTimer().update(ProviderUris.Tags.contentUri,
                            cv, "guid=?", new String[]{tagGuid});
                    // True means the row was found; the update's row count is not checked.
                    return true;
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return false;
        }

        @Override
        public void deleteTag(String guid) throws Exception {
            final SQLiteDatabase db = account.getDatabaseHelper().getWritableDatabase();
            // All three changes share one transaction. If any of them throws,
            // setTransactionSuccessful is skipped and endTransaction rolls them all back.
            db.beginTransaction();
            try {
                // Links are removed first, so no note_tag row is left naming the removed guid.
                db.delete("note_tag",
                        "tag_guid=? ",
                        new String[]{guid});
                ContentValues cv = new ContentValues();
                // Children of the deleted tag become top-level and are marked dirty, so none is
                // left pointing at a missing parent.
                cv.put("parent_guid", (String) null);
                cv.put("dirty", true);
                db.update("tags_table", cv, "parent_guid=? ", new String[]{guid});
                db.delete("tags_table", "guid=? ", new String[]{guid});
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }

        @Override
        public synchronized boolean tagNameExists(String name, boolean linked) throws Exception {
            // Uses a readable handle and opens no transaction.
            final SQLiteDatabase db = account.getDatabaseHelper().getReadableDatabase();
            // linked picks the table. The test is SQL equality on name, with no lower-casing as in
            // the find-clean methods.
            final String TABLE_NAME = linked ? "linked_tags_table" : "tags_table";
            Cursor cursor = null;
            try {
                cursor = db.query(TABLE_NAME, new String[]{"name"},
                        "name" + "=?", new String[]{name}, null, null, null);
                // The presence of a row is enough; the name column is never read.
                return cursor != null && cursor.moveToFirst();
            } finally {
                if (cursor != null) cursor.close();
            }
        }
    }

    /**
     * Plain holder that getTagNotebookInfo fills from the first provider row.
     */
    public static class TagNotebookInfo {
        public String notebookName;
        public int syncMode;
    }

    private static final StringBuilder linkedTagSqlBuilder = new StringBuilder();
    /**
     * Business linked tags, tag_type 3: one row per tag guid in linked_note_tag, joined to its
     * notebook and to one name row per guid. note_count sums active linked notes, so a tag whose
     * notes are all inactive shows 0. Only notebooks with sync_mode 1 or 2 and a business_id equal
     * to the bound value qualify; the text ends with ORDER BY for sortOrder.
     */
    private static final String linkedTagsQuery =
            "SELECT 3 AS tag_type, t.name as tname,"
                    + "t.guid AS \"guid\", t.parent_guid, "
                    + " SUM(CASE is_active WHEN '1' THEN 1 ELSE 0 END) AS \"note_count\", "
                    + "remote_notebooks.notebook_guid FROM linked_note_tag "
                    + "LEFT JOIN remote_notebooks "
                    + "ON remote_notebooks.guid=linked_note_tag.linked_notebook_guid "
                    + "LEFT JOIN (SELECT name,guid,parent_guid FROM linked_tags_table "
                    + "GROUP BY guid) t "
                    + "ON tag_guid= t.guid "
                    + "LEFT JOIN linked_notes ON linked_notes.guid=linked_note_tag.note_guid "
                    + "WHERE remote_notebooks.sync_mode IN(2,1) "
                    + "AND remote_notebooks.business_id=? "
                    + "AND t.guid IS NOT NULL "
                    + "GROUP BY linked_note_tag.tag_guid "
                    + "ORDER BY ";

    /**
     * Same as linkedTagsQuery plus a tname LIKE filter with backslash escapes; its two arguments
     * are the business id, then the pattern.
     */
    private static final String linkedTagSearchQuery =
            "SELECT 3 AS tag_type, t.name as tname,"
                    + "t.guid AS \"guid\", t.parent_guid, "
                    + " SUM(CASE is_active WHEN '1' THEN 1 ELSE 0 END) AS \"note_count\", "
                    + "remote_notebooks.notebook_guid FROM linked_note_tag "
                    + "LEFT JOIN remote_notebooks "
                    + "ON remote_notebooks.guid=linked_note_tag.linked_notebook_guid "
                    + "LEFT JOIN (SELECT name,guid,parent_guid FROM linked_tags_table "
                    + "GROUP BY guid) t "
                    + "ON tag_guid= t.guid "
                    + "LEFT JOIN linked_notes ON linked_notes.guid=linked_note_tag.note_guid "
                    + "WHERE remote_notebooks.sync_mode IN(2,1) "
                    + "AND remote_notebooks.business_id=? "
                    + "AND t.guid IS NOT NULL "
                    + "AND tname LIKE ? ESCAPE '\\' "
                    + "GROUP BY linked_note_tag.tag_guid "
                    + " ORDER BY ";

    private static final String[] linkedTagArgs = new String[1];

    private static final StringBuilder allTagSqlBuilder = new StringBuilder();

    /**
     * Union of personal tags (tag_type 1, nb_guid NULL) and non-business linked tags (tag_type 2,
     * with the notebook guid). The personal part LEFT JOINs note_tag, so an unused tag still
     * yields a row with note_count 0. Linked rows whose business_id differs from the argument are
     * kept whatever their sync_mode. The union sits in a subquery so that the trailing ORDER BY
     * sorts the combined rows.
     */
    private static final String allTagsQuery =
            "SELECT * from ( SELECT 1 as tag_type,name as tname, tags_table.guid AS \"guid\", parent_guid, "
                    + " SUM(CASE is_active WHEN '1' THEN 1 ELSE 0 END) AS \"note_count\", "
                    + " NULL AS nb_guid FROM tags_table LEFT JOIN note_tag ON tag_guid=tags_table.guid"
                    + " LEFT JOIN notes ON notes.guid=note_guid AND "
                    + NoteQueryHelper.INACTIVE_OR_DELETED_EXPRESSION
                    + " GROUP BY tags_table.guid"
                    + " UNION ALL "
                    + " SELECT 2 as tag_type,t.name as tname,t.guid AS \"guid\", t.parent_guid, "
                    + " SUM(CASE is_active WHEN '1' THEN 1 ELSE 0 END) AS \"note_count\", remote_notebooks.notebook_guid"
                    + " FROM linked_note_tag LEFT JOIN remote_notebooks"
                    + " ON remote_notebooks.guid=linked_note_tag.linked_notebook_guid"
                    + " LEFT JOIN (SELECT name,guid,parent_guid FROM linked_tags_table GROUP BY guid) t"
                    + " ON tag_guid= t.guid"
                    + " LEFT JOIN linked_notes ON linked_notes.guid=linked_note_tag.note_guid"
                    + " WHERE (remote_notebooks.sync_mode IN(2,1)"
                    + " AND remote_notebooks.business_id IS NULL"
                    + " AND t.guid IS NOT NULL)"
                    + " OR (remote_notebooks.business_id!= ?"
                    + " AND t.guid IS NOT NULL)"
                    + " GROUP BY linked_note_tag.tag_guid"
                    + " ) ORDER BY ";

    /**
     * Search form of allTagsQuery. Both parts filter tname with LIKE, and here sync_mode 1 or 2
     * applies to every linked row, whether its business_id is null or differs from the argument.
     * Arguments are the pattern, the business id, and the pattern again.
     */
    private static final String allTagSearchQuery =
            "SELECT * from ( SELECT 1 as tag_type,name as tname, tags_table.guid AS \"guid\", parent_guid, "
                    + " SUM(CASE is_active WHEN '1' THEN 1 ELSE 0 END) AS \"note_count\", "
                    + " NULL AS nb_guid FROM tags_table LEFT JOIN note_tag ON tag_guid=tags_table.guid"
                    + " LEFT JOIN notes ON notes.guid=note_guid"
                    + " WHERE tname LIKE ? ESCAPE '\\'"
                    + " GROUP BY tags_table.guid"
                    + " UNION ALL "
                    + " SELECT 2 as tag_type,t.name as tname,t.guid AS \"guid\", t.parent_guid, "
                    + " SUM(CASE is_active WHEN '1' THEN 1 ELSE 0 END) AS \"note_count\", remote_notebooks.notebook_guid"
                    + " FROM linked_note_tag LEFT JOIN remote_notebooks"
                    + " ON remote_notebooks.guid=linked_note_tag.linked_notebook_guid"
                    + " LEFT JOIN (SELECT name,guid,parent_guid FROM linked_tags_table GROUP BY guid) t"
                    + " ON tag_guid= t.guid"
                    + " LEFT JOIN linked_notes ON linked_notes.guid=linked_note_tag.note_guid"
                    + " WHERE remote_notebooks.sync_mode IN(2,1)"
                    + " AND (remote_notebooks.business_id IS NULL"
                    + " OR remote_notebooks.business_id!= ?"
                    + ") AND t.guid IS NOT NULL "
                    + " AND tname LIKE ? ESCAPE '\\'"
                    + " GROUP BY linked_note_tag.tag_guid"
                    + " ) ORDER BY ";

    private static final String[] allTagArgs = new String[1];

    private static final StringBuilder collectionSqlBuilder = new StringBuilder();

    /**
     * Personal tag rows with no WHERE, GROUP BY or ORDER BY; getRelatedTags appends all three.
     */
    private static final String tagsBaseQuery =
            "SELECT 1 as tag_type,name as tname, tags_table.guid AS \"guid\", parent_guid, "
                    + " SUM(CASE is_active WHEN '1' THEN 1 ELSE 0 END) AS \"note_count\", "
                    + " NULL AS nb_guid FROM tags_table LEFT JOIN note_tag ON tag_guid=tags_table.guid"
                    + " LEFT JOIN notes ON notes.guid=note_guid";

    /**
     * Takes one placeholder and keeps note_tag rows whose note also carries the bound tag guid;
     * the sub_note_tag alias keeps the inner table apart from the outer note_tag.
     */
    private static final String noteTagFilterClause =
            "note_tag.note_guid IN ("
                    + " SELECT sub_note_tag.note_guid FROM note_tag"
                    + " AS sub_note_tag "
                    + " WHERE sub_note_tag.tag_guid=?"
                    + " )";

    /**
     * Like linkedTagsQuery, but it stops after its WHERE, with no business_id test, grouping or
     * order; getRelatedLinkedTags appends the rest.
     */
    private static final String linkedTagsBaseQuery =
            "SELECT 3 AS tag_type, t.name as tname,"
                    + "t.guid AS \"guid\", t.parent_guid, "
                    + " SUM(CASE is_active WHEN '1' THEN 1 ELSE 0 END) AS \"note_count\", "
                    + "remote_notebooks.notebook_guid FROM linked_note_tag "
                    + "LEFT JOIN remote_notebooks "
                    + "ON remote_notebooks.guid=linked_note_tag.linked_notebook_guid "
                    + "LEFT JOIN (SELECT name,guid,parent_guid FROM linked_tags_table "
                    + "GROUP BY guid) t "
                    + "ON tag_guid= t.guid "
                    + "LEFT JOIN linked_notes ON linked_notes.guid=linked_note_tag.note_guid "
                    + "WHERE remote_notebooks.sync_mode IN(2,1) "
                    + "AND t.guid IS NOT NULL";

    /**
     * Linked counterpart of noteTagFilterClause, over linked_note_tag, with one placeholder per
     * use.
     */
    private static final String linkedNoteTagFilterClause =
            "linked_note_tag.note_guid IN ("
                    + " SELECT sub_note_tag.note_guid FROM linked_note_tag"
                    + " AS sub_note_tag "
                    + " WHERE sub_note_tag.tag_guid=?"
                    + " )";

}
