/*
 * Sets up NoteListCache for linked notebooks. initUris points the base and resource URIs at the
 * linked-notes provider tables. Every sort order and filter uses LinkedProjection, which puts
 * linked_notebook_guid after the base note columns. ProjectionBuilder returns that column list on
 * its own.
 */
package com.evernote.ui.helper;

import androidx.annotation.NonNull;

import com.evernote.client.Account;
import com.evernote.publicinterface.ProviderUris;

import java.util.List;

/**
 * A note list of linked notebooks' notes: read from the linked notes and their resources, with
 * each row's linked notebook.
 */
public class LinkedNoteHelper extends NoteListCache {

    /** The note columns, and the linked notebook of the note at index 34. */
    public static class LinkedProjection extends NoteProjection {
        public LinkedProjection() {
            super();
            // Copies the base columns into an array one slot longer, so existing column indexes
            // stay the same and the new column takes index columns.length.
            String[] linked = new String[columns.length + 1];
            System.arraycopy(columns, 0, linked, 0, columns.length);
            linked[columns.length] = "linked_notebook_guid";
            columns = linked;
        }
    }

    public static class ProjectionBuilder {
        public String[] build() {
            return new LinkedProjection().getColumns();
        }
    }

    public LinkedNoteHelper(@NonNull Account account) {
        super(account);
    }

    public LinkedNoteHelper(@NonNull Account account, int mode, @NonNull SortOrder sortOrder, TitledItem filter) {
        super(account, mode, sortOrder, filter);
    }

    public LinkedNoteHelper(@NonNull Account account, int mode, @NonNull SortOrder sortOrder, TitledItem filter, boolean singleGroup) {
        super(account, mode, sortOrder, filter, singleGroup);
    }

    public LinkedNoteHelper(@NonNull Account account, List<NoteListCache> children, int selectedIndex) {
        super(account, children, selectedIndex);
    }

    @Override
    protected void initUris() {
        baseUri = ProviderUris.LinkedNotes.linkedNotesUri;
        resourceUri = ProviderUris.LinkedResources.contentUri;
    }

    @Override
    protected Projection getProjectionFor(SortOrder sortOrder, TitledItem filter) {
        // sortOrder and filter are ignored, so every linked list reads the same set of columns.
        return new LinkedProjection();
    }
}
