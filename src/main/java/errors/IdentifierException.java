/*
 * Carries a not-found error as a Thrift struct with two optional string fields, identifier (id 1)
 * and key (id 2). read fills them from a protocol until the STOP field, and write emits only the
 * set fields, then a closing 0 byte. getMessage builds its text from the same two fields, so it
 * shows whatever the constructor or read left there.
 */
package errors;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;
import java.util.Objects;

/**
 * An object the service could not find: the identifier that named it (such as "Note.guid") and
 * the key that was looked up. Field 1 is the identifier, field 2 the key.
 */
public class IdentifierException extends Exception implements TBase<IdentifierException> {
    private static final TField IDENTIFIER_FIELD_DESC = new TField("identifier", TType.STRING, (short) 1);
    private static final TField KEY_FIELD_DESC = new TField("key", TType.STRING, (short) 2);

    private String identifier;
    private String key;

    public IdentifierException() {
    }

    public IdentifierException(String identifier, String key) {
        this.identifier = identifier;
        this.key = key;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getKey() {
        return key;
    }

    @Override
    public String getMessage() {
        return "IdentifierException(identifier:" + identifier + ", key:" + key + ")";
    }

    @Override
    public void read(TProtocol protocol) throws TException {
        Objects.requireNonNull(protocol);
        // Loops until the STOP field; fields with another id or an unexpected type are skipped,
        // and fields absent from the stream keep their previous values.
        while (true) {
            TField field = protocol.readFieldBegin();
            if (field.type == TType.STOP) {
                return;
            }
            if (field.id == 1 && field.type == TType.STRING) {
                identifier = protocol.readString();
            } else if (field.id == 2 && field.type == TType.STRING) {
                key = protocol.readString();
            } else {
                TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
            }
        }
    }

    @Override
    public void write(TProtocol protocol) throws TException {
        Objects.requireNonNull(protocol);
        // Null fields are left out, so writing an empty instance gives just the stop byte. The
        // cast after them needs a TBinaryProtocol, and the 0 written there is the binary
        // protocol's STOP type.
        if (identifier != null) {
            protocol.writeFieldBegin(IDENTIFIER_FIELD_DESC);
            protocol.writeString(identifier);
        }
        if (key != null) {
            protocol.writeFieldBegin(KEY_FIELD_DESC);
            protocol.writeString(key);
        }
        ((TBinaryProtocol) protocol).writeByte((byte) 0);
    }
}
