/*
 * Carries a new privilege for a pending invitee and converts it to and from a Thrift protocol. The
 * identity id has no setter here, so only read gives it a value other than 0. write always sends
 * the id and adds the privilege only when non-null, as its getValue number, which read maps back
 * through NotePrivilege.findByValue.
 */
package notestore;

import app.note.NotePrivilege;
import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

/** A new privilege for someone invited to a note who has not joined it yet, by their identity's id. */
public class InvitationUpdate implements TBase<InvitationUpdate> {
    private static final TField IDENTITY_ID_FIELD = new TField("identityId", TType.I64, (short) 1);
    private static final TField PRIVILEGE_FIELD = new TField("privilege", TType.I32, (short) 2);

    private long identityId;
    private NotePrivilege privilege;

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
            if (field.id == 1 && field.type == TType.I64) {
                identityId = protocol.readI64();
            } else if (field.id == 2 && field.type == TType.I32) {
                privilege = NotePrivilege.findByValue(protocol.readI32());
            } else {
                // Unknown ids, and ids 1 or 2 with the wrong type, are skipped so later fields
                // still line up.
                TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
            }
        }
    }

    @Override
    public void write(TProtocol protocol) throws TException {
        protocol.writeFieldBegin(IDENTITY_ID_FIELD);
        // Written even when 0, since a long has no unset state.
        protocol.writeI64(identityId);
        if (privilege != null) {
            protocol.writeFieldBegin(PRIVILEGE_FIELD);
            protocol.writeI32(privilege.getValue());
        }
        protocol.writeFieldStop();
    }
}
