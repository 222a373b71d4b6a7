/*
 * Writes importNotesFromEnex arguments as a Thrift struct body with six fields in ascending id
 * order. The three strings (token, file name, notebook name) are sent only when non-null, the
 * three boolean options every time, and the stop marker closes the struct.
 */
package app.requests;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TType;

/** importNotesFromEnex arguments. */
class ImportNotesFromEnexArgs {
    private static final TField AUTHENTICATION_TOKEN_FIELD = new TField("authenticationToken", TType.STRING, (short) 1);
    private static final TField FILE_NAME_FIELD = new TField("fileName", TType.STRING, (short) 2);
    private static final TField NOTEBOOK_NAME_FIELD = new TField("notebookName", TType.STRING, (short) 3);
    private static final TField CREATE_TAGS_FIELD = new TField("createTags", TType.BOOL, (short) 4);
    private static final TField ADD_ATTRIBUTES_FIELD = new TField("addAttributes", TType.BOOL, (short) 5);
    private static final TField USE_INNER_TAGS_FIELD = new TField("useInnerTags", TType.BOOL, (short) 6);

    /**
     * Every value is fixed in the constructor and the fields are final, so one instance writes the
     * same arguments on each call.
     */
    private final String authenticationToken;
    private final String fileName;
    private final String notebookName;
    private final boolean createTags;
    private final boolean addAttributes;
    private final boolean useInnerTags;

    ImportNotesFromEnexArgs(String authenticationToken, String fileName, String notebookName, boolean createTags, boolean addAttributes, boolean useInnerTags) {
        this.authenticationToken = authenticationToken;
        this.fileName = fileName;
        this.notebookName = notebookName;
        this.createTags = createTags;
        this.addAttributes = addAttributes;
        this.useInnerTags = useInnerTags;
    }

    public void write(TProtocol protocol) throws TException {
        if (authenticationToken != null) {
            protocol.writeFieldBegin(AUTHENTICATION_TOKEN_FIELD);
            protocol.writeString(authenticationToken);
        }
        // A null file name or notebook name drops only that field. The remaining fields keep their
        // declared ids, so the receiver can still match them.
        if (fileName != null) {
            protocol.writeFieldBegin(FILE_NAME_FIELD);
            protocol.writeString(fileName);
        }
        if (notebookName != null) {
            protocol.writeFieldBegin(NOTEBOOK_NAME_FIELD);
            protocol.writeString(notebookName);
        }
        // The three options are primitives with no unset state, so they are written even when
        // false. For example, new ImportNotesFromEnexArgs(t, null, null, false, false, false) with
        // a non-null t still emits fields 1, 4, 5 and 6.
        protocol.writeFieldBegin(CREATE_TAGS_FIELD);
        protocol.writeBool(createTags);
        protocol.writeFieldBegin(ADD_ATTRIBUTES_FIELD);
        protocol.writeBool(addAttributes);
        protocol.writeFieldBegin(USE_INNER_TAGS_FIELD);
        protocol.writeBool(useInnerTags);
        protocol.writeFieldStop();
    }
}
