package com.evernote.messaging;

/**
 * A chat thread as the thread list shows it: its name, its last message or change and who sent
 * it, and how far it was read.
 */
public class RecipientEvent {
    public long threadId;
    public String name;
    /** The last message's text. */
    public String text;
    public int senderId;
    public long sentAt;
    public long maxMessageId;
    public long lastReadMessageId;
    public boolean businessFlag;
    public boolean linkedFlag;

    public boolean isUnread() {
        return maxMessageId > lastReadMessageId;
    }
}
