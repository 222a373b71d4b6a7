package com.evernote.provider;

import android.database.MatrixCursor;

/**
 * The one row a note's snippet text URI answers: the snippet text.
 */
class FilterCursor extends MatrixCursor {

    FilterCursor(QueryHelper helper, String text) {
        super(new String[]{"snippet"}, 1);
        addRow(new Object[]{text});
    }
}
