/*
 * Decodes a Thrift reply struct into up to four fields: a string at id 0 into text, and structs at
 * ids 1, 2 and 3 into syncChunk, resource and notebook. read consumes fields until the stop
 * marker, so the input must be positioned at the start of this struct. Fields absent from the
 * input stay null. The constructor argument is ignored.
 */
package app.api;

import errors.IdentifierException;
import errors.NoteSpec;
import errors.ParameterException;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

import java.util.Objects;

class MixedPayload {
    String text;
    NoteSpec resource;
    ParameterException syncChunk;
    IdentifierException notebook;

    MixedPayload(com.evernote.thrift.TServiceClient read) {
    }

    /**
     * Dispatch is first on id, then on wire type. For example, id 3 with STRUCT builds an
     * IdentifierException, while id 3 with any other type is skipped, as are ids outside 0 to 3.
     * Each nested object is stored in its field before reading itself, so a failing nested read
     * leaves a partly filled object in place. A repeated id replaces the earlier value.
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
                IdentifierException identifierException;
                if (fieldId != 1) {
                    if (fieldId != 2) {
                        if (fieldId != 3) {
                            TProtocolUtil.skip(input, next.type, Integer.MAX_VALUE);
                        } else if (next.type == TType.STRUCT) {
                            identifierException = new IdentifierException();
                            this.notebook = identifierException;
                            identifierException.read(input);
                        } else {
                            TProtocolUtil.skip(input, next.type, Integer.MAX_VALUE);
                        }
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
            } else if (next.type == TType.STRING) {
                this.text = input.readString();
            } else {
                TProtocolUtil.skip(input, next.type, Integer.MAX_VALUE);
            }
        }
    }
}
