/*
 * Writes getTsdEligibility arguments as a Thrift struct body: the token as field 1 and the
 * eligibility input as field 2, each omitted when null, then the stop marker.
 */
package app.requests;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TType;

/** getTsdEligibility arguments. */
class GetTsdEligibilityArgs {
    private static final TField AUTHENTICATION_TOKEN_FIELD = new TField("authenticationToken", TType.STRING, (short) 1);
    private static final TField INPUT_FIELD = new TField("input", TType.STRUCT, (short) 2);

    private final String authenticationToken;
    private final TsdEligibilityInput input;

    GetTsdEligibilityArgs(String authenticationToken, TsdEligibilityInput input) {
        this.authenticationToken = authenticationToken;
        this.input = input;
    }

    public void write(TProtocol protocol) throws TException {
        if (authenticationToken != null) {
            protocol.writeFieldBegin(AUTHENTICATION_TOKEN_FIELD);
            protocol.writeString(authenticationToken);
        }
        // The input writes its own nested struct after the field header. Leaving it null sends
        // only the token, or no fields at all.
        if (input != null) {
            protocol.writeFieldBegin(INPUT_FIELD);
            input.write(protocol);
        }
        protocol.writeFieldStop();
    }
}
