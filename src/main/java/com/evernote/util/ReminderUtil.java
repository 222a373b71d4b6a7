package com.evernote.util;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.format.DateUtils;

import androidx.annotation.Nullable;

import com.evernote.Evernote;
import com.evernote.client.Account;
import com.evernote.client.ReminderService;
import com.evernote.publicinterface.ProviderUris;

import java.util.ArrayList;
import java.util.Date;
import java.util.TreeMap;

import app.context.EvernoteBroadcasts;
import app.log.AppLogger;

/**
 * Note reminders, read from the account's notes (personal or linked): a reminder is a note with a
 * due date ({@code task_due_date}), done once it has a completion date.
 */
public class ReminderUtil {
    public static final AppLogger logger = AppLogger.forClass(ReminderUtil.class);

    /** Reminders of tasks, which the note store of this app doesn't hold. */
    public static final int TASK_REMINDERS_FLAG = 4;

    private static final String NOT_DONE = "(task_complete_date IS NULL OR task_complete_date=0)";

    /** A note's reminder. */
    public static class ReminderInfo {
        public int userId;
        public String guid;
        public long dueDate;
        @Nullable
        public String linkedNotebookGuid;
        public boolean reminderActive;
        public boolean isTask;

        public long getDueTime() {
            return dueDate;
        }

        public int getAccountId() {
            return userId;
        }

        public String getNoteGuid() {
            return guid;
        }

        @Nullable
        public String getLinkedNotebookGuid() {
            return linkedNotebookGuid;
        }
    }

    private static Uri notesUri(boolean personal) {
        return personal ? ProviderUris.Notes.notesUri : ProviderUris.LinkedNotes.linkedNotesUri;
    }

    private static String[] columns(boolean personal) {
        return personal ? new String[]{"guid", "title", "task_due_date"}
                : new String[]{"guid", "title", "task_due_date", "linked_notebook_guid"};
    }

    /** The reminder of a note, open ones only when asked; null when it has none. */
    @Nullable
    public static ReminderInfo findReminder(Account account, String guid, @Nullable String linkedNotebookGuid, boolean openOnly) {
        boolean personal = linkedNotebookGuid == null;
        String selection = "guid=? AND task_due_date>0" + (openOnly ? " AND " + NOT_DONE : "");
        try (Cursor cursor = account.getNoteProvider().query(notesUri(personal), columns(personal), selection, new String[]{guid}, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return (ReminderInfo) new ReminderCursorConverter(account).convert(cursor);
            }
        }
        return null;
    }

    /** The reminder of a task; the note store holds no tasks, so none. */
    @Nullable
    public static ReminderInfo findTaskReminder(Account account, String guid) {
        return null;
    }

    /** How many personal (or linked) notes have reminders; done ones too when asked. */
    public static int countReminders(Account account, boolean personal, boolean includeDone) {
        String selection = "task_due_date>0" + (includeDone ? "" : " AND " + NOT_DONE);
        try (Cursor cursor = account.getNoteProvider().query(notesUri(personal), new String[]{"guid"}, selection, null, null)) {
            return cursor == null ? 0 : cursor.getCount();
        }
    }

    /** Adds the open reminders due from min to max to the tree, by due time. */
    public static void collectReminders(Account account, boolean personal, TreeMap<Long, ArrayList<ReminderInfo>> tree, Date min, Date max) {
        String selection = "task_due_date>=? AND task_due_date<=? AND " + NOT_DONE;
        String[] args = {String.valueOf(min.getTime()), String.valueOf(max.getTime())};
        try (Cursor cursor = account.getNoteProvider().query(notesUri(personal), columns(personal), selection, args, "task_due_date")) {
            if (cursor == null) {
                return;
            }
            ReminderCursorConverter converter = new ReminderCursorConverter(account);
            while (cursor.moveToNext()) {
                ReminderInfo info = (ReminderInfo) converter.convert(cursor);
                if (info != null) {
                    ArrayList<ReminderInfo> atTime = tree.get(info.dueDate);
                    if (atTime == null) {
                        atTime = new ArrayList<>();
                        tree.put(info.dueDate, atTime);
                    }
                    atTime.add(info);
                }
            }
        }
    }

    public static String formatDate(Context context, Date date) {
        return DateUtils.formatDateTime(context, date.getTime(),
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_ABBREV_MONTH);
    }

    /** Has the reminder alarm set again for the reminders as they are now. */
    public static void refreshReminders() {
        ReminderService.enqueue(new Intent());
    }

    public static void onReminderStateChanged() {
        refreshReminders();
    }

    /** Reminders were added, changed or removed: the open screens and the alarm are updated. */
    public static void notifyRemindersChanged(@Nullable Context context) {
        EvernoteBroadcasts.sendEvernoteBroadcast(context != null ? context : Evernote.getAppContext(),
                new Intent("com.obnevio.action.REMINDER_UPDATED"));
        refreshReminders();
    }

    public static void notifyRemindersChanged() {
        notifyRemindersChanged(null);
    }
}
