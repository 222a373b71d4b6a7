package app.requests;

import com.evernote.thrift.OpaqueStruct;

/** Options of a note created through the utility service. */
public class NoteCreateOptions extends OpaqueStruct<NoteCreateOptions> {
}
