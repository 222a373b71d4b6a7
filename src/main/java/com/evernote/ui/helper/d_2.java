package com.evernote.ui.helper;

/**
 * The images of a note whose format may be changed.
 */
public final class d_2 {

    private d_2() {
    }

    /** One image: its URI, its size in bytes and whether the note has already saved it. */
    public static final class a_2 {
        public final String uri;
        public final int size;
        public final boolean saved;

        public a_2(String uri, int size, boolean saved) {
            this.uri = uri;
            this.size = size;
            this.saved = saved;
        }
    }
}
