package com.evernote.messaging;

import java.util.ArrayList;
import java.util.List;

/**
 * What the thread info shows of one thread: its people, split into the account's business and the
 * others, and the notes and notebooks shared in it. isOutbound when threadId is a thread still
 * waiting to be sent.
 */
public class NoteListener {
    public long threadId;
    public boolean isOutbound;
    public final List<MessageParticipant> businessUsers = new ArrayList<>();
    public final List<MessageParticipant> externalUsers = new ArrayList<>();
    public final List<AnimatorUpdateListener.Item> notebooks = new ArrayList<>();
    public final List<AnimatorUpdateListener.Item> notes = new ArrayList<>();
}
