/*
 * Describes one note share: the note's GUID, the sharing user's id, the recipient's name and
 * Contact, the granted NotePrivilege and two service timestamps, serialized as a Thrift struct
 * with field ids 1 to 7. Object fields count as present when non-null, while the int id and the
 * two long timestamps use a three-slot flag array. read builds a nested Contact for field 4 and
 * maps field 5's number to a NotePrivilege through findByValue. write reverses both, emitting only
 * present fields before the closing zero STOP byte.
 */
package app.note;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;
import java.io.Serializable;
import java.util.Objects;

/**
 * One share of a note with a recipient, and the privilege it grants.
 */
public class NoteShare implements TBase<NoteShare>, Serializable {
    private static final TField NOTE_GUID_FIELD_DESC = new TField("noteGuid", TType.STRING, (short) 1);
    private static final TField SHARER_USER_ID_FIELD_DESC = new TField("sharerUserId", TType.I32, (short) 2);
    private static final TField RECIPIENT_NAME_FIELD_DESC = new TField("recipientName", TType.STRING, (short) 3);
    /**
     * Field 4 is a nested struct whose contents are written and read by Contact, not by this
     * class.
     */
    private static final TField RECIPIENT_CONTACT_FIELD_DESC = new TField("recipientContact", TType.STRUCT, (short) 4);
    private static final TField PRIVILEGE_FIELD_DESC = new TField("privilege", TType.I32, (short) 5);
    private static final TField SERVICE_CREATED_FIELD_DESC = new TField("serviceCreated", TType.I64, (short) 6);
    private static final TField SERVICE_UPDATED_FIELD_DESC = new TField("serviceUpdated", TType.I64, (short) 7);

    /**
     * Flags for the primitive fields: 0 is sharerUserId, 1 serviceCreated, 2 serviceUpdated. The
     * setters and read only ever raise them.
     */
    private boolean[] isSet = new boolean[3];
    private String noteGuid;
    private int sharerUserId;
    private String recipientName;
    private Contact recipientContact;
    private NotePrivilege privilege;
    private long serviceCreated;
    private long serviceUpdated;

    public NoteShare() {
    }

    public NoteShare(NoteShare other) {
        this.isSet = other.isSet.clone();
        this.noteGuid = other.noteGuid;
        this.sharerUserId = other.sharerUserId;
        this.recipientName = other.recipientName;
        // Builds a new Contact from the other's, so the copy does not share that Contact instance
        // with the original; the enum and the strings are immutable and are shared as they are.
        this.recipientContact = other.recipientContact == null ? null : new Contact(other.recipientContact);
        this.privilege = other.privilege;
        this.serviceCreated = other.serviceCreated;
        this.serviceUpdated = other.serviceUpdated;
    }

    public String getNoteGuid() {
        return noteGuid;
    }

    public void setNoteGuid(String noteGuid) {
        this.noteGuid = noteGuid;
    }

    public boolean isSetNoteGuid() {
        return noteGuid != null;
    }

    public int getSharerUserId() {
        return sharerUserId;
    }

    public void setSharerUserId(int sharerUserId) {
        this.sharerUserId = sharerUserId;
        isSet[0] = true;
    }

    public boolean isSetSharerUserId() {
        return isSet[0];
    }

    public String getRecipientName() {
        return recipientName;
    }

    public void setRecipientName(String recipientName) {
        this.recipientName = recipientName;
    }

    public boolean isSetRecipientName() {
        return recipientName != null;
    }

    public Contact getRecipientContact() {
        return recipientContact;
    }

    public void setRecipientContact(Contact recipientContact) {
        this.recipientContact = recipientContact;
    }

    public boolean isSetRecipientContact() {
        return recipientContact != null;
    }

    public NotePrivilege getPrivilege() {
        return privilege;
    }

    public void setPrivilege(NotePrivilege privilege) {
        // Null clears the privilege, after which isSetPrivilege reports it absent and write omits
        // field 5.
        this.privilege = privilege;
    }

    public boolean isSetPrivilege() {
        return privilege != null;
    }

    public long getServiceCreated() {
        return serviceCreated;
    }

    public void setServiceCreated(long serviceCreated) {
        this.serviceCreated = serviceCreated;
        isSet[1] = true;
    }

    public boolean isSetServiceCreated() {
        return isSet[1];
    }

    public long getServiceUpdated() {
        return serviceUpdated;
    }

    public void setServiceUpdated(long serviceUpdated) {
        this.serviceUpdated = serviceUpdated;
        isSet[2] = true;
    }

    public boolean isSetServiceUpdated() {
        return isSet[2];
    }


