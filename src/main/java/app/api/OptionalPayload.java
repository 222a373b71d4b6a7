/*
 * Decodes a Thrift reply struct whose id 0 is an AuthenticationResult and whose ids 1 and 2 are a
 * ParameterException and a NoteSpec. The constructor argument is ignored, and all three fields
 * stay null until read finds them.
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

class OptionalPayload {
    AuthenticationResult result;
    ParameterException syncChunk;
    NoteSpec resource;

    OptionalPayload(com.evernote.thrift.TServiceClient read) {
    }

    /**
     * Reads fields until the STOP type. A field is taken only when its id is 0, 1 or 2 and its
     * type is STRUCT; everything else goes through TProtocolUtil.skip so the reader stays aligned.
     * Each nested object is assigned before reading itself, so an exception mid-read leaves it
     * partly filled.
     */
    public void read(TProtocol input) throws TException {
        Objects.requireNonNull(input);
        while (true) {
            TField next = input.readFieldBegin();
            if (next.type == TType.STOP) {
                return;
            }
            int fieldId = next.id;
            if (fieldId != 0) {
                NoteSpec noteSpec;
                if (fieldId != 1) {
                    if (fieldId != 2) {
                        TProtocolUtil.skip(input, next.type, Integer.MAX_VALUE);
                    } else if (next.type == TType.STRUCT) {
                        noteSpec = new NoteSpec();
                        this.resource = noteSpec;
                        noteSpec.read(input);
                    } else {
                        TProtocolUtil.skip(input, next.type, Integer.MAX_VALUE);
                    }
                } else if (next.type == TType.STRUCT) {
                    this.syncChunk = new ParameterException();
                    this.syncChunk.read(input);
                } else {
                    TProtocolUtil.skip(input, next.type, Integer.MAX_VALUE);
                }
            } else if (next.type == TType.STRUCT) {
                this.result = new AuthenticationResult();
                this.result.read(input);
            } else {
                TProtocolUtil.skip(input, next.type, Integer.MAX_VALUE);
            }
        }
    }
}
