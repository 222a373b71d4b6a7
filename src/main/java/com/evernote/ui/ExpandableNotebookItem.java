package com.evernote.ui;

import androidx.annotation.Nullable;

import java.util.List;

/**
 * A row of the notebook picker: a notebook (no notebooks under it), or a stack with its
 * notebooks, shown when the stack is expanded. Linked is null for a stack.
 */
public class ExpandableNotebookItem {
    public final String title;
    public final String guid;
    public final List<ExpandableNotebookItem> notebooks;
    @Nullable
    public final Boolean linked;
    /** The notes in the notebook, or the notebooks in the stack. */
    public int noteCount;

    public ExpandableNotebookItem(String title, String guid, List<ExpandableNotebookItem> notebooks, @Nullable Boolean linked) {
        this.title = title;
        this.guid = guid;
        this.notebooks = notebooks;
        this.linked = linked;
    }

    public boolean isStack() {
        return linked == null;
    }
}
