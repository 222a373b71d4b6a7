package app.notestore.client;

/** Search suggestions. */
public class SuggestionResult extends TypeAheadResult {
}
