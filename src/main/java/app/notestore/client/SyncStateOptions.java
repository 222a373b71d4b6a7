package app.notestore.client;

import com.evernote.thrift.OpaqueStruct;

/** What the client tells the note store when it asks for the sync state. */
public class SyncStateOptions extends OpaqueStruct<SyncStateOptions> {
}
