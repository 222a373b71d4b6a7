package com.evernote.ui.helper;

/**
 * Simple interface for classes that can display a title and a subtitle
 */
public interface TitledItem {

    /**
     * Main text to display; getSubtitle supplies the secondary line.
     */
    String getTitle();

    String getSubtitle();

}
