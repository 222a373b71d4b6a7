package com.evernote.note;

import app.note.NoteAttributes;

import java.util.Date;

/**
 * The reminder of a note: its place in the reminder list (task order), its due date and the date
 * it was done. These are the task_date, task_due_date and task_complete_date of the note row.
 */
public class Reminder {

    public Date taskOrder;
    public Date dueDate;
    public Date completionDate;

    public Reminder() {
    }

    /** From the note row's task_date, task_due_date and task_complete_date; 0 (or less) for none. */
    public Reminder(long taskOrder, long dueDate, long completionDate) {
        this.taskOrder = date(taskOrder);
        this.dueDate = date(dueDate);
        this.completionDate = date(completionDate);
    }

    private static Date date(long millis) {
        return millis > 0 ? new Date(millis) : null;
    }

    /** The reminder that a note's service attributes carry. */
    public Reminder(NoteAttributes attributes) {
        taskOrder = attributes.isSetReminderOrder() ? new Date(attributes.getReminderOrder()) : null;
        dueDate = attributes.isSetReminderTime() ? new Date(attributes.getReminderTime()) : null;
        completionDate = attributes.isSetReminderDoneTime() ? new Date(attributes.getReminderDoneTime()) : null;
    }

    /** A reminder that is in the list, done or not. */
    public boolean isSet() {
        return taskOrder != null;
    }

    /** A reminder in the list and not yet done. */
    public boolean isActive() {
        return isSet() && completionDate == null;
    }

    public boolean hasDueDate() {
        return dueDate != null;
    }
}
