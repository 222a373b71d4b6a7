package com.evernote.provider;

import android.database.MatrixCursor;

import com.evernote.publicinterface.ProviderUris;

/**
 * The one row a note's snippet URI answers: its text snippet, the mime type of its first resource
 * and how many resources a thumbnail shows.
 */
class ThumbnailCursor extends MatrixCursor {

    ThumbnailCursor(QueryHelper helper, int resourceCount, String snippet, String mimeType) {
        super(ProviderUris.NoteSnippetColumns.columns, 1);
        addRow(new Object[]{snippet, mimeType, resourceCount});
    }
}
