/*
 * Decodes a call's reply, where field 0 carries an AuthenticationResult and ids 1 to 3 carry a
 * ParameterException, NoteSpec or IdentifierException. read fills whichever of these fields arrive
 * and leaves the rest null. A caller tells the outcome apart by which field is non-null.
 */
package app.api;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;
import errors.IdentifierException;
import errors.NoteSpec;
import errors.ParameterException;

/** Reply to buildAuthenticationResultByAuthToken. */
class BuildAuthResultResponse {
    /**
     * Stays null unless field 0 arrived typed as a struct; a reply with none of the four fields
     * leaves all four null.
     */
    AuthenticationResult success;
    ParameterException parameterException;
    NoteSpec noteSpec;
    IdentifierException identifierException;

    BuildAuthResultResponse(com.evernote.thrift.TServiceClient client) {
    }

    public void read(TProtocol protocol) throws TException {
        while (true) {
            TField field = protocol.readFieldBegin();
            if (field.type == TType.STOP) {
                return;
            }
            switch (field.id) {
                // Id 0 is the result slot and ids 1 to 3 are the error slots. Each is built fresh
                // and filled from the same protocol, and a wrong type leaves it null.
                case 0:
                    if (field.type == TType.STRUCT) {
                        this.success = new AuthenticationResult();
                        this.success.read(protocol);
                    } else {
                        TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 1:
                    if (field.type == TType.STRUCT) {
                        this.parameterException = new ParameterException();
                        this.parameterException.read(protocol);
                    } else {
                        TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 2:
                    if (field.type == TType.STRUCT) {
                        this.noteSpec = new NoteSpec();
                        this.noteSpec.read(protocol);
                    } else {
                        TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 3:
                    if (field.type == TType.STRUCT) {
                        this.identifierException = new IdentifierException();
                        this.identifierException.read(protocol);
                    } else {
                        TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    }
                    break;
                default:
                    TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
            }
        }
    }
}
