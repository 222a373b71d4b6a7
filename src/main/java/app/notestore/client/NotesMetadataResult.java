package app.notestore.client;

/** A page of the notes a metadata search found. */
public class NotesMetadataResult extends NoteSearchResult {
}
