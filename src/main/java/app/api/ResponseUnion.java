/*
 * Parses a Thrift reply whose id 0 carries a PushRegistrationResult and whose ids 1 to 3 carry
 * error-type structs. It fills whichever fields arrive in a single pass. read must start at the
 * beginning of the struct and returns as soon as it consumes the stop marker.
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

/**
 * Result holder: field 0 is a PushRegistrationResult, 1 a ParameterException, 2 a NoteSpec and 3 an
 * IdentifierException. Each stays null unless received. The constructor argument is unused.
 */
class ResponseUnion {
    PushRegistrationResult userResult;
    NoteSpec resource;
    IdentifierException notebook;
    ParameterException syncChunk;

    /**
     * Constructing an instance reads nothing; read has to be called to fill the fields.
     */
    ResponseUnion(com.evernote.thrift.TServiceClient read) {
    }

    /**
     * Dispatch is on id first and wire type second. For example, id 2 with STRUCT builds a
     * NoteSpec, but id 2 with any other type is skipped, as are ids outside 0 to 3. A repeated id
     * replaces the earlier object. Objects are stored before their own read, so an exception
     * inside it leaves a partly filled one in the field.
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
            } else if (next.type == TType.STRUCT) {
                this.userResult = new PushRegistrationResult();
                this.userResult.read(input);
            } else {
                TProtocolUtil.skip(input, next.type, Integer.MAX_VALUE);
            }
        }
    }
}
