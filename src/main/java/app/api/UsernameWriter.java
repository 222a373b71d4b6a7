/*
 * Writes a single string as field 1 of a struct: the header and value only when non-null, then a
 * zero stop byte. A null username yields just the stop byte. The protocol must be a
 * TBinaryProtocol for the final cast.
 */
package app.api;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TType;
import java.util.Objects;

class UsernameWriter {
    private static final TField USERNAME_FIELD_DESC = new TField("username", TType.STRING, (short) 1);
    private String username;

    public UsernameWriter(String username) {
        this.username = username;
    }

    public void write(TProtocol protocol) throws TException {
        Objects.requireNonNull(protocol);
        if (this.username != null) {
            protocol.writeFieldBegin(USERNAME_FIELD_DESC);
            protocol.writeString(this.username);
        }
        ((TBinaryProtocol) protocol).writeByte((byte) 0);
    }
}
