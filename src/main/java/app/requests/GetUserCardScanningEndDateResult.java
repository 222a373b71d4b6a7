package app.requests;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;
import errors.IdentifierException;
import errors.NoteSpec;
import errors.ParameterException;

/** getUserCardScanningEndDate reply. */
class GetUserCardScanningEndDateResult {
    long success;
    boolean successIsSet;
    NoteSpec noteSpecException;
    IdentifierException identifierException;
    ParameterException parameterException;

    GetUserCardScanningEndDateResult(com.evernote.thrift.TServiceClient client) {
    }

    boolean isSetSuccess() {
        return successIsSet;
    }

    public void read(TProtocol protocol) throws TException {
        while (true) {
            TField field = protocol.readFieldBegin();
            if (field.type == TType.STOP) {
                return;
            }
            switch (field.id) {
                case 0:
                    if (field.type == TType.I64) {
                        this.success = protocol.readI64();
                        this.successIsSet = true;
                    } else {
                        TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 1:
                    if (field.type == TType.STRUCT) {
                        this.noteSpecException = new NoteSpec();
                        this.noteSpecException.read(protocol);
                    } else {
                        TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 2:
                    if (field.type == TType.STRUCT) {
                        this.identifierException = new IdentifierException();
                        this.identifierException.read(protocol);
                    } else {
                        TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 3:
                    if (field.type == TType.STRUCT) {
                        this.parameterException = new ParameterException();
                        this.parameterException.read(protocol);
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
