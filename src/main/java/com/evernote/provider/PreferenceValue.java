package com.evernote.provider;

import android.database.MatrixCursor;

import com.evernote.publicinterface.ProviderUris;

/**
 * The one row a preference URI answers: the value's type (1 boolean, 2 int, 3 long, 4 string) and
 * the value, a boolean as 0 or 1.
 */
class PreferenceValue extends MatrixCursor {

    PreferenceValue(int type, int intValue, long longValue, String stringValue) {
        super(ProviderUris.Preferences.columns, 1);
        addRow(new Object[]{type, type == 3 ? (Object) longValue : type == 4 ? stringValue : (Object) intValue});
    }
}
