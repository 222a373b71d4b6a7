/*
 * Carries a business notebook's published description and privilege, and converts them to and from
 * a Thrift protocol. Both fields are optional: write sends each only when non-null and then a
 * stop, and read sets only the fields it meets before the stop. The privilege crosses the wire as
 * its number, getValue on the way out and NotebookPrivilege.findByValue on the way back.
 */
package note;

import app.note.NotebookPrivilege;
import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;
import java.io.Serializable;
import java.util.Objects;

/**
 * How a notebook is published to the business: the description its members see and what they may
 * do with it.
 */
public class BusinessNotebook implements TBase<BusinessNotebook>, Serializable {
    private static final TField NOTEBOOK_DESCRIPTION_FIELD_DESC = new TField("notebookDescription", TType.STRING, (short) 1);
    private static final TField PRIVILEGE_FIELD_DESC = new TField("privilege", TType.I32, (short) 2);

    private String notebookDescription;
    private NotebookPrivilege privilege;

    public String getNotebookDescription() {
        return notebookDescription;
    }

    public void setNotebookDescription(String notebookDescription) {
        this.notebookDescription = notebookDescription;
    }

    public NotebookPrivilege getPrivilege() {
        return privilege;
    }

    public void setPrivilege(NotebookPrivilege privilege) {
        this.privilege = privilege;
    }

    @Override
    public void read(TProtocol protocol) throws TException {
        // A null protocol fails at once with a NullPointerException, before any field header is
        // read.
        Objects.requireNonNull(protocol);
        while (true) {
            // Fields may arrive in either order; a field absent from the stream leaves the current
            // value in place.
            TField field = protocol.readFieldBegin();
            if (field.type == TType.STOP) {
                return;
            }
            if (field.id == 1 && field.type == TType.STRING) {
                this.notebookDescription = protocol.readString();
            } else if (field.id == 2 && field.type == TType.I32) {
                this.privilege = NotebookPrivilege.findByValue(protocol.readI32());
            } else {
                // Unknown ids, or field 1 or 2 with another type, are skipped so the loop still
                // reaches the stop header.
                TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
            }
        }
    }

    @Override
    public void write(TProtocol protocol) throws TException {
        // The same check as in read: a null protocol throws here, before either field is looked
        // at.
        Objects.requireNonNull(protocol);
        if (notebookDescription != null) {
            protocol.writeFieldBegin(NOTEBOOK_DESCRIPTION_FIELD_DESC);
            protocol.writeString(notebookDescription);
        }
        if (privilege != null) {
            protocol.writeFieldBegin(PRIVILEGE_FIELD_DESC);
            protocol.writeI32(privilege.getValue());
        }
        protocol.writeFieldStop();
    }
}
