/*
 * Decodes the reply of getUser: field 0 carries the account settings on success, fields 1 and 2
 * carry error structs. read consumes fields until the stop marker, building a fresh struct for
 * each recognised id and letting it read its own contents; anything else is skipped.
 */
package app.api;

import app.note.AccountSetting;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;
import errors.NoteSpec;
import errors.ParameterException;

/** Reply to getUser. */
class GetUserResponse {
    /**
     * Null unless field 0 was read as a struct.
     */
    AccountSetting success;
    ParameterException parameterException;
    NoteSpec noteSpec;

    GetUserResponse(com.evernote.thrift.TServiceClient client) {
    }

    /**
     * Each member is assigned only when its id and type both match, so a field 0 that arrives with
     * a non-struct type leaves success null, which the caller cannot tell apart from an absent
     * field.
     */
    public void read(TProtocol protocol) throws TException {
        while (true) {
            TField field = protocol.readFieldBegin();
            if (field.type == TType.STOP) {
                return;
            }
            switch (field.id) {
                case 0:
                    if (field.type == TType.STRUCT) {
                        this.success = new AccountSetting();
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
                default:
                    TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
            }
        }
    }
}
