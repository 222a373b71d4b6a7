/*
 * Decodes a Thrift result struct in which field 0 holds a boolean success value and fields 1 to 3
 * hold structs that are read into header, body and detail. Each struct field is created fresh and
 * fills itself through its own read. Mismatched types and unknown ids are skipped until the stop
 * marker. Callers check isSetSuccess to tell a returned false from an absent field 0.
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

class SyncResult {
    NoteSpec body;
    IdentifierException detail;
    ParameterException header;
    /**
     * Single presence flag for success, set only when read decodes a boolean field 0.
     */
    private boolean[] issetVector = new boolean[1];
    boolean success;

    /**
     * The client argument is ignored, and all fields stay null or false until read runs.
     */
    SyncResult(com.evernote.thrift.TServiceClient client) {
    }

    public boolean isSetSuccess() {
        return this.issetVector[0];
    }

    public void read(TProtocol protocol) throws TException {
        while (true) {
            TField field = protocol.readFieldBegin();
            // type 0 marks the end of the struct
            if (field.type == TType.STOP) {
                return;
            }
            switch (field.id) {
                case (short) 0:
                    // A field 0 whose type is not boolean is skipped, so isSetSuccess stays false.
                    if (field.type != TType.BOOL) {
                        TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                        break;
                    }
                    this.success = protocol.readBool();
                    this.issetVector[0] = true;
                    break;
                case (short) 1:
                    if (field.type != TType.STRUCT) {
                        TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                        break;
                    }
                    this.header = new ParameterException();
                    this.header.read(protocol);
                    break;
                case (short) 2:
                    if (field.type != TType.STRUCT) {
                        TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                        break;
                    }
                    this.body = new NoteSpec();
                    this.body.read(protocol);
                    break;
                case (short) 3:
                    if (field.type != TType.STRUCT) {
                        TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                        break;
                    }
                    this.detail = new IdentifierException();
                    this.detail.read(protocol);
                    break;
                default:
                    TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    break;
            }
        }
    }
}
