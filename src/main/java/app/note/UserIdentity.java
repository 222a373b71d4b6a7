/*
 * Carries a share recipient's identity type plus a string and a long identifier over a Thrift
 * protocol. read sets a field only when both its id and its wire type match, and skips everything
 * else. write sends type and stringIdentifier only when non-null but always sends longIdentifier.
 * An identity whose long was never set therefore goes out with 0.
 */
package app.note;

import app.api.IdentityType;
import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

/**
 * Whom a share goes to: an email address (string identifier), or an account's user id or a
 * messaging identity's id (long identifier), told apart by the type.
 */
public class UserIdentity implements TBase<UserIdentity> {
    /**
     * Ids 1 to 3 must agree with the id checks in read.
     */
    private static final TField TYPE_FIELD = new TField("type", TType.I32, (short) 1);
    private static final TField STRING_IDENTIFIER_FIELD = new TField("stringIdentifier", TType.STRING, (short) 2);
    private static final TField LONG_IDENTIFIER_FIELD = new TField("longIdentifier", TType.I64, (short) 3);

    private IdentityType type;
    private String stringIdentifier;
    private long longIdentifier;

    public IdentityType getType() {
        return type;
    }

    public void setType(IdentityType type) {
        this.type = type;
    }

    public String getStringIdentifier() {
        return stringIdentifier;
    }

    public void setStringIdentifier(String stringIdentifier) {
        this.stringIdentifier = stringIdentifier;
    }

    public long getLongIdentifier() {
        return longIdentifier;
    }

    public void setLongIdentifier(long longIdentifier) {
        this.longIdentifier = longIdentifier;
    }

    @Override
    public void read(TProtocol protocol) throws TException {
        while (true) {
            TField field = protocol.readFieldBegin();
            if (field.type == TType.STOP) {
                return;
            }
            if (field.id == 1 && field.type == TType.I32) {
                // The wire carries the type's int value, turned back into an IdentityType here.
                // write does the reverse through getValue.
                type = IdentityType.findByValue(protocol.readI32());
            } else if (field.id == 2 && field.type == TType.STRING) {
                stringIdentifier = protocol.readString();
            } else if (field.id == 3 && field.type == TType.I64) {
                longIdentifier = protocol.readI64();
            } else {
                // Covers unknown ids and known ids with an unexpected wire type alike.
                TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
            }
        }
    }

    @Override
    public void write(TProtocol protocol) throws TException {
        if (type != null) {
            protocol.writeFieldBegin(TYPE_FIELD);
            protocol.writeI32(type.getValue());
        }
        if (stringIdentifier != null) {
            protocol.writeFieldBegin(STRING_IDENTIFIER_FIELD);
            protocol.writeString(stringIdentifier);
        }
        // Has no presence check: a long never set goes out as 0, indistinguishable from a real
        // identifier of 0.
        protocol.writeFieldBegin(LONG_IDENTIFIER_FIELD);
        protocol.writeI64(longIdentifier);
        // The stop marker ends the struct, which read's loop waits for.
        protocol.writeFieldStop();
    }
}
