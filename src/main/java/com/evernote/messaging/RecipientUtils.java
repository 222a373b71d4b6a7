package com.evernote.messaging;

import app.note.ContactType;

/** How the chats name the people they send to. */
public final class RecipientUtils {

    private RecipientUtils() {
    }

    /** A person as the chats address them: a contact id of a type (an account id, an email ...). */
    public static class Contact {
        public final String id;
        public final ContactType type;

        public Contact(String id, ContactType type) {
            this.id = id;
            this.type = type;
        }
    }
}
