package com.evernote.note.composer;

/** Saving the change would make the note larger than the account allows. */
public class NoteSizeException extends Exception {
    public NoteSizeException(String message) {
        super(message);
    }
}
