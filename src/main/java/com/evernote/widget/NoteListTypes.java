/*
 * Turns the list-type numbers into their constant names, e.g. 1 into SHORTCUTS.
 */
package com.evernote.widget;

/** The lists a widget can show, by their stored number. */
public final class NoteListTypes {
    /**
     * Numbers run 0 to 3 without gaps, one per list a widget can show.
     */
    public static final int RECENT_NOTES = 0;
    public static final int SHORTCUTS = 1;
    public static final int REMINDERS = 2;
    public static final int NOTEBOOK = 3;

    private NoteListTypes() {
    }

    public static String getNoteListType(int type) {
        switch (type) {
            case RECENT_NOTES:
                return "RECENT_NOTES";
            case SHORTCUTS:
                return "SHORTCUTS";
            case REMINDERS:
                return "REMINDERS";
            case NOTEBOOK:
                return "NOTEBOOK";
            // Any other number, negative or above 3, gives UNKNOWN rather than failing.
            default:
                return "UNKNOWN";
        }
    }
}
