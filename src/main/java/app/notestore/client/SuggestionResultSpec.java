package app.notestore.client;

import com.evernote.thrift.OpaqueStruct;

/** How many suggestions to return. */
public class SuggestionResultSpec extends OpaqueStruct<SuggestionResultSpec> {
}
