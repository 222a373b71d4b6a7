/*
 * Fills up to four nested structs from a Thrift field stream, keeping whichever ids arrive and
 * leaving the others null. The constructor starts all four at null. read then loops over field
 * headers until the stop type 0, dispatching on the id through nested comparisons.
 */
package app.api;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import errors.IdentifierException;
import errors.NoteSpec;
import errors.ParameterException;
import java.util.Objects;

/**
 * Reads a struct of up to four nested structs: id 0 a PublicUserInfo, 1 an
 * IdentifierException, 2 a NoteSpec and 3 a ParameterException.
 */
class CompositeStruct {
    PublicUserInfo headerSortClickListener;
    IdentifierException identifierException;
    NoteSpec noteSpec;
    ParameterException parameterException;

    CompositeStruct(com.evernote.thrift.TServiceClient listSelectClickListener) {
        this.headerSortClickListener = null;
        this.parameterException = null;
        this.noteSpec = null;
        this.identifierException = null;
    }

    public void read(TProtocol protocol) throws TException {
        Objects.requireNonNull(protocol);
        while (true) {
            TField field = protocol.readFieldBegin();
            byte type = field.type;
            // Type 0 is the stop marker and ends the read. The nested ifs test ids from 0 upward,
            // so the innermost branch handles id 3 and anything left unmatched.
            if (type != 0) {
                short id = field.id;
                if (id != 0) {
                    if (id != 1) {
                        if (id != 2) {
                            if (id != 3) {
                                // Ids beyond 3, for example 4, are skipped whole so the stream
                                // stays aligned on the next header.
                                TProtocolUtil.skip(protocol, type, Integer.MAX_VALUE);
                            } else if (type == 12) {
                                // A known id is accepted only as STRUCT (code 12). A new instance
                                // replaces any value from an earlier occurrence of the same id.
                                this.parameterException = new ParameterException();
                                this.parameterException.read(protocol);
                            } else {
                                // A known id with the wrong type is skipped, and the field keeps
                                // whatever it held before.
                                TProtocolUtil.skip(protocol, type, Integer.MAX_VALUE);
                            }
                        } else if (type == 12) {
                            this.noteSpec = new NoteSpec();
                            this.noteSpec.read(protocol);
                        } else {
                            TProtocolUtil.skip(protocol, type, Integer.MAX_VALUE);
                        }
                    } else if (type == 12) {
                        this.identifierException = new IdentifierException();
                        this.identifierException.read(protocol);
                    } else {
                        TProtocolUtil.skip(protocol, type, Integer.MAX_VALUE);
                    }
                } else if (type == 12) {
                    this.headerSortClickListener = new PublicUserInfo();
                    this.headerSortClickListener.read(protocol);
                } else {
                    TProtocolUtil.skip(protocol, type, Integer.MAX_VALUE);
                }
            } else {
                return;
            }
        }
    }
}
