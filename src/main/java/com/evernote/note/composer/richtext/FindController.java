package com.evernote.note.composer.richtext;

/**
 * Finds text in the note being edited and reports the matches to a listener.
 */
public interface FindController {

    interface Listener {
        void onFindResultReceived(int activeMatchOrdinal, int numberOfMatches, boolean isDoneCounting);
    }

    void find(String text);

    void findNext(boolean forward);

    void clear();

    void setListener(Listener listener);
}
