/*
 * Carries an optional list of NoteError values through a Thrift protocol. Null means absent, and
 * write emits the list only when it is non-null, before the stop marker. read rebuilds the list by
 * letting a fresh NoteError read each element from the same stream.
 */
package app.notestore.client;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TList;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;
import java.util.ArrayList;
import java.util.List;
import notestore.NoteError;

/** What went wrong with each change of a note's shares. */
public class NoteMetadataResult implements TBase<NoteMetadataResult> {
    private static final TField ERRORS_FIELD = new TField("errors", TType.LIST, (short) 1);

    /**
     * Null and empty differ: null omits field 1 entirely, while an empty list writes a list header
     * with count 0.
     */
    private List<NoteError> errors;

    public List<NoteError> getErrors() {
        return errors;
    }

    public void setErrors(List<NoteError> errors) {
        this.errors = errors;
    }

    public boolean isSetErrors() {
        return errors != null;
    }

    /**
     * Unknown ids and a field 1 that is not a list are skipped. A repeated field 1 replaces the
     * earlier list instead of appending to it.
     */
    @Override
    public void read(TProtocol protocol) throws TException {
        while (true) {
            TField field = protocol.readFieldBegin();
            if (field.type == TType.STOP) {
                return;
            }
            switch (field.id) {
                case 1:
                    if (field.type == TType.LIST) {
                        TList list = protocol.readListBegin();
                        this.errors = new ArrayList<>(list.size);
                        for (int i = 0; i < list.size; i++) {
                            // Each NoteError reads its own fields from the shared protocol, so the
                            // loop advances by exactly one element per pass.
                            NoteError element = new NoteError();
                            element.read(protocol);
                            this.errors.add(element);
                        }
                    } else {
                        TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    }
                    break;
                default:
                    TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
            }
        }
    }

    @Override
    public void write(TProtocol protocol) throws TException {

        if (isSetErrors()) {
            protocol.writeFieldBegin(ERRORS_FIELD);
            // The header holds the STRUCT element type and the count from size(). Each NoteError
            // then writes itself, so the count must match the elements written.
            protocol.writeListBegin(new TList(TType.STRUCT, errors.size()));
            for (NoteError element : errors) {
                element.write(protocol);
            }
        }
        protocol.writeFieldStop();
    }
}
