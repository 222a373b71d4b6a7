/*
 * Writes the arguments of a call that names an OAuth credential by service id: the token as field
 * 1 when present, and the service id as field 2.
 */
package app.requests;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TType;

/** Arguments of a call that names an OAuth credential by its service id. */
class CredentialIdRequest {
    private static final TField AUTHENTICATION_TOKEN_FIELD = new TField("authenticationToken", TType.STRING, (short) 1);
    private static final TField SERVICE_ID_FIELD = new TField("serviceId", TType.I16, (short) 2);

    private final String authenticationToken;
    private final short serviceId;

    CredentialIdRequest(String authenticationToken, short serviceId) {
        this.authenticationToken = authenticationToken;
        this.serviceId = serviceId;
    }

    public void write(TProtocol protocol) throws TException {
        if (authenticationToken != null) {
            protocol.writeFieldBegin(AUTHENTICATION_TOKEN_FIELD);
            protocol.writeString(authenticationToken);
        }
        // The service id is a primitive short with no unset state, so field 2 is written every
        // time, even when it is 0.
        protocol.writeFieldBegin(SERVICE_ID_FIELD);
        protocol.writeI16(serviceId);
        protocol.writeFieldStop();
    }
}
