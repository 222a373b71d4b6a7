package com.evernote.ui.helper;

import android.content.Context;
import android.database.Cursor;

import androidx.annotation.Nullable;

import com.evernote.Evernote;
import com.evernote.client.Account;

/**
 * The rows of a note list, read from its cursor by position, for the account they belong to; and
 * the listener told when the list's filter or content changes.
 */
public abstract class NoteListCallbacks {

    /** Hears about changes of a note list. */
    public interface FilterListener {
        void onFilterChanged(NoteListCallbacks callbacks);

        void onFilterReset(NoteListCallbacks callbacks);

        /** The list's content changed and was read again. */
        default void onMediaChanged(NoteListCallbacks callbacks) {
        }

        /** A further chunk of a list read in chunks has arrived. */
        default void onNextChunk(NoteListCallbacks callbacks) {
        }
    }

    protected final Account account;
    protected final Context context;
    @Nullable
    protected Cursor cursor;
    @Nullable
    protected FilterListener listener;

    protected NoteListCallbacks(Account account) {
        this.account = account;
        this.context = Evernote.getAppContext();
    }

    /** The cursor at the row, or null when there is no such row. */
    @Nullable
    private Cursor at(int position) {
        return cursor != null && !cursor.isClosed() && cursor.moveToPosition(position) ? cursor : null;
    }

    /** The column's text; null when there is no such row, or the list's projection lacks the column. */
    public String getStringValue(int position, int columnIndex) {
        Cursor c = at(position);
        return c == null || columnIndex >= c.getColumnCount() ? null : c.getString(columnIndex);
    }

    public String getStringColumn(int position, int index) {
        return getStringValue(position, index);
    }

    /** The column's number; -1 when there is no such row. */
    public int getIntColumn(int position, int index) {
        Cursor c = at(position);
        return c == null ? -1 : c.getInt(index);
    }

    public String getTitle(int position) {
        return getStringColumn(position, 1);
    }

    public String getGuid(int position) {
        return getStringColumn(position, 0);
    }

    public int getCount() {
        return cursor == null || cursor.isClosed() ? 0 : cursor.getCount();
    }

    /** Drops the rows read, so the list is read anew. */
    public void invalidate() {
        close();
    }

    public void close() {
        if (cursor != null) {
            cursor.close();
            cursor = null;
        }
    }
}
