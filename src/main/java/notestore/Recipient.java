package notestore;

import app.note.NotePrivilege;

/** Someone a note is shared with: the name shown, the privilege given, and their identity. */
public abstract class Recipient {
    public abstract String getDisplayName();

    public abstract NotePrivilege getPrivilege();

    public abstract long getRecipientIdentityId();
}
