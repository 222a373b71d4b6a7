/*
 * Maps one cursor row to a ReminderUtil.ReminderInfo for the held account. Columns are read by
 * position: guid, title, due date in epoch milliseconds, and an optional fourth linked notebook
 * guid; the title only goes to the debug log.
 */
package com.evernote.util;

import android.database.Cursor;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.client.Account;

import java.util.Date;

import converter.CursorConverter;

class ReminderCursorConverter implements CursorConverter {
    final Account account;

    ReminderCursorConverter(Account account) {
        this.account = account;
    }

    @Override // converter.CursorConverter
    @Nullable
    public Object convert(@NonNull Cursor cursor) {
        String linkedNotebookGuid;
        String guid = cursor.getString(0);
        String title = cursor.getString(1);
        long dueDate = cursor.getLong(2);
        // Only a cursor with exactly four columns carries a linked notebook guid; three columns,
        // or a null fourth value, log the row as personal.
        if (cursor.getColumnCount() == 4) {
            linkedNotebookGuid = cursor.getString(3);
        } else {
            linkedNotebookGuid = null;
        }
        String type = linkedNotebookGuid == null ? "personal" : "linked";
        ReminderUtil.logger.logDebug(androidx.appcompat.view.a_2.k("ReminderUtil:getNoteReminderInfo:", type, " title = ", title, " guid = ").append(guid).append(" dueDate = ").append(new Date(dueDate)).toString(), null);
        // Rows without a guid, or with a due date of 0 or less, yield null instead of a reminder.
        if (TextUtils.isEmpty(guid) || dueDate <= 0) {
            return null;
        }
        ReminderUtil.ReminderInfo reminderInfo = new ReminderUtil.ReminderInfo();
        reminderInfo.userId = this.account.getUserId();
        reminderInfo.guid = guid;
        reminderInfo.dueDate = dueDate;
        reminderInfo.linkedNotebookGuid = linkedNotebookGuid;
        return reminderInfo;
    }
}
