/*
 * Wraps one AuthParams as field 1 of an enclosing struct. write emits the field header and the
 * nested struct only when the reference is non-null, then a zero stop byte, which requires the
 * protocol to be a TBinaryProtocol.
 */
package app.api;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TType;
import java.util.Objects;

class AuthParamsWriter {
    private static final TField AUTH_PARAMS_FIELD_DESC = new TField("authParams", TType.STRUCT, (short) 1);
    private AuthParams authParams;

    public AuthParamsWriter(AuthParams authParams) {
        this.authParams = authParams;
    }

    public void write(TProtocol protocol) throws TException {
        Objects.requireNonNull(protocol);
        if (this.authParams != null) {
            protocol.writeFieldBegin(AUTH_PARAMS_FIELD_DESC);
            this.authParams.write(protocol);
        }
        ((TBinaryProtocol) protocol).writeByte((byte) 0);
    }
}
