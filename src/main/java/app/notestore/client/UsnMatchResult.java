package app.notestore.client;

import com.evernote.thrift.OpaqueStruct;

/** Whether a note was updated, and the note as the store now has it. */
public class UsnMatchResult extends OpaqueStruct<UsnMatchResult> {
}