    /**
     * sharerUserId and the timestamps compare presence first, so an unset sharer id and
     * setSharerUserId(0) differ. The other fields compare by value, with recipientContact compared
     * through Contact.equals and null matching null.
     */
    @Override
    public boolean equals(Object that) {
        if (!(that instanceof NoteShare)) {
            return false;
        }
        NoteShare other = (NoteShare) that;
        if (!Objects.equals(noteGuid, other.noteGuid)) {
            return false;
        }
        if (isSetSharerUserId() != other.isSetSharerUserId() || (isSetSharerUserId() && sharerUserId != other.sharerUserId)) {
            return false;
        }
        if (!Objects.equals(recipientName, other.recipientName)) {
            return false;
        }
        if (!Objects.equals(recipientContact, other.recipientContact)) {
            return false;
        }
        if (!Objects.equals(privilege, other.privilege)) {
            return false;
        }
        if (isSetServiceCreated() != other.isSetServiceCreated() || (isSetServiceCreated() && serviceCreated != other.serviceCreated)) {
            return false;
        }
        if (isSetServiceUpdated() != other.isSetServiceUpdated() || (isSetServiceUpdated() && serviceUpdated != other.serviceUpdated)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Hashes raw values; every path that assigns a primitive field raises its flag, so unset
        // ones still hold 0 and equal objects hash alike. recipientContact contributes its own
        // hashCode, and a null contributes 0.
        return Objects.hash(noteGuid, sharerUserId, recipientName, recipientContact, privilege, serviceCreated, serviceUpdated);
    }

    @Override
    public void read(TProtocol protocol) throws TException {
        Objects.requireNonNull(protocol);
        // Reads headers until STOP; fields missing from the stream keep their earlier state.
        while (true) {
            TField field = protocol.readFieldBegin();
            if (field.type == TType.STOP) {
                return;
            }
            switch (field.id) {
            case 1:
                // Wrong-typed fields are skipped whole so that the stream stays aligned at the
                // next header, and the member is left unchanged.
                if (field.type != TType.STRING) {
                    TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    break;
                }
                this.noteGuid = protocol.readString();
                break;
            case 2:
                if (field.type != TType.I32) {
                    TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    break;
                }
                this.sharerUserId = protocol.readI32();
                isSet[0] = true;
                break;
            case 3:
                if (field.type != TType.STRING) {
                    TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    break;
                }
                this.recipientName = protocol.readString();
                break;
            case 4:
                if (field.type != TType.STRUCT) {
                    TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    break;
                }
                // A fresh Contact replaces any earlier one and reads itself from the same
                // protocol; this loop then continues with the header that follows.
                this.recipientContact = new Contact();
                this.recipientContact.read(protocol);
                break;
            case 5:
                if (field.type != TType.I32) {
                    TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    break;
                }
                // findByValue returns null for a number that no constant has, and privilege then
                // becomes absent. For example, a wire value of 4 leaves privilege null and
                // isSetPrivilege false, and field 5 is missing when the share is written again.
                // Values 1, 2 and 3 map to READ_NOTE, MODIFY_NOTE and FULL_ACCESS.
                this.privilege = NotePrivilege.findByValue(protocol.readI32());
                break;
            case 6:
                if (field.type != TType.I64) {
                    TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    break;
                }
                this.serviceCreated = protocol.readI64();
                isSet[1] = true;
                break;
            case 7:
                if (field.type != TType.I64) {
                    TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    break;
                }
                this.serviceUpdated = protocol.readI64();
                isSet[2] = true;
                break;
            // Ids outside 1 to 7 are skipped, so extra fields do not stop the read.
            default:
                TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
            }
        }
    }

    @Override
    public void write(TProtocol protocol) throws TException {
        Objects.requireNonNull(protocol);
        if (isSetNoteGuid()) {
            protocol.writeFieldBegin(NOTE_GUID_FIELD_DESC);
            protocol.writeString(noteGuid);
        }
        if (isSetSharerUserId()) {
            protocol.writeFieldBegin(SHARER_USER_ID_FIELD_DESC);
            protocol.writeI32(sharerUserId);
        }
        if (isSetRecipientName()) {
            protocol.writeFieldBegin(RECIPIENT_NAME_FIELD_DESC);
            protocol.writeString(recipientName);
        }
        if (isSetRecipientContact()) {
            protocol.writeFieldBegin(RECIPIENT_CONTACT_FIELD_DESC);
            // The nested Contact writes its own fields into the same protocol, directly after this
            // header.
            recipientContact.write(protocol);
        }
        if (isSetPrivilege()) {
            protocol.writeFieldBegin(PRIVILEGE_FIELD_DESC);
            // The enum goes out as its number, for example FULL_ACCESS as 3, which read maps back
            // through findByValue.
            protocol.writeI32(privilege.getValue());
        }
        if (isSetServiceCreated()) {
            protocol.writeFieldBegin(SERVICE_CREATED_FIELD_DESC);
            protocol.writeI64(serviceCreated);
        }
        if (isSetServiceUpdated()) {
            protocol.writeFieldBegin(SERVICE_UPDATED_FIELD_DESC);
            protocol.writeI64(serviceUpdated);
        }
        ((TBinaryProtocol) protocol).writeByte((byte) 0);
    }
}
