package app.notestore.client;

import com.evernote.thrift.OpaqueStruct;

/** The shares of one note, as the note store gives them. */
public class SharedNoteInfo extends OpaqueStruct<SharedNoteInfo> {
}
