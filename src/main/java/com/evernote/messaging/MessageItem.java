package com.evernote.messaging;

import messages.Message;
import messagestore.ThreadChange;

/**
 * One row of a chat below its time pill: a message (sent, received or still pending) or a change
 * of the thread (renamed, people added or removed), with when it happened and who did it.
 */
public class MessageItem {
    public final Message message;
    /** Set instead of a message on a row that tells of a change of the thread. */
    public ThreadChange threadChange;
    public final long timestamp;
    public final int senderId;

    public MessageItem(Message message) {
        this.message = message;
        this.timestamp = message == null ? 0 : message.getSentAt();
        this.senderId = message == null ? 0 : message.getSenderId();
    }
}
