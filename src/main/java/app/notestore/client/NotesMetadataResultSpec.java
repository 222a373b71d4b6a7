package app.notestore.client;

import com.evernote.thrift.OpaqueStruct;

/** Which fields of the found notes a metadata search returns. */
public class NotesMetadataResultSpec extends OpaqueStruct<NotesMetadataResultSpec> {
}
