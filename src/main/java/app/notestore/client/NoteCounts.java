package app.notestore.client;

import com.evernote.thrift.OpaqueStruct;

/** How many notes of a search each notebook holds. */
public class NoteCounts extends OpaqueStruct<NoteCounts> {
}
