/*
 * Writes setOAuthCredential arguments as a Thrift struct body: the token as field 1 and the
 * credential as field 2, each only when non-null, then the stop marker.
 */
package app.requests;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TType;

/** setOAuthCredential arguments. */
class SetOAuthCredentialArgs {
    private static final TField AUTHENTICATION_TOKEN_FIELD = new TField("authenticationToken", TType.STRING, (short) 1);
    private static final TField CREDENTIAL_FIELD = new TField("credential", TType.STRUCT, (short) 2);

    private final String authenticationToken;
    private final OAuthCredential credential;

    SetOAuthCredentialArgs(String authenticationToken, OAuthCredential credential) {
        this.authenticationToken = authenticationToken;
        this.credential = credential;
    }

    public void write(TProtocol protocol) throws TException {
        if (authenticationToken != null) {
            protocol.writeFieldBegin(AUTHENTICATION_TOKEN_FIELD);
            protocol.writeString(authenticationToken);
        }
        // The credential writes its own nested struct after the field header. Field ids are fixed,
        // so omitting the token does not renumber the credential.
        if (credential != null) {
            protocol.writeFieldBegin(CREDENTIAL_FIELD);
            credential.write(protocol);
        }
        protocol.writeFieldStop();
    }
}
