package com.evernote.note.composer.richtext.Views;

/**
 * The note screen's mode, as the composer is told of it when it changes.
 */
public enum Mode {
    VIEW, EDIT
}
