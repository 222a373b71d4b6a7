/*
 * Writes getConfigValuesAsJSON arguments: an optional token as field 1 and an optional
 * ConfigValuesRequest as field 2, followed by the stop marker.
 */
package app.requests;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TType;

/** getConfigValuesAsJSON arguments. */
class GetConfigValuesAsJSONArgs {
    private static final TField AUTHENTICATION_TOKEN_FIELD = new TField("authenticationToken", TType.STRING, (short) 1);
    private static final TField REQUEST_FIELD = new TField("request", TType.STRUCT, (short) 2);

    private final String authenticationToken;
    private final ConfigValuesRequest request;

    GetConfigValuesAsJSONArgs(String authenticationToken, ConfigValuesRequest request) {
        this.authenticationToken = authenticationToken;
        this.request = request;
    }

    public void write(TProtocol protocol) throws TException {
        if (authenticationToken != null) {
            protocol.writeFieldBegin(AUTHENTICATION_TOKEN_FIELD);
            protocol.writeString(authenticationToken);
        }
        // The request's own write emits its keys list and its own stop marker, which closes the
        // nested struct before this one writes its stop. An unset key list yields an empty nested
        // struct.
        if (request != null) {
            protocol.writeFieldBegin(REQUEST_FIELD);
            request.write(protocol);
        }
        protocol.writeFieldStop();
    }
}
