/*
 * Decodes the reply of a call whose result is either a value in field 0 or one of three exceptions
 * in fields 1 to 3. The factories struct and list choose the expected wire type and a Reader that
 * builds the value. read stores whichever of the four fields arrive and leaves the others null.
 */
package app.requests;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TList;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;
import errors.IdentifierException;
import errors.NoteSpec;
import errors.ParameterException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

/**
 * The reply of a utility call that returns a value: field 0 is the value, and fields 1, 2 and 3
 * are the ParameterException, NoteSpec and IdentifierException that the call may throw instead.
 */
class ValueResult<T> {
    /**
     * Builds the field-0 value from the protocol; each factory supplies one that matches its type
     * byte.
     */
    interface Reader<T> {
        T read(TProtocol protocol) throws TException;
    }

    /**
     * Wire type that field 0 must carry for reader to be used; any other type under id 0 is
     * skipped.
     */
    private final byte type;
    private final Reader<T> reader;
    T success;
    ParameterException parameterException;
    NoteSpec noteSpecException;
    IdentifierException identifierException;

    ValueResult(byte type, Reader<T> reader) {
        this.type = type;
        this.reader = reader;
    }

    /** A reply whose value is one struct. */
    static <S extends TBase<S>> ValueResult<S> struct(Supplier<S> factory) {
        // The factory runs on each decode, so every read fills a new struct.
        return new ValueResult<>(TType.STRUCT, protocol -> read(protocol, factory.get()));
    }

    /** A reply whose value is a list of structs. */
    static <S extends TBase<S>> ValueResult<List<S>> list(Supplier<S> factory) {
        return new ValueResult<>(TType.LIST, protocol -> {
            TList list = protocol.readListBegin();
            // The header size both presizes the list and counts the elements; for example, a size
            // of 3 calls the factory three times and reads three structs in order.
            List<S> elements = new ArrayList<>(list.size);
            for (int i = 0; i < list.size; i++) {
                elements.add(read(protocol, factory.get()));
            }
            return elements;
        });
    }

    private static <S extends TBase<S>> S read(TProtocol protocol, S struct) throws TException {
        struct.read(protocol);
        return struct;
    }

    /**
     * False until a field 0 of the expected type has been read, and also false if the reader
     * returned null.
     */
    boolean isSetSuccess() {
        return success != null;
    }

    public void read(TProtocol protocol) throws TException {
        while (true) {
            TField field = protocol.readFieldBegin();
            if (field.type == TType.STOP) {
                return;
            }
            if (field.id == 0 && field.type == type) {
                success = reader.read(protocol);
            } else if (field.id == 1 && field.type == TType.STRUCT) {
                parameterException = read(protocol, new ParameterException());
            } else if (field.id == 2 && field.type == TType.STRUCT) {
                noteSpecException = read(protocol, new NoteSpec());
            } else if (field.id == 3 && field.type == TType.STRUCT) {
                identifierException = read(protocol, new IdentifierException());
            } else {
                TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
            }
        }
    }
}
