package com.evernote.ui.skittles;

/**
 * The kinds of new note that the quick-create buttons ("skittles") offer.
 */
public enum SkittleType {
    TEXT,
    CAMERA,
    AUDIO,
    ATTACHMENT,
    HANDWRITING,
    REMINDER,
    LIBRARY,
    SUPER_NOTE,
    OCR
}
