/*
 * Maps one cursor row to a messaging contact, reading column 0 as the contact id and column 1 as a
 * ContactType value. The session argument is not kept.
 */
package com.evernote.ui.notebook;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.note.ContactType;
import converter.CursorConverter;

class RecipientCursorConverter implements CursorConverter {

    RecipientCursorConverter(SharedNotebookSession session) { }

    @Nullable
    @Override
    public Object convert(@NonNull Cursor cursor) {

        String userId = cursor.getString(0);
        ContactType contactType = ContactType.findByValue(cursor.getInt(1));

        return new com.evernote.messaging.RecipientUtils.Contact(userId, contactType);
    }
}
