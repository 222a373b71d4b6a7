package com.evernote.messaging;

import app.note.Contact;

/** A person this account has blocked in work chat. */
public class BlockedContact {
    public final Contact contact;

    public BlockedContact(Contact contact) {
        this.contact = contact;
    }
}
