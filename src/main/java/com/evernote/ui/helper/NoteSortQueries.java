/*
 * Builds SQL fragments for note lists from a sort order. getSortQuery gives the columns, ORDER BY
 * and GROUP BY for a grouped header query counting notes per month, title group or notebook, while
 * getSortString gives the ORDER BY for the note rows themselves. Both switch to linked_notes,
 * remote_notebooks and share_name instead of notes, notebooks and name when the linked flag is
 * true. Orders a method has no case for give null.
 */
package com.evernote.ui.helper;

import androidx.annotation.Nullable;

import com.evernote.util.Global;

import app.log.AppLogger;

public final class NoteSortQueries {

    public static final int NONE = 0;

    private static final AppLogger LOG = AppLogger.forClass(NoteSortQueries.class);
    /**
     * Read once at class load, so a later change to the debug-logging feature does not affect
     * getSortString's logging.
     */
    private static final boolean DEBUG_LOGGING = Global.features().isDebugLogging();

    /**
     * Carries the column list, ORDER BY text and GROUP BY text for one grouped header query built
     * by getSortQuery.
     */
    public static class SortQuery {
        public final String sortOrder;
        public final String[] columns;
        public final String groupBy;

        public SortQuery(String[] columns, String sortOrder, String groupBy) {
            this.sortOrder = sortOrder;
            this.columns = columns;
            this.groupBy = groupBy;
        }
    }

    private NoteSortQueries() { }

    /**
     * Every supported order returns three columns: a group key, a count over noteTable.guid and
     * notebook_str_grp. Orders without a grouped header, such as task dates or note size, return
     * null.
     */
    @Nullable
    public static SortQuery getSortQuery(boolean forLinked, NoteListCache.SortOrder sortOrder) {
        final String noteTable = forLinked ? "linked_notes" : "notes";
        final String notebookTable = forLinked ? "remote_notebooks" : "notebooks";
        final String nbNameColumn = forLinked ? "share_name" : "name";

        String[] columns;
        String orderBy = null;
        String groupBy = null;

        switch (sortOrder) {
            // Timestamps are stored in milliseconds, so they are divided by 1000 for unixepoch and
            // formatted in local time as year-month text, which sorts chronologically as a plain
            // string.
            case BY_DATE_UPDATED_91:
                columns = new String[]{
                        "strftime('%Y-" + "%m', updated / 1000, 'unixepoch', 'localtime') AS month",
                        "count(" + noteTable + ".guid)",
                        "notebook_str_grp"
                };
                orderBy = "month DESC";
                groupBy = "month";
                break;
            // The _19 variants differ from _91 only in ordering months ASC instead of DESC.
            case BY_DATE_UPDATED_19:
                columns = new String[]{
                        "strftime('%Y-" + "%m', updated / 1000, 'unixepoch', 'localtime') AS month",
                        "count(" + noteTable + ".guid)",
                        "notebook_str_grp"
                };
                orderBy = "month ASC";
                groupBy = "month";
                break;
            case BY_DATE_CREATED_91:
                columns = new String[]{
                        "strftime('%Y-" + "%m', created / 1000, 'unixepoch', 'localtime') AS month",
                        "count(" + noteTable + ".guid)",
                        "notebook_str_grp"
                };
                orderBy = "month DESC";
                groupBy = "month";
                break;
            case BY_DATE_CREATED_19:
                columns = new String[] {
                        "strftime('%Y-" + "%m', created / 1000, 'unixepoch', 'localtime') AS month",
                        "count(" + noteTable + ".guid)",
                        "notebook_str_grp"
                };
                orderBy = "month ASC";
                groupBy = "month";
                break;
            case BY_TITLE_AZ:
                columns = new String[] {
                        "string_group",
                        "count(" + noteTable + ".guid)",
                        "notebook_str_grp"
                };
                // Localized collation is the primary key, and Unicode collation breaks ties
                // between groups equal under it.
                orderBy = noteTable + ".string_group COLLATE LOCALIZED ASC, "
                        + noteTable + ".string_group COLLATE UNICODE ASC";
                groupBy = "string_group";
                break;
            case BY_NOTEBOOK_AZ:
                columns = new String[]{
                        "notebook_name",
                        "count(" + noteTable + ".guid)",
                        "notebook_str_grp"
                };
                orderBy = notebookTable + ".name_string_group COLLATE LOCALIZED ASC, "
                        + notebookTable + ".name_num_val ASC, "
                        + notebookTable + "." + nbNameColumn + " COLLATE LOCALIZED ASC, "
                        + notebookTable + "." + nbNameColumn + " COLLATE UNICODE ASC";
                // The notebook key column is linked_notebook_guid in the linked table and
                // notebook_guid otherwise.
                groupBy = noteTable + "." + (forLinked ? "linked_notebook_guid" : "notebook_guid");
                break;
            case BY_REMINDER_NOTEBOOK:
                columns = new String[]{
                        "notebook_name",
                        "count(" + noteTable + ".guid)",
                        "notebook_str_grp"
                };
                orderBy = notebookTable + ".name_string_group COLLATE LOCALIZED ASC, "
                        + notebookTable + ".name_num_val ASC, "
                        + notebookTable + "." + nbNameColumn + " COLLATE LOCALIZED ASC, "
                        + notebookTable + "." + nbNameColumn + " COLLATE UNICODE ASC";
                // Unlike BY_NOTEBOOK_AZ, this groups by noteTable's notebook_guid column whatever
                // forLinked is.
                groupBy = noteTable + ".notebook_guid";
                break;
            default:
                return null;
        }
        return new SortQuery(columns, orderBy, groupBy);
    }

