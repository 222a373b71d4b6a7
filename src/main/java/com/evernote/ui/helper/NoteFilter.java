package com.evernote.ui.helper;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.evernote.client.Account;
import com.evernote.offlineSearch.OfflineSearchQueries;
import com.evernote.publicinterface.ProviderUris;
import com.evernote.util.SearchUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Which notes a note list shows: a notebook, stack, tag, search or the trash (the FILTER_BY
 * codes of the list intents), optionally a reminder date range, content classes and a place.
 * As a {@link TitledItem} its title is the notes URI to query, or null for the list's own, and
 * its subtitle the selection, with {@link #getSelectionArgs()} as its values.
 */
public class NoteFilter implements TitledItem {
    public static final int FILTER_ALL = 0;
    public static final int FILTER_TAG = 1;
    public static final int FILTER_NOTEBOOK = 2;
    public static final int FILTER_SEARCH = 3;
    public static final int FILTER_STACK = 5;
    public static final int FILTER_ALL_NOTES = 8;
    public static final int FILTER_LINKED_SEARCH = 9;
    public static final int FILTER_LINKED_TAG = 10;
    public static final int FILTER_TRASH = 14;
    public static final int FILTER_BUSINESS_TRASH = 15;

    @Nullable
    private final Account account;
    private int filterBy;
    @Nullable
    private String key;
    @Nullable
    private String linkedNotebookGuid;
    private boolean linked;
    private boolean showAllNotes = true;
    @Nullable
    private List<String> contentClasses;
    @Nullable
    private String locationFilter;
    @Nullable
    private String dateSelection;
    private final List<String> dateArgs = new ArrayList<>();

    public NoteFilter(@Nullable Account account) {
        this.account = account;
    }

    public NoteFilter() {
        this(null);
    }

    /** Notes of a notebook, tag, stack or search key; linked ones for a linked notebook's. */
    public void setFilter(int filterBy, @Nullable String key, boolean linked) {
        this.filterBy = filterBy;
        this.key = key;
        this.linked = linked;
        this.linkedNotebookGuid = null;
    }

    /** Notes matching a search, within a notebook when one is given. */
    public void setFilter(int filterBy, @Nullable String query, @Nullable String notebookGuid, boolean showAllNotes, boolean linked) {
        setFilter(filterBy, query, linked);
        this.linkedNotebookGuid = notebookGuid;
        this.showAllNotes = showAllNotes;
    }

    public void setLinkedFilter(int filterBy, @Nullable String key, @Nullable String linkedNotebookGuid) {
        setFilter(filterBy, key, true);
        this.linkedNotebookGuid = linkedNotebookGuid;
    }

    public void setShowAllNotes(boolean showAllNotes) {
        this.showAllNotes = showAllNotes;
    }

    public void setContentClasses(@Nullable List<String> contentClasses) {
        this.contentClasses = contentClasses;
    }

    public void setLocationFilter(@Nullable String locationFilter) {
        this.locationFilter = locationFilter;
    }

    // ---- reminder ranges

    private static String completed(boolean showCompleted) {
        return showCompleted ? "" : " AND (task_complete_date IS NULL OR task_complete_date=0)";
    }

    /** Reminders due from..to (0 for open ends), or done by now when from and to are both 0 and completed ones show. */
    public void setDueRange(long from, long to, Date now, boolean showCompleted) {
        dateArgs.clear();
        if (from == 0 && to == 0 && showCompleted) {
            dateSelection = "task_complete_date>0 AND task_complete_date<=?";
            dateArgs.add(String.valueOf(now.getTime()));
            return;
        }
        StringBuilder sb = new StringBuilder("task_due_date>0");
        if (from > 0) {
            sb.append(" AND task_due_date>=?");
            dateArgs.add(String.valueOf(from));
        }
        if (to > 0) {
            sb.append(" AND task_due_date<?");
            dateArgs.add(String.valueOf(to));
        }
        dateSelection = sb.append(completed(showCompleted)).toString();
    }

    /** Reminders without a due date, set before now. */
    public void setDateRange(Date now, boolean showCompleted) {
        dateArgs.clear();
        dateSelection = "task_date>0 AND task_date<=? AND (task_due_date IS NULL OR task_due_date=0)" + completed(showCompleted);
        dateArgs.add(String.valueOf(now.getTime()));
    }

    /** Reminders due after the overdue range ends (or set before now when it has no end). */
    public void setNotebookRange(Date now, long overdueRangeEnd, boolean showCompleted) {
        dateArgs.clear();
        if (overdueRangeEnd > 0) {
            dateSelection = "task_due_date>=?" + completed(showCompleted);
            dateArgs.add(String.valueOf(overdueRangeEnd));
        } else {
            dateSelection = "task_date>0 AND task_date<=?" + completed(showCompleted);
            dateArgs.add(String.valueOf(now.getTime()));
        }
    }

    public boolean isReminderFilter() {
        return dateSelection != null;
    }

    /** A filter of its own with the same criteria, whose ranges can be set apart from this one's. */
    @Override
    public NoteFilter clone() {
        NoteFilter copy = new NoteFilter(account);
        copy.filterBy = filterBy;
        copy.key = key;
        copy.linkedNotebookGuid = linkedNotebookGuid;
        copy.linked = linked;
        copy.showAllNotes = showAllNotes;
        copy.contentClasses = contentClasses;
        copy.locationFilter = locationFilter;
        copy.dateSelection = dateSelection;
        copy.dateArgs.addAll(dateArgs);
        return copy;
    }

    /** Back to all notes. */
    public void reset() {
        filterBy = FILTER_ALL;
        key = null;
        linked = false;
        linkedNotebookGuid = null;
        showAllNotes = true;
        contentClasses = null;
        locationFilter = null;
        dateSelection = null;
        dateArgs.clear();
    }

    // ---- reading

    public int getFilterType() {
        return filterBy;
    }

    public int getFilterBy() {
        return filterBy;
    }

    @Nullable
    public String getFilterKey() {
        return key;
    }

    @Nullable
    public String getSearchQuery() {
        return filterBy == FILTER_SEARCH || filterBy == FILTER_LINKED_SEARCH ? key : null;
    }

    public boolean isLinked() {
        return linked;
    }

    @Nullable
    public Account getAccount() {
        return account;
    }

    private boolean isTrash() {
        return filterBy == FILTER_TRASH || filterBy == FILTER_BUSINESS_TRASH;
    }

    /** The search key's filters, or its words, as the search grammar splits it; a linked search's filters read the account's own tables, so its key stays words. */
    private String searchTerms(boolean filters) {
        if (linked) {
            return filters ? "" : key;
        }
        List<String> terms = new ArrayList<>();
        for (String token : SearchUtil.tokenizeToList(key)) {
            if (SearchUtil.isSearchFilter(token) == filters) {
                terms.add(token);
            }
        }
        return TextUtils.join(" ", terms);
    }

    /** The notes URI: the inactive notes for the trash, linked notes for a linked filter, else null for the list's own. */
    @Nullable
    @Override
    public String getTitle() {
        if (isTrash()) {
            return ProviderUris.selectNotesUri(true, linked).toString();
        }
        return linked ? ProviderUris.LinkedNotes.linkedNotesUri.toString() : null;
    }

    @Override
    public String getSubtitle() {
        List<String> parts = new ArrayList<>();
        parts.add(isTrash() ? "is_active=0" : "is_active=1");
        if (!TextUtils.isEmpty(key)) {
            switch (filterBy) {
                case FILTER_TAG:
                case FILTER_LINKED_TAG:
                    // The group headings join the notebooks, which have a guid too.
                    parts.add((linked ? "linked_notes" : "notes") + ".guid IN (SELECT note_guid FROM "
                            + (linked ? "linked_note_tag" : "note_tag") + " WHERE tag_guid=?)");
                    break;
                case FILTER_NOTEBOOK:
                    parts.add((linked ? "linked_notebook_guid" : "notebook_guid") + "=?");
                    break;
                case FILTER_STACK:
                    parts.add("notebook_guid IN (SELECT guid FROM notebooks WHERE stack=?)");
                    break;
                case FILTER_SEARCH:
                case FILTER_LINKED_SEARCH:
                    // The grammar's filters (tag:"X", notebook:"X", ...) narrow the notes; the words left match the title or snippet.
                    StringBuilder filters = new StringBuilder();
                    OfflineSearchQueries.appendOfflineSearchQuery(searchTerms(true), filters, new StringBuilder());
                    if (filters.length() > 0) {
                        parts.add(filters.toString());
                    }
                    if (!searchTerms(false).isEmpty()) {
                        parts.add("(title LIKE ? OR snippet LIKE ?)");
                    }
                    break;
                default:
                    break;
            }
        }
        if (!TextUtils.isEmpty(linkedNotebookGuid) && filterBy != FILTER_NOTEBOOK) {
            parts.add((linked ? "linked_notebook_guid" : "notebook_guid") + "=?");
        }
        if (!showAllNotes) {
            parts.add("task_date>0");
        }
        if (contentClasses != null && !contentClasses.isEmpty()) {
            parts.add("content_class IN (" + TextUtils.join(",", java.util.Collections.nCopies(contentClasses.size(), "?")) + ")");
        }
        if (!TextUtils.isEmpty(locationFilter)) {
            parts.add("(city=? OR state=? OR country=?)");
        }
        if (dateSelection != null) {
            parts.add("(" + dateSelection + ")");
        }
        return TextUtils.join(" AND ", parts);
    }

    /** The values of the selection's parameters, in order. */
    public String[] getSelectionArgs() {
        List<String> args = new ArrayList<>();
        if (!TextUtils.isEmpty(key)) {
            switch (filterBy) {
                case FILTER_TAG:
                case FILTER_LINKED_TAG:
                case FILTER_NOTEBOOK:
                case FILTER_STACK:
                    args.add(key);
                    break;
                case FILTER_SEARCH:
                case FILTER_LINKED_SEARCH:
                    String words = searchTerms(false);
                    if (!words.isEmpty()) {
                        args.add("%" + words + "%");
                        args.add("%" + words + "%");
                    }
                    break;
                default:
                    break;
            }
        }
        if (!TextUtils.isEmpty(linkedNotebookGuid) && filterBy != FILTER_NOTEBOOK) {
            args.add(linkedNotebookGuid);
        }
        if (contentClasses != null) {
            args.addAll(contentClasses);
        }
        if (!TextUtils.isEmpty(locationFilter)) {
            args.add(locationFilter);
            args.add(locationFilter);
            args.add(locationFilter);
        }
        args.addAll(dateArgs);
        return args.toArray(new String[0]);
    }
}
