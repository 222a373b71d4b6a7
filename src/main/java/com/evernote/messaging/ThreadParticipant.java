package com.evernote.messaging;

/** A person taking part in a message thread: name, contact id and its type value, photo. */
public class ThreadParticipant {
    public String name;
    public String contactId;
    public int type;
    public String photoUrl;
}
