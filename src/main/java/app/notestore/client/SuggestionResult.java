package app.notestore.client;

import com.evernote.thrift.OpaqueStruct;

/** Search suggestions. */
public class SuggestionResult extends OpaqueStruct<SuggestionResult> {
}
