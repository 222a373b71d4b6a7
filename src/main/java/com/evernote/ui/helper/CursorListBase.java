package com.evernote.ui.helper;

import android.database.Cursor;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * A list read from a database cursor, open until closed; its tags are {@link TagNode}s.
 */
public abstract class CursorListBase {

    /** A tag of a tag list: its name, its parent and sub tags, and the notes tagged with it. */
    public static class TagNode {
        /** 1 a personal tag, 2 a tag of a linked notebook, 3 a business tag. */
        public final int type;
        public final String name;
        public final String guid;
        @Nullable
        public final String parentGuid;
        public final int noteCount;
        @Nullable
        public final String linkedNotebookGuid;
        public final List<TagNode> children = new ArrayList<>();

        public TagNode(int type, String name, String guid, @Nullable String parentGuid, int noteCount, @Nullable String linkedNotebookGuid) {
            this.type = type;
            this.name = name;
            this.guid = guid;
            this.parentGuid = parentGuid;
            this.noteCount = noteCount;
            this.linkedNotebookGuid = linkedNotebookGuid;
        }
    }

    @Nullable
    protected Cursor mCursor;
    private boolean open = true;

    public boolean isOpen() {
        return open;
    }

    protected void closeCursor() {
        if (mCursor != null) {
            mCursor.close();
            mCursor = null;
        }
    }

    public void close() {
        closeCursor();
        open = false;
    }
}
