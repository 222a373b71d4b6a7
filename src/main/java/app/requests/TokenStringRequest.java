/*
 * Writes the arguments of a call that takes the token and one string value: the token as field 1
 * and the value as field 2, each only when non-null, then the stop marker.
 */
package app.requests;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TType;

/** Arguments of a call that takes the token and one string. */
class TokenStringRequest {
    private static final TField AUTHENTICATION_TOKEN_FIELD = new TField("authenticationToken", TType.STRING, (short) 1);
    private static final TField VALUE_FIELD = new TField("value", TType.STRING, (short) 2);

    private final String authenticationToken;
    private final String value;

    TokenStringRequest(String authenticationToken, String value) {
        this.authenticationToken = authenticationToken;
        this.value = value;
    }

    public void write(TProtocol protocol) throws TException {
        if (authenticationToken != null) {
            protocol.writeFieldBegin(AUTHENTICATION_TOKEN_FIELD);
            protocol.writeString(authenticationToken);
        }
        // A null value omits field 2 entirely, while an empty string is still written as field 2,
        // so the receiver can tell the two apart.
        if (value != null) {
            protocol.writeFieldBegin(VALUE_FIELD);
            protocol.writeString(value);
        }
        protocol.writeFieldStop();
    }
}
