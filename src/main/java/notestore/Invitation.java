/*
 * Carries a pending notebook share and converts it to and from a Thrift protocol. read fills
 * fields from the headers until a stop, handing the recipient to UserIdentity's own read. write
 * emits fields 1 to 4 in order, the first three only when non-null, then the stop. The privilege
 * crosses the wire as the SharePrivilege constant's position in declaration order, the same
 * mapping MembershipInfo uses.
 */
package notestore;

import app.note.UserIdentity;
import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

/** A notebook share offered to someone who has not joined it yet. */
public class Invitation implements TBase<Invitation> {
    private static final TField DISPLAY_NAME_FIELD = new TField("displayName", TType.STRING, (short) 1);
    private static final TField RECIPIENT_USER_IDENTITY_FIELD = new TField("recipientUserIdentity", TType.STRUCT, (short) 2);
    private static final TField PRIVILEGE_FIELD = new TField("privilege", TType.I32, (short) 3);
    private static final TField SHARER_USER_ID_FIELD = new TField("sharerUserId", TType.I32, (short) 4);


    private String displayName;
    private UserIdentity recipientUserIdentity;
    private SharePrivilege privilege;
    private int sharerUserId;

    public String getDisplayName() {
        return displayName;
    }

    public UserIdentity getRecipientUserIdentity() {
        return recipientUserIdentity;
    }

    public SharePrivilege getPrivilege() {
        return privilege;
    }

    public void setPrivilege(SharePrivilege privilege) {
        this.privilege = privilege;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setRecipientUserIdentity(UserIdentity recipientUserIdentity) {
        this.recipientUserIdentity = recipientUserIdentity;
    }

    public int getSharerUserId() {
        return sharerUserId;
    }

    public void setSharerUserId(int sharerUserId) {
        this.sharerUserId = sharerUserId;
    }

    @Override
    public void read(TProtocol protocol) throws TException {
        while (true) {
            TField field = protocol.readFieldBegin();
            if (field.type == TType.STOP) {
                return;
            }
            if (field.id == 1 && field.type == TType.STRING) {
                displayName = protocol.readString();
            } else if (field.id == 2 && field.type == TType.STRUCT) {
                recipientUserIdentity = new UserIdentity();
                // UserIdentity's read consumes the nested struct before this loop reads the
                // invitation's next header.
                recipientUserIdentity.read(protocol);
            } else if (field.id == 3 && field.type == TType.I32) {
                int privilegeValue = protocol.readI32();
                SharePrivilege[] privileges = SharePrivilege.values();
                // The number indexes values(), so it must lie from 0 to one less than the constant
                // count: if there were four constants, 2 would give the third, and 4 or -1 would
                // give null.
                privilege = privilegeValue >= 0 && privilegeValue < privileges.length ? privileges[privilegeValue] : null;
            } else if (field.id == 4 && field.type == TType.I32) {
                sharerUserId = protocol.readI32();
            } else {
                TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
            }
        }
    }

    @Override
    public void write(TProtocol protocol) throws TException {
        if (displayName != null) {
            protocol.writeFieldBegin(DISPLAY_NAME_FIELD);
            protocol.writeString(displayName);
        }
        if (recipientUserIdentity != null) {
            protocol.writeFieldBegin(RECIPIENT_USER_IDENTITY_FIELD);
            recipientUserIdentity.write(protocol);
        }
        if (privilege != null) {
            protocol.writeFieldBegin(PRIVILEGE_FIELD);
            // ordinal() is the inverse of the indexing in read, so reordering or inserting
            // SharePrivilege constants changes the numbers sent and received.
            protocol.writeI32(privilege.ordinal());
        }
        // An int has no unset state, so the sharer id is written every time, as 0 if it was never
        // set or read.
        protocol.writeFieldBegin(SHARER_USER_ID_FIELD);
        protocol.writeI32(sharerUserId);
        protocol.writeFieldStop();
    }
}
