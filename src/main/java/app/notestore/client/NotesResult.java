package app.notestore.client;

import com.evernote.thrift.OpaqueStruct;

/** A page of the notes a search found. */
public class NotesResult extends OpaqueStruct<NotesResult> {
}
