/*
 * Carries one optional string token and moves it to and from a Thrift protocol stream as field 1.
 * read consumes fields until the STOP marker and keeps only a string in field 1. write emits that
 * field only when the token is non-null, and then writes STOP.
 */
package app.note;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;
import java.io.Serializable;

/** A credential from an outside identity provider, carried as the provider's token. */
public class OpenIdCredential implements TBase<OpenIdCredential>, Serializable {
    /**
     * Used by write; its id 1 and STRING type must match what read accepts, or a written token
     * would be skipped on the way back in.
     */
    private static final TField TOKEN_PAYLOAD_FIELD_DESC = new TField("tokenPayload", TType.STRING, (short) 1);

    private String tokenPayload;

    public String getTokenPayload() {
        return this.tokenPayload;
    }

    public void setTokenPayload(String tokenPayload) {
        this.tokenPayload = tokenPayload;
    }

    public boolean isSetTokenPayload() {
        return this.tokenPayload != null;
    }

    @Override
    public void read(TProtocol protocol) throws TException {
        while (true) {
            TField field = protocol.readFieldBegin();
            // STOP marks the end of the struct's fields and is the only way out of the loop.
            if (field.type == TType.STOP) {
                return;
            }
            switch (field.id) {
                case 1:
                    if (field.type == TType.STRING) {
                        this.tokenPayload = protocol.readString();
                    } else {
                        // A field 1 of the wrong type is skipped whole, like any unknown id, so
                        // the stream stays aligned on the next field header; tokenPayload keeps
                        // whatever value it had.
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
        // A null token writes no field at all, so reading it back leaves tokenPayload null.
        if (isSetTokenPayload()) {
            protocol.writeFieldBegin(TOKEN_PAYLOAD_FIELD_DESC);
            protocol.writeString(this.tokenPayload);
        }
        protocol.writeFieldStop();
    }
}
