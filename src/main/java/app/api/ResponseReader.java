/*
 * Decodes a service reply struct in which id 0 carries the IdentityResponse result and ids 1 and 2
 * carry the ParameterException and NoteSpec errors. Each slot is filled by constructing a fresh
 * object and delegating to that object's own read. Nothing is validated here, so the outcome is
 * known only by checking which of the three fields is non-null.
 */
package app.api;

import errors.NoteSpec;
import errors.ParameterException;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;
import java.util.Objects;

/**
 * Holds one decoded reply: slot 0 as IdentityResponse, slots 1 and 2 as the two exception types. Any slot
 * absent from the stream stays null.
 */
class ResponseReader {

    IdentityResponse success;

    ParameterException auth;
    NoteSpec system;

    /**
     * The client argument is not stored; the object starts with all three slots null.
     */
    ResponseReader(com.evernote.thrift.TServiceClient client) {
    }

    public void read(TProtocol iProtocol) throws TException {
        Objects.requireNonNull(iProtocol);

        while (true) {

            TField schemeField = iProtocol.readFieldBegin();

            if (schemeField.type == TType.STOP ) {
                return;
            }

            // A slot whose type is not STRUCT is skipped, as are ids other than 0, 1 and 2. Both
            // continue and break return to the next field header.
            switch (schemeField.id) {

                case 0:

                    if (schemeField.type == TType.STRUCT) {
                        success = new IdentityResponse();
                        success.read(iProtocol);
                        continue;
                    }
                    TProtocolUtil.skip(iProtocol, schemeField.type, Integer.MAX_VALUE);
                    break;

                case 1:

                    if (schemeField.type == TType.STRUCT) {
                        this.auth = new ParameterException();
                        this.auth.read(iProtocol);
                        continue;
                    }
                    TProtocolUtil.skip(iProtocol, schemeField.type, Integer.MAX_VALUE);
                    break;

                case 2:

                    if (schemeField.type == TType.STRUCT) {
                        this.system = new NoteSpec();
                        this.system.read(iProtocol);
                        continue;
                    }
                    TProtocolUtil.skip(iProtocol, schemeField.type, Integer.MAX_VALUE);
                    break;

                default:
                    TProtocolUtil.skip(iProtocol, schemeField.type, Integer.MAX_VALUE);
                    break;
            }
        }
    }
}
