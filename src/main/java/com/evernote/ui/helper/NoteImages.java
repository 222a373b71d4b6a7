package com.evernote.ui.helper;

/**
 * The images of a note whose format may be changed.
 */
public final class NoteImages {

    private NoteImages() {
    }

    /** One image: its URI, its size in bytes and whether the note has already saved it. */
    public static final class ImageInfo {
        public final String uri;
        public final int size;
        public final boolean saved;

        public ImageInfo(String uri, int size, boolean saved) {
            this.uri = uri;
            this.size = size;
            this.saved = saved;
        }
    }
}
