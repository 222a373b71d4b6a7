/*
 * Moves one thread-change event through the Thrift wire format. read loops until STOP and assigns
 * each field whose id and wire type both match. It turns the I32 change code into a ChangeType and
 * hands field 7 to a new Identity to read for itself. write emits the fields in id order, leaves
 * out changeType, stringValue and identityValue when they are null, and ends with STOP.
 */
package messagestore;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

/**
 * A change to a chat thread, shown among its messages: a rename (the new name in stringValue), or
 * a participant added or removed (in identityValue).
 */
public class ThreadChange implements TBase<ThreadChange> {
    /**
     * These ids and types must match the numbers checked in read; field 2 is the only enum, sent
     * as its I32 value.
     */
    private static final TField ID_FIELD = new TField("id", TType.I64, (short) 1);
    private static final TField CHANGE_TYPE_FIELD = new TField("changeType", TType.I32, (short) 2);
    private static final TField MESSAGE_THREAD_ID_FIELD = new TField("messageThreadId", TType.I64, (short) 3);
    private static final TField CHANGED_BY_USER_ID_FIELD = new TField("changedByUserId", TType.I32, (short) 4);
    private static final TField CHANGED_AT_FIELD = new TField("changedAt", TType.I64, (short) 5);
    private static final TField STRING_VALUE_FIELD = new TField("stringValue", TType.STRING, (short) 6);
    private static final TField IDENTITY_VALUE_FIELD = new TField("identityValue", TType.STRUCT, (short) 7);
    private static final TField EVENT_ID_FIELD = new TField("eventId", TType.I64, (short) 8);

    private long id;
    /**
     * Null when never set, or when the received code matched no ChangeType.
     */
    private ChangeType changeType;
    private long messageThreadId;
    private int changedByUserId;
    private long changedAt;
    /**
     * stringValue and identityValue are independent nullable fields, and nothing here checks that
     * either one fits changeType.
     */
    private String stringValue;
    private Identity identityValue;
    private long eventId;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public ChangeType getChangeType() {
        return changeType;
    }

    public void setChangeType(ChangeType changeType) {
        this.changeType = changeType;
    }

    public long getMessageThreadId() {
        return messageThreadId;
    }

    public void setMessageThreadId(long messageThreadId) {
        this.messageThreadId = messageThreadId;
    }

    public int getChangedByUserId() {
        return changedByUserId;
    }

    public void setChangedByUserId(int changedByUserId) {
        this.changedByUserId = changedByUserId;
    }

    public long getChangedAt() {
        return changedAt;
    }

    public void setChangedAt(long changedAt) {
        this.changedAt = changedAt;
    }

    public String getStringValue() {
        return stringValue;
    }

    public void setStringValue(String stringValue) {
        this.stringValue = stringValue;
    }

    public Identity getIdentityValue() {
        return identityValue;
    }

    public void setIdentityValue(Identity identityValue) {
        this.identityValue = identityValue;
    }

    public long getEventId() {
        return eventId;
    }

    public void setEventId(long eventId) {
        this.eventId = eventId;
    }

    @Override
    public void read(TProtocol protocol) throws TException {
        // Only fields present in the stream are assigned; the others keep their current values.
        while (true) {
            TField field = protocol.readFieldBegin();
            if (field.type == TType.STOP) {
                return;
            }
            if (field.id == 1 && field.type == TType.I64) {
                id = protocol.readI64();
            } else if (field.id == 2 && field.type == TType.I32) {
                // findByValue returns null for a code with no constant, so a received 4 leaves
                // changeType null, and write then leaves out field 2, dropping the code.
                changeType = ChangeType.findByValue(protocol.readI32());
            } else if (field.id == 3 && field.type == TType.I64) {
                messageThreadId = protocol.readI64();
            } else if (field.id == 4 && field.type == TType.I32) {
                changedByUserId = protocol.readI32();
            } else if (field.id == 5 && field.type == TType.I64) {
                changedAt = protocol.readI64();
            } else if (field.id == 6 && field.type == TType.STRING) {
                stringValue = protocol.readString();
            } else if (field.id == 7 && field.type == TType.STRUCT) {
                // A new Identity is made for each occurrence of field 7, so a repeat replaces the
                // earlier one.
                identityValue = new Identity();
                identityValue.read(protocol);
            } else if (field.id == 8 && field.type == TType.I64) {
                eventId = protocol.readI64();
            } else {
                // Skipping unknown ids and mismatched types, such as id 6 sent as I32, keeps the
                // loop aligned with the next field.
                TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
            }
        }
    }

    @Override
    public void write(TProtocol protocol) throws TException {
        protocol.writeFieldBegin(ID_FIELD);
        protocol.writeI64(id);
        // changeType goes out as its getValue number, for example PARTICIPANT_ADDED as 2, the same
        // number findByValue maps back to the constant on read.
        if (changeType != null) {
            protocol.writeFieldBegin(CHANGE_TYPE_FIELD);
            protocol.writeI32(changeType.getValue());
        }
        protocol.writeFieldBegin(MESSAGE_THREAD_ID_FIELD);
        protocol.writeI64(messageThreadId);
        protocol.writeFieldBegin(CHANGED_BY_USER_ID_FIELD);
        protocol.writeI32(changedByUserId);
        protocol.writeFieldBegin(CHANGED_AT_FIELD);
        protocol.writeI64(changedAt);
        // A null string leaves field 6 out, whereas an empty string is written.
        if (stringValue != null) {
            protocol.writeFieldBegin(STRING_VALUE_FIELD);
            protocol.writeString(stringValue);
        }
        if (identityValue != null) {
            protocol.writeFieldBegin(IDENTITY_VALUE_FIELD);
            identityValue.write(protocol);
        }
        // eventId, like the other primitives, is written even when it is 0.
        protocol.writeFieldBegin(EVENT_ID_FIELD);
        protocol.writeI64(eventId);
        protocol.writeFieldStop();
    }
}
