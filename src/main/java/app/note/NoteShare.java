package app.note;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;
import java.io.Serializable;

/** A note shared with one recipient. */
public class NoteShare implements TBase<NoteShare>, Serializable {
    private static final TField NOTE_GUID_FIELD_DESC = new TField("noteGuid", TType.STRING, (short) 1);
    private static final TField RECIPIENT_IDENTITY_ID_FIELD_DESC = new TField("recipientIdentityId", TType.I64, (short) 2);
    private static final TField PRIVILEGE_FIELD_DESC = new TField("privilege", TType.I32, (short) 3);
    private static final TField SHARER_USER_ID_FIELD_DESC = new TField("sharerUserId", TType.I32, (short) 4);

    private String noteGuid;
    private long recipientIdentityId;
    private int privilege;
    private int sharerUserId;
    private boolean[] __isset_vector = new boolean[3];

    public NoteShare() {
    }

    /** A deep copy of other. */
    public NoteShare(NoteShare other) {
        System.arraycopy(other.__isset_vector, 0, this.__isset_vector, 0, other.__isset_vector.length);
        this.noteGuid = other.noteGuid;
        this.recipientIdentityId = other.recipientIdentityId;
        this.privilege = other.privilege;
        this.sharerUserId = other.sharerUserId;
    }

    public String getNoteGuid() {
        return this.noteGuid;
    }

    public void setNoteGuid(String noteGuid) {
        this.noteGuid = noteGuid;
    }

    public boolean isSetNoteGuid() {
        return this.noteGuid != null;
    }

    public long getRecipientIdentityId() {
        return this.recipientIdentityId;
    }

    public void setRecipientIdentityId(long recipientIdentityId) {
        this.recipientIdentityId = recipientIdentityId;
        this.__isset_vector[0] = true;
    }

    public boolean isSetRecipientIdentityId() {
        return this.__isset_vector[0];
    }

    public int getPrivilege() {
        return this.privilege;
    }

    public void setPrivilege(int privilege) {
        this.privilege = privilege;
        this.__isset_vector[1] = true;
    }

    public boolean isSetPrivilege() {
        return this.__isset_vector[1];
    }

    public int getSharerUserId() {
        return this.sharerUserId;
    }

    public void setSharerUserId(int sharerUserId) {
        this.sharerUserId = sharerUserId;
        this.__isset_vector[2] = true;
    }

    public boolean isSetSharerUserId() {
        return this.__isset_vector[2];
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof NoteShare)) {
            return false;
        }
        NoteShare that = (NoteShare) obj;
        if (isSetNoteGuid() != that.isSetNoteGuid() || isSetNoteGuid() && !(this.noteGuid.equals(that.noteGuid))) {
            return false;
        }
        if (isSetRecipientIdentityId() != that.isSetRecipientIdentityId() || isSetRecipientIdentityId() && !(this.recipientIdentityId == that.recipientIdentityId)) {
            return false;
        }
        if (isSetPrivilege() != that.isSetPrivilege() || isSetPrivilege() && !(this.privilege == that.privilege)) {
            return false;
        }
        if (isSetSharerUserId() != that.isSetSharerUserId() || isSetSharerUserId() && !(this.sharerUserId == that.sharerUserId)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return 0;
    }

    @Override
    public void read(TProtocol protocol) throws TException {
        while (true) {
            TField field = protocol.readFieldBegin();
            if (field.type == TType.STOP) {
                return;
            }
            switch (field.id) {
                case 1:
                    if (field.type == TType.STRING) {
                        this.noteGuid = protocol.readString();
                    } else {
                        TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 2:
                    if (field.type == TType.I64) {
                        this.recipientIdentityId = protocol.readI64();
                        this.__isset_vector[0] = true;
                    } else {
                        TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 3:
                    if (field.type == TType.I32) {
                        this.privilege = protocol.readI32();
                        this.__isset_vector[1] = true;
                    } else {
                        TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 4:
                    if (field.type == TType.I32) {
                        this.sharerUserId = protocol.readI32();
                        this.__isset_vector[2] = true;
                    } else {
                        TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    }
                    break;
                default:
                    TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
            }
        }
    }

    @Override
    public void write(TProtocol protocol) throws TException {
        if (isSetNoteGuid()) {
            protocol.writeFieldBegin(NOTE_GUID_FIELD_DESC);
            protocol.writeString(this.noteGuid);
        }
        if (isSetRecipientIdentityId()) {
            protocol.writeFieldBegin(RECIPIENT_IDENTITY_ID_FIELD_DESC);
            protocol.writeI64(this.recipientIdentityId);
        }
        if (isSetPrivilege()) {
            protocol.writeFieldBegin(PRIVILEGE_FIELD_DESC);
            protocol.writeI32(this.privilege);
        }
        if (isSetSharerUserId()) {
            protocol.writeFieldBegin(SHARER_USER_ID_FIELD_DESC);
            protocol.writeI32(this.sharerUserId);
        }
        protocol.writeFieldStop();
    }
}
