package errors;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

/** A call naming something the service does not hold; identifier says which argument and key its value. */
public class IdentifierException extends TException implements TBase<IdentifierException> {
    private static final TField IDENTIFIER_FIELD_DESC = new TField("identifier", TType.STRING, (short) 1);
    private static final TField KEY_FIELD_DESC = new TField("key", TType.STRING, (short) 2);

    private String identifier;
    private String key;

    public String getIdentifier() {
        return this.identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public boolean isSetIdentifier() {
        return this.identifier != null;
    }

    public String getKey() {
        return this.key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public boolean isSetKey() {
        return this.key != null;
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
                        this.identifier = protocol.readString();
                    } else {
                        TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 2:
                    if (field.type == TType.STRING) {
                        this.key = protocol.readString();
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
        if (isSetIdentifier()) {
            protocol.writeFieldBegin(IDENTIFIER_FIELD_DESC);
            protocol.writeString(this.identifier);
        }
        if (isSetKey()) {
            protocol.writeFieldBegin(KEY_FIELD_DESC);
            protocol.writeString(this.key);
        }
        protocol.writeFieldStop();
    }
}
