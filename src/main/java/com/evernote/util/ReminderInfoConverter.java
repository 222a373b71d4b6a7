/*
 * Turns one cursor row of guid, title and due date into an active ReminderInfo for the account's
 * user, or returns null when the guid is empty or the due date is not positive; the title is only
 * logged.
 */
package com.evernote.util;

import android.database.Cursor;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.client.Account;

import java.util.Date;

import converter.CursorConverter;

class ReminderInfoConverter implements CursorConverter {

  final Account account;
  ReminderInfoConverter(Account account) {
    this.account = account;
  }

  @Nullable
  @Override
  public Object convert(@NonNull Cursor cursor) {
    // Columns: 0 = guid, 1 = title, 2 = due date
    String guid = cursor.getString(0);
    String title = cursor.getString(1);
    long dueDate = cursor.getLong(2);
    ReminderUtil.logger.logDebug("ReminderUtil:getTaskReminderInfo: title = " + title + " guid = " + guid + " dueDate = " + new Date(dueDate), null);
    ReminderUtil.ReminderInfo reminderInfo = null;
    // Example: a row with guid "x" and due date 0 is logged and yields null, so null means no
    // reminder rather than an error.
    if (!TextUtils.isEmpty(guid) && dueDate > 0) {
      reminderInfo = new ReminderUtil.ReminderInfo();
      reminderInfo.userId = account.getUserId();
      reminderInfo.guid = guid;
      reminderInfo.dueDate = dueDate;
      reminderInfo.reminderActive = true;
    }
    return reminderInfo;
  }
}
