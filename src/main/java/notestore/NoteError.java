/*
 * Holds the failure of one share change as a thrift struct with two optional struct fields, and
 * either field may be set. read fills the fields from a protocol until the stop marker. write
 * emits only the non-null fields, so a struct that is read and written again keeps exactly the
 * fields it arrived with. The isSet methods tell which kind of failure was given, because an unset
 * field is plain null.
 */
package notestore;

import errors.IdentifierException;
import errors.NoteSpec;
import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

/** Why one change of a note's shares failed: the service refused it, or whom it named was not found. */
public class NoteError implements TBase<NoteError> {
    /**
     * Field ids 1 and 2 and their types must agree with the checks in read, or incoming fields are
     * skipped.
     */
    private static final TField USER_EXCEPTION_FIELD = new TField("userException", TType.STRUCT, (short) 1);
    private static final TField NOT_FOUND_EXCEPTION_FIELD = new TField("notFoundException", TType.STRUCT, (short) 2);

    private NoteSpec userException;
    private IdentifierException notFoundException;

    public NoteSpec getUserException() {
        return userException;
    }

    public boolean isSetUserException() {
        return userException != null;
    }

    public boolean isSetNotFoundException() {
        return notFoundException != null;
    }

    @Override
    public void read(TProtocol protocol) throws TException {
        while (true) {
            TField field = protocol.readFieldBegin();
            if (field.type == TType.STOP) {
                return;
            }
            // A field is taken only when both its id and its type match; a field 1 of another type
            // falls through to the skip below.
            if (field.id == 1 && field.type == TType.STRUCT) {
                userException = new NoteSpec();
                userException.read(protocol);
            } else if (field.id == 2 && field.type == TType.STRUCT) {
                notFoundException = new IdentifierException();
                notFoundException.read(protocol);
            } else {
                TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
            }
        }
    }

    @Override
    public void write(TProtocol protocol) throws TException {
        if (userException != null) {
            protocol.writeFieldBegin(USER_EXCEPTION_FIELD);
            userException.write(protocol);
        }
        if (notFoundException != null) {
            protocol.writeFieldBegin(NOT_FOUND_EXCEPTION_FIELD);
            notFoundException.write(protocol);
        }
        protocol.writeFieldStop();
    }
}
