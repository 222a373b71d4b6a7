package com.evernote.messaging;

import app.note.Contact;

/**
 * Someone in a chat or on a share list: the contact as shown (user), the identity that stands for
 * them, their place in the thread's participants, their user id (0 when they have no account) and
 * the last message they sent.
 */
public class MessageParticipant {
    public final Contact user;
    public long identityId;
    public long participantId;
    public int id;
    public long messageId;

    public MessageParticipant(Contact user) {
        this.user = user;
    }
}
