package app.notemodel;

import java.util.List;

/** Notes found for a suggestion query; recent tells the recent-notes list from search results. */
public class NoteSuggestionResult {
    public boolean recent;
    public List<NoteItem> notes;
}
