package app.notestore.client;

import com.evernote.thrift.OpaqueStruct;

/** A page of the notes a metadata search found. */
public class NotesMetadataResult extends OpaqueStruct<NotesMetadataResult> {
}
