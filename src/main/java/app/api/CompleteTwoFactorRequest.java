/*
 * Encodes the four string arguments for completing a two-factor sign-in (token, one-time code,
 * device identifier and device description) as fields 1 to 4, then a stop marker. All four are
 * fixed at construction, and write only reads them. One instance can therefore be written more
 * than once with the same result.
 */
package app.api;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TType;

/** The arguments of completeTwoFactorAuthentication. */
class CompleteTwoFactorRequest {
    private static final TField AUTHENTICATION_TOKEN_FIELD_DESC = new TField("authenticationToken", TType.STRING, (short) 1);
    private static final TField ONE_TIME_CODE_FIELD_DESC = new TField("oneTimeCode", TType.STRING, (short) 2);
    private static final TField DEVICE_IDENTIFIER_FIELD_DESC = new TField("deviceIdentifier", TType.STRING, (short) 3);
    private static final TField DEVICE_DESCRIPTION_FIELD_DESC = new TField("deviceDescription", TType.STRING, (short) 4);

    private final String authenticationToken;
    private final String oneTimeCode;
    private final String deviceIdentifier;
    private final String deviceDescription;

    CompleteTwoFactorRequest(String authenticationToken, String oneTimeCode, String deviceIdentifier, String deviceDescription) {
        this.authenticationToken = authenticationToken;
        this.oneTimeCode = oneTimeCode;
        this.deviceIdentifier = deviceIdentifier;
        this.deviceDescription = deviceDescription;
    }

    public void write(TProtocol protocol) throws TException {
        // Each argument is written only when non-null, so a null drops that field instead of
        // sending an empty string. For example, a null description yields fields 1 to 3 and then
        // the stop marker.
        if (authenticationToken != null) {
            protocol.writeFieldBegin(AUTHENTICATION_TOKEN_FIELD_DESC);
            protocol.writeString(this.authenticationToken);
        }
        if (oneTimeCode != null) {
            protocol.writeFieldBegin(ONE_TIME_CODE_FIELD_DESC);
            protocol.writeString(this.oneTimeCode);
        }
        if (deviceIdentifier != null) {
            protocol.writeFieldBegin(DEVICE_IDENTIFIER_FIELD_DESC);
            protocol.writeString(this.deviceIdentifier);
        }
        if (deviceDescription != null) {
            protocol.writeFieldBegin(DEVICE_DESCRIPTION_FIELD_DESC);
            protocol.writeString(this.deviceDescription);
        }
        // Marks the end of the argument fields.
        protocol.writeFieldStop();
    }
}
