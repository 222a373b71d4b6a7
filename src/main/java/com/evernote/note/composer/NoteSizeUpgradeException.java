package com.evernote.note.composer;

/** The note would be too large for the account, but an upgrade of the account would allow it. */
public class NoteSizeUpgradeException extends NoteSizeException {
    public NoteSizeUpgradeException(String message) {
        super(message);
    }
}
