/*
 * Carries one member of a shared note and converts it to and from a Thrift protocol. Nothing here
 * sets the user id or display name except read, so an object built in code writes only a privilege
 * given through setPrivilege. A flag records whether field 1 arrived, letting a user id of 0 from
 * the service be told apart from none. write emits fields 1 to 3 in order, each only when present,
 * then a stop.
 */
package notestore;

import app.note.NotePrivilege;
import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

/** Someone who has joined a shared note: their account's user id, the name shown and what they may do. */
public class Membership implements TBase<Membership> {
    private static final TField RECIPIENT_USER_ID_FIELD = new TField("recipientUserId", TType.I32, (short) 1);
    private static final TField DISPLAY_NAME_FIELD = new TField("displayName", TType.STRING, (short) 2);
    private static final TField PRIVILEGE_FIELD = new TField("privilege", TType.I32, (short) 3);

    /**
     * Raised only by read; write checks it rather than the id's value, so a user id of 0 that was
     * read is written back as 0, while a fresh object leaves field 1 out.
     */
    private boolean recipientUserIdSet;
    private int recipientUserId;
    private String displayName;
    private NotePrivilege privilege;

    public int getRecipientUserId() {
        return recipientUserId;
    }

    public boolean isSetRecipientUserId() {
        return recipientUserIdSet;
    }

    public String getDisplayName() {
        return displayName;
    }

    public NotePrivilege getPrivilege() {
        return privilege;
    }

    public void setPrivilege(NotePrivilege privilege) {
        this.privilege = privilege;
    }

    @Override
    public void read(TProtocol protocol) throws TException {
        while (true) {
            TField field = protocol.readFieldBegin();
            if (field.type == TType.STOP) {
                return;
            }
            if (field.id == 1 && field.type == TType.I32) {
                recipientUserId = protocol.readI32();
                recipientUserIdSet = true;
            } else if (field.id == 2 && field.type == TType.STRING) {
                displayName = protocol.readString();
            } else if (field.id == 3 && field.type == TType.I32) {
                // The number is mapped by NotePrivilege.findByValue, paired with the getValue used
                // in write.
                privilege = NotePrivilege.findByValue(protocol.readI32());
            } else {
                // Unknown ids, and known ids with an unexpected type, are skipped so the loop
                // still reaches the stop header.
                TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
            }
        }
    }

    @Override
    public void write(TProtocol protocol) throws TException {
        if (recipientUserIdSet) {
            protocol.writeFieldBegin(RECIPIENT_USER_ID_FIELD);
            protocol.writeI32(recipientUserId);
        }
        if (displayName != null) {
            protocol.writeFieldBegin(DISPLAY_NAME_FIELD);
            protocol.writeString(displayName);
        }
        if (privilege != null) {
            protocol.writeFieldBegin(PRIVILEGE_FIELD);
            protocol.writeI32(privilege.getValue());
        }
        protocol.writeFieldStop();
    }
}
