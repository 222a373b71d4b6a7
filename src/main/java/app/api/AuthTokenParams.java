/*
 * Serializes an authentication token and a device identifier as a two-field Thrift struct with no
 * read, equality or validation. A value that is null is left out of the output entirely.
 */
package app.api;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TType;
import java.util.Objects;

class AuthTokenParams {

    private String authenticationToken;
    private String deviceIdentifier;

    private static final TField AUTHENTICATION_TOKEN_FIELD = new TField("authenticationToken", TType.STRING, (short) 1);
    private static final TField DEVICE_IDENTIFIER_FIELD = new TField("deviceIdentifier", TType.STRING, (short) 2);


    public AuthTokenParams(String authenticationToken, String deviceIdentifier) {
        this.authenticationToken = authenticationToken;
        this.deviceIdentifier = deviceIdentifier;
    }

    public void write(TProtocol iProtocol) throws TException {

        Objects.requireNonNull(iProtocol);

        // Field 1 is written only when the token is non-null, so a reader sees it as absent rather
        // than empty; field 2 below follows the same rule.
        if (authenticationToken != null) {
            iProtocol.writeFieldBegin(AUTHENTICATION_TOKEN_FIELD);
            iProtocol.writeString(authenticationToken);
        }

        if (deviceIdentifier != null) {
            iProtocol.writeFieldBegin(DEVICE_IDENTIFIER_FIELD);
            iProtocol.writeString(deviceIdentifier);
        }

        // end-of-struct marker
        ((TBinaryProtocol) iProtocol).writeByte((byte) 0);
    }
}
