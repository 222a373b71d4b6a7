package app.noteview;

/** The screen that shows note suggestions, told when a list has been rendered. */
public interface NoteSuggestionView {
    void onNotesLoaded(boolean hasNote, boolean noSearchResult, boolean recent);
}
