/*
 * Writes sendAppFeedback arguments as a Thrift struct body: the token as field 1 and the feedback
 * as field 2, each only when non-null, then the stop marker.
 */
package app.requests;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TType;

/** sendAppFeedback arguments. */
class SendAppFeedbackArgs {
    private static final TField AUTHENTICATION_TOKEN_FIELD = new TField("authenticationToken", TType.STRING, (short) 1);
    private static final TField FEEDBACK_FIELD = new TField("feedback", TType.STRUCT, (short) 2);

    private final String authenticationToken;
    private final AppFeedback feedback;

    SendAppFeedbackArgs(String authenticationToken, AppFeedback feedback) {
        this.authenticationToken = authenticationToken;
        this.feedback = feedback;
    }

    public void write(TProtocol protocol) throws TException {
        if (authenticationToken != null) {
            protocol.writeFieldBegin(AUTHENTICATION_TOKEN_FIELD);
            protocol.writeString(authenticationToken);
        }
        // The feedback serializes its own nested struct through its write method right after the
        // field header. With both values null, only the stop marker goes out.
        if (feedback != null) {
            protocol.writeFieldBegin(FEEDBACK_FIELD);
            feedback.write(protocol);
        }
        protocol.writeFieldStop();
    }
}
