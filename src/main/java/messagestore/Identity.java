/*
 * Moves one chat participant through the Thrift wire format. read loops until STOP and assigns
 * each field whose id and wire type both match. It hands field 2 to a new Contact, which reads the
 * nested struct itself. write emits the fields in id order, leaves out the contact only when it is
 * null, and ends with STOP. ThreadChange reads and writes an Identity nested as its identityValue.
 */
package messagestore;

import app.note.Contact;
import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

/**
 * A chat participant as the message store knows it: its contact (email, phone or account), the
 * account's user id once the contact belongs to one (0 before), and whether the user blocked it.
 */
public class Identity implements TBase<Identity> {
    /**
     * These ids and types must agree with the numbers tested in read; the three flags are BOOL ids
     * 4 to 6.
     */
    private static final TField ID_FIELD = new TField("id", TType.I64, (short) 1);
    private static final TField CONTACT_FIELD = new TField("contact", TType.STRUCT, (short) 2);
    private static final TField USER_ID_FIELD = new TField("userId", TType.I32, (short) 3);
    private static final TField DEACTIVATED_FIELD = new TField("deactivated", TType.BOOL, (short) 4);
    private static final TField SAME_BUSINESS_FIELD = new TField("sameBusiness", TType.BOOL, (short) 5);
    private static final TField BLOCKED_FIELD = new TField("blocked", TType.BOOL, (short) 6);
    private static final TField EVENT_ID_FIELD = new TField("eventId", TType.I64, (short) 7);

    private long id;
    /**
     * The only member that can be null; every other field is a primitive and is written every
     * time.
     */
    private Contact contact;
    private int userId;
    private boolean deactivated;
    private boolean sameBusiness;
    private boolean blocked;
    private long eventId;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public Contact getContact() {
        return contact;
    }

    public void setContact(Contact contact) {
        this.contact = contact;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public boolean isDeactivated() {
        return deactivated;
    }

    public void setDeactivated(boolean deactivated) {
        this.deactivated = deactivated;
    }

    public boolean isSameBusiness() {
        return sameBusiness;
    }

    public void setSameBusiness(boolean sameBusiness) {
        this.sameBusiness = sameBusiness;
    }

    public boolean isBlocked() {
        return blocked;
    }

    public void setBlocked(boolean blocked) {
        this.blocked = blocked;
    }

    public long getEventId() {
        return eventId;
    }

    public void setEventId(long eventId) {
        this.eventId = eventId;
    }

    @Override
    public void read(TProtocol protocol) throws TException {
        // Only fields present in the stream are assigned, so an absent blocked flag leaves the
        // current value in place rather than resetting it to false.
        while (true) {
            TField field = protocol.readFieldBegin();
            if (field.type == TType.STOP) {
                return;
            }
            if (field.id == 1 && field.type == TType.I64) {
                id = protocol.readI64();
            } else if (field.id == 2 && field.type == TType.STRUCT) {
                // A new Contact is made each time field 2 appears, so a repeat replaces the
                // earlier contact rather than merging with it.
                contact = new Contact();
                contact.read(protocol);
            } else if (field.id == 3 && field.type == TType.I32) {
                userId = protocol.readI32();
            } else if (field.id == 4 && field.type == TType.BOOL) {
                deactivated = protocol.readBool();
            } else if (field.id == 5 && field.type == TType.BOOL) {
                sameBusiness = protocol.readBool();
            } else if (field.id == 6 && field.type == TType.BOOL) {
                blocked = protocol.readBool();
            } else if (field.id == 7 && field.type == TType.I64) {
                eventId = protocol.readI64();
            } else {
                // A field with an unknown id or unexpected type, such as id 6 sent as I32, is
                // skipped so that the loop stays aligned with the stream.
                TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
            }
        }
    }

    @Override
    public void write(TProtocol protocol) throws TException {
        protocol.writeFieldBegin(ID_FIELD);
        protocol.writeI64(id);
        // A null contact leaves field 2 out, and reading that back leaves contact null again.
        if (contact != null) {
            protocol.writeFieldBegin(CONTACT_FIELD);
            contact.write(protocol);
        }
        protocol.writeFieldBegin(USER_ID_FIELD);
        protocol.writeI32(userId);
        protocol.writeFieldBegin(DEACTIVATED_FIELD);
        protocol.writeBool(deactivated);
        protocol.writeFieldBegin(SAME_BUSINESS_FIELD);
        protocol.writeBool(sameBusiness);
        protocol.writeFieldBegin(BLOCKED_FIELD);
        protocol.writeBool(blocked);
        protocol.writeFieldBegin(EVENT_ID_FIELD);
        protocol.writeI64(eventId);
        protocol.writeFieldStop();
    }
}
