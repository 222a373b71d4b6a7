/*
 * Carries an invitation to chat with a contact who has no account, and converts it to and from a
 * Thrift protocol. read dispatches on each incoming field's id and type until a stop header
 * arrives, and write emits fields 1 to 5 in order and then the stop. The four object fields are
 * optional on the wire: each is written only when non-null. The thread id is a primitive, so it is
 * always written, as 0 if never set. The contact type crosses the wire as its number, getValue on
 * the way out and ContactType.findByValue on the way back.
 */
package messaging;

import app.note.ContactType;
import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

/**
 * A chat invitation sent to a contact that has no account yet: who sent it, to which email or
 * phone number, and in which thread.
 */
public class InviteDetails implements TBase<InviteDetails> {
    private static final TField SENDER_FULL_NAME_FIELD = new TField("senderFullName", TType.STRING, (short) 1);
    private static final TField SENDER_PHOTO_FIELD = new TField("senderPhoto", TType.STRING, (short) 2);
    private static final TField INVITED_CONTACT_ID_FIELD = new TField("invitedContactId", TType.STRING, (short) 3);
    private static final TField INVITED_CONTACT_TYPE_FIELD = new TField("invitedContactType", TType.I32, (short) 4);
    private static final TField THREAD_ID_FIELD = new TField("threadId", TType.I64, (short) 5);

    private String senderFullName;
    private String senderPhoto;
    private String invitedContactId;
    private ContactType invitedContactType;
    private long threadId;

    public String getSenderFullName() {
        return senderFullName;
    }

    public void setSenderFullName(String senderFullName) {
        this.senderFullName = senderFullName;
    }

    public String getSenderPhoto() {
        return senderPhoto;
    }

    public void setSenderPhoto(String senderPhoto) {
        this.senderPhoto = senderPhoto;
    }

    public String getInvitedContactId() {
        return invitedContactId;
    }

    public void setInvitedContactId(String invitedContactId) {
        this.invitedContactId = invitedContactId;
    }

    public ContactType getInvitedContactType() {
        return invitedContactType;
    }

    public void setInvitedContactType(ContactType invitedContactType) {
        this.invitedContactType = invitedContactType;
    }

    public long getThreadId() {
        return threadId;
    }

    public void setThreadId(long threadId) {
        this.threadId = threadId;
    }

    @Override
    public void read(TProtocol protocol) throws TException {
        // Fields may come in any order; a repeated id overwrites the earlier value, and an id
        // never sent leaves its field as it was.
        while (true) {
            TField field = protocol.readFieldBegin();
            if (field.type == TType.STOP) {
                return;
            }
            if (field.id == 1 && field.type == TType.STRING) {
                senderFullName = protocol.readString();
            } else if (field.id == 2 && field.type == TType.STRING) {
                senderPhoto = protocol.readString();
            } else if (field.id == 3 && field.type == TType.STRING) {
                invitedContactId = protocol.readString();
            } else if (field.id == 4 && field.type == TType.I32) {
                // The number read is handed to findByValue, the counterpart of the getValue used
                // in write; what it yields for a number it doesn't know is up to ContactType.
                invitedContactType = ContactType.findByValue(protocol.readI32());
            } else if (field.id == 5 && field.type == TType.I64) {
                threadId = protocol.readI64();
            } else {
                // Any other id, or a known id with an unexpected type, is skipped whole so the
                // rest of the stream still lines up.
                TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
            }
        }
    }

    @Override
    public void write(TProtocol protocol) throws TException {
        // Null strings are left out entirely rather than written empty, so a reader can tell an
        // absent sender name from a blank one.
        if (senderFullName != null) {
            protocol.writeFieldBegin(SENDER_FULL_NAME_FIELD);
            protocol.writeString(senderFullName);
        }
        if (senderPhoto != null) {
            protocol.writeFieldBegin(SENDER_PHOTO_FIELD);
            protocol.writeString(senderPhoto);
        }
        if (invitedContactId != null) {
            protocol.writeFieldBegin(INVITED_CONTACT_ID_FIELD);
            protocol.writeString(invitedContactId);
        }
        if (invitedContactType != null) {
            protocol.writeFieldBegin(INVITED_CONTACT_TYPE_FIELD);
            protocol.writeI32(invitedContactType.getValue());
        }
        // A long has no null, so a thread id that was never set still goes out as 0.
        protocol.writeFieldBegin(THREAD_ID_FIELD);
        protocol.writeI64(threadId);
        protocol.writeFieldStop();
    }
}
