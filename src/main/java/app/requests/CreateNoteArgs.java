/*
 * Writes createNote arguments as a Thrift struct body in ascending id order: token as field 1,
 * note as field 2 and creation options as field 3. Each is skipped when null, and the stop marker
 * follows.
 */
package app.requests;

import app.note.Note;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TType;

/** createNote arguments. */
class CreateNoteArgs {
    private static final TField AUTHENTICATION_TOKEN_FIELD = new TField("authenticationToken", TType.STRING, (short) 1);
    private static final TField NOTE_FIELD = new TField("note", TType.STRUCT, (short) 2);
    private static final TField OPTIONS_FIELD = new TField("options", TType.STRUCT, (short) 3);

    private final String authenticationToken;
    private final Note note;
    private final NoteCreateOptions options;

    CreateNoteArgs(String authenticationToken, Note note, NoteCreateOptions options) {
        this.authenticationToken = authenticationToken;
        this.note = note;
        this.options = options;
    }

    public void write(TProtocol protocol) throws TException {
        if (authenticationToken != null) {
            protocol.writeFieldBegin(AUTHENTICATION_TOKEN_FIELD);
            protocol.writeString(authenticationToken);
        }
        // The note and the options each serialize themselves after their field header. Any of the
        // three may be left out without shifting the others' ids, and a call with all of them null
        // writes only the stop marker.
        if (note != null) {
            protocol.writeFieldBegin(NOTE_FIELD);
            note.write(protocol);
        }
        if (options != null) {
            protocol.writeFieldBegin(OPTIONS_FIELD);
            options.write(protocol);
        }
        protocol.writeFieldStop();
    }
}