    /**
     * Returns only ORDER BY text for note rows; orders without a case leave it null. Its
     * parameters come in the reverse order to getSortQuery's.
     */
    public static String getSortString(NoteListCache.SortOrder sortOrder, boolean linked) {
        String sortString = null;
        final String noteTable = linked ? "linked_notes" : "notes";
        final String notebookTable = linked ? "remote_notebooks" : "notebooks";
        switch (sortOrder) {
            case BY_DATE_UPDATED_91:
                sortString = "updated DESC ";
                break;
            case BY_DATE_UPDATED_19:
                sortString = "updated ASC ";
                break;
            case BY_DATE_CREATED_91:
                sortString = "created DESC ";
                break;
            case BY_DATE_CREATED_19:
                sortString = "created ASC ";
                break;
            case BY_TASK_DUE_DATE_19:
                // Task orders use unqualified column names, so the query they join must expose
                // task_due_date, task_date and title unambiguously.
                sortString = "task_due_date ASC , "
                        + "task_date DESC, "
                        + "title COLLATE LOCALIZED ASC";
                break;
            case BY_TASK_DATE_19:
                sortString = "task_date DESC, "
                        + "title COLLATE LOCALIZED ASC";
                break;
            case BY_TITLE_AZ:
                // Ties in string_group fall to title_num_val and then to the title text.
                sortString = noteTable + ".string_group COLLATE LOCALIZED ASC, "
                        + noteTable + ".string_group COLLATE UNICODE ASC, "
                        + noteTable + ".title_num_val ASC, "
                        + noteTable + ".title COLLATE LOCALIZED ASC";
                break;
            case BY_NOTEBOOK_AZ:
                final String nameColumn = linked ? "share_name" : "name";
                // The first four terms equal getSortQuery's BY_NOTEBOOK_AZ ORDER BY; the rest
                // order notes by title within each notebook.
                sortString = notebookTable + ".name_string_group COLLATE LOCALIZED ASC, "
                        + notebookTable + ".name_num_val ASC, "
                        + notebookTable + "." + nameColumn + " COLLATE LOCALIZED ASC, "
                        + notebookTable + "." + nameColumn + " COLLATE UNICODE ASC, "
                        + noteTable + ".string_group COLLATE LOCALIZED ASC, "
                        + noteTable + ".title_num_val ASC, "
                        + noteTable + ".title COLLATE LOCALIZED ASC";
                break;
            case BY_REMINDER_NOTEBOOK:
                // Unlike BY_NOTEBOOK_AZ, these names are unqualified and use notebook_name
                // whatever linked is.
                sortString = "name_string_group COLLATE LOCALIZED ASC, "
                        + "name_num_val ASC, "
                        + "notebook_name COLLATE LOCALIZED ASC, "
                        + "task_date DESC , "
                        + "title_num_val COLLATE LOCALIZED ASC, "
                        + "title COLLATE LOCALIZED ASC";
                break;
            case BY_NOTE_SIZE:
                sortString = "size DESC";
                break;
        }
        // Logs even when sortString is null.
        if (DEBUG_LOGGING) {
            app.text.InfoLogHelper.logInfoWithValue("getSortString()::sortOrder=", sortString, LOG, null);
        }
        return sortString;
    }
}
