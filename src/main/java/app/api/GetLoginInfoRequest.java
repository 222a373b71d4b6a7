/*
 * Writes the single argument of getLoginInfo: the login identity as a nested struct in field 1,
 * followed by the stop marker.
 */
package app.api;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TType;

/** The arguments of getLoginInfo. */
class GetLoginInfoRequest {
    private static final TField IDENTITY_FIELD_DESC = new TField("identity", TType.STRUCT, (short) 1);

    private final UsernameOpenIdLogin identity;

    GetLoginInfoRequest(UsernameOpenIdLogin identity) {
        this.identity = identity;
    }

    /**
     * The nested identity writes its own fields inside field 1; when identity is null, field 1 is
     * left out and only the stop marker is sent.
     */
    public void write(TProtocol protocol) throws TException {
        if (identity != null) {
            protocol.writeFieldBegin(IDENTITY_FIELD_DESC);
            this.identity.write(protocol);
        }
        protocol.writeFieldStop();
    }
}
