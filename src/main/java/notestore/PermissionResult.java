/*
 * Holds the list of error strings returned for a permission update and converts it to and from
 * thrift. The list stays null until addToErrors or read creates it, so getErrors gives null, not
 * an empty list, when nothing failed or nothing was read.
 */
package notestore;

import java.util.ArrayList;
import java.util.List;
import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TList;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

/** What came of a {@link PermissionUpdate}: the changes that failed, with why; none when all were made. */
public class PermissionResult implements TBase<PermissionResult> {
    private static final TField ERRORS_FIELD = new TField("errors", TType.LIST, (short) 1);


    private List<String> errors;

    public List<String> getErrors() {
        return errors;
    }

    /**
     * Creates the list on first use, so an untouched result writes no errors field at all.
     */
    public void addToErrors(String error) {
        if (errors == null) {
            errors = new ArrayList<>();
        }
        errors.add(error);
    }

    @Override
    public void read(TProtocol protocol) throws TException {
        while (true) {
            TField field = protocol.readFieldBegin();
            if (field.type == TType.STOP) {
                return;
            }
            if (field.id == 1 && field.type == TType.LIST) {
                // The list header gives the element count, and exactly that many strings are read:
                // a size of 2 yields a list of two strings and leaves the protocol at the next
                // field.
                TList list = protocol.readListBegin();
                errors = new ArrayList<>(list.size);
                for (int i = 0; i < list.size; i++) {
                    errors.add(protocol.readString());
                }
            } else {
                TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
            }
        }
    }

    @Override
    public void write(TProtocol protocol) throws TException {
        // An empty but non-null list is still written, as a STRING list of size 0.
        if (errors != null) {
            protocol.writeFieldBegin(ERRORS_FIELD);
            protocol.writeListBegin(new TList(TType.STRING, errors.size()));
            for (String error : errors) {
                protocol.writeString(error);
            }
        }
        protocol.writeFieldStop();
    }
}
