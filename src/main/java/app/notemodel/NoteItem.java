package app.notemodel;

/** A note offered as a suggestion: its guid and title. */
public class NoteItem {
    public String guid;
    public String title;
}
