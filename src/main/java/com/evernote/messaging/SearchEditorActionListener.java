package com.evernote.messaging;

/**
 * An activity that hosts the thread info and gives it its background.
 */
public interface SearchEditorActionListener {
    int getBackgroundResource();
}
