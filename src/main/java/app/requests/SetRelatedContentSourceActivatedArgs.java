/*
 * Writes setRelatedContentSourceActivated arguments as a Thrift struct body: the token as field 1
 * and the source id as field 2 when non-null, and the activated flag as field 3 every time. The
 * stop marker follows.
 */
package app.requests;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TType;

/** setRelatedContentSourceActivated arguments. */
class SetRelatedContentSourceActivatedArgs {
    private static final TField AUTHENTICATION_TOKEN_FIELD = new TField("authenticationToken", TType.STRING, (short) 1);
    private static final TField SOURCE_ID_FIELD = new TField("sourceId", TType.STRING, (short) 2);
    private static final TField ACTIVATED_FIELD = new TField("activated", TType.BOOL, (short) 3);

    private final String authenticationToken;
    private final String sourceId;
    private final boolean activated;

    SetRelatedContentSourceActivatedArgs(String authenticationToken, String sourceId, boolean activated) {
        this.authenticationToken = authenticationToken;
        this.sourceId = sourceId;
        this.activated = activated;
    }

    public void write(TProtocol protocol) throws TException {
        if (authenticationToken != null) {
            protocol.writeFieldBegin(AUTHENTICATION_TOKEN_FIELD);
            protocol.writeString(authenticationToken);
        }
        if (sourceId != null) {
            protocol.writeFieldBegin(SOURCE_ID_FIELD);
            protocol.writeString(sourceId);
        }
        // The flag is a primitive boolean with no unset state, so it is written every time. A call
        // that switches a source off therefore sends an explicit false rather than leaving field 3
        // out.
        protocol.writeFieldBegin(ACTIVATED_FIELD);
        protocol.writeBool(activated);
        protocol.writeFieldStop();
    }
}
