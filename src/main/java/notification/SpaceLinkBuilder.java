package notification;

import link.LinkBuilder;

/** The broadcast that a note was saved by an event other than an edit: its guid, the event and whether it has a reminder. */
public class SpaceLinkBuilder extends LinkBuilder {

    public void setNoteGuid(String guid) {
        setNewNoteGuid(guid);
    }

    public void setEventType(int type) {
        setType(type);
    }

    public void setHasReminder(boolean hasReminder) {
        intent.putExtra("has_reminder", hasReminder);
    }
}
