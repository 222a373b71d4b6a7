package com.evernote.note.composer.draft;

/** Constants of note drafts. */
public final class DraftConstants {
    /** The flags a cached resource is looked up with: none. */
    public static final int FLAGS = 0;

    private DraftConstants() {
    }
}
