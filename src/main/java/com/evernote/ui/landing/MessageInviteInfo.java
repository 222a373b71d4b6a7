/*
 * Holds an invitation's sender name and photo, the invited contact's id and type, and the chat
 * thread id. The values are fixed once the object is built. Only the sender name and the contact
 * id can be read back.
 */
package com.evernote.ui.landing;

/** A message invitation: who sent it, to which contact (email or phone) and in which chat. */
public class MessageInviteInfo {
    private final String senderFullName;
    private final String senderPhoto;
    private final String invitedContactId;
    private final int invitedContactType;
    private final long threadId;

    /**
     * Stores each argument as given, without checks, so a null string stays null.
     */
    public MessageInviteInfo(String senderFullName, String senderPhoto, String invitedContactId, int invitedContactType, long threadId) {
        this.senderFullName = senderFullName;
        this.senderPhoto = senderPhoto;
        this.invitedContactId = invitedContactId;
        this.invitedContactType = invitedContactType;
        this.threadId = threadId;
    }

    public String getSenderFullName() {
        return senderFullName;
    }

    public String getInvitedContactId() {
        return invitedContactId;
    }
}
